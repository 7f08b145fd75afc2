/*
 * Direct VCardException subclass and parent of VCardNestedException; both constructors just
 * forward to the superclass.
 */
package oms.android.vdata.pim.vcard.exception;

public class VCardNotSupportedException extends VCardException {
    public VCardNotSupportedException() {
        super();
    }

    public VCardNotSupportedException(final String message) {
        super(message);
    }
}
