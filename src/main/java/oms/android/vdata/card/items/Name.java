/*
 * Writes a contact's name fields as vCard lines into a buffer the caller supplies, and each line
 * ends with the newline given to the constructor. The N line holds all five name parts, or only
 * last and first name when quoted-printable is requested. In that case middle name, prefix and
 * suffix go to a separate X-N line if any of them is non-empty. Phonetic last, first and middle
 * names and the nickname each get their own line only when set.
 */
package oms.android.vdata.card.items;

import android.text.TextUtils;

import oms.android.vdata.VComposer;
import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.pim.vcard.exception.VCardException;

public class Name {

	/**
	 * The no-argument constructor leaves this null, and StringBuilder.append then writes the text
	 * "null" as each line ending.
	 */
	private String mNewline;

	public Name(String newLine) {
		mNewline = newLine;
	}

	public Name() {
	}

	public void create(StringBuilder contactBuf, ContactStruct contact, boolean bQuotedPrintable, String charset)
			throws VCardException {

		String[] realName = null;
		String[] xname = null;

		// When all five parts are empty, an N line with a single empty component is still written,
		// so N appears in both branches.
		if (TextUtils.isEmpty(contact.lastName) && TextUtils.isEmpty(contact.firstName)
				&& TextUtils.isEmpty(contact.middleName) && TextUtils.isEmpty(contact.namePrefix)
				&& TextUtils.isEmpty(contact.nameSuffix)) {
			realName = new String[] { "" };
			contactBuf.append("N")
					.append(VComposer.qpUtf8Encode(realName, charset)).append(mNewline);
		} else {

			if (bQuotedPrintable) {

				realName = new String[] { contact.lastName, contact.firstName };
				xname = new String[] { contact.middleName, contact.namePrefix, contact.nameSuffix };
			} else {
				realName = new String[] { contact.lastName, contact.firstName, contact.middleName, contact.namePrefix,
						contact.nameSuffix };
			}

			// write N

			contactBuf.append("N").append(VComposer.qpUtf8Encode(realName, charset)).append(mNewline);

			// The INDEX_NAME_X_ constants index the three-element xname array, not realName. X-N
			// is skipped when middle name, prefix and suffix are all empty.
			if (xname != null && (!TextUtils.isEmpty(xname[INDEX_NAME_X_MIDDLE_NAME])
					|| !TextUtils.isEmpty(xname[INDEX_NAME_X_PRE]) || !TextUtils.isEmpty(xname[INDEX_NAME_X_SUFFIX]))) {

				contactBuf.append("X-N")
						.append(VComposer.qpUtf8Encode(xname, charset))
						.append(mNewline);
			}
		}

		if (!TextUtils.isEmpty(contact.namePhoneticLast)) {
			contactBuf.append("X-PHONETIC-LAST-NAME").append(VComposer.qpUtf8Encode(contact.namePhoneticLast, charset)).append(
					mNewline);
		}
		if (!TextUtils.isEmpty(contact.namePhoneticFirst)) {
			contactBuf.append("X-PHONETIC-FIRST-NAME").append(VComposer.qpUtf8Encode(contact.namePhoneticFirst, charset)).append(
					mNewline);
		}
		if (!TextUtils.isEmpty(contact.namePhoneticMiddle)) {
			contactBuf.append("X-PHONETIC-MIDDLE-NAME").append(VComposer.qpUtf8Encode(contact.namePhoneticMiddle, charset))
					.append(mNewline);
		}

		// NICKNAME:
		if (!TextUtils.isEmpty(contact.nickName)) {
			contactBuf.append("X-NICKNAME").append(VComposer.qpUtf8Encode(contact.nickName, charset)).append(mNewline);
		}
	}

	public static final int INDEX_NAME_FAMILY_NAME = 0;
	public static final int INDEX_NAME_GIVEN_NAME = 1;
	public static final int INDEX_NAME_MIDDLE_NAME = 2;
	public static final int INDEX_NAME_PRE = 3;
	public static final int INDEX_NAME_SUFFIX = 4;
	public static final int INDEX_NAME_X_MIDDLE_NAME = 0;
	public static final int INDEX_NAME_X_PRE = 1;
	public static final int INDEX_NAME_X_SUFFIX = 2;
}
