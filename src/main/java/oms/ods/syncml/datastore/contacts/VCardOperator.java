/*
 * Converts contacts to vCard bytes and back through VcardOperator with version argument 3 and a
 * charset that defaults to UTF-8. compose passes notes through NormalizeString.toLinux and parse
 * passes them through toWindows.
 */
package oms.ods.syncml.datastore.contacts;

import android.text.TextUtils;

import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.VcardOperator;
import oms.ods.syncml.datastore.IVDataOperator;
import oms.ods.syncml.datastore.NormalizeString;

public class VCardOperator implements IVDataOperator {

    private String mCharset = "UTF-8";
    private boolean oneNameField;

    public VCardOperator() {

    }

    public void setOneNameField(boolean one) {
        oneNameField = one;
    }

    public VCardOperator(String charset) {
        mCharset = charset;
    }

    @Override
    public byte[] compose(Object data) {
        ContactStruct c = (ContactStruct) data;
        c.notes = NormalizeString.toLinux(c.notes);

        // In one-name-field mode the last name and first name are joined with a space into
        // lastName, and firstName is cleared. "Smith" and "John" become "Smith John". This changes
        // the contact passed in.
        if (oneNameField) {
            // merge last and first name into the single name field
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(c.lastName)) {
                sb.append(c.lastName);
            }
            if (!TextUtils.isEmpty(c.firstName)) {
                if (!TextUtils.isEmpty(c.lastName)) {
                    sb.append(" ");
                }
                sb.append(c.firstName);
            }
            c.lastName = sb.toString();
            c.firstName = null;
        }

        String result = VcardOperator.create(c, 3, mCharset);
        if (result != null) {
            return result.getBytes();
        } else {
            return null;
        }
    }

    @Override
    public Object parse(byte[] content) {
        ContactStruct r = VcardOperator.parse(content, 3);
        if (r != null) {
            // Notes are converted only when parsing produced a contact; a null result is returned
            // as null.
            r.notes = NormalizeString.toWindows(r.notes);
        }
        return r;
    }
}
