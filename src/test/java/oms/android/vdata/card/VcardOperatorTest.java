/*
 * Checks vCard import and export through VcardOperator and the faults that VCardParser raises.
 * describe and phones flatten a contact into one string, so a whole contact is checked with one
 * assertEquals and a compose-then-parse round trip compares as strings; parseOne wraps bare
 * properties in a 2.1 card.
 */
package oms.android.vdata.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import android.syncml.pim.VDataBuilder;

import oms.android.vdata.card.ContactStruct.ContactMethod;
import oms.android.vdata.card.ContactStruct.OrganizationData;
import oms.android.vdata.card.ContactStruct.PhoneData;
import oms.android.vdata.pim.vcard.VCardParser;
import oms.android.vdata.pim.vcard.exception.VCardException;
import oms.android.vdata.pim.vcard.exception.VCardInvalidLineException;
import oms.android.vdata.pim.vcard.exception.VCardVersionException;

import org.junit.Test;

public class VcardOperatorTest {

	/**
	 * Three cards: a plain 2.1 card whose BASE64 photo continues on lines with a leading space, a
	 * quoted-printable 2.1 card whose photo lines have no indent, and a 3.0 card with TYPE lists
	 * and backslash escapes. Each 2.1 photo ends at the blank line before END:VCARD.
	 */
	private static final String FILE = "BEGIN:VCARD\r\n"
			+ "VERSION:2.1\r\n"
			+ "N:Lee;Ann;;;\r\n"
			+ "TEL;CELL:13800000001\r\n"
			+ "TEL;WORK;VOICE:010-1234\r\n"
			+ "EMAIL;INTERNET;HOME:ann@example.com\r\n"
			+ "ADR;WORK:;;Main St\\;1;Town;;12345;CN\r\n"
			+ "ORG:Acme;Sales\r\n"
			+ "TITLE:CEO\r\n"
			+ "URL;X-BLOG:http://blog.example.com\r\n"
			+ "PHOTO;ENCODING=BASE64;TYPE=JPEG:\r\n"
			+ " AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8gISIjJCUmJygpKissLS4vMDEyMzQ1Njc4\r\n"
			+ " OTo7PD0+P0BBQkNERUZHSElKS0xNTk9QUVJTVFVWV1hZWltcXV5fYGFiYw==\r\n"
			+ "\r\n"
			+ "END:VCARD\r\n"
			+ "BEGIN:VCARD\r\n"
			+ "VERSION:2.1\r\n"
			+ "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E7=8E=8B;=E5=B0=8F=E6=98=8E;;;\r\n"
			+ "TEL;HOME:555\r\n"
			+ "TEL;HOME;FAX:556\r\n"
			+ "EMAIL;WORK:wang@example.com\r\n"
			+ "ADR;HOME;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:;;Road =E4=B8=80;City;;100000;CN\r\n"
			+ "ORG:Beta\r\n"
			+ "TITLE:Eng\r\n"
			+ "URL:http://example.org\r\n"
			+ "PHOTO;PNG;BASE64:\r\n"
			+ "ZGVmZ2hpamtsbW5vcHFyc3R1dnd4eXp7fH1+f4CB\r\n"
			+ "goOEhYaHiImKi4yNjo+QkZKTlJWWl5iZmpucnZ6f\r\n"
			+ "\r\n"
			+ "END:VCARD\r\n"
			+ "BEGIN:VCARD\r\n"
			+ "VERSION:3.0\r\n"
			+ "N:Smith;John;;;\r\n"
			+ "FN:John Smith\r\n"
			+ "TEL;TYPE=CELL:1\r\n"
			+ "TEL;TYPE=WORK,VOICE:2\r\n"
			+ "EMAIL;TYPE=INTERNET,WORK:john@example.com\r\n"
			+ "ADR;TYPE=HOME:;;1 Elm St;Springfield;;54321;US\r\n"
			+ "ORG:Gamma Inc.\r\n"
			+ "TITLE:Boss\\, Big\r\n"
			+ "URL:http://john.example.com\r\n"
			+ "NOTE:line1\\nline2\r\n"
			+ "END:VCARD\r\n";

