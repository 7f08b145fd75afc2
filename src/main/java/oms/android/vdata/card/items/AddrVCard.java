/*
 * Converts a vCard ADR property to and from a postal-address contact method. parser takes the
 * positional ADR components and the TYPE parameters, and returns early when the list is empty or
 * every component is empty. Otherwise it maps HOME or WORK to a StructuredPostal type, defaulting
 * to TYPE_OTHER, and stores the seven components joined by AddressFieldsParser as kind 2. compose
 * reverses this: it splits the stored data with AddressFieldsParser, escapes each part, encodes
 * the parts with VComposer.qpUtf8Encode and folds them into one CRLF-terminated ADR line. AddrData
 * is a separate seven-slot holder that serialises to and from a semicolon-joined string.
 */
package oms.android.vdata.card.items;

import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import oms.android.vdata.VComposer;
import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.VCardComposer;

public class AddrVCard {

	public static void parser(Map<String, Collection<String>> property, List<String> positionList,
			ContactStruct contactStruct) {
		// Nothing is added when the list is empty or every component is the empty string; a single
		// non-empty component is enough to continue.
		if (positionList.size() > 0) {
			boolean bfill = false;
			for (String addr : positionList) {
				if (addr.length() > 0) {
					bfill = true;
					break;
				}
			}

			if (!bfill) {
				return;
			}
		} else {
			return;
		}

		ContactStruct.ContactMethod contactMethod = new ContactStruct.ContactMethod();

		int type = -1;

		String strLabel = "";
		boolean bPrimaryPreferred = false;
		Collection<String> typeSets = property.get("TYPE");
		if (typeSets != null) {
			// Values are upper-cased before comparison, and the loop does not stop at a match, so
			// the last HOME or WORK wins: TYPE values [home, work] give TYPE_WORK. Any other
			// value, such as PREF, is ignored here.
			for (String str : typeSets) {
				str = str.toUpperCase();
				if (str.equals("HOME")) {
					type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
				} else if (str.equals("WORK")) {
					type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
				}
			}
		}
		// With no TYPE parameter, or no HOME or WORK value, type is still -1 and becomes
		// TYPE_OTHER.
		if (type < 0) {
			type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
		}

		// Positions follow the ADR order: post-office box, extended address, street, locality,
		// region, postal code, country. Missing trailing positions stay "" and entries past the
		// seventh are dropped; a three-item list fills only mailbox, detail and street.
		String[] datas = positionList.toArray(new String[positionList.size()]);

		String mailBox = "";
		String detailAddress = "";
		String Street = "";
		String Locality = "";
		String Region = "";
		String PostalCode = "";
		String Country = "";
		if (datas.length > 0) {
			mailBox = datas[0];
		}
		if (datas.length > 1) {
			detailAddress = datas[1];
		}
		if (datas.length > 2) {
			Street = datas[2];
		}
		if (datas.length > 3) {
			Locality = datas[3];
		}
		if (datas.length > 4) {
			Region = datas[4];
		}
		if (datas.length > 5) {
			PostalCode = datas[5];
		}
		if (datas.length > 6) {
			Country = datas[6];
		}
		AddressFieldsParser addrParser = new AddressFieldsParser(mailBox, detailAddress, Street, Locality, Region,
				PostalCode, Country);
		// The stored data is whatever AddressFieldsParser builds from the seven parts, and compose
		// relies on the same class to split it back, so the two must stay in step.
		contactMethod.setData(addrParser.getFullData());
		// kind 2: postal address
		contactMethod.setKind(2);
		contactMethod.setType(type);
		// bPrimaryPreferred is not changed above, so pref is set to false.
		contactMethod.setPref(bPrimaryPreferred);

		contactStruct.addContactmethod(contactMethod);
	}

