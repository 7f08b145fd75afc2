/*
 * Part of the phone stand-in (see PhoneStandIn): one of the phone's sync stores for the SyncML
 * client, a folder <data>/<path without "./"> (contacts, event, tasks, notes, msg_folders, sms/<n>,
 * mms/<n>, bookmark, email_account, email_folder/<a>, email/<a>/<f>) holding one file per item,
 * <id>.<ext>, in the phone's own format as the PC sends it (vCard .vcf, the calendar WBXML .wbxml
 * for events, vCalendar .vcs for tasks, vNote .vnt, vBookmark .vbm, MMS and e-mail WBXML .wbxml,
 * the message/folder/account XML .xml). Its .sync file keeps the last anchor and each item's hash as last synced:
 * an item whose file changed, appeared or went is sent as Replace, Add or Delete.
 */
package phone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oms.ods.plugin.outlook.datastore.OutlookSyncItem;
import oms.syncml.ds.client.IDatastore;
import oms.syncml.ds.client.ISyncClientItem;
import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.imp.tag.StatusValue;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMapItem;
import oms.syncml.ds.imp.tag.TagSource;
import oms.syncml.ds.imp.tag.TagStatus;
import oms.syncml.ds.imp.tag.TagTarget;
import oms.syncml.ds.imp.tag.devinfo.TagDevInf;

final class FolderDatastore implements IDatastore {
	/** First path segment -> file extension and item type, as the PC's datastore for it sends them. */
	private static final Map<String, String[]> KINDS = new HashMap<String, String[]>();
	static {
		KINDS.put("contacts", new String[] { "vcf", "text/x-vcard" });
		KINDS.put("event", new String[] { "wbxml", "text/x-vcalendar" });
		KINDS.put("tasks", new String[] { "vcs", "text/x-vcalendar" });
		KINDS.put("notes", new String[] { "vnt", "text/x-vnote" });
		KINDS.put("bookmark", new String[] { "vbm", "text/x_vbookmark" });
		KINDS.put("mms", new String[] { "wbxml", "application/smil" });
		KINDS.put("email", new String[] { "wbxml", "text/plain" });
	}
	private final File mDir, mStateFile;
	private final String mPath, mType, mExt;
	private final Properties mState = new Properties();
	private final Map<String, ISyncClientItem> mSent = new HashMap<String, ISyncClientItem>();
	private final List<TagMapItem> mMaps = new ArrayList<TagMapItem>();
	private Iterator<ISyncClientItem> mChanges;
	private int mMode, mNoc;
	private long mNext;

	FolderDatastore(File data, String path) {
		mPath = path;
		mDir = new File(data, path.startsWith("./") ? path.substring(2) : path);
		mStateFile = new File(mDir, ".sync");
		String top = path.replaceFirst("^\\./", "").replaceFirst("/.*", "");
		String[] kind = KINDS.getOrDefault(top, new String[] { "xml", "text/xml" });
		mExt = kind[0];
		mType = kind[1];
		mDir.mkdirs();
		if (mStateFile.isFile()) {
			try (InputStream in = new FileInputStream(mStateFile)) {
				mState.load(in);
			} catch (IOException e) {
			}
		}
	}

	public int getSyncMode() {
		return mMode;
	}

	public void setSyncMode(int mode) {
		mMode = mode;
	}

	public long getLastAnchor() {
		return Long.parseLong(mState.getProperty("last", "0"));
	}

	public long getNextAnchor() {
		if (mNext == 0)
			mNext = Math.max(System.currentTimeMillis(), getLastAnchor() + 1);
		return mNext;
	}

	public void updateLastAnchor(long lastAnchor) {
		mState.setProperty("last", Long.toString(lastAnchor));
	}

	public String getName() {
		return mPath;
	}

	public String getServerUri() {
		return mPath;
	}

	/** Slow and refresh modes forget what was synced; a refresh from the PC empties the folder first. */
	public void prepareSync(TagDevInf remoteDevinf) {
		if (mMode == 201 || mMode == 203 || mMode == 205)
			for (String k : mState.stringPropertyNames())
				if (k.startsWith("h."))
					mState.remove(k);
		if (mMode == 205)
			for (String id : ids())
				file(id).delete();
		List<ISyncClientItem> changes = new ArrayList<ISyncClientItem>();
		if (mMode != 204 && mMode != 205) {
			List<String> ids = ids();
			for (String k : mState.stringPropertyNames())
				if (k.startsWith("h.") && !ids.contains(k.substring(2)))
					changes.add(new OutlookSyncItem(k.substring(2), null, mType, ISyncClientItem.CMD_DELETE, null, 0));
			for (String id : ids) {
				byte[] content = read(id);
				String synced = mState.getProperty("h." + id);
				if (content != null && !Long.toString(hash(content)).equals(synced))
					changes.add(new OutlookSyncItem(id, null, mType, synced == null ? ISyncClientItem.CMD_ADD
							: ISyncClientItem.CMD_REPLACE, content, hash(content)));
			}
		}
		mNoc = changes.size();
		mChanges = changes.iterator();
	}

