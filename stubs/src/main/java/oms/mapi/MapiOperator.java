/*
 * Stand-in for Outlook reached through MAPI (a Windows host): one profile holding one store
 * ("Personal Folders") kept in a folder, <root>/<storeId>/<folderId>/ with a ".folder" descriptor
 * and one <entryId>.properties file per item, a key per public field (byte[] in base64, arrays as
 * indexed keys). Entry ids and modification times (the sync keys) are computed here; a file
 * changed by hand counts as changed in Outlook. Root: -Doms.mapi.standin.dir, else
 * $OMS_MAPI_STANDIN_DIR, else <user data path>outlook-standin/.
 */
package oms.mapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import oms.mapi.folder.MapiFolderInfo;
import oms.ods.syncml.StorePath;

public class MapiOperator {

	private static final String PROFILE_KEY = "4F4D535354414E44494E50524F46494C";
	private static final String PROFILE_NAME = "Outlook";
	private static final String STORE_ID = "4F4D535354414E44494E53544F524531";
	private static final String STORE_NAME = "Personal Folders";
	private static final String ITEM = ".properties";
	private static final String DESCRIPTOR = ".folder";
	private static final Object LOCK = new Object();

	private boolean loggedOn;
	private File folder;

	public MapiOperator() {
	}

	public static int getLang() {
		return Integer.getInteger("oms.mapi.standin.codepage", 1252);
	}

	private static File storeDir() {
		String root = System.getProperty("oms.mapi.standin.dir", System.getenv("OMS_MAPI_STANDIN_DIR"));
		if (root == null) {
			root = StorePath.getUserDataPath() + "outlook-standin/";
		}
		return new File(root, STORE_ID);
	}

	/** Creates the default folders when the store holds none. */
	public void init() {
		synchronized (LOCK) {
			File store = storeDir();
			File[] dirs = store.listFiles(File::isDirectory);
			if (dirs != null && dirs.length > 0) return;
			defaultFolder(store, 1, "Contacts", 5, 0, true);
			defaultFolder(store, 2, "Calendar", 4, 0, true);
			defaultFolder(store, 3, "Notes", 7, 0, true);
			defaultFolder(store, 4, "Tasks", 8, 0, true);
			defaultFolder(store, 5, "Inbox", 10, 0, false);
			defaultFolder(store, 6, "Inbox/Work Contacts", 5, 1, false);
		}
	}

	private static void defaultFolder(File store, int n, String path, int type, int depth, boolean isDefault) {
		MapiFolderInfo fi = new MapiFolderInfo();
		fi.Path = path;
		fi.Name = path.substring(path.lastIndexOf('/') + 1);
		fi.Type = type;
		fi.Depth = depth;
		fi.IsDefault = isDefault;
		File dir = new File(store, String.format("%032X", 0x4F4C00 + n));
		dir.mkdirs();
		Properties p = new Properties();
		write(p, "", fi);
		save(p, new File(dir, DESCRIPTOR));
	}

	public void release() {
		closeFolder();
		logoff();
	}

	/** "" logs on to the default profile. */
	public boolean logon(String profileKey) {
		loggedOn = "".equals(profileKey) || PROFILE_KEY.equals(profileKey);
		return loggedOn;
	}

	public void logoff() {
		loggedOn = false;
	}

	public void processMessages() {
	}

	public String[] getProfile() {
		return new String[] { PROFILE_KEY, PROFILE_NAME };
	}

	public String[] getStore() {
		return loggedOn ? new String[] { STORE_ID, STORE_NAME } : new String[0];
	}

	public MapiFolderInfo[] getFolders(String storeEntryId) {
		synchronized (LOCK) {
			File[] dirs = STORE_ID.equals(storeEntryId) ? storeDir().listFiles(File::isDirectory) : null;
			if (dirs == null) return null;
			List<MapiFolderInfo> folders = new ArrayList<MapiFolderInfo>();
			for (File dir : dirs) {
				Properties p = load(new File(dir, DESCRIPTOR));
				if (p == null) continue;
				MapiFolderInfo fi = new MapiFolderInfo();
				read(p, "", fi);
				fi.EntryId = dir.getName();
				folders.add(fi);
			}
			return folders.toArray(new MapiFolderInfo[0]);
		}
	}

