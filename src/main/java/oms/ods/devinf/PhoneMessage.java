/*
 * Holds one message from the device: Message carries its id text and Params its named values; the
 * PM_ constants give known ids and the PN_ constants give param names.
 */
package oms.ods.devinf;

import java.util.Hashtable;

public class PhoneMessage {
	public static final String PM_SDCARDCHANGE = "ExternalCardChange";
	public static final String PN_ACTION = "action";
	public static final String PM_RECEIVE_SMS="ReceiveSMS";
	public static final String PN_SMS_ADDRESS = "address";
	public static final String PN_SMS_BODY = "body";
	public static final String PN_SMS_SENDTIME = "sendTime";
	public static final String PN_SMS_RECVTIME = "recvTime";
	public String Message;// notify info
	/**
	 * Hashtable rejects null keys and values, so AddParam throws NullPointerException on either.
	 */
	public Hashtable<String, String> Params = new Hashtable<String, String>();// key-value
	public PhoneMessage(String msg)
	{
		Message = msg;
	}
	public void AddParam(String name,String value)
	{
		Params.put(name, value);
	}
}
