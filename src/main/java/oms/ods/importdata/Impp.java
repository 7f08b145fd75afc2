package oms.ods.importdata;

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
		parse(content, PREFIXES, -1);
	}

	public String toString() {
		return line(PREFIXES, -1);
	}
}
