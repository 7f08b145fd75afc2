/*
 * Runs SyncMLServer and the DsOperator client engine against each other in one process, on message
 * folders and SMS kept in a Derby database under a temporary folder. Each session builds a Link,
 * which is the client's profile, transport and device info and owns a new server, and runs the
 * client on a Store, an in-memory datastore that derives its changes from per-item hashes.
 * Link.post hands each client message straight to the server's handleRequest, or, when queued, to
 * another thread. After each session the tests check what Store recorded (mode, statuses, applied
 * commands) and the server's FOLDER, MAP and SYNC_LOGS tables. The database is opened once per
 * class, and only FOLDER is emptied between tests, so every test syncs as a fresh device.
 */
package oms.ods.syncml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.SynchronousQueue;

import oms.ods.plugin.outlook.datastore.OutlookSyncItem;
import oms.ods.protocol.message.MsgFolderStruct;
import oms.ods.protocol.message.MsgFolderXml;
import oms.ods.protocol.message.SmsStruct;
import oms.ods.protocol.message.SmsXml;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.MessageTables;
import oms.ods.syncml.db.SyncTables;
import oms.syncml.ds.client.IDatastore;
import oms.syncml.ds.client.IDeviceInfo;
import oms.syncml.ds.client.IProfile;
import oms.syncml.ds.client.IRequest;
import oms.syncml.ds.client.IResponse;
import oms.syncml.ds.client.ISyncClientItem;
import oms.syncml.ds.client.ISyncListener;
import oms.syncml.ds.client.ITransportAgent;
import oms.syncml.ds.client.imp.DsException;
import oms.syncml.ds.client.imp.DsOperator;
import oms.syncml.ds.client.imp.SyncResponse;
import oms.syncml.ds.imp.tag.ICmdTag;
import oms.syncml.ds.imp.tag.StatusValue;
import oms.syncml.ds.imp.tag.TagAdd;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMapItem;
import oms.syncml.ds.imp.tag.TagMeta;
import oms.syncml.ds.imp.tag.TagSource;
import oms.syncml.ds.imp.tag.TagStatus;
import oms.syncml.ds.imp.tag.TagTarget;
import oms.syncml.ds.imp.tag.VItemData;
import oms.syncml.ds.imp.tag.devinfo.TagDevInf;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The PC sync server and the client engine against each other in one process, on the message
 * folders (./msg_folders) and SMS of a temporary database.
 */
public class SyncEngineTest {
	/**
	 * Created before openDatabase runs and deleted after the last test, so the database lives for
	 * the whole class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One connection for the class, used by every helper and by the MessageTables and SyncTables
	 * calls that seed and check data.
	 */
	private static Connection conn;
	/**
	 * Counter for newDevice, so each call within the run yields a distinct device name.
	 */
	private static int devices;

	@BeforeClass
	public static void openDatabase() throws Exception {
		// the database path is read once, when DatabaseOperator is first used
		System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
		StorePath.setUserDataPath("data_path=" + tmp.getRoot().getAbsolutePath() + File.separator);
		conn = DatabaseOperator.instance().getConn();
	}

	/**
	 * Only FOLDER rows go; devices, their MAP rows and SYNC_LOGS stay, which is why mapRows
	 * filters by a device name each test creates fresh.
	 */
	@Before
	public void clearFolders() throws Exception {
		Statement st = conn.createStatement();
		st.executeUpdate("DELETE FROM FOLDER");
		st.close();
	}

