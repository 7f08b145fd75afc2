package oms.ods.importdata;

import oms.util.StringUtil;

/**
 * One e-mail entry, read from and written as one vCard EMAIL line; type 0 custom (with label),
 * 1 home, 2 work, 3 other.
 */
public class Email extends ContactMember {

	/** index = type */
	public static final String[] PREFIXES = { "x-EMAIL;INTERNET;CUSTOM;CHARSET=UTF-8:", "EMAIL;INTERNET;HOME:", "EMAIL;INTERNET;WORK:",
			"x-EMAIL;INTERNET;OTHER:" };

	public Email() {
	}

	public Email(int type, String value, String label) {
		super(type, value, label);
	}

	public Email(ContactMember contactMember) {
		super(contactMember);
	}

	public Email(String content) {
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
		setLabel(type == 0 && fields.length > 1 ? fields[1] : null);
	}

	public String toString() {
		if (StringUtil.isNullOrEmpty(getValue()) || getType() < 0 || getType() >= PREFIXES.length) {
			return "";
		}
		StringBuffer sb = new StringBuffer(PREFIXES[getType()]).append(Charset.encoding(getValue()));
		if (getType() == 0) {
			sb.append(';').append(Charset.encoding(getLabel()));
		}
		return sb.append(NL).toString();
	}
}
