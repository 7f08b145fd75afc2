package oms.ods.importdata;

/**
 * One typed entry of a contact (phone, e-mail, IM, address, organization, URL), read from and
 * written as one vCard line by the subclasses. The label names a custom type.
 */
public class ContactMember {
	protected static final String NL = "\r\n";

	private int type = -1;
	private String value;
	private String label;

	public ContactMember() {
	}

	public ContactMember(int type, String value, String label) {
		this.type = type;
		this.value = value;
		this.label = label;
	}

	public ContactMember(ContactMember member) {
		this(member.type, member.value, member.label);
	}

	/** The subclass parses the line. */
	public ContactMember(String content) {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Index of the first prefix the line contains, or -1. Example: "EMAIL;INTERNET;HOME:a@b\r\n"
	 * with Email's prefixes gives 1.
	 */
	protected static int findPrefix(String content, String[] prefixes) {
		for (int i = 0; i < prefixes.length; i++) {
			if (content.contains(prefixes[i]))
				return i;
		}
		return -1;
	}

	/** The text after the prefix, without the line end. */
	protected static String textAfter(String content, String prefix) {
		int start = content.indexOf(prefix) + prefix.length();
		int end = content.lastIndexOf(NL);
		if (end < start)
			end = content.length();
		return content.substring(start, end);
	}

	/**
	 * Splits an encoded text at its unescaped ';' characters and decodes each part. Example:
	 * "a\;b;c" gives "a;b" and "c".
	 */
	protected static String[] splitFields(String text) {
		java.util.List<String> parts = new java.util.ArrayList<String>();
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\') {
				i++;
			} else if (c == ';') {
				parts.add(Charset.decoding(text.substring(start, i)));
				start = i + 1;
			}
		}
		parts.add(Charset.decoding(text.substring(start)));
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Reads type, value and, for the custom type, the label from one line written with one of
	 * these prefixes (index = type). A line with none of them changes nothing.
	 */
	protected void parse(String content, String[] prefixes, int customType) {
		if (oms.util.StringUtil.isNullOrEmpty(content)) {
			return;
		}
		int type = findPrefix(content, prefixes);
		if (type == -1) {
			return;
		}
		String[] fields = splitFields(textAfter(content, prefixes[type]));
		setType(type);
		setValue(fields[0]);
		setLabel(type == customType && fields.length > 1 ? fields[1] : null);
	}

	/** The line for this entry, "" without a value or with a type outside the prefixes. */
	protected String line(String[] prefixes, int customType) {
		if (oms.util.StringUtil.isNullOrEmpty(value) || type < 0 || type >= prefixes.length) {
			return "";
		}
		StringBuffer sb = new StringBuffer(prefixes[type]).append(Charset.encoding(value));
		if (type == customType) {
			sb.append(';').append(Charset.encoding(label));
		}
		return sb.append(NL).toString();
	}
}