	@Test
	public void twoWaySyncSendsOnlyChanges() throws Exception {
		int sent = addFolder(3, "Sent");
		Store c = new Store("./folders", "./msg_folders");
		c.items.put("1", folder(1, "Inbox"));
		c.items.put("2", folder(9, "Work"));
		// The device is new, so the server has no anchor for it and the requested 200 runs as a
		// slow sync; the server's Sent comes back as an Add and gets client id 100, the first
		// value of nextId.
		Link l = sync(c, newDevice(), 200);
		assertEquals(201, c.mode); // no anchor yet: slow
		assertEquals(201, (int) c.codes.get("1"));
		assertEquals(201, (int) c.codes.get("2"));
		assertEquals(Arrays.asList("Add:100"), c.applied);
		assertEquals("Sent", MsgFolderXml.parse(c.items.get("100")).name);
		assertEquals(Arrays.asList("Inbox", "Sent", "Work"), folderNames());
		assertEquals(3, mapRows(l.devId));

		// Nothing changed on either side: the anchors now match, the alert stays 200, and no items
		// move, so the session takes three posts.
		l = sync(c.reset(), l.devId, 200);
		assertEquals(200, c.mode);
		assertEquals(3, l.posts);
		assertTrue(c.applied.isEmpty() && c.codes.isEmpty());

		// a change on each side moves only that item; an item the server never mapped fails alone
		c.reset().items.put("2", folder(9, "Home"));
		// A stored hash of 0 makes prepareSync treat id 9 as changed and send it as a Replace (cmd
		// 1); the server has no Map entry for 9, so only that item gets 500.
		c.items.put("9", folder(9, "Ghost"));
		c.synced.put("9", 0);
		// The server renames its own row, which the client knows as 100 through the first
		// session's Map, so it arrives as Replace:100.
		MessageTables.Folder.update(sent, struct(3, "Sent2"), conn);
		sync(c, l.devId, 200);
		assertEquals(Arrays.asList("Replace:100"), c.applied);
		assertEquals("Sent2", MsgFolderXml.parse(c.items.get("100")).name);
		assertEquals(200, (int) c.codes.get("2"));
		assertEquals(500, (int) c.codes.get("9"));
		assertEquals(Arrays.asList("Home", "Inbox", "Sent2"), folderNames());
	}

	@Test
	public void slowSyncMatchesInsteadOfDoubling() throws Exception {
		Store c = new Store("./folders", "./msg_folders");
		c.items.put("1", folder(1, "Inbox"));
		c.items.put("2", folder(9, "Work"));
		String dev = newDevice();
		sync(c, dev, 200);

		Link l = new Link(dev);
		// The server is told to alert 201 for ./msg_folders before the client's first post, so the
		// session runs slow although the client asks for 200; the stream it writes to is
		// discarded.
		l.server.sendServerAlert("./msg_folders", 201, new ByteArrayOutputStream());
		// In slow sync the client resends both folders, and the server matches them to existing
		// rows: status 200 instead of 201, no Adds back, and still two folders and two map rows.
		run(l, c.reset(), 200);
		assertEquals(201, c.mode);
		assertEquals(200, (int) c.codes.get("1"));
		assertEquals(200, (int) c.codes.get("2"));
		assertTrue(c.applied.isEmpty());
		assertEquals(Arrays.asList("Inbox", "Work"), folderNames());
		assertEquals(2, mapRows(dev));
	}

	@Test
	public void refreshFromServerReplacesClientSet() throws Exception {
		addFolder(1, "Inbox");
		addFolder(3, "Sent");
		Store c = new Store("./folders", "./msg_folders");
		c.items.put("1", folder(4, "Drafts"));
		// With 205, prepareSync clears items and synced and sends nothing, so the client's Drafts
		// is dropped and the two server folders arrive as Adds.
		Link l = sync(c, newDevice(), 205);
		assertEquals(205, c.mode);
		assertEquals(2, c.items.size());
		assertFalse(c.items.containsKey("1"));
		assertEquals(Arrays.asList("Inbox", "Sent"), folderNames());
		assertEquals(2, mapRows(l.devId));
	}

