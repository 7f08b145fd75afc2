/*
 * Reads and writes an organization entry as one line: parser picks the first of four prefixes
 * found in the line, splits the rest at unescaped semicolons into company, title and, for the
 * custom type 0, a label, and toString writes them back in that order. Type and label live in
 * ContactMember, while company and title are kept in fields of this class.
 */
package oms.ods.importdata;

import oms.util.StringUtil;

/**
 * Company and job title, read from and written as one vCard line "company;title" (custom entries
 * add ";label"); type 0 custom, 1 home, 2 work, 3 other.
 */
public class Organization extends ContactMember {

	/** index = type */
	public static final String[] PREFIXES = { "x-ORG;TITLE;CUSTOM;CHARSET=UTF-8:", "x-ORG;TITLE;HOME;CHARSET=UTF-8:",
			"x-ORG;TITLE;WORK;CHARSET=UTF-8:", "x-ORG;TITLE;OTHER;CHARSET=UTF-8:" };

	private String company;
	private String title;

	public Organization() {
	}

	public Organization(Organization org) {
		super(org);
		company = org.company;
		title = org.title;
	}

	public Organization(String content) {
		super(content);
		parser(content);
	}

	/**
	 * Example: "x-ORG;TITLE;WORK;CHARSET=UTF-8:Acme;Engineer\r\n" gives type 2, company "Acme",
	 * title "Engineer" and label null. A null or empty line, or one with no prefix, leaves every
	 * field unchanged.
	 */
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
		company = fields[0];
		title = fields.length > 1 ? fields[1] : null;
		setLabel(type == 0 && fields.length > 2 ? fields[2] : null);
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String toString() {
		// An entry with neither company nor title, or with a type outside 0 to 3, writes "" so the
		// caller can join lines without checking.
		if ((StringUtil.isNullOrEmpty(company) && StringUtil.isNullOrEmpty(title)) || getType() < 0
				|| getType() >= PREFIXES.length) {
			return "";
		}
		StringBuffer sb = new StringBuffer(PREFIXES[getType()]).append(Charset.encoding(company)).append(';')
				.append(Charset.encoding(title));
		if (getType() == 0) {
			sb.append(';').append(Charset.encoding(getLabel()));
		}
		return sb.append(NL).toString();
	}
}
