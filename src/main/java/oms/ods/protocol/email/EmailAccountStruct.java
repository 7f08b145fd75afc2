/*
 * Plain data holder for one mail account's settings, filled and read field by field by
 * EmailAccountXmlHelp. The id and type fields are neither written nor read by that helper, and
 * ourport travels under the outport tag.
 */
package oms.ods.protocol.email;

public class EmailAccountStruct {
	public int id;
	public String username;
	public String password; /* user password */
	public int type;
	public String inserver;
	public int inport;
	public String outserver;
	public int ourport;
	public String fromName;
	public String fromAddress; /* from as in sender */
	public String replyToName;
	public String replyToAddress; /* reply-to as in sender */
	public String copyAddress; /* copy address */
	public long nextFetchTime;
	public String sms;
	public String apn;
	public String companyId;
	public String signature;
	public int attconver;
	public long autodeletedays;
	public long lastautodeletetime;
	public String proxyaddress;
	public String servercid;
	public int proxyport;
	public String imsi;
	public int flags;
	public String securePsw;

}