	@Test(timeout = 20000)
	public void cancelEndsBothThreads() throws Exception {
		final Store c = new Store("./folders", "./msg_folders");
		c.items.put("1", folder(1, "Inbox"));
		final Link l = new Link(newDevice());
		// Each post now blocks on the two queues until this thread answers it.
		l.queued = true;
		// Lets the client thread hand back anything it throws; read after join.
		final Throwable[] failure = new Throwable[1];
		Thread client = new Thread() {
			public void run() {
				try {
					new DsOperator(l, 0).sync(c);
					// Code 1 keeps the old last anchor, since Store.syncEnd commits the next
					// anchor only on 0.
					c.syncEnd(l.isCanceled() ? 1 : 0);
				} catch (Throwable e) {
					failure[0] = e;
				}
			}
		};
		client.start();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		// Answers the client's first post by hand.
		l.server.handleRequest(new ByteArrayInputStream(l.requests.take()), reply);
		l.replies.put(reply.toByteArray());
		// Takes the second post and never answers it, so the client stays blocked in
		// replies.take().
		l.requests.take();
		l.cancelSync();
		l.server.cancelSync();
		// The interrupt wakes replies.take(); post then returns null, which lets DsOperator.sync
		// return on the client thread.
		client.interrupt();
		l.server.syncEnd();
		client.join(10000);
		assertFalse(client.isAlive());
		assertEquals(null, failure[0]);
		assertEquals(1, c.ended);
		assertEquals(1, l.server.getEndResult().result);
		// SYNC_LOGS records the canceled session with result 1, matching the server's end result.
		assertEquals(1, logResult(l.server.getEndResult().logId));
	}

	@Test
	public void anchorMismatchForcesSlowSync() throws Exception {
		Store c = new Store("./folders", "./msg_folders");
		c.items.put("1", folder(1, "Inbox"));
		String dev = newDevice();
		sync(c, dev, 200);
		sync(c.reset(), dev, 200);
		assertEquals(200, c.mode);
		// A last anchor the server never stored makes the two sides disagree, so the server forces
		// 201; item 1 is matched (200), not added twice.
		c.reset().last = 12345;
		sync(c, dev, 200);
		assertEquals(201, c.mode);
		assertEquals(200, (int) c.codes.get("1"));
		assertEquals(Arrays.asList("Inbox"), folderNames());
		// The failed-anchor session still ended with syncEnd(0), so last equals next again and
		// two-way sync resumes.
		sync(c.reset(), dev, 200);
		assertEquals(200, c.mode);
	}

	@Test
	public void unknownServerIdIsRefused() throws Exception {
		Store c = new Store("./folders", "./msg_folders");
		Link l = new Link(newDevice());
		// getServerUrl returns uuid, so the client now addresses a server id with no user behind
		// it.
		l.uuid = "no-such-user";
		try {
			new DsOperator(l, 0).sync(c);
			fail();
		} catch (DsException e) {
			// The server refuses with 401 after the first post, and DsOperator raises it as
			// DsException; the server session is left unfinished.
			assertEquals(401, e.getStatusCode());
		}
		assertEquals(1, l.posts);
		assertFalse(l.server.isFinished());
	}

	@Test
	public void clientWinsConflictAndMapsCarryDeletes() throws Exception {
		int sent = addFolder(3, "Sent");
		Store c = new Store("./folders", "./msg_folders");
		c.items.put("1", folder(9, "Work"));
		String dev = newDevice();
		sync(c, dev, 200);
		// Work was added by the client in the first session; its server row id is needed to edit
		// it there.
		int work = MessageTables.Folder.loadIdByName("Work", conn);

		// both sides change Work: the client's version stays and is not sent back
		c.reset().items.put("1", folder(9, "Client"));
		MessageTables.Folder.update(work, struct(9, "Server"), conn);
		sync(c, dev, 200);
		assertEquals(Arrays.asList("Client", "Sent"), folderNames());
		assertTrue(c.applied.isEmpty());

		// the Map tied Sent to the client's id: the server's delete names it
		MessageTables.Folder.delete(sent, conn);
		// Removing 1 while synced still holds it makes prepareSync send a Delete (cmd 2) for it.
		c.reset().items.remove("1");
		Link l = sync(c, dev, 200);
		// The session's SYNC_LOGS row reads 1 in its CLIENT_DEL column.
		assertEquals(1, count("SELECT CLIENT_DEL FROM SYNC_LOGS WHERE ID=?", l.server.getEndResult().logId));
		assertEquals(Arrays.asList("Delete:100"), c.applied);
		assertEquals(200, (int) c.codes.get("1"));
		assertTrue(c.items.isEmpty());
		assertTrue(folderNames().isEmpty());
		// Both deletes took their MAP rows with them.
		assertEquals(0, mapRows(dev));
	}

