package oms.ods.importdata;

import oms.util.StringUtil;

/**
 * One postal address, read from and written as one vCard ADR line; type 0 custom (with label),
 * 1 home, 2 work, 3 other.
 */
public class Address extends ContactMember {

	/** index = type */
	public static final String[] PREFIXES = { "x-ADR;CUSTOM;CHARSET=UTF-8:;;", "ADR;HOME;CHARSET=UTF-8:;;", "ADR;WORK;CHARSET=UTF-8:;;",
			"x-ADR;OTHER;CHARSET=UTF-8:;;" };

	public Address() {
	}

	public Address(int type, String value, String label) {
		super(type, value, label);
	}

	public Address(ContactMember contactMember) {
		super(contactMember);
	}

	public Address(String content) {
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
