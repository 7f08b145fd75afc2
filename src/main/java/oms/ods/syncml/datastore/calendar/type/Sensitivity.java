/*
 * Defines string codes for an item's sensitivity level, from normal to confidential.
 */
package oms.ods.syncml.datastore.calendar.type;

/**
* Sensitivity levels
*/
public class Sensitivity {
	public static final String  NORMAL="0";
	public static final String  PERSONAL="1";
	public static final String  PRIVATE="2";
	public static final String  CONFIDENTIAL="3";
}
