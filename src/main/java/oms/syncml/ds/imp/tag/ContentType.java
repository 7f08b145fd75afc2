/*
 * MIME type strings for contact and calendar data, in both the x-prefixed and the plain form.
 */
package oms.syncml.ds.imp.tag;

public class ContentType {
	/** 联系人 */
	public static final String XVCARD = "text/x-vcard";
	/** 日历数据 */
	public static final String XVCALENDAR = "text/x-vcalendar";
	/** 联系人 */
	public static final String VCARD = "text/vcard";
	/** 日历数据 */
	public static final String VCALENDAR = "text/vcalendar";
}