	public boolean openFolder(String storeEntryId, String folderEntryId) {
		File dir = new File(storeDir(), folderEntryId);
		folder = STORE_ID.equals(storeEntryId) && new File(dir, DESCRIPTOR).isFile() ? dir : null;
		return folder != null;
	}

	public void closeFolder() {
		folder = null;
	}

	private String[] ids() {
		String[] names = folder == null ? null : folder.list((d, name) -> name.endsWith(ITEM));
		if (names == null) return new String[0];
		for (int i = 0; i < names.length; i++) {
			names[i] = names[i].substring(0, names[i].length() - ITEM.length());
		}
		return names;
	}

	public OutlookIdSyncKey[] getItems() {
		synchronized (LOCK) {
			String[] ids = ids();
			OutlookIdSyncKey[] items = new OutlookIdSyncKey[ids.length];
			for (int i = 0; i < ids.length; i++) {
				items[i] = new OutlookIdSyncKey();
				items[i].id = ids[i];
				items[i].key = getSyncKey(ids[i]);
			}
			return items;
		}
	}

	/** The item's last modification time, 0 for an unknown id. */
	public long getSyncKey(String entryId) {
		synchronized (LOCK) {
			File file = file(entryId);
			Properties p = file == null ? null : load(file);
			if (p == null) return 0;
			String key = p.getProperty("LastModificationTime", p.getProperty("lastModificationTime", "0"));
			return Math.max(Long.parseLong(key), file.lastModified());
		}
	}

	public void deleteAll() {
		synchronized (LOCK) {
			for (String id : ids()) {
				file(id).delete();
			}
		}
	}

	private File file(String entryId) {
		return folder == null || entryId == null ? null : new File(folder, entryId + ITEM);
	}

	private static String keyField(Object item) {
		return item instanceof OutlookNoteItem ? "lastModificationTime" : "LastModificationTime";
	}

	private static String idField(Object item) {
		return item instanceof OutlookNoteItem ? "entryId" : "EntryId";
	}

	private <T> T get(String entryId, T item) {
		synchronized (LOCK) {
			File file = file(entryId);
			Properties p = file == null ? null : load(file);
			if (p == null) return null;
			read(p, "", item);
			if (item instanceof OutlookTaskItem) {
				OutlookTaskItem task = (OutlookTaskItem) item;
				task.setStartTime(longValue(p.getProperty("StartTime")));
				task.setDueTime(longValue(p.getProperty("DueTime")));
				task.setStatus(Integer.parseInt(p.getProperty("Status", "0")));
				if (p.getProperty("ReminderTime") != null) task.setReminderTime(longValue(p.getProperty("ReminderTime")));
			}
			setField(item, idField(item), entryId);
			setField(item, keyField(item), getSyncKey(entryId));
			return item;
		}
	}

	/** Writes the item under its id (a new one when id is null) and sets id and key on it. */
	private boolean put(Object item, String entryId) {
		synchronized (LOCK) {
			if (folder == null) return false;
			if (entryId == null) entryId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			File file = file(entryId);
			long key = Math.max(System.currentTimeMillis(), getSyncKey(entryId) + 1);
			setField(item, idField(item), entryId);
			setField(item, keyField(item), key);
			Properties p = new Properties();
			write(p, "", item);
			if (item instanceof OutlookTaskItem) {
				OutlookTaskItem task = (OutlookTaskItem) item;
				putValue(p, "StartTime", task.getStartTime());
				putValue(p, "DueTime", task.getDueTime());
				putValue(p, "Status", task.getStatus());
				putValue(p, "ReminderTime", task.getReminderTime());
			}
			return save(p, file) && file.setLastModified(key);
		}
	}

	private boolean update(Object item, String entryId) {
		synchronized (LOCK) {
			File file = file(entryId);
			return file != null && file.isFile() && put(item, entryId);
		}
	}

	private boolean delete(String entryId) {
		synchronized (LOCK) {
			File file = file(entryId);
			return file != null && file.delete();
		}
	}

	public OutlookContactItem getContact(String entryId) {
		return get(entryId, new OutlookContactItem());
	}

	public boolean addContact(OutlookContactItem item) {
		return put(item, null);
	}

	public boolean updateContact(OutlookContactItem item) {
		return update(item, item.EntryId);
	}

	public boolean deleteContact(String entryId) {
		return delete(entryId);
	}

