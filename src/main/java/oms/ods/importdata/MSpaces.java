package oms.ods.importdata;

import oms.util.StringUtil;

/**
 * One web address, read from and written as one vCard URL line (type 0).
 */
public class MSpaces extends ContactMember {

	/** index = type */
	public static final String[] PREFIXES = { "URL:" };

	public MSpaces() {
	}

	public MSpaces(int type, String value, String label) {
		super(type, value, label);
	}

	public MSpaces(ContactMember contactMember) {
		super(contactMember);
	}

	public MSpaces(String content) {
		super(content);
		parser(content);
	}

	public void parser(String content) {
		if (StringUtil.isNullOrEmpty(content)) {
			return;
		}
		int type = findPrefix(content, PREFIXES);
		if (type == -1) {
			return;
		}
		String[] fields = splitFields(textAfter(content, PREFIXES[type]));
		setType(type);
		setValue(fields[0]);
		setLabel(type == -1 && fields.length > 1 ? fields[1] : null);
	}

	public String toString() {
		if (StringUtil.isNullOrEmpty(getValue()) || getType() < 0 || getType() >= PREFIXES.length) {
			return "";
		}
		StringBuffer sb = new StringBuffer(PREFIXES[getType()]).append(Charset.encoding(getValue()));
		if (getType() == -1) {
			sb.append(';').append(Charset.encoding(getLabel()));
		}
		return sb.append(NL).toString();
	}
}
