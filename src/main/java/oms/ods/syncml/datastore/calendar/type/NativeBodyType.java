package oms.ods.syncml.datastore.calendar.type;

/**
*
*<li> PLAIN_TEXT: plain text body
 *<li> HTML: HTML formatted body
 *<li> RTF: rich text formatted body
 */
public class NativeBodyType {
	/**
	 * Codes are digit strings, not ints, so they compare as text.
	 */
	public static final String PLAIN_TEXT="1";
	public static final String HTML="2";
	public static final String RTF="3";
}
