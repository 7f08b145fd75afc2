/*
 * Translates vCard telephone properties into contact phone entries and writes such entries back
 * out as vCard lines. parse reads the TYPE parameters into two parts: a numeric kind, and a
 * separate home/work flag. After the loop it merges the two into one type code. compose maps the
 * same codes back to property names and parameters, so a parsed entry can be written out again.
 * For example, TEL;FAX;HOME is parsed to 5, and compose turns 5 back into TEL;FAX;HOME. Both
 * methods depend on the label constant that marks a custom entry as a home mobile.
 */
package oms.android.vdata.card.items;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oms.android.vdata.VComposer;
import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.VCardComposer;
import oms.android.vdata.card.VCardUtil;
import oms.util.StringUtil;

public class PhoneItem
{
    /**
     * Values of the home/work flag collected during parsing. NONE means neither HOME nor WORK
     * appeared, and then the kind chosen from the other parameters is kept unchanged.
     */
    static final int SUB_TYPE_NONE = -1;

    static final int SUB_TYPE_HOME = 0;
    static final int SUB_TYPE_WORK = 1;
    /**
     * Marks a custom-type (0) entry as a home mobile. parse writes it for CELL plus HOME. compose
     * compares it ignoring case to write TEL;CELL;HOME rather than a custom field.
     */
    static final String HOME_CELL_STRING = "Home Mobile";
    
    private PhoneItem() {
    }

