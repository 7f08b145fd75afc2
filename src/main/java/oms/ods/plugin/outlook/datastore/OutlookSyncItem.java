/*
 * Holds one outgoing client change (a command code where 0 is add, 1 replace and 2 delete, plus
 * its payload, a hash, source and target URIs and a type) and turns it into a SyncML command tag
 * on request. getCmdTag either appends to a matching command tag supplied by the caller or builds
 * a new one that carries the type as Meta. It then attaches an item with the source URI and,
 * except for deletes, the content.
 */
package oms.ods.plugin.outlook.datastore;

import android.util.Log;

import oms.syncml.ds.client.ISyncClientItem;
import oms.syncml.ds.imp.tag.ICmdTag;
import oms.syncml.ds.imp.tag.TagAdd;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagDelete;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMeta;
import oms.syncml.ds.imp.tag.TagReplace;
import oms.syncml.ds.imp.tag.TagSource;
import oms.syncml.ds.imp.tag.VItemData;

public class OutlookSyncItem implements ISyncClientItem {
	private final static String TAG = "SyncItem";
	private final static int EMPTY_ITEM_SIZE = 15;

	private byte[] content;
	private long hash;
	private String tarLocUri;
	private String srcLocUri;
	private String type;
	private int cmd;

	public OutlookSyncItem(String srcLocUri, String tarLocUri, String type,
			int cmd, byte[] content, long hash) {
		this.srcLocUri = srcLocUri;
		this.tarLocUri = tarLocUri;
		this.type = type;
		this.cmd = cmd;
		this.content = content;
		this.hash = hash;
	}

	@Override
	public byte[] getContent() {
		return content;
	}

	@Override
	public long getHash() {
		return this.hash;
	}

	public void setSrcLocUri(String srcLocUri) {
		this.srcLocUri = srcLocUri;
	}

	public void setTarLocUri(String tarLocUri) {
		this.tarLocUri = tarLocUri;
	}

	@Override
	public int getCmd() {
		return cmd;
	}

	@Override
	public String getSrcLocUri() {
		return this.srcLocUri;
	}

	@Override
	public String getTarLocUri() {
		return tarLocUri;
	}

	@Override
	public boolean isValid() {
		// Add (0) and Replace (1) need content
		return (!((cmd == 0 || cmd == 1) && content == null));
	}

	/**
	 * If subTag's name matches this item's command, the item is appended to that tag and subTag
	 * itself is returned, so several items can share one command; otherwise a new tag is built. An
	 * unknown cmd logs and returns null without adding anything.
	 */
	@Override
	public ICmdTag getCmdTag(ICmdTag subTag) {
		// Cmd tag
		ICmdTag retTag = null;
		if (subTag != null) {
			// Check in parent
			switch (cmd) {
			case 0:
				if (subTag.name().equals("Add"))
					retTag = subTag;
				break;
			case 1:
				if (subTag.name().equals("Replace"))
					retTag = subTag;
				break;
			case 2:
				if (subTag.name().equals("Delete"))
					retTag = subTag;
				break;
			}
		}
		if (retTag == null) {
			TagMeta meta = new TagMeta();
			meta.Type = this.type;
			// Create New
			switch (cmd) {
			case 0:
				retTag = new TagAdd(null, false, null, meta);
				break;
			case 1:
				TagReplace strp = new TagReplace();
				strp.Meta = meta;
				retTag = strp;
				break;
			case 2:
				TagDelete dstp = new TagDelete();
				dstp.Meta = meta;
				retTag = dstp;
				break;
			default:
				Log.e(TAG, "Wrong cmd:" + cmd);
				return null;
			}
		}

		// Add item, a delete carries no data
		TagItem item = new TagItem(null,
				new TagSource(this.srcLocUri, null), null,
				cmd == 2 ? null : new VItemData(
						new TagDataBinary(64, content)), false);
		// Only srcLocUri goes into the item; tarLocUri is not used in building the tag.
		retTag.addItem(item);
		// Return
		return retTag;
	}

	/**
	 * Example: 100 bytes of content gives 115; a delete with null content gives 15.
	 */
	@Override
	public int getSize() {
		return content == null ? EMPTY_ITEM_SIZE : EMPTY_ITEM_SIZE
				+ content.length;
	}

	@Override
	public String getType() {
		return type;
	}
}
