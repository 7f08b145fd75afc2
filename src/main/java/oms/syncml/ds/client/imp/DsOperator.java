/*
 * Runs one SyncML 1.1 client session for a single datastore. sync first sends an Alert with
 * credentials, then stores the server's mode in the datastore. It streams local changes in capped
 * Sync commands and keeps posting until the server sends Final. It then sends statuses and a Map.
 * handleReply turns each reply into the statuses that open the next message, so the command list
 * is handed round every loop. mMsgId grows over the session, while mCmdId restarts after each
 * message. A cancelled profile makes post return null and sync return quietly.
 */
package oms.syncml.ds.client.imp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oms.ods.OdsLog;
import oms.syncml.ds.client.IDatastore;
import oms.syncml.ds.client.IDsOperator;
import oms.syncml.ds.client.IProfile;
import oms.syncml.ds.client.IRequest;
import oms.syncml.ds.client.IResponse;
import oms.syncml.ds.client.ISyncClientItem;
import oms.syncml.ds.client.ITransportAgent;
import oms.syncml.ds.imp.tag.ICmdTag;
import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.imp.tag.StatusValue;
import oms.syncml.ds.imp.tag.TagAdd;
import oms.syncml.ds.imp.tag.TagAlert;
import oms.syncml.ds.imp.tag.TagAnchor;
import oms.syncml.ds.imp.tag.TagCred;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagDelete;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMap;
import oms.syncml.ds.imp.tag.TagMapItem;
import oms.syncml.ds.imp.tag.TagMeta;
import oms.syncml.ds.imp.tag.TagReplace;
import oms.syncml.ds.imp.tag.TagSource;
import oms.syncml.ds.imp.tag.TagStatus;
import oms.syncml.ds.imp.tag.TagSync;
import oms.syncml.ds.imp.tag.TagSyncBody;
import oms.syncml.ds.imp.tag.TagSyncHdr;
import oms.syncml.ds.imp.tag.TagTarget;
import oms.syncml.ds.imp.tag.VItemData;
import oms.syncml.ds.xml.SyncmlXml;

import org.apache.commons.codec.binary.Base64;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Client side of a SyncML session for one datastore: Alert, then the local changes, then the
 * server's changes; statuses and the Map go back after the server's Final, and the session ends
 * with the server's answer to that message.
 */
public class DsOperator implements IDsOperator {
	private static final String TAG = "DsOperator";

	/**
	 * Size budget per message. TAG_CODE_SIZE is counted as markup for each item on top of its
	 * data. Example: items of 1000 bytes each count 1200 apiece, so 21 fit (25200 ≤ 25600) and the
	 * 22nd (26400) starts the next message.
	 */
	private static final int MAX_MSG_SIZE = 25 * 1024;
	private static final int TAG_CODE_SIZE = 200;
	/**
	 * Caps the item count in one Sync, whatever their size.
	 */
	private static final int MAX_OPERATION_NUMBERS = 50;
	/**
	 * Every session uses the same session id.
	 */
	private static final String SESSION_ID = "1";

	private IProfile mProfile;
	private int mDatastoreId;
	private IDatastore mDatastore;

	private int mMsgId;
	private int mCmdId;
	private String mServerMode;
	/**
	 * Holds an item taken from the datastore that did not fit the current message; the next
	 * createSync sends it first instead of fetching a new one.
	 */
	private ISyncClientItem mNextItem;
	/**
	 * Set once the datastore has no more local changes; it ends the client-package loop in sync.
	 */
	private boolean mLocalDone;
	/**
	 * Ensures NumberOfChanges goes only in the first Sync of the session.
	 */
	private boolean mNocSent;

	/** chunks of a server item sent with MoreData */
	private ByteArrayOutputStream mChunks;
	/**
	 * Size from the first chunk's Meta, kept until the last chunk arrives to check the joined
	 * length.
	 */
	private String mChunkSize;

	/**
	 * Counters, server mode, chunk buffer and the done flags start fresh only here, so one
	 * instance serves one session.
	 */
	public DsOperator(IProfile profile, int datastoreId) {
		mProfile = profile;
		mDatastoreId = datastoreId;
	}