	@Test
	public void largeObjectsGoInChunks() throws Exception {
		// server to client: an SMS bigger than a message
		int inbox = addFolder(1, "Inbox");
		Store folders = new Store("./folders", "./msg_folders");
		String dev = newDevice();
		// Syncs the folders first so the server's Inbox reaches the client, as id 100.
		sync(folders, dev, 200);
		SmsStruct sms = new SmsStruct();
		sms.address = "123";
		char[] body = new char[30000];
		Arrays.fill(body, 'x');
		sms.body = new String(body);
		MessageTables.Sms.add(sms, inbox, conn);
		// The SMS store's name and URI carry 100, the client id the Inbox got in the session
		// before.
		Store smsStore = new Store("./sms/100", "./sms/100");
		Link l = sync(smsStore, dev, 200);
		// A 30000-character body cannot go in one message, so the Add is split and the session
		// needs more than three posts.
		assertTrue(l.posts > 3);
		assertEquals(Arrays.asList("Add:100"), smsStore.applied);
		assertEquals(30000, ((SmsStruct) SmsXml.parse(smsStore.items.get("100"))).body.length());

		// client to server: one item in two chunks, then a chunked item of the wrong size
		for (final int sizeError : new int[] { 0, 1 }) {
			// Overrides item so the sole change goes out as one Add holding two pieces of the same
			// item.
			Store c = new Store("./folders", "./msg_folders") {
				ISyncClientItem item(final String id, int cmd) {
					final byte[] data = items.get(id);
					// The cmd argument is ignored; hash 1 is what synced records on success.
					return new OutlookSyncItem(id, null, "text/xml", 0, data, 1) {
						public ICmdTag getCmdTag(ICmdTag cmd) {
							TagAdd add = new TagAdd(null, false, null, null);
							TagMeta meta = new TagMeta();
							// Only the first piece carries Meta with the declared total size; with
							// sizeError 1 the pieces add up to one byte less, so the server
							// answers 424 and stores nothing.
							meta.Size = Integer.toString(data.length + sizeError);
							// Rounds down, so the second piece takes the odd byte: 301 bytes split
							// as 150 and 151.
							int half = data.length / 2;
							add.addItem(new TagItem(null, new TagSource(id, null), meta, new VItemData(
									new TagDataBinary(64, Arrays.copyOf(data, half))), true));
							add.addItem(new TagItem(null, new TagSource(id, null), null, new VItemData(
									new TagDataBinary(64, Arrays.copyOfRange(data, half, data.length))), false));
							return add;
						}
					};
				}
			};
			c.items.put("7", folder(9, "Chunked" + sizeError));
			sync(c, newDevice(), 200);
			assertEquals(sizeError == 0 ? 201 : 424, (int) c.codes.get("7"));
			assertEquals(sizeError == 0, folderNames().contains("Chunked" + sizeError));
		}
	}

	// ---- harness

	private static String newDevice() {
		// The counter keeps names distinct within the run; the time suffix is appended to it.
		return "dev" + (++devices) + "-" + System.nanoTime();
	}

	/** One session: the server alert mode is left to the client's Alert, as the phone does. */
	private static Link sync(Store c, String dev, int mode) throws Exception {
		// A new Link means a new SyncMLServer per session; the caller reads posts and the end
		// result from the returned Link.
		Link l = new Link(dev);
		run(l, c, mode);
		return l;
	}

