/*
 * Extends VCardNotSupportedException, so a catch for that type or for VCardException also takes
 * this one.
 */
package oms.android.vdata.pim.vcard.exception;

public class VCardNestedException extends VCardNotSupportedException {
    public VCardNestedException() {
        super();
    }

    public VCardNestedException(final String message) {
        super(message);
    }
}
