/*
 * Add command: the shared item-command body under the element name Add; the second constructor
 * also fills CmdID, NoResp, Cred and Meta.
 */
package oms.syncml.ds.imp.tag;

public class TagAdd extends TagItemCommand {

	public TagAdd() {
		super("Add");
	}

	public TagAdd(String cmdId, boolean noResp, TagCred cred, TagMeta meta) {
		this();
		this.CmdID = cmdId;
		this.NoResp = noResp;
		this.Cred = cred;
		this.Meta = meta;
	}
}