	/**
	 * Shared end of each session: runs the client to completion with the requested mode, requires
	 * a finished server with result 0, then ends both sides.
	 */
	private static void run(Link l, Store c, int mode) throws Exception {
		c.mode = mode;
		new DsOperator(l, 0).sync(c);
		assertTrue(l.server.isFinished());
		assertEquals(0, l.server.getEndResult().result);
		// Commits the client's next anchor, which the following session needs to run as 200.
		c.syncEnd(0);
		l.server.syncEnd();
	}

	private static MsgFolderStruct struct(int type, String name) {
		MsgFolderStruct f = new MsgFolderStruct();
		f.type = type;
		f.name = name;
		return f;
	}

	/**
	 * Folder content as the client stores and sends it: the XML of a MsgFolderStruct.
	 */
	private static byte[] folder(int type, String name) {
		return MsgFolderXml.create(struct(type, name));
	}

	/**
	 * Returns the new row's id, which tests pass to update and delete.
	 */
	private static int addFolder(int type, String name) throws Exception {
		return MessageTables.Folder.add(struct(type, name), conn);
	}

	private static List<String> folderNames() throws Exception {
		List<String> names = new ArrayList<String>();
		Statement st = conn.createStatement();
		// Sorted by name, so assertions compare lists in alphabetical order.
		ResultSet rs = st.executeQuery("SELECT NAME FROM FOLDER ORDER BY NAME");
		while (rs.next()) {
			names.add(rs.getString(1));
		}
		st.close();
		return names;
	}

	/**
	 * Follows DEVICES to DEVICE_SYNC_SOURCES to MAP, so only rows of this device name are counted.
	 */
	private static int mapRows(String dev) throws Exception {
		return count("SELECT COUNT(*) FROM MAP WHERE DEVICE_SYNC_SOURCE_ID IN (SELECT ID FROM"
				+ " DEVICE_SYNC_SOURCES WHERE DEVICE_ID IN (SELECT ID FROM DEVICES WHERE DEVICE_NAME=?))", dev);
	}

	/**
	 * Reuses count, which returns the first column of the first row, here the RESULT value rather
	 * than a count.
	 */
	private static int logResult(int logId) throws Exception {
		return count("SELECT RESULT FROM SYNC_LOGS WHERE ID=?", logId);
	}

	/**
	 * Expects at least one row; the int in its first column is returned.
	 */
	private static int count(String sql, Object arg) throws Exception {
		PreparedStatement st = conn.prepareStatement(sql);
		st.setObject(1, arg);
		ResultSet rs = st.executeQuery();
		rs.next();
		int n = rs.getInt(1);
		st.close();
		return n;
	}

	/** Profile and transport of the client: posts go to the server's handleRequest. */
	static class Link implements IProfile, ITransportAgent, IDeviceInfo {
		/**
		 * Each Link owns its own server, so server state lasts one session; tests reach it through
		 * this field to alert, cancel or read the end result.
		 */
		final SyncMLServer server = new SyncMLServer(1, new DefaultSyncListener());
		final String devId;
		/**
		 * Set from user 1's uuid and returned as the server URL; tests overwrite it to address an
		 * unknown server.
		 */
		String uuid;
		/**
		 * Counts every post, whether answered inline or by the other thread.
		 */
		int posts;
		/**
		 * Written by cancelSync on the test thread and read by isCanceled on the client thread.
		 */
		volatile boolean canceled;
		/** with queued set, another thread answers each post, as the in-process Outlook sync does */
		boolean queued;
		/**
		 * SynchronousQueue puts block until taken, so the client and the answering thread exchange
		 * exactly one message at a time.
		 */
		final SynchronousQueue<byte[]> requests = new SynchronousQueue<byte[]>();
		final SynchronousQueue<byte[]> replies = new SynchronousQueue<byte[]>();

		Link(String devId) throws Exception {
			this.devId = devId;
			uuid = SyncTables.User.getUuid(1, conn);
		}

