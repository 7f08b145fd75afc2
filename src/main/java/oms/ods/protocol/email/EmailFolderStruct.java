/*
 * Plain data holder for one mail folder; id is not serialized by EmailFolderXmlHelp.
 */
package oms.ods.protocol.email;

public class EmailFolderStruct {
	public int id;
	public int type;
	public int sortType;
	public String name;
	public int accountId;
	public int parent;
	public String path;
}