	/** Every item of the folder is a candidate; the caller compares them. */
	public String[] searchContact(OutlookContactItem item) {
		synchronized (LOCK) {
			return ids();
		}
	}

	public OutlookNoteItem getNote(String entryId) {
		OutlookNoteItem note = get(entryId, new OutlookNoteItem());
		if (note != null && note.body == null) note.body = "";
		return note;
	}

	public boolean addNote(OutlookNoteItem item) {
		return put(item, null);
	}

	public boolean updateNote(OutlookNoteItem item) {
		return update(item, item.entryId);
	}

	public boolean deleteNote(String entryId) {
		return delete(entryId);
	}

	public String[] searchNote(OutlookNoteItem item) {
		synchronized (LOCK) {
			return ids();
		}
	}

	public OutlookTaskItem getTask(String entryId) {
		return get(entryId, new OutlookTaskItem());
	}

	public boolean addTask(OutlookTaskItem item) {
		return put(item, null);
	}

	public boolean updateTask(OutlookTaskItem item) {
		return update(item, item.EntryId);
	}

	public boolean deleteTask(String entryId) {
		return delete(entryId);
	}

	public String[] searchTask(OutlookTaskItem item) {
		synchronized (LOCK) {
			return ids();
		}
	}

	public OutlookCalendarItem getCalendar(String entryId) {
		return get(entryId, new OutlookCalendarItem());
	}

	public boolean addCalendar(OutlookCalendarItem item) {
		return put(item, null);
	}

	public boolean updateCalendar(OutlookCalendarItem item) {
		return update(item, item.EntryId);
	}

	public boolean deleteCalendar(String entryId) {
		return delete(entryId);
	}

	public String[] searchCalendar(OutlookCalendarItem item) {
		synchronized (LOCK) {
			return ids();
		}
	}

	private static Long longValue(String s) {
		return s == null ? null : Long.valueOf(s);
	}

	private static void putValue(Properties p, String key, Object value) {
		if (value != null) p.setProperty(key, value.toString());
	}

	private static void setField(Object item, String name, Object value) {
		try {
			item.getClass().getField(name).set(item, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Puts every public field of o under prefix + its name; null fields are left out. */
	private static void write(Properties p, String prefix, Object o) {
		try {
			for (Field f : o.getClass().getFields()) {
				Object v = f.get(o);
				String key = prefix + f.getName();
				if (Modifier.isStatic(f.getModifiers()) || v == null) continue;
				if (v instanceof byte[]) {
					p.setProperty(key, Base64.getEncoder().encodeToString((byte[]) v));
				} else if (v instanceof Object[]) {
					Object[] a = (Object[]) v;
					p.setProperty(key, Integer.toString(a.length));
					for (int i = 0; i < a.length; i++) {
						if (a[i] != null) write(p, key + "." + i + ".", a[i]);
					}
				} else {
					p.setProperty(key, v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void read(Properties p, String prefix, Object o) {
		try {
			for (Field f : o.getClass().getFields()) {
				String key = prefix + f.getName();
				String s = p.getProperty(key);
				Class<?> t = f.getType();
				if (Modifier.isStatic(f.getModifiers()) || s == null) continue;
				if (t == byte[].class) {
					f.set(o, Base64.getDecoder().decode(s));
				} else if (t.isArray()) {
					Object a = Array.newInstance(t.getComponentType(), Integer.parseInt(s));
					for (int i = 0; i < Array.getLength(a); i++) {
						Object e = t.getComponentType().getDeclaredConstructor().newInstance();
						read(p, key + "." + i + ".", e);
						Array.set(a, i, e);
					}
					f.set(o, a);
				} else if (t == String.class) {
					f.set(o, s);
				} else if (t == long.class || t == Long.class) {
					f.set(o, Long.valueOf(s));
				} else if (t == int.class) {
					f.setInt(o, Integer.parseInt(s));
				} else if (t == boolean.class) {
					f.setBoolean(o, Boolean.parseBoolean(s));
				} else if (t == double.class) {
					f.setDouble(o, Double.parseDouble(s));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Properties load(File file) {
		if (!file.isFile()) return null;
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
			return p;
		} catch (IOException e) {
			return null;
		}
	}

	private static boolean save(Properties p, File file) {
		try (OutputStream out = new FileOutputStream(file)) {
			p.store(out, null);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