		public IResponse post(IRequest request) throws DsException {
			posts++;
			try {
				if (queued) {
					requests.put(request.getBody());
					return new SyncResponse(new ByteArrayInputStream(replies.take()));
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				server.handleRequest(new ByteArrayInputStream(request.getBody()), out);
				return new SyncResponse(new ByteArrayInputStream(out.toByteArray()));
			} catch (InterruptedException e) {
				return null;
			} catch (Exception e) {
				// Any other failure of the server reaches the client as a DsException carrying the
				// exception text.
				throw new DsException(e.toString());
			}
		}

		public void shutDown() {
		}

		public String getUserName() {
			return "a";
		}

		public String getPassword() {
			return "a";
		}

		public String getServerUrl() {
			return uuid;
		}

		public ITransportAgent getTransport() {
			return this;
		}

		public IDeviceInfo getDeviceInfo() {
			return this;
		}

		public long getId() {
			return 0;
		}

		public void stopSync() {
		}

		public IDatastore getDatastore(int dsType, ISyncListener callback) {
			return null;
		}

		public void cancelSync() {
			canceled = true;
		}

		public void setInBackground(boolean qf) {
		}

		public boolean isCanceled() {
			return canceled;
		}

		public String proxyName() {
			return null;
		}

		public int proxyPort() {
			return 0;
		}

		public String getDevId() {
			return devId;
		}

		public String getMan() {
			return "test";
		}

		public String getMod() {
			return "test";
		}

		public String getDevTyp() {
			return "phone";
		}
	}

	/** Client datastore in memory: items by id, and their hash as last synced. */
	static class Store implements IDatastore {
		final String name, serverUri;
		/**
		 * Sorted by id as strings, so changes go out in that order ("10" before "2").
		 */
		final Map<String, byte[]> items = new TreeMap<String, byte[]>();
		/**
		 * Hash of each item as last acknowledged; an id missing here was never synced, and a
		 * differing hash marks a change.
		 */
		final Map<String, Integer> synced = new HashMap<String, Integer>();
		/**
		 * Items sent and awaiting a status, keyed by their source URI.
		 */
		final Map<String, ISyncClientItem> sent = new HashMap<String, ISyncClientItem>();
		/**
		 * Client-to-server id pairs for the server's Adds, returned by mappings and cleared by
		 * delMap.
		 */
		final List<TagMapItem> maps = new ArrayList<TagMapItem>();
		/** server commands applied, e.g. "Add:100" */
		final List<String> applied = new ArrayList<String>();
		/** status the server gave each sent item */
		final Map<String, Integer> codes = new TreeMap<String, Integer>();
		Iterator<ISyncClientItem> changes;
		/**
		 * mode is set by the test and may be changed by the engine; nextId numbers server-added
		 * items from 100; ended stays -1 until syncEnd.
		 */
		int mode, noc, ended = -1, nextId = 100;
		/**
		 * next is computed by getNextAnchor and becomes last only through syncEnd(0).
		 */
		long last, next;

		Store(String name, String serverUri) {
			this.name = name;
			this.serverUri = serverUri;
		}

		/**
		 * Clears only one session's results; items, synced and anchors carry over, so the next
		 * session starts where this one ended.
		 */
		Store reset() {
			applied.clear();
			codes.clear();
			return this;
		}

		/**
		 * cmd 2 (delete) carries no data and hash 0; 0 and 1 carry the content and its hash.
		 */
		ISyncClientItem item(String id, int cmd) {
			return new OutlookSyncItem(id, null, "text/xml", cmd, cmd == 2 ? null : items.get(id),
					cmd == 2 ? 0 : hash(id));
		}

		/**
		 * Content hash of the stored bytes; 0 for an id no longer in items.
		 */
		int hash(String id) {
			return Arrays.hashCode(items.get(id));
		}

		public int getSyncMode() {
			return mode;
		}

		public void setSyncMode(int m) {
			mode = m;
		}

		public long getLastAnchor() {
			return last;
		}

		/**
		 * Has a side effect: last 0 gives next 1, and after syncEnd(0) last is 1.
		 */
		public long getNextAnchor() {
			return next = last + 1;
		}

		public void updateLastAnchor(long anchor) {
			last = anchor;
		}

		public String getName() {
			return name;
		}