	public static String compose(ContactStruct.ContactMethod addr, String charset) {
		StringBuilder sub = new StringBuilder();

		sub.append("ADR");
		// Only HOME and WORK add a type parameter; TYPE_OTHER and any other type produce a bare
		// ADR.
		switch (addr.getType()) {
		case StructuredPostal.TYPE_HOME:
			sub.append(";HOME");
			break;
		case StructuredPostal.TYPE_WORK:
			sub.append(";WORK");
			break;
		}

		AddressFieldsParser addrParser = new AddressFieldsParser(addr.getData());

		// Each part goes through VCardComposer.escapeTranslator on its own, and the array must
		// keep the same ADR order that parser reads.
		String[] eachPart = new String[] { VCardComposer.escapeTranslator(addrParser.getMailbox()),
				VCardComposer.escapeTranslator(addrParser.getDetail()),
				VCardComposer.escapeTranslator(addrParser.getStreet()),
				VCardComposer.escapeTranslator(addrParser.getLocality()),
				VCardComposer.escapeTranslator(addrParser.getRegion()),
				VCardComposer.escapeTranslator(addrParser.getPostalCode()),
				VCardComposer.escapeTranslator(addrParser.getCountry()) };

		String encodedAddress = VComposer.qpUtf8Encode(eachPart, charset);
		String strSubFolded = VCardComposer.foldingString(encodedAddress, 1);

		sub.append(strSubFolded);
		sub.append("\r\n");
		return sub.toString();
	}

	/**
	 * Holds the seven ADR components in one array indexed by the INDEX_ constants; slots that are
	 * never set stay null.
	 */
	public static class AddrData {
		private String[] datas = new String[INDEX_LENGTH];

		private final static int INDEX_POST_OFFICE = 0;
		private final static int INDEX_Extended = 1;
		private final static int INDEX_Street = 2;
		private final static int INDEX_Locality = 3;
		private final static int INDEX_Region = 4;
		private final static int INDEX_Postal_Code = 5;
		private final static int INDEX_Country = 6;
		private final static int INDEX_LENGTH = 7;

		public String getPostOffice() {
			return datas[INDEX_POST_OFFICE];
		}

		public void setPostOffice(String str) {
			datas[INDEX_POST_OFFICE] = str;
		}

		public String getExtendedAddress() {
			return datas[INDEX_Extended];
		}

		public void setExtendedAddress(String str) {
			datas[INDEX_Extended] = str;
		}

		public String getStreet() {
			return datas[INDEX_Street];
		}

		public void setStreet(String str) {
			datas[INDEX_Street] = str;
		}

		public String getLocality() {
			return datas[INDEX_Locality];
		}

		public void setLocality(String str) {
			datas[INDEX_Locality] = str;
		}

		public String getRegion() {
			return datas[INDEX_Region];
		}

		public void setRegion(String str) {
			datas[INDEX_Region] = str;
		}

		public String getPostalCode() {
			return datas[INDEX_Postal_Code];
		}

		public void setPostalCode(String str) {
			datas[INDEX_Postal_Code] = str;
		}

		public String getCountry() {
			return datas[INDEX_Country];
		}

		public void setCountry(String str) {
			datas[INDEX_Country] = str;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			// All seven slots are written in index order with six semicolons between them, and
			// null slots contribute nothing: with only street "Main" set the result is
			// ";;Main;;;;".
			for (int i = 0; i < INDEX_LENGTH; i++) {
				addItem(sb, i);
			}
			return sb.toString();
		}

		private void addItem(StringBuilder sb, int i) {
			if (datas != null && datas.length > i && datas[i] != null) {
				sb.append(datas[i]);
			} else {
				sb.append("");
			}
			if (i < (INDEX_LENGTH - 1)) {
				sb.append(";");
			}
		}

		/**
		 * Parts fill the slots from the front, and any parts beyond the seventh are ignored.
		 * String.split drops trailing empty strings, so ";;Main;;;;" gives three parts and slots 3
		 * to 6 stay null. toString writes those slots as empty, which gives the same text back.
		 */
		public static AddrData parse(String str) {
			String strs[] = str.split(";");
			AddrData addr = new AddrData();

			for (int i = 0; i < strs.length && i < INDEX_LENGTH; i++) {
				addr.datas[i] = strs[i];
			}

			return addr;
		}
	}
}