    /**
     * Builds one phone entry, adds it to the contact and returns true, whatever the field name.
     * The number is fieldValue unless an extension field splits into exactly two parts.
     */
    public static boolean parse(final String fieldName, final String fieldValue,
            final Map<String, Collection<String>> parmMap, final List<String> params,
            final ContactStruct contact) {
        String value = fieldValue;
        final ContactStruct.PhoneData phoneData = new ContactStruct.PhoneData();
        int type = SUB_TYPE_NONE;
        boolean pref = false;
        String label = null;
        // The home/work qualifier is kept apart from type because HOME and WORK only refine the
        // kind set by other parameters. The two are combined after the loop.
        int ioflag = SUB_TYPE_NONE;
        if ("TEL".equals(fieldName)) {
            // Get the types of this field.
            Collection<String> contactDataTypes = parmMap.get("TYPE");
            if (contactDataTypes != null) {
                // TYPE values are handled in order, so a later kind overwrites an earlier one.
                // PREF and the home/work flag are set independently of the kind.
                for (String contactDataType : contactDataTypes) {
                    String contactDataTypeUpper = contactDataType.toUpperCase();
                    if (contactDataTypeUpper.equals("PREF")) {
                        pref = true;
                    } else if (contactDataTypeUpper.equals("HOME")) {
                        ioflag = SUB_TYPE_HOME;
                    } else if(contactDataTypeUpper.equals("WORK")) {
                    	ioflag = SUB_TYPE_WORK;
                    } else if(contactDataTypeUpper.equals("CELL")) {
                    	type = 2;
                    } else if (contactDataTypeUpper.equals("FAX")) {
                        type = 6;
                    } else if (contactDataTypeUpper.equals("PAGER")) {
                        type = 7;
                    } else if (contactDataTypeUpper.equals("X-CALLBACK")) {
                        type = 10;
                    } else if (contactDataTypeUpper.equals("CAR")) {
                        type = 11;
                    } else if (contactDataTypeUpper.equals("X-COMPANY-MAIN")) {
                        type = 12;
                    } else if (contactDataTypeUpper.equals("ISDN")) {
                        type = 13;
                    } else if (contactDataTypeUpper.equals("X-MAIN")) {
                        type = 14;
                    } else if (contactDataTypeUpper.equals("X-RADIO")) {
                        type = 15;
                    } else if (contactDataTypeUpper.equals("TLX")) {
                        type = 16;
                    } else if (contactDataTypeUpper.equals("X-TTY-TDD")) {
                        type = 17;
                    } else if (contactDataTypeUpper.equals("X-MMS")
                            || "MSG".equals(contactDataTypeUpper)) {
                        type = 19;
                    } else if (contactDataTypeUpper.startsWith("X-") && type < 0) {
                        // unknown extension: custom type labelled with the extension name
                    	type = 0;
                        // Drops the two-character X- prefix, so X-FOO becomes type 0 with label
                        // FOO. The type < 0 test means a known kind listed earlier wins over the
                        // extension.
                        label = contactDataTypeUpper.substring(2);
                    }
                }
            }
        } else if("X-BORQS-CUSTOM-TEL".equals(fieldName)) {
        	// The custom field carries its own label. The first split part is the label, and when
        	// there are exactly two parts the second is the number. With any other count, the raw
        	// field value stays as the number.
        	type = 0;
        	if(fieldValue != null) {
        		ArrayList<String> valueSplites = VCardUtil.spliteString(fieldValue);
        		if(valueSplites.size() == 2) {
        			value = valueSplites.get(1);
        		}
        		label = valueSplites.get(0);
        		// Either of the two fixed home-mobile labels turns the custom entry into type 21
        		// instead of plain custom type 0.
        		if(HOME_CELL_STRING.equals(label) || "\u5bb6\u5ead\u79fb\u52a8".equals(label)) {
            		type = 21;
        		}
        	}
        } else if ("X-BORQS-ASSISTANT-TEL".equals(fieldName)) {
            // The assistant field splits its value like the custom field, but it also reads PREF
            // from its TYPE parameters.
            type = 18;
        	if(fieldValue != null) {
        		ArrayList<String> valueSplites = VCardUtil.spliteString(fieldValue);
        		if(valueSplites.size() == 2) {
        			value = valueSplites.get(1);
        		}
        		label = valueSplites.get(0);
        	}
            // Get the types of this field.
            Collection<String> contactDataTypes = parmMap.get("TYPE");
            if (contactDataTypes != null) {
                for (String contactDataType : contactDataTypes) {
                    String contactDataTypeUpper = contactDataType.toUpperCase();
                    if (contactDataTypeUpper.equals("PREF")) {
                        pref = true;
                    }
                }
            }
        	
        }
        
        // no type given
        if (type < 0) {
            // When no kind is recognised, including a TEL carrying only PREF, HOME or WORK, the
            // type falls back to 9. The switch below then turns 9 into 1 for HOME or 3 for WORK.
            type = 9;
        }

        // Merges the home/work flag into the kind. CELL+WORK gives 20, and CELL+HOME gives custom
        // type 0 with the home-mobile label. FAX+HOME gives 5 and FAX+WORK gives 4. PAGER+WORK
        // gives 8. Other kinds keep their code.
        if (ioflag != SUB_TYPE_NONE) {
            switch (type) {
	            case 2: {
	                if (ioflag == SUB_TYPE_WORK) {
	                    type = 20;
	                } else if (ioflag == SUB_TYPE_HOME) {
	                    type = 0;
	                    label = HOME_CELL_STRING;// Home Mobile
	                }
	                break;
	            }
	            case 6: {
	            	if (ioflag == SUB_TYPE_HOME) {
	                    type = 5;
	                } else { // work fax or other fax
	                    type = 4;
	                }
	                break;
	            }
	
	            case 7: { // pager
	                if (ioflag == SUB_TYPE_WORK) {
	                    type = 8;
	                }
	                break;
	            }
	            case 9: {
	            	if (ioflag == SUB_TYPE_HOME) {
	                    type = 1;
	                } else {
	                    type = 3;
	                }
	                break;
	                
	            }
            }
        }

        phoneData.setType(type);
        phoneData.setLabel(label);
        phoneData.setPref(pref);
        phoneData.setData(value);

        contact.addPhone(phoneData);

        return true;
    }
    
