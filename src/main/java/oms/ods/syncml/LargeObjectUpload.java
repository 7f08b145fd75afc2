package oms.ods.syncml;

import java.util.Arrays;

import oms.syncml.ds.imp.tag.ICmdTag;
import oms.syncml.ds.imp.tag.TagAdd;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMeta;
import oms.syncml.ds.imp.tag.TagReplace;
import oms.syncml.ds.imp.tag.TagSource;
import oms.syncml.ds.imp.tag.TagSync;
import oms.syncml.ds.imp.tag.TagTarget;
import oms.syncml.ds.imp.tag.VItemData;

/**
 * Sends one server item too big for a message in chunks, one chunk per message. The first chunk
 * carries the total size, every chunk but the last MoreData.
 */
class LargeObjectUpload {
	/** room left in a message for the markup around the chunk */
	private static final int RESERVED = 1024;

	private int mChunkSize;
	private ISyncServerItem mItem;
	private int mOffset;

	public LargeObjectUpload(int maxMsgSize) {
		mChunkSize = maxMsgSize - RESERVED;
	}

	public static boolean isLargeObject(byte[] content, int maxMsgSize) {
		return content != null && content.length > maxMsgSize - RESERVED;
	}

	public void setSyncItem(ISyncServerItem item) {
		mItem = item;
		mOffset = 0;
	}

	public boolean isEnd() {
		return mItem == null || mOffset >= mItem.getContent().length;
	}

	/**
	 * Adds one command holding the next chunk as the last command of the Sync; its CmdID follows
	 * the Sync's own.
	 */
	public void upload(TagSync sync) {
		byte[] content = mItem.getContent();
		int len = Math.min(mChunkSize, content.length - mOffset);
		byte[] chunk = Arrays.copyOfRange(content, mOffset, mOffset + len);
		TagMeta itemMeta = null;
		if (mOffset == 0) {
			itemMeta = new TagMeta();
			itemMeta.Size = Integer.toString(content.length);
		}
		mOffset += len;

		TagMeta meta = new TagMeta();
		meta.Type = mItem.getType();
		boolean add = mItem.getCmd() == ISyncServerItem.CMD_ADD;
		ICmdTag cmd;
		if (add) {
			cmd = new TagAdd(null, false, null, meta);
		} else {
			TagReplace replace = new TagReplace();
			replace.Meta = meta;
			cmd = replace;
		}
		cmd.addItem(new TagItem(add ? null : new TagTarget(mItem.getTarLocUri(), null),
				add ? new TagSource(mItem.getSrcLocUri(), null) : null, itemMeta,
				new VItemData(new TagDataBinary(64, chunk)), !isEnd()));
		cmd.setCmdId(Integer.toString(Integer.parseInt(sync.CmdID) + 1));
		sync.addSyncCmd(cmd);
	}
}
