/*
 * Direct VCardException subclass that VCardInvalidCommentLineException extends; its constructors
 * only pass an optional message up.
 */
package oms.android.vdata.pim.vcard.exception;

public class VCardInvalidLineException extends VCardException {
    public VCardInvalidLineException() {
        super();
    }

    public VCardInvalidLineException(final String message) {
        super(message);
    }

}
