package oms.ods.importdata;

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
		parse(content, PREFIXES, 0);
	}

	public String toString() {
		return line(PREFIXES, 0);
	}
}
