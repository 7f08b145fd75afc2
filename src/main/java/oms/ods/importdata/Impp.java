package oms.ods.importdata;

import oms.util.StringUtil;

/**
 * One instant messaging address, read from and written as one vCard IMPP line; the type is the
 * service.
 */
public class Impp extends ContactMember {

	/** index = type */
	public static final String[] PREFIXES = { "IMPP;TYPE=FETION:im:", "IMPP;TYPE=MSN:im:", "IMPP;TYPE=YAHOO:im:", "IMPP;TYPE=SKYPE:im:",
			"IMPP;TYPE=QQ:im:", "IMPP;TYPE=GOOGLE_TALK:im:", "IMPP;TYPE=ICQ:im:", "IMPP;TYPE=JABBER:im:", "IMPP;TYPE=AIM:im:" };

	public Impp() {
	}

	public Impp(int type, String value, String label) {
		super(type, value, label);
	}

	public Impp(ContactMember contactMember) {
		super(contactMember);
	}

	public Impp(String content) {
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
