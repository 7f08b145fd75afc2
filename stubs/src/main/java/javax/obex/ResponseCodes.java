/*
 * Stand-in for Android's javax.obex (not served by any registry): OBEX response codes, final
 * bit included.
 */
package javax.obex;

public class ResponseCodes {
	public static final int OBEX_HTTP_CONTINUE = 0x90;
	public static final int OBEX_HTTP_OK = 0xA0;
	public static final int OBEX_HTTP_BAD_REQUEST = 0xC0;
	public static final int OBEX_HTTP_FORBIDDEN = 0xC3;
	public static final int OBEX_HTTP_NOT_FOUND = 0xC4;
	public static final int OBEX_HTTP_NOT_ACCEPTABLE = 0xC6;
	public static final int OBEX_HTTP_UNSUPPORTED_TYPE = 0xCF;
	public static final int OBEX_HTTP_UNAVAILABLE = 0xD3;
}
