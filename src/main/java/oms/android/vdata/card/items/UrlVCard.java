/*
 * Converts URL properties and a custom-URL extension property into contact-method entries of kind
 * 6, and composes one such entry back into property text. parser picks a numeric type from the
 * TYPE parameters, using 4 when none matches. For the extension field it uses type 0 with a label
 * taken from the value. compose maps the same codes back to parameters, so HOME becomes 1 and 1
 * becomes ;HOME again.
 */
package oms.android.vdata.card.items;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

import oms.android.vdata.VComposer;
import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.VCardComposer;
import oms.android.vdata.card.VCardUtil;

public class UrlVCard {
    private static final String TAG = "UrlVCard";
    /**
     * Returns false for any other field name and true for both handled names, even when no entry
     * ends up being added.
     */
    public static boolean parser(final Map<String, Collection<String>> parmMap,
                                 final String fieldName,
                                 final String fieldValue,
                                 final ContactStruct contact) {
        String value = null;
        // Type 4 is kept when no TYPE value matches. The X- fallback below only applies while the
        // type is still 4.
        int type = 4;
        String label = null;
        boolean pref = false;
        
        if(!"X-BORQS-CUSTOM-URL".equals(fieldName) && !"URL".equals(fieldName)) {
            return false;
        }

        if("URL".equals(fieldName)) {
            value = fieldValue;
            
          // Get the types of this field.
            Collection<String> contactDataTypes = parmMap.get("TYPE");
            if (contactDataTypes != null) {
            for (String contactDataType : contactDataTypes) {
                    String contactDataTypeUpper = contactDataType.toUpperCase();
                    if (contactDataTypeUpper.equals("PREF")) {
                	    pref = true;
                	} else if (contactDataTypeUpper.equals("HOME")) {
                        type = 1;
                    } else if(contactDataTypeUpper.equals("WORK")) {
                        type = 2;
                    } else if(contactDataTypeUpper.equals("X-BLOG")) {
                        type = 5;
                    } else if (contactDataTypeUpper.equals("X-PROFILE")) {
                        type = 7;
                    } else if(contactDataTypeUpper.equals("X-FTP")) {
                        type = 6;
                    } else if(contactDataTypeUpper.equals("X-OTHER")) {
                        type = 3;
                    } else if (contactDataTypeUpper.startsWith("X-") && type == 4) {
                        type = 0;
                        // Unknown X- values become custom type 0, labelled with the text after X-.
                        // For example, X-GITHUB gives label GITHUB, unless a known kind was
                        // already set.
                        label = contactDataTypeUpper.substring(2);
                    }
                }
            }
        } else {
            // For the extension field, the first split part is the label. The second part is the
            // URL only when there are exactly two parts; otherwise value stays null and no entry
            // is added.
            type = 0;
            if(fieldValue != null) {
                ArrayList<String> valueSplites = VCardUtil.spliteString(fieldValue);
                if(valueSplites.size() == 2) {
                    value = valueSplites.get(1);
                }
                label = valueSplites.get(0);
            }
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
        
        // Null or empty URLs are dropped, but the property still counts as handled.
        if(!TextUtils.isEmpty(value)) {
            ContactStruct.ContactMethod cm = new ContactStruct.ContactMethod();
            cm.setData(value);
            cm.setKind(6);
            cm.setType(type);
            cm.setLabel(label);
            cm.setPref(pref);
            contact.addContactmethod(cm);
        }
        return true;
    }
    
    // Splits on unescaped ';', protecting escaped backslashes with a NUL placeholder.
    private static ArrayList<String> spliteString(final String data) {
        String repeat = data.replaceAll("\\\\\\\\", "\0");
        String [] splitArray = Pattern.compile("(?<!\\\\);").split(repeat, -1);
        ArrayList<String> outList = new ArrayList<String>();
        for(String str : splitArray) {
            String backStr = str.replaceAll("\0", "\\\\\\\\");
            outList.add(unescapeText(backStr));
        }
        return outList;
    }

    private static String unescapeText(final String text) {
        return text.replaceAll("\\\\;", ";").replaceAll("\\\\:", ":").replaceAll("\\\\,", ",")
                .replaceAll("\\\\\\\\", "\\\\");
    }
    
    /**
     * Builds the text for one entry with no trailing line break. Returns an empty string when the
     * URL is null or empty.
     */
    public static String compose(final ContactStruct.ContactMethod cm, final String charset) {
        StringBuilder tmpSb = new StringBuilder();
        boolean composePref = false;
        String value = cm.getData();
        int type = cm.getType();
        String label = cm.getLabel();
        // A missing label becomes Custom, so the custom field always has a label part.
        if(TextUtils.isEmpty(label)) {
        	label = "Custom";
        }
        boolean pref = cm.isPref();

        if(!TextUtils.isEmpty(value)) {
            // Type 0 goes out as the extension property, with the escaped label and URL encoded
            // together in the given charset. Other types use URL with the matching parameter and
            // the encoded URL.
            if(type == 0) {
                tmpSb.append("X-BORQS-CUSTOM-URL");
                if(composePref) {
                    if(pref) {
                        tmpSb.append(";PREF");
                    }
                }
                String[] vals = new String[2];
                vals[0] = VCardComposer.escapeTranslator(label);
                vals[1] = VCardComposer.escapeTranslator(value);
                tmpSb.append( VComposer.qpUtf8Encode(vals, charset));
            } else {
                tmpSb.append("URL");
                
                // Type 4 and any other unlisted code get no parameter, so an entry parsed with no
                // recognised TYPE comes back as a plain URL.
                switch(type) {
                case 1:
                    tmpSb.append(";HOME");
                    break;
                case 2:
                    tmpSb.append(";WORK");
                    break;
                case 5:
                    tmpSb.append(";X-BLOG");
                    break;
                case 7:
                    tmpSb.append(";X-PROFILE");
                    break;
                case 6:
                    tmpSb.append(";X-FTP");
                    break;
                case 3:
                    tmpSb.append(";X-OTHER");
                    break;
                } 
                
                if(composePref) {
                    if(pref) {
                        tmpSb.append(";PREF");
                    }
                }
                
                tmpSb.append(VComposer.qpUtf8Encode(value, charset));
            }
        }
        return tmpSb.toString();
    }
}