	/** Import of a .vcf file, then each contact composed and parsed again as sync does. */
	@Test
	public void parseListReadsEveryCardAndComposeGivesTheFieldsBack() throws Exception {
		List<ContactStruct> contacts = VcardOperator.parseList(FILE.getBytes(StandardCharsets.UTF_8), 3, "UTF-8");

		assertEquals(3, contacts.size());
		// Read as kind:type:data:aux, kind 1 is e-mail, 2 address and 6 URL in these cards; CELL
		// gives phone type 2, WORK;VOICE gives 3, and URL;X-BLOG gives type 5. The address data
		// keeps its escaped "\;", and ORG "Acme;Sales" splits into company and unit, with TITLE as
		// the title.
		assertEquals("Lee|Ann|phones[2::13800000001, 3::010-1234]"
				+ "|methods[1:1:ann@example.com:null, 2:2:;;Main St\\;1;Town;;12345;CN:null, 6:5:http://blog.example.com:null]"
				+ "|orgs[1:Acme:Sales:CEO]|photo JPEG 100|notes null", describe(contacts.get(0)));
		assertArrayEquals(bytes(0, 100), contacts.get(0).getPhotoBytes());
		// The quoted-printable N and ADR values decode as UTF-8; TEL;HOME gives 1, HOME;FAX gives
		// 5 and a plain URL gives type 4. Photo lines without an indent still join, 60 bytes in
		// all.
		assertEquals("\u738b|\u5c0f\u660e|phones[1::555, 5::556]"
				+ "|methods[1:2:wang@example.com:null, 2:1:;;Road \u4e00;City;;100000;CN:null, 6:4:http://example.org:null]"
				+ "|orgs[1:Beta::Eng]|photo PNG 60|notes null", describe(contacts.get(1)));
		assertArrayEquals(bytes(100, 160), contacts.get(1).getPhotoBytes());
		// In 3.0, TYPE=CELL gives the same type as 2.1 CELL, "\," loses its backslash, "\n" in
		// NOTE becomes a real line break, and no PHOTO shows as "null 0".
		assertEquals("Smith|John|phones[2::1, 3::2]"
				+ "|methods[1:2:john@example.com:null, 2:1:;;1 Elm St;Springfield;;54321;US:null, 6:4:http://john.example.com:null]"
				+ "|orgs[1:Gamma Inc.::Boss, Big]|photo null 0|notes line1\nline2", describe(contacts.get(2)));
		assertEquals("John Smith", contacts.get(2).getName());

		for (ContactStruct c : contacts) {
			String vcard = VcardOperator.create(c, 3, "UTF-8");
			// Each contact is composed and parsed again; it must describe the same and keep its
			// photo bytes.
			ContactStruct back = VcardOperator.parse(vcard.getBytes(StandardCharsets.UTF_8), 3);
			assertEquals(describe(c), describe(back));
			assertArrayEquals(c.getPhotoBytes(), back.getPhotoBytes());
		}
	}

	/** Quoted-printable values: charset from the property, soft line break folded onto a blank. */
	@Test
	public void quotedPrintableValues() {
		ContactStruct c = parseOne("N;ENCODING=QUOTED-PRINTABLE;CHARSET=GB2312:=CD=F5;=C0=EE\r\n"
				+ "NOTE;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:a=0D=0Ab=\r\n c=3D=\r\nd\r\n");
		assertEquals("\u738b", c.lastName);
		assertEquals("\u674e", c.firstName);
		// "=0D=0A" gives CRLF; the soft break plus the folding space joins "b" and "c"; "=3D"
		// gives '='; the last soft break, with no space after it, joins "d".
		assertEquals("a\r\nbc=d", c.getNotes());
	}

	/** A 2.1 BASE64 value runs to the blank line; the property after it is read as usual. */
	@Test
	public void base64BlockEndsAtBlankLine() {
		// The value spans two lines up to the blank line, 10 bytes in all.
		ContactStruct c = parseOne("PHOTO;ENCODING=BASE64;TYPE=JPEG:AAECAwQF\r\nBgcICQ==\r\n\r\nTEL;CELL:9\r\n");
		assertArrayEquals(bytes(0, 10), c.getPhotoBytes());
		assertEquals("JPEG", c.getPhotoType());
		assertEquals("9", c.getPhoneList().get(0).getData());
	}

	/** Folded lines and LF-only line ends; 2.1 bare types and 3.0 TYPE lists mean the same. */
	@Test
	public void foldedLinesAndParameterForms() throws Exception {
		ContactStruct c = parseOne("NOTE:first \n half\nTEL;WORK;CELL:1\nTEL;TYPE=WORK,CELL:2\nTEL;TYPE=work;TYPE=fax:3\n");
		// "first " plus the continuation " half", less its one leading space, gives "first half".
		assertEquals("first half", c.getNotes());
		// WORK;CELL and TYPE=WORK,CELL both give 20; lowercase types spread over repeated TYPE
		// parameters give 4 for work and fax.
		assertEquals("[20::1, 20::2, 4::3]", phones(c));
	}

	/** Escaped ';' stays inside its field; an escaped backslash does not escape the ';' after it. */
	@Test
	public void escapedSeparators() {
		ContactStruct c = parseOne("ADR:;;Main St\\;1;Town;;;\r\n"
				+ "X-BORQS-CUSTOM-TEL;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:Office\\;2;456\r\n"
				+ "X-BORQS-ORG-TITLE-GROUPS:OTHER;Dir\\\\;x;Head\r\n");
		ContactMethod adr = c.getContactmethodList().get(0);
		// The address keeps "\;" in its raw data; AddressFieldsParser unescapes it for the street.
		assertEquals(";;Main St\\;1;Town;;;", adr.getData());
		assertEquals("Main St;1", new oms.android.vdata.card.items.AddressFieldsParser(adr.getData()).getStreet());
		// In the custom phone, "Office\;2" becomes the label with its ';' unescaped, 456 the
		// number, and the type is 0.
		assertEquals("[0:Office;2:456]", phones(c));
		OrganizationData org = c.getOrganizationList().get(0);
		assertEquals(2, org.getType());
		// The text holds "Dir\\;x": the escaped backslash stays as one '\' in the company, the ';'
		// after it still separates, so "x" is the unit; OTHER gives type 2.
		assertEquals("Dir\\", org.getCompany());
		assertEquals("x", org.getUnit());
		assertEquals("Head", org.getTitle());
	}