	/**
	 * Throws DsException on a refused header or alert, or when the server sends no Alert. A
	 * non-numeric alert code makes parseInt throw NumberFormatException.
	 */
	public void sync(IDatastore datastore) throws DsException, IOException,
			XmlPullParserException {
		OdsLog.d(TAG, "sync datastore " + mDatastoreId);
		mDatastore = datastore;

		// Message 1: credentials and the alert, nothing else.
		List<ITag> cmds = new ArrayList<ITag>();
		cmds.add(createAlert());
		// The first message is final on its own and is the only one that carries credentials.
		Reply reply = post(cmds, true, true);
		if (reply == null) {
			return;
		}
		// The server's first Alert fills mServerMode here.
		cmds = handleReply(reply);
		if (mServerMode == null) {
			throw new DsException("No alert from the server");
		}
		mDatastore.setSyncMode(Integer.parseInt(mServerMode.trim()));
		// No remote device info is passed to the datastore.
		mDatastore.prepareSync(null);

		// Client package, as many messages as the changes need.
		while (!mLocalDone) {
			cmds.add(createSync());
			reply = post(cmds, mLocalDone, false);
			if (reply == null) {
				return;
			}
			cmds = handleReply(reply);
		}

		// Server package, until its Final; then statuses and the Map, and the last answer.
		while (!reply.body.Final) {
			// These messages carry only the statuses for the server's commands.
			reply = post(cmds, false, false);
			if (reply == null) {
				return;
			}
			cmds = handleReply(reply);
		}
		TagMap map = createMap();
		if (map != null) {
			cmds.add(map);
		}
		// The reply to this last message is still handled, so a failed header or alert status
		// throws, but its statuses are not sent anywhere.
		reply = post(cmds, true, false);
		if (reply != null) {
			handleReply(reply);
		}
	}

	/**
	 * Numbers restart at 1 in each message because post resets mCmdId after writing.
	 */
	private String nextCmdId() {
		return Integer.toString(++mCmdId);
	}

	private TagAlert createAlert() {
		TagAlert alert = new TagAlert();
		alert.CmdID = nextCmdId();
		alert.Data = Integer.toString(mDatastore.getSyncMode());
		TagItem item = new TagItem();
		item.Target = new TagTarget(mDatastore.getServerUri(), null);
		item.Source = new TagSource(mDatastore.getName(), null);
		item.Meta = new TagMeta();
		// A last anchor of 0 means no earlier sync, so Last is left out and only Next is sent.
		long last = mDatastore.getLastAnchor();
		item.Meta.Anchor = new TagAnchor(last == 0 ? null : Long.toString(last),
				Long.toString(mDatastore.getNextAnchor()));
		alert.addItem(item);
		return alert;
	}

	/**
	 * One Sync with local changes up to the message budget; mLocalDone once none remain.
	 */
	private TagSync createSync() {
		TagSync sync = new TagSync();
		sync.CmdID = nextCmdId();
		sync.Target = new TagTarget(mDatastore.getServerUri(), null);
		sync.Source = new TagSource(mDatastore.getName(), null);
		if (!mNocSent) {
			sync.NumberOfChanges = Integer.toString(mDatastore.getNoc());
			mNocSent = true;
		}
		// The datastore item decides through getCmdTag whether it joins the current command or
		// starts a new one; only a new tag gets a CmdID and goes into the Sync.
		ICmdTag cmd = null;
		int size = 0;
		int operations = 0;
		while (true) {
			if (mNextItem == null) {
				mNextItem = mDatastore.getNextSyncItem();
			}
			if (mNextItem == null) {
				mLocalDone = true;
				break;
			}
			// The operations > 0 check lets the first item in through even if it alone exceeds the
			// budget, so one large item cannot stall the loop.
			if (operations > 0 && (operations >= MAX_OPERATION_NUMBERS
					|| size + mNextItem.getSize() + TAG_CODE_SIZE > MAX_MSG_SIZE)) {
				break;
			}
			ICmdTag sendCmd = mNextItem.getCmdTag(cmd);
			if (sendCmd != cmd) {
				cmd = sendCmd;
				cmd.setCmdId(nextCmdId());
				sync.addSyncCmd(cmd);
			}
			size += mNextItem.getSize() + TAG_CODE_SIZE;
			operations++;
			// The item is handed back to the datastore as sent before the server's status for it
			// arrives.
			mDatastore.putSentItem(mNextItem);
			mNextItem = null;
		}
		return sync;
	}

	/**
	 * Returns null when there is nothing to map; delMap runs as soon as the mappings are copied
	 * into the command.
	 */
	private TagMap createMap() {
		List<TagMapItem> mappings = mDatastore.mappings();
		if (mappings == null || mappings.isEmpty()) {
			return null;
		}
		TagMap map = new TagMap();
		map.CmdID = nextCmdId();
		map.Target = new TagTarget(mDatastore.getServerUri(), null);
		map.Source = new TagSource(mDatastore.getName(), null);
		for (TagMapItem item : mappings) {
			map.addMapItem(item);
		}
		mDatastore.delMap();
		return map;
	}