	public int getNoc() {
		return mNoc;
	}

	public ISyncClientItem getNextSyncItem() {
		return mChanges != null && mChanges.hasNext() ? mChanges.next() : null;
	}

	public void putSentItem(ISyncClientItem item) {
		mSent.put(item.getSrcLocUri(), item);
	}

	/** A status names its items by SourceRef; without refs it holds for every sent item of its command. */
	public void handleSyncingItemStatus(TagStatus status) {
		List<String> refs = new ArrayList<String>();
		if (status.getSrcRef() != null && !status.getSrcRef().isEmpty()) {
			refs.addAll(status.getSrcRef());
		} else {
			for (ISyncClientItem i : mSent.values())
				if (ISyncClientItem.CMD_STRING[i.getCmd()].equals(status.getCmd()))
					refs.add(i.getSrcLocUri());
		}
		for (String ref : refs) {
			ISyncClientItem i = mSent.remove(ref);
			if (i == null || !StatusValue.isSuccess(status.getStatus()))
				continue;
			if (i.getCmd() == ISyncClientItem.CMD_DELETE)
				mState.remove("h." + ref);
			else
				mState.setProperty("h." + ref, Long.toString(i.getHash()));
		}
	}

	public int addItem(TagItem item) {
		byte[] content = data(item);
		if (content == null)
			return 500;
		String id = newId();
		if (!write(id, content))
			return 500;
		TagMapItem map = new TagMapItem();
		map.Source = new TagSource(id, null);
		map.Target = new TagTarget(item.getSrcLocUri(), null);
		mMaps.add(map);
		return 201;
	}

	public int replaceItem(TagItem item) {
		byte[] content = data(item);
		String id = item.getTarLocUri();
		return content == null || id == null || !write(id, content) ? 500 : 200;
	}

	public int deleteItem(TagItem item) {
		String id = item.getTarLocUri();
		if (id == null || !file(id).isFile())
			return 211;
		file(id).delete();
		mState.remove("h." + id);
		return 200;
	}

	public List<TagMapItem> mappings() {
		return mMaps;
	}

	public void delMap() {
		mMaps.clear();
	}

	/** Keeps what the session recorded; the anchor moves on only after a finished sync. */
	public void syncEnd(int exceptionCode) {
		if (exceptionCode == END_SYNC_SUCCESSFULLY)
			updateLastAnchor(getNextAnchor());
		try (OutputStream out = new FileOutputStream(mStateFile)) {
			mState.store(out, mPath);
		} catch (IOException e) {
		}
	}

	// ---- the folder

	private List<String> ids() {
		List<String> ids = new ArrayList<String>();
		String[] names = mDir.list();
		if (names != null)
			for (String n : names)
				if (n.endsWith("." + mExt) && !n.startsWith("."))
					ids.add(n.substring(0, n.length() - mExt.length() - 1));
		java.util.Collections.sort(ids);
		return ids;
	}

	private String newId() {
		int max = 0;
		List<String> used = ids();
		for (String k : mState.stringPropertyNames())
			if (k.startsWith("h."))
				used.add(k.substring(2));
		for (String id : used) {
			try {
				max = Math.max(max, Integer.parseInt(id));
			} catch (NumberFormatException e) {
			}
		}
		return Integer.toString(max + 1);
	}

	private File file(String id) {
		return new File(mDir, id + "." + mExt);
	}

	private byte[] read(String id) {
		try {
			return Files.readAllBytes(file(id).toPath());
		} catch (IOException e) {
			return null;
		}
	}

	/** Writes an item the PC sent and records it as synced. */
	private boolean write(String id, byte[] content) {
		try {
			Files.write(file(id).toPath(), content);
			mState.setProperty("h." + id, Long.toString(hash(content)));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static long hash(byte[] content) {
		return Arrays.hashCode(content);
	}

	private static byte[] data(TagItem item) {
		ITag d = item.getData();
		return d instanceof TagDataBinary ? ((TagDataBinary) d).data() : null;
	}
}
