/*
 * Holds one phone-number entry of a contact and converts between a single vCard-style TEL line and
 * the type, value and label kept by ContactMember. parser reads a line and sets the three fields.
 * toString writes a line back using the prefix that matches the type. Each TYPE_ number pairs with
 * the prefix marked by the same number in the comments above it. Custom entries carry their label
 * after a ';', passed through Charset encoding and decoding.
 */
package oms.ods.importdata;

import oms.util.StringUtil;

public class Phone extends ContactMember {

	public static final int TYPE_CUSTOM 	= 0;
	public static final int TYPE_HOME 		= 1;
	public static final int TYPE_MOBILE 	= 2;
	public static final int TYPE_WORK		= 3;
	public static final int TYPE_FAX_WORK	= 4;
	public static final int TYPE_FAX_HOME	= 5;
	public static final int TYPE_PAGER		= 6;
	public static final int TYPE_OTHER		= 7;
	
	public static final String LABEL_BUSINESS		= "Business";
	
	//0
	public static final String CUSTOM_PHONE = "x-TEL;CUSTOM;CHARSET=UTF-8:";
	//1
	public static final String HOME_PHONE = "TEL;VOICE;HOME:";
	//2
	public static final String MOBILE = "TEL;CELL:";
	//3
	public static final String WORK_PHONE = "TEL;VOICE;WORK:";
	//4
	public static final String WORK_FAX= "TEL;WORK;FAX:";
	//5
	public static final String HOME_FAX = "TEL;HOME;FAX:";
	//6 
	public static final String PAGER_PHONE = "x-TEL;PAGER:";
	//其它
	public static final String OTHER_PHONE = "x-TEL;OTHER:";
	

	private static final String NL = "\r\n";
	private static final String SPLIT = ";";
	private static final String EMPTY = "";

	
	public Phone() {
		
	}
	
	public Phone(int type, String value, String label) {
		super(type, value, label);
	}
	
	public Phone(ContactMember contactMember) {
		super(contactMember);
	}
	
	public Phone(String content) {
		super(content);
		parser(content);
	}
	
	public void parser(String content) {
		if (StringUtil.isNullOrEmpty(content)) {
			return;
		}
		
		// The value is the text between the first ':' and the last CRLF, so the content must end
		// with "\r\n". For example, "TEL;CELL:12345\r\n" gives "12345".
		String temp_value = content.substring(content.indexOf(":")+1, content.lastIndexOf(NL));
		String temp_label = null;
		int type = -1;
		
		// These are contains tests, and the first match wins. The custom prefix is tested first.
		// If no prefix matches, the type stays -1.
		if (content.contains(CUSTOM_PHONE)) {
			// A limit of 2 splits only at the first ';'. For example, "555;a;b" gives the value
			// "555", and the label is decoded from "a;b".
			String[] strings = temp_value.split(SPLIT, 2);
			type = TYPE_CUSTOM;
			temp_value = strings[0];
			temp_label = Charset.decoding(strings[1]);
			
		} else if (content.contains(HOME_PHONE)) {
			type = TYPE_HOME;
		} else if (content.contains(MOBILE)) {
			type = TYPE_MOBILE;
		} else if (content.contains(WORK_PHONE)) {
			type = TYPE_WORK;
		} else if (content.contains(WORK_FAX)) {
			type = TYPE_FAX_WORK;
		} else if (content.contains(HOME_FAX)) {
			type = TYPE_FAX_HOME;
		} else if (content.contains(PAGER_PHONE)) {
			type = TYPE_PAGER;
		} else if (content.contains(OTHER_PHONE)) {
			type = TYPE_OTHER;
		}
		
		setType(type);
		setValue(temp_value);
		setLabel(temp_label);
		
		
	}

	/**
	 * An empty or null value gives an empty string, not a line. A type with no matching case, such
	 * as -1, appends no prefix, so the result is just "\r\n".
	 */
	public String toString() {
		
		if (StringUtil.isNullOrEmpty(this.getValue())) {
			return EMPTY;
		}
		
		StringBuffer sb = new StringBuffer();
		switch (this.getType()) {
			case TYPE_HOME:
				sb.append(HOME_PHONE).append(this.getValue());
				break;
			case TYPE_MOBILE:
				sb.append(MOBILE).append(this.getValue());
				break;
			case TYPE_WORK:
				sb.append(WORK_PHONE).append(this.getValue());
				break;
			case TYPE_FAX_WORK :
				sb.append(WORK_FAX).append(this.getValue());
				break;
			case TYPE_FAX_HOME:
				sb.append(HOME_FAX).append(this.getValue());
				break;
			case TYPE_PAGER:
				sb.append(PAGER_PHONE).append(this.getValue());
				break;
			case TYPE_OTHER:
				sb.append(OTHER_PHONE).append(this.getValue());
				break;
			case TYPE_CUSTOM:
				sb.append(CUSTOM_PHONE).append(this.getValue()).
				append(SPLIT).append(Charset.encoding(this.getLabel()));
				break;
			default:
				break;
		}
		sb.append(NL);
		return new String(sb);
	}

}