	/**
	 * Applies one server message and returns the statuses that answer it, to go first in the
	 * next message.
	 */
	private List<ITag> handleReply(Reply reply) throws DsException {
		List<ITag> out = new ArrayList<ITag>();
		String msgRef = reply.hdr.MsgID;
		// Every reply is answered first with a 200 status for its SyncHdr, referring to command
		// "0".
		out.add(new TagStatus(nextCmdId(), msgRef, "0", "SyncHdr",
				reply.hdr.Source == null ? null : reply.hdr.Source.LocURI,
				reply.hdr.Target == null ? null : reply.hdr.Target.LocURI, 200));
		if (reply.body.BodyCmds == null) {
			return out;
		}
		// Commands other than Status, Alert and Sync get no status and are not applied.
		for (ITag cmd : reply.body.BodyCmds) {
			if ("Status".equals(cmd.name())) {
				handleStatus((TagStatus) cmd);
			} else if ("Alert".equals(cmd.name())) {
				TagAlert alert = (TagAlert) cmd;
				TagItem item = alert.Item == null || alert.Item.isEmpty() ? null
						: alert.Item.get(0);
				// Only the first Alert sets the server mode; later alerts are still acknowledged
				// with 200.
				if (mServerMode == null) {
					mServerMode = alert.Data;
				}
				out.add(new TagStatus(nextCmdId(), msgRef, alert.CmdID, "Alert",
						item == null ? null : item.getSrcLocUri(),
						item == null ? null : item.getTarLocUri(), 200));
			} else if ("Sync".equals(cmd.name())) {
				handleSync((TagSync) cmd, msgRef, out);
			}
		}
		return out;
	}

	/**
	 * For SyncHdr, any code outside 2xx throws, for example a 401. For Alert, only 200 and 508
	 * pass. For Add, Replace and Delete, every code except 213 goes to the datastore. Statuses for
	 * other commands are ignored.
	 */
	private void handleStatus(TagStatus status) throws DsException {
		String cmd = status.getCmd();
		int code = status.getStatus();
		if ("SyncHdr".equals(cmd)) {
			if (!StatusValue.isSuccess(code)) {
				throw new DsException(code, "Authentication failed");
			}
		} else if ("Alert".equals(cmd)) {
			if (code != 200 && code != 508) {
				throw new DsException(code, "Alert refused");
			}
		} else if ("Add".equals(cmd) || "Replace".equals(cmd) || "Delete".equals(cmd)) {
			if (code != 213) {
				mDatastore.handleSyncingItemStatus(status);
			}
		}
	}

	private void handleSync(TagSync sync, String msgRef, List<ITag> out) {
		// The Sync itself is always acknowledged with 200, before any of its items.
		out.add(new TagStatus(nextCmdId(), msgRef, sync.CmdID, "Sync",
				sync.Source == null ? null : sync.Source.LocURI,
				sync.Target == null ? null : sync.Target.LocURI, 200));
		if (sync.mSyncCmds == null) {
			return;
		}
		for (ITag c : sync.mSyncCmds) {
			if ("Add".equals(c.name())) {
				TagAdd add = (TagAdd) c;
				if (add.items != null) {
					for (TagItem item : add.items) {
						// collectChunk returns 213 for a chunk that is not the last one, so the
						// datastore sees only whole items. 424 reports a size mismatch. Otherwise
						// the datastore's own code goes into the status.
						int code = collectChunk(item);
						if (code == 0) {
							code = mDatastore.addItem(item);
						}
						// Add statuses carry the item's source URI; the Replace and Delete
						// statuses below carry the target URI instead.
						out.add(new TagStatus(nextCmdId(), msgRef, add.CmdID, "Add",
								item.getSrcLocUri(), null, code));
					}
				}
			} else if ("Replace".equals(c.name())) {
				TagReplace replace = (TagReplace) c;
				if (replace.items != null) {
					for (TagItem item : replace.items) {
						int code = collectChunk(item);
						if (code == 0) {
							code = mDatastore.replaceItem(item);
						}
						out.add(new TagStatus(nextCmdId(), msgRef, replace.CmdID, "Replace",
								null, item.getTarLocUri(), code));
					}
				}
			} else if ("Delete".equals(c.name())) {
				TagDelete delete = (TagDelete) c;
				if (delete.items != null) {
					for (TagItem item : delete.items) {
						// Delete items are never collected as chunks.
						out.add(new TagStatus(nextCmdId(), msgRef, delete.CmdID, "Delete",
								null, item.getTarLocUri(), mDatastore.deleteItem(item)));
					}
				}
			}
		}
	}