    /**
     * Appends one CRLF-terminated line per entry to tmpSb and skips entries whose number is null
     * or blank. Three groups become extension properties: custom type 0 with any label except home
     * mobile, type 21, and type 18. For these, the label and number are escaped, encoded as a pair
     * and folded. All other entries become TEL lines.
     */
    public static void compose(List<ContactStruct.PhoneData> valueList, final int composeVer, final boolean composePref, final StringBuilder tmpSb) {
        for (ContactStruct.PhoneData phoneData : valueList) {
            // value
            if (isNull(phoneData.getData())) {
                continue;
            }
            
            int type = phoneData.getType();
            // A type 0 entry labelled home mobile is not treated as custom here. It falls through
            // to TEL, where case 0 writes ;CELL;HOME, which matches what parse produced from
            // TEL;CELL;HOME.
            if (type == 0 && !HOME_CELL_STRING.equalsIgnoreCase(phoneData.getLabel())) {
                tmpSb.append("X-BORQS-CUSTOM-TEL");
                if (composePref) {
                    if (phoneData.isPref()) {
                        tmpSb.append(";PREF");
                    }
                }
                String[] values = new String[2];
                values[0] = VCardComposer.escapeTranslator(phoneData.getLabel());
                values[1] = VCardComposer.escapeTranslator(phoneData.getData());
                tmpSb.append(VCardComposer.foldingString(VComposer.qpUtf8Encode(values, "UTF-8"), 1)).append("\r\n");
                continue;
            }
            
            if (type == 21) {
                tmpSb.append("X-BORQS-CUSTOM-TEL");
                if (composePref) {
                    if (phoneData.isPref()) {
                        tmpSb.append(";PREF");
                    }
                }
                String[] values = new String[2];
                values[0] = VCardComposer.escapeTranslator(phoneData.getLabel());
                values[1] = VCardComposer.escapeTranslator(phoneData.getData());
                tmpSb.append(VCardComposer.foldingString(VComposer.qpUtf8Encode(values, "UTF-8"), 1)).append("\r\n");
                continue;
            } else if (type == 18) {
                tmpSb.append("X-BORQS-ASSISTANT-TEL");
                if (composePref) {
                    if (phoneData.isPref()) {
                        tmpSb.append(";PREF");
                    }
                }
                // A null or empty label is replaced by an empty string, so the label slot is still
                // written before the number.
                String label = phoneData.getLabel();
                if(StringUtil.isNullOrEmpty(label)) {
                	label = "";
                }
                String[] values = new String[2];
                values[0] = VCardComposer.escapeTranslator(label);
                values[1] = VCardComposer.escapeTranslator(phoneData.getData());
                tmpSb.append(VCardComposer.foldingString(VComposer.qpUtf8Encode(values, "UTF-8"), 1)).append("\r\n");
                continue;
            }
            
            // Kind parameters come first, then PREF, then ':' and the number. Unlike the extension
            // lines, the number is written without escaping or encoding. For example, type 5 with
            // pref set and composePref true gives TEL;FAX;HOME;PREF followed by ':' and the
            // number.
            tmpSb.append("TEL");

            switch (type) {
                case 0: { // General Tag
                	if (HOME_CELL_STRING.equalsIgnoreCase(phoneData.getLabel())) {
                        tmpSb.append(";CELL");
                        tmpSb.append(";HOME");
                    }
                    break;
                }
                case 1: {
                    tmpSb.append(";HOME");
                    break;
                }
                case 2: {
                    tmpSb.append(";CELL");
                    break;
                }
                case 3: {
                    tmpSb.append(";WORK");
                    break;
                }
                case 4: {
                    tmpSb.append(";FAX");
                    tmpSb.append(";WORK");
                    break;
                }
                case 5: {
                    tmpSb.append(";FAX");
                    tmpSb.append(";HOME");
                    break;
                }
                case 6: {
                    tmpSb.append(";FAX");
                    break;
                }
                case 7: {
                    tmpSb.append(";PAGER");
                    break;
                }
                case 8: {
                    tmpSb.append(";PAGER");
                    tmpSb.append(";WORK");
                    break;
                }
                case 17: {
                    tmpSb.append(";X-TTY-TDD");
                    break;
                }
                case 20: {
                    tmpSb.append(";CELL");
                    tmpSb.append(";WORK");
                    break;
                }
                case 10: {
                    tmpSb.append(";X-CALLBACK");
                    break;
                }
                case 11: {
                    tmpSb.append(";CAR");
                    break;
                }
                case 12: {
                    tmpSb.append(";X-COMPANY-MAIN");
                    break;
                }
                case 13: {
                    tmpSb.append(";ISDN");
                    break;
                }
                case 14: {
                    tmpSb.append(";X-MAIN");
                    break;
                }
                case 15: {
                    tmpSb.append(";X-RADIO");
                    break;
                }
                case 16: {
                    tmpSb.append(";TLX");
                    break;
                }
                case 19: {
                    tmpSb.append(";X-MMS");
                    break;
                }
                case 21: {
                    tmpSb.append(";CELL");
                    tmpSb.append(";HOME");
                    break;
                }
                // Types without a case here, such as 9, produce a bare TEL line.
                default: // do nothing
                }

            if (composePref) {
                if (phoneData.isPref()) {
                    tmpSb.append(";PREF");
                }
            }

            tmpSb.append(":").append(phoneData.getData()).append("\r\n");
        }

    }


    /**
     * True for null and for strings that are empty or whitespace only.
     */
    private static boolean isNull(String value) {
        return (value == null || value.trim().equals(""));
    }

}
