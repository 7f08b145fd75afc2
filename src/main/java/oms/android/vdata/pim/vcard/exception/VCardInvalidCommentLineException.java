/*
 * A VCardInvalidLineException and so also a VCardException, so handlers for either parent catch it
 * too.
 */
package oms.android.vdata.pim.vcard.exception;

public class VCardInvalidCommentLineException extends VCardInvalidLineException {
    public VCardInvalidCommentLineException() {
        super();
    }

    public VCardInvalidCommentLineException(final String message) {
        super(message);
    }
}