	/**
	 * Buffers a chunk sent with MoreData (213); the last chunk gets the whole data, checked
	 * against the size announced with the first (424 on mismatch). 0: apply the item.
	 */
	private int collectChunk(TagItem item) {
		// mChunks lives across items and messages, so a chunked item may span several server
		// messages.
		if (!item.MoreData && mChunks == null) {
			return 0;
		}
		// The first chunk opens the buffer and fixes the announced size.
		if (mChunks == null) {
			mChunks = new ByteArrayOutputStream();
			mChunkSize = item.Meta == null ? null : item.Meta.Size;
		}
		// Only TagDataBinary data is appended; data of any other kind adds nothing.
		if (item.getData() instanceof TagDataBinary) {
			byte[] data = ((TagDataBinary) item.getData()).data();
			if (data != null) {
				mChunks.write(data, 0, data.length);
			}
		}
		if (item.MoreData) {
			return 213;
		}
		// Example: Size 5000 with chunks of 3000 and 2000 bytes gives a 5000-byte item and returns
		// 0; chunks totalling 4900 give 424. Either way the buffer is cleared first, so the next
		// item starts empty.
		byte[] all = mChunks.toByteArray();
		mChunks = null;
		// With no Size, the check is skipped; a non-numeric Size throws NumberFormatException.
		if (mChunkSize != null && Integer.parseInt(mChunkSize.trim()) != all.length) {
			return 424;
		}
		item.setData(new TagDataBinary(64, all));
		return 0;
	}

	private TagSyncHdr createHeader(boolean withCred) throws IOException {
		TagSyncHdr hdr = new TagSyncHdr();
		hdr.VerDTD = "1.1";
		hdr.VerProto = "SyncML/1.1";
		hdr.SessionID = SESSION_ID;
		// MsgID counts 1, 2, 3 … over the whole session.
		hdr.MsgID = Integer.toString(++mMsgId);
		hdr.Target = new TagTarget(mProfile.getServerUrl(), null);
		hdr.Source = new TagSource(mProfile.getDeviceInfo().getDevId(), null);
		if (withCred) {
			TagCred cred = new TagCred();
			cred.Meta = new TagMeta();
			cred.Meta.Type = "syncml:auth-basic";
			cred.Meta.Format = "b64";
			// Basic credentials are the base64 of the UTF-8 bytes of "user:password".
			byte[] b64 = Base64.encodeBase64((mProfile.getUserName() + ":"
					+ mProfile.getPassword()).getBytes("UTF-8"));
			cred.Data = new VItemData(new TagDataBinary(64, b64));
			hdr.Cred = cred;
		}
		return hdr;
	}

	/**
	 * Sends one message and reads the answer; null when the sync was cancelled.
	 */
	private Reply post(List<ITag> cmds, boolean fin, boolean withCred) throws DsException,
			IOException, XmlPullParserException {
		// Cancellation is checked before anything is built, so no counter moves.
		if (mProfile.isCanceled()) {
			return null;
		}
		TagSyncBody body = new TagSyncBody();
		for (ITag cmd : cmds) {
			body.addChild(cmd);
		}
		body.Final = fin;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlSerializer s = SyncmlXml.createSerializer();
		s.setOutput(out, "UTF-8");
		s.startDocument("UTF-8", null);
		s.startTag(null, "SyncML");
		createHeader(withCred).put(s);
		body.put(s);
		s.endTag(null, "SyncML");
		s.endDocument();
		// Reset after serializing, so statuses made from the reply start again at 1 in the next
		// message.
		mCmdId = 0;

		final byte[] content = out.toByteArray();
		final String url = mProfile.getServerUrl();
		ITransportAgent transport = mProfile.getTransport();
		IResponse response = transport.post(new IRequest() {
			public String getUrl() {
				return url;
			}

			public byte[] getBody() {
				return content;
			}
		});
		// A missing response counts as cancellation if the profile was cancelled meanwhile;
		// otherwise it is an error.
		if (response == null) {
			if (mProfile.isCanceled()) {
				return null;
			}
			throw new DsException("No response from the server");
		}
		try {
			XmlPullParser p = response.parser();
			// After these two calls the parser sits on the SyncHdr start tag; the header parse
			// then leaves it on SyncBody for the body parse.
			p.nextTag(); // SyncML
			p.nextTag(); // SyncHdr
			Reply reply = new Reply();
			reply.hdr = new TagSyncHdr();
			reply.hdr.parse(p);
			reply.body = new TagSyncBody();
			reply.body.parse(p);
			return reply;
		} finally {
			// The response is closed even when parsing throws.
			response.close();
		}
	}

	/**
	 * Parsed header and body of one server message.
	 */
	private static class Reply {
		TagSyncHdr hdr;
		TagSyncBody body;
	}
}