		public String getServerUri() {
			return serverUri;
		}

		/**
		 * Builds the changes for this session: 201, 203 and 205 forget what was synced so every
		 * item goes as new, 205 also empties the store, and 204 and 205 send nothing. Deletes come
		 * first, then id 1 with no hash goes as Add (0) and one with a new hash as Replace (1).
		 */
		public void prepareSync(TagDevInf remoteDevinf) {
			if (mode == 201 || mode == 203 || mode == 205) {
				synced.clear();
			}
			if (mode == 205) {
				items.clear();
			}
			List<ISyncClientItem> list = new ArrayList<ISyncClientItem>();
			if (mode != 204 && mode != 205) {
				for (String id : synced.keySet()) {
					if (!items.containsKey(id)) {
						list.add(item(id, 2));
					}
				}
				for (String id : items.keySet()) {
					Integer h = synced.get(id);
					if (h == null || h != hash(id)) {
						list.add(item(id, h == null ? 0 : 1));
					}
				}
			}
			noc = list.size();
			changes = list.iterator();
		}

		public int getNoc() {
			return noc;
		}

		public ISyncClientItem getNextSyncItem() {
			return changes.hasNext() ? changes.next() : null;
		}

		public void putSentItem(ISyncClientItem item) {
			sent.put(item.getSrcLocUri(), item);
		}

		/**
		 * Refs come from the status's SrcRef; without them, every sent item whose command name
		 * matches the status command is taken. Each ref is answered once, since it is removed from
		 * sent, and unknown refs are skipped; on success a delete drops the hash and any other
		 * command stores the hash sent.
		 */
		public void handleSyncingItemStatus(TagStatus status) {
			List<String> refs = new ArrayList<String>();
			if (status.getSrcRef() != null && !status.getSrcRef().isEmpty()) {
				refs.addAll(status.getSrcRef());
			} else {
				for (ISyncClientItem i : sent.values()) {
					if (ISyncClientItem.CMD_STRING[i.getCmd()].equals(status.getCmd())) {
						refs.add(i.getSrcLocUri());
					}
				}
			}
			for (String ref : refs) {
				ISyncClientItem i = sent.remove(ref);
				if (i == null) {
					continue;
				}
				codes.put(ref, status.getStatus());
				if (StatusValue.isSuccess(status.getStatus())) {
					if (i.getCmd() == 2) {
						synced.remove(ref);
					} else {
						synced.put(ref, (int) i.getHash());
					}
				}
			}
		}

		private static byte[] data(TagItem item) {
			return ((TagDataBinary) item.getData()).data();
		}

		/**
		 * The new item is marked synced with its hash, so it is not sent back, and a Map entry
		 * ties the new client id to the server's source id.
		 */
		public int addItem(TagItem item) {
			String id = Integer.toString(nextId++);
			items.put(id, data(item));
			synced.put(id, hash(id));
			TagMapItem map = new TagMapItem();
			map.Source = new TagSource(id, null);
			map.Target = new TagTarget(item.getSrcLocUri(), null);
			maps.add(map);
			applied.add("Add:" + id);
			return 201;
		}

		public int replaceItem(TagItem item) {
			String id = item.getTarLocUri();
			// An id the client does not hold is answered 404 and nothing is applied.
			if (!items.containsKey(id)) {
				return 404;
			}
			items.put(id, data(item));
			synced.put(id, hash(id));
			applied.add("Replace:" + id);
			return 200;
		}

		/**
		 * Answers 200 even when the id is not held.
		 */
		public int deleteItem(TagItem item) {
			String id = item.getTarLocUri();
			items.remove(id);
			synced.remove(id);
			applied.add("Delete:" + id);
			return 200;
		}

		public List<TagMapItem> mappings() {
			return maps;
		}

		public void delMap() {
			maps.clear();
		}

		public void syncEnd(int code) {
			ended = code;
			// Only a successful end moves the anchor; a canceled session keeps the old last.
			if (code == 0) {
				last = next;
			}
		}
	}
}
