/*
 * Turns an address string into one display line by joining its parsed fields with single spaces,
 * from mailbox through detail, street, locality, region and postal code to country. Null or empty
 * fields are skipped.
 */
package oms.ods.ui.contacts;

import oms.android.vdata.card.items.AddressFieldsParser;
import oms.util.StringUtil;

public class AddressDisplayUtil
{
    public static String getDisplayString(String address)
    {
        AddressFieldsParser par = new AddressFieldsParser(address);
        StringBuffer display = new StringBuffer();
        buildString(display, (par.getMailbox()));
        buildString(display, (par.getDetail()));
        buildString(display, (par.getStreet()));
        buildString(display, (par.getLocality()));
        buildString(display, (par.getRegion()));
        buildString(display, (par.getPostalCode()));
        buildString(display, (par.getCountry()));
        return display.toString();
    }
    
    private static void buildString(StringBuffer display, String addr)
    {
        if (!StringUtil.isNullOrEmpty(addr))
        {
            // A space goes in only when the buffer already holds text, so there is no leading
            // space and no separator for a skipped field.
            if(!StringUtil.isNullOrEmpty(display.toString()))
                display.append(" ").append(addr);
            else
                display.append(addr);
        }
    }
}
