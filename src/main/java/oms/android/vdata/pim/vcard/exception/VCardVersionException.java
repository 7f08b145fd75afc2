/*
 * Direct VCardException subclass with no state of its own; its constructors pass an optional
 * message upward.
 */
package oms.android.vdata.pim.vcard.exception;

public class VCardVersionException extends VCardException {
    public VCardVersionException() {
        super();
    }

    public VCardVersionException(final String message) {
        super(message);
    }
}
