package oms.ods.importdata;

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
		parse(content, PREFIXES, 0);
	}

	public String toString() {
		return line(PREFIXES, 0);
	}
}