	/** IM protocol codes are stored as "pre:<n>" and read back; custom names as they are. */
	@Test
	public void imProtocolRoundTrip() {
		ContactStruct c = parseOne("X-QQ:qq1\r\nX-BORQS-CUSTOM-IM:Work;me\r\n");
		// X-QQ is stored with aux data "pre:4"; a custom IM decodes to -1 and keeps its name as
		// the label.
		assertEquals("pre:4", c.getContactmethodList().get(0).getAuxData());
		assertEquals(Integer.valueOf(-1), Contacts.ContactMethods.decodeImProtocol(c.getContactmethodList().get(1).getAuxData()));
		assertEquals("Work", c.getContactmethodList().get(1).getLabel());
		assertEquals("x", Contacts.ContactMethods.decodeImProtocol("custom:x"));
		assertNull(Contacts.ContactMethods.decodeImProtocol(null));
		// The QQ value is written quoted-printable UTF-8 even though it is plain ASCII.
		assertEquals("X-QQ;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:qq1",
				oms.android.vdata.card.items.ImVCard.compose(c.getContactmethodList().get(0), "UTF-8"));
	}

	/** Rejected input: the parser names the fault, VcardOperator gives null. */
	@Test
	public void rejectedInput() throws Exception {
		String badLine = "BEGIN:VCARD\r\nVERSION:2.1\r\nno colon here\r\nEND:VCARD\r\n";
		// A line without a colon makes parse and parseList return null, not an empty list.
		assertNull(VcardOperator.parse(badLine.getBytes(StandardCharsets.UTF_8), 3));
		assertNull(VcardOperator.parseList(badLine.getBytes(StandardCharsets.UTF_8), 3, "UTF-8"));
		expectFault(badLine, VCardInvalidLineException.class);
		expectFault("BEGIN:VCARD\r\nVERSION:4.0\r\nN:a\r\nEND:VCARD\r\n", VCardVersionException.class);
		// A card missing END:VCARD raises the base VCardException itself.
		expectFault("BEGIN:VCARD\r\nVERSION:2.1\r\nN:a\r\n", VCardException.class);
	}

	private static void expectFault(String text, Class<? extends VCardException> expected) throws Exception {
		try {
			new VCardParser().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "UTF-8",
					new VDataBuilder());
			fail("no " + expected.getSimpleName());
		} catch (VCardException e) {
			// Compares exact classes, so a subclass of the expected fault fails the test.
			assertEquals(expected, e.getClass());
		}
	}

	private static ContactStruct parseOne(String properties) {
		// The properties must end with their own line break.
		String card = "BEGIN:VCARD\r\nVERSION:2.1\r\n" + properties + "END:VCARD\r\n";
		return VcardOperator.parse(card.getBytes(StandardCharsets.UTF_8), 3);
	}

	private static byte[] bytes(int from, int to) {
		byte[] b = new byte[to - from];
		for (int i = from; i < to; i++) {
			// Byte i holds value i, so values from 128 up wrap to negative bytes.
			b[i - from] = (byte) i;
		}
		return b;
	}

	private static String phones(ContactStruct c) {
		StringBuilder sb = new StringBuilder("[");
		for (PhoneData p : c.getPhoneList()) {
			// Each phone is written as type:label:data, with a null label shown as empty; a length
			// over 1 means an item already follows the '['.
			sb.append(sb.length() > 1 ? ", " : "").append(p.getType()).append(':')
					.append(p.getLabel() == null ? "" : p.getLabel()).append(':').append(p.getData());
		}
		return sb.append(']').toString();
	}

	private static String describe(ContactStruct c) {
		StringBuilder sb = new StringBuilder();
		sb.append(c.lastName).append('|').append(c.firstName).append("|phones").append(phones(c)).append("|methods[");
		for (ContactMethod m : c.getContactmethodList()) {
			// The last char is '[' only before the first item, so no leading comma is written.
			sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ", ").append(m.getKind()).append(':').append(m.getType())
					.append(':').append(m.getData()).append(':').append(m.getAuxData());
		}
		sb.append("]|orgs[");
		for (OrganizationData o : c.getOrganizationList()) {
			sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ", ").append(o.getType()).append(':')
					.append(o.getCompany()).append(':').append(o.getUnit() == null ? "" : o.getUnit()).append(':').append(o.getTitle());
		}
		sb.append("]|photo ").append(c.getPhotoType()).append(' ')
				.append(c.getPhotoBytes() == null ? 0 : c.getPhotoBytes().length).append("|notes ").append(c.getNotes());
		return sb.toString();
	}
}
