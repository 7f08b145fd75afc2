package oms.ods.syncml;

import java.io.ByteArrayOutputStream;

import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMeta;

/**
 * Collects the chunks of one item the client sends with MoreData. The caller adds every chunk,
 * the first one included.
 */
class LargeObjectDownload {
	private int mOperation;
	private TagMeta mCmdMeta;
	private TagItem mFirstItem;
	private ByteArrayOutputStream mData = new ByteArrayOutputStream();

	/**
	 * @param operation 0 Add, 1 Replace
	 */
	public LargeObjectDownload(int operation, TagMeta cmdMeta, TagItem firstItem) {
		mOperation = operation;
		mCmdMeta = cmdMeta;
		mFirstItem = firstItem;
	}

	public int getOperation() {
		return mOperation;
	}

	public void addItem(TagItem item) {
		ITag data = item.getData();
		if (data instanceof TagDataBinary && ((TagDataBinary) data).data() != null) {
			byte[] b = ((TagDataBinary) data).data();
			mData.write(b, 0, b.length);
		}
	}

	public boolean isSameItem(TagItem item) {
		String uri = getSrcLocUri();
		return uri == null ? item.getSrcLocUri() == null : uri.equals(item.getSrcLocUri());
	}

	public String getSrcLocUri() {
		return mFirstItem.getSrcLocUri();
	}

	/**
	 * The size announced with the first chunk (item Meta, else command Meta) must match what was
	 * received; no size announced counts as a match.
	 */
	public boolean isSizeMatch() {
		String size = null;
		if (mFirstItem.Meta != null && mFirstItem.Meta.Size != null) {
			size = mFirstItem.Meta.Size;
		} else if (mCmdMeta != null) {
			size = mCmdMeta.Size;
		}
		if (size == null) {
			return true;
		}
		try {
			return Integer.parseInt(size.trim()) == mData.size();
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public TagDataBinary getFullData() {
		return new TagDataBinary(64, mData.toByteArray());
	}
}
