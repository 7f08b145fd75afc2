/*
 * Checks CheckFieldHelper's validators for phone numbers, e-mail addresses and IM ids.
 */
package oms.ods.ui.contacts.editor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The checks the phone, e-mail and IM lines of the contact editor make on trimmed, non-empty text.
 */
public class CheckFieldHelperTest {

	@Test
	public void phoneTakesDigitsWithPunctuationAndLeadingPlus() {
		assertTrue(CheckFieldHelper.isPhoneNumber("5551234"));
		// A leading plus, spaces, parentheses and hyphens are all accepted around the digits.
		assertTrue(CheckFieldHelper.isPhoneNumber("+1 (555) 010-0000"));
		assertFalse(CheckFieldHelper.isPhoneNumber("555abc"));
		// A plus anywhere except at the start makes the number invalid.
		assertFalse(CheckFieldHelper.isPhoneNumber("1+2"));
		// Punctuation with no digits at all is rejected.
		assertFalse(CheckFieldHelper.isPhoneNumber("+ -"));
	}

	@Test
	public void emailNeedsOneAtAndADottedDomainWithoutSpaces() {
		assertTrue(CheckFieldHelper.isEmail("ann@x.org"));
		assertTrue(CheckFieldHelper.isEmail("ann.lee@mail.x.org"));
		assertFalse(CheckFieldHelper.isEmail("foo"));
		// A domain with no dot is rejected.
		assertFalse(CheckFieldHelper.isEmail("ann@x"));
		assertFalse(CheckFieldHelper.isEmail("ann lee@x.org"));
		// Two @ signs are rejected even when the domain is valid.
		assertFalse(CheckFieldHelper.isEmail("ann@@x.org"));
	}

	@Test
	public void imIdsAsciiOrDigitsOnly() {
		assertTrue(CheckFieldHelper.isNumber("12345"));
		assertFalse(CheckFieldHelper.isNumber("123a"));
		// These escaped characters are above 127, so only ASCII 0–9 counts as a digit.
		assertFalse(CheckFieldHelper.isNumber("\u0661\u0662"));
		// Underscore, hyphen, space and tilde are all accepted as ASCII.
		assertTrue(CheckFieldHelper.isAsc("ann_lee-1 ~"));
		assertFalse(CheckFieldHelper.isAsc("\u5f20\u4e09"));
		// A tab is ASCII but still fails, so control characters are excluded.
		assertFalse(CheckFieldHelper.isAsc("a\tb"));
	}
}
