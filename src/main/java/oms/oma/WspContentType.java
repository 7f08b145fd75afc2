/*
 * Maps WSP well-known content-type codes to MIME type strings through a table whose position is
 * the code. The byte constants name a few of those positions, for example 0x06 for
 * text/x-vCalendar and 0x07 for text/x-vCard.
 */
package oms.oma;

public class WspContentType {
	public static final byte ALL_ALL = (byte) 0x00;
	public static final byte TEXT_ALL = (byte) 0x01;
	public static final byte TEXT_X_VCALENDAR = (byte) 0x06;
	public static final byte TEXT_X_VCARD = (byte) 0x07;

	/** Well-known content types of WAP-230 (WSP), table 40, indexed by their code. */
	private static final String[] MIME_TYPES = {
		"*/*", "text/*", "text/html", "text/plain",
		"text/x-hdml", "text/x-ttml", "text/x-vCalendar", "text/x-vCard",
		"text/vnd.wap.wml", "text/vnd.wap.wmlscript", "text/vnd.wap.wta-event", "multipart/*",
		"multipart/mixed", "multipart/form-data", "multipart/byteranges", "multipart/alternative",
		"application/*", "application/java-vm", "application/x-www-form-urlencoded", "application/x-hdmlc",
		"application/vnd.wap.wmlc", "application/vnd.wap.wmlscriptc", "application/vnd.wap.wta-eventc", "application/vnd.wap.uaprof",
		"application/vnd.wap.wtls-ca-certificate", "application/vnd.wap.wtls-user-certificate", "application/x-x509-ca-cert", "application/x-x509-user-cert",
		"image/*", "image/gif", "image/jpeg", "image/tiff",
		"image/png", "image/vnd.wap.wbmp", "application/vnd.wap.multipart.*", "application/vnd.wap.multipart.mixed",
		"application/vnd.wap.multipart.form-data", "application/vnd.wap.multipart.byteranges", "application/vnd.wap.multipart.alternative", "application/xml",
		"text/xml", "application/vnd.wap.wbxml", "application/x-x968-cross-cert", "application/x-x968-ca-cert",
		"application/x-x968-user-cert", "text/vnd.wap.si", "application/vnd.wap.sic", "text/vnd.wap.sl",
		"application/vnd.wap.slc", "text/vnd.wap.co", "application/vnd.wap.coc", "application/vnd.wap.multipart.related",
		"application/vnd.wap.sia", "text/vnd.wap.connectivity-xml", "application/vnd.wap.connectivity-wbxml", "application/pkcs7-mime",
		"application/vnd.wap.hashed-certificate", "application/vnd.wap.signed-certificate", "application/vnd.wap.cert-response", "application/xhtml+xml",
		"application/wml+xml", "text/css", "application/vnd.wap.mms-message", "application/vnd.wap.rollover-certificate",
		"application/vnd.wap.locc+wbxml", "application/vnd.wap.loc+xml", "application/vnd.syncml.dm+wbxml", "application/vnd.syncml.dm+xml",
		"application/vnd.syncml.notification", "application/vnd.wap.xhtml+xml", "application/vnd.wv.csp.cir", "application/vnd.oma.dd+xml",
		"application/vnd.oma.drm.message", "application/vnd.oma.drm.content", "application/vnd.oma.drm.rights+xml", "application/vnd.oma.drm.rights+wbxml",
	};

	/**
	 * The MIME type of a well-known code, or null for a code the table does not hold.
	 */
	public static String getMimeType(int code) {
		// The table has 19 rows of four, so 76 entries, covering codes 0 to 75. The range check
		// returns null instead of throwing. For example, code 7 returns "text/x-vCard" and 76
		// returns null. A byte such as (byte) 0x80 sign-extends to -128, which also returns null.
		return code >= 0 && code < MIME_TYPES.length ? MIME_TYPES[code] : null;
	}
}
