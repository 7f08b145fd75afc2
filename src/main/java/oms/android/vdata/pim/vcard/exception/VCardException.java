/*
 * Base checked exception of the vCard exception tree; both constructors just forward to Exception.
 */
package oms.android.vdata.pim.vcard.exception;

public class VCardException extends Exception {
    public VCardException() {
        super();
    }

    public VCardException(final String message) {
        super(message);
    }
}
