package oms.ods.importdata;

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
		parse(content, PREFIXES, -1);
	}

	public String toString() {
		return line(PREFIXES, -1);
	}
}
