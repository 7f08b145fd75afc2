/*
 * Holds one email message: identifiers, an extension name and value, encoding and raw body bytes,
 * owning account and folder ids, header text, int status markers and long timestamps.
 */
package oms.ods.protocol.email;

public class EmailStruct {
	public int id;

	public String uuid; // uniqued id for an email
	public String xName;
	public String xValue;
	public String encoding;
	public byte[] emailBody;

	public int accountId;
	public int folderId;

	public String subject;
	public String from;
	public String to;
	public int isRead;
	public int forwarded;
	public int replied;

	public int deleted;
	public int flagged;

	public long track_flag;
	
	public long date;
	public long received;
	public long created;
	public long modified;

}
