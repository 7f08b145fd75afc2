package oms.android.vdata.card.items;

import java.util.regex.Pattern;

/**
 * A postal address as the contact editor stores it: mailbox, detail, street, locality, region,
 * postal code and country joined by ';', with a ';' inside a field written "\;".
 */
public class AddressFieldsParser {
	private static final int FIELD_COUNT = 7;

	private final String[] fields = new String[FIELD_COUNT];

	public AddressFieldsParser(String mailbox, String detail, String street, String locality, String region,
			String postalCode, String country) {
		String[] values = { mailbox, detail, street, locality, region, postalCode, country };
		for (int i = 0; i < FIELD_COUNT; i++) {
			fields[i] = values[i] == null ? "" : values[i];
		}
	}

	/**
	 * Missing fields read as "".
	 */
	public AddressFieldsParser(String storedData) {
		String[] items = storedData == null ? new String[0] : Pattern.compile("(?<!\\\\);").split(storedData, -1);
		for (int i = 0; i < FIELD_COUNT; i++) {
			fields[i] = i < items.length ? items[i].replace("\\;", ";") : "";
		}
	}

	public String getFullData() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < FIELD_COUNT; i++) {
			if (i > 0) {
				sb.append(';');
			}
			sb.append(fields[i].replace(";", "\\;"));
		}
		return sb.toString();
	}

	public String getMailbox() {
		return fields[0];
	}

	public String getDetail() {
		return fields[1];
	}

	public String getStreet() {
		return fields[2];
	}

	public String getLocality() {
		return fields[3];
	}

	public String getRegion() {
		return fields[4];
	}

	public String getPostalCode() {
		return fields[5];
	}

	public String getCountry() {
		return fields[6];
	}
}
