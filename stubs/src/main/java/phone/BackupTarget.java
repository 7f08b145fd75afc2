/*
 * Part of the phone stand-in (see PhoneStandIn): the backup and restore service. What can be
 * backed up is <data>/data/<component>/<entry file>. A backup puts the chosen entries, one per
 * status poll, into a backup set (a zip of <component>/<entry>) that the PC then fetches; a
 * restore takes an uploaded backup set and writes the chosen entries back, one per poll. One job
 * at a time per phone, whatever the session.
 */
package phone;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class BackupTarget implements ObexTarget {
	/** BackupStatus codes the PC reads: backup running/done, restore running/done. */
	private static final int BACKUP_RUNNING = 2, BACKUP_DONE = 3, RESTORE_RUNNING = 5, RESTORE_DONE = 6;
	private static final Map<PhoneStandIn, State> STATES = new WeakHashMap<PhoneStandIn, State>();

	private final State mState;
	private final File mData;

	BackupTarget(PhoneStandIn phone) {
		mData = new File(phone.getDataFolder(), "data");
		synchronized (STATES) {
			mState = STATES.computeIfAbsent(phone, p -> new State());
		}
	}

	/** The phone-wide state: the job, the last backup set, the uploaded set. */
	private static final class State {
		List<String[]> steps;
		int done, status;
		boolean restore;
		ByteArrayOutputStream zipBytes;
		ZipOutputStream zip;
		Map<String, byte[]> uploaded;
		byte[] backupSet;

		boolean running() {
			return steps != null;
		}
	}

	public Reply handle(Request r) throws IOException {
		String name = String.valueOf(r.name);
		synchronized (mState) {
			if (r.opcode == PUT) {
				byte[] body = r.body.toByteArray();
				if (name.equals("cencel_backup")) {
					if (mState.running()) {
						mState.steps = null;
						mState.status = 0;
					}
					return new Reply(OK);
				}
				if (mState.running())
					return new Reply(UNAVAILABLE);
				if (name.equals("do_putfile")) {
					Map<String, byte[]> set = unzip(body);
					if (set == null)
						return new Reply(BAD_REQUEST);
					mState.uploaded = set;
					return new Reply(OK);
				}
				boolean restore = name.equals("do_restore");
				if (!restore && !name.equals("do_backup") || restore && mState.uploaded == null)
					return new Reply(BAD_REQUEST);
				List<String[]> steps = chosen(body, restore ? mState.uploaded.keySet() : available().keySet());
				if (steps == null)
					return new Reply(BAD_REQUEST);
				mState.steps = steps;
				mState.done = 0;
				mState.restore = restore;
				mState.status = restore ? RESTORE_RUNNING : BACKUP_RUNNING;
				if (!restore) {
					mState.zipBytes = new ByteArrayOutputStream();
					mState.zip = new ZipOutputStream(mState.zipBytes);
				}
				return new Reply(OK);
			}
			switch (name) {
			case "backup_list":
				return xml(list(available().keySet()));
			case "restore_list":
				return mState.uploaded == null ? new Reply(NOT_FOUND) : xml(list(mState.uploaded.keySet()));
			case "backup_status":
			case "restore_status":
			case "cancel_status":
				return xml(status());
			case "do_getfile":
				return mState.backupSet == null ? new Reply(NOT_FOUND) : new Reply(OK, mState.backupSet);
			default:
				return new Reply(BAD_REQUEST);
			}
		}
	}

	/** "component/entry" -> file, for every file under <data>/data/. */
	private Map<String, File> available() {
		Map<String, File> m = new LinkedHashMap<String, File>();
		File[] components = mData.listFiles(File::isDirectory);
		if (components == null)
			return m;
		Arrays.sort(components);
		for (File c : components) {
			File[] entries = c.listFiles(File::isFile);
			Arrays.sort(entries);
			for (File e : entries)
				m.put(c.getName() + "/" + e.getName(), e);
		}
		return m;
	}

	/** Does one step of the running job and answers its BackupStatus. */
	private String status() throws IOException {
		State s = mState;
		String component = "";
		int percent = 100;
		if (s.running()) {
			if (s.done < s.steps.size()) {
				String[] step = s.steps.get(s.done);
				component = step[0];
				String key = step[0] + "/" + step[1];
				if (s.restore) {
					File f = new File(new File(mData, step[0]), step[1]);
					f.getParentFile().mkdirs();
					Files.write(f.toPath(), s.uploaded.get(key));
				} else {
					s.zip.putNextEntry(new ZipEntry(key));
					s.zip.write(Files.readAllBytes(new File(new File(mData, step[0]), step[1]).toPath()));
					s.zip.closeEntry();
				}
				s.done++;
			}
			percent = s.done * 100 / Math.max(1, s.steps.size());
			if (s.done == s.steps.size()) {
				if (!s.restore) {
					s.zip.close();
					s.backupSet = s.zipBytes.toByteArray();
					s.zip = null;
				}
				s.steps = null;
				s.status = s.restore ? RESTORE_DONE : BACKUP_DONE;
			}
		}
		return "<BackupStatus><status>" + s.status + "</status><totalPercent>" + percent
				+ "</totalPercent><curComponentName>" + PhoneStandIn.xml(component)
				+ "</curComponentName><curComponentPercent>" + percent + "</curComponentPercent></BackupStatus>";
	}

	private static String list(Iterable<String> keys) {
		Map<String, List<String>> components = new LinkedHashMap<String, List<String>>();
		for (String k : keys) {
			int slash = k.indexOf('/');
			components.computeIfAbsent(k.substring(0, slash), c -> new ArrayList<String>()).add(k.substring(slash + 1));
		}
		StringBuilder b = new StringBuilder("<BackupList version=\"1.0\" description=\"phone data\">");
		for (Map.Entry<String, List<String>> c : components.entrySet()) {
			String id = PhoneStandIn.xml(c.getKey());
			b.append("<Component><name>").append(id).append("</name><id>").append(id).append("</id>");
			for (String e : c.getValue())
				b.append("<entry><name>").append(PhoneStandIn.xml(e)).append("</name><id>").append(PhoneStandIn.xml(e))
						.append("</id></entry>");
			b.append("</Component>");
		}
		return b.append("</BackupList>").toString();
	}

	/**
	 * The [component, entry] pairs a chosen BackupList names among those offered; a component
	 * listed without entries stands for all of its entries. Null if the list cannot be read.
	 */
	private static List<String[]> chosen(byte[] xml, Iterable<String> offered) {
		List<String[]> steps = new ArrayList<String[]>();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml)).getDocumentElement();
			for (Node c = root.getFirstChild(); c != null; c = c.getNextSibling()) {
				if (!"Component".equals(c.getNodeName()))
					continue;
				String id = child(c, "id");
				List<String> entries = new ArrayList<String>();
				for (Node e = c.getFirstChild(); e != null; e = e.getNextSibling())
					if ("entry".equals(e.getNodeName()))
						entries.add(child(e, "id"));
				for (String k : offered) {
					String entry = k.substring(k.indexOf('/') + 1);
					if (k.startsWith(id + "/") && (entries.isEmpty() || entries.contains(entry)))
						steps.add(new String[] { id, entry });
				}
			}
		} catch (Exception e) {
			return null;
		}
		return steps;
	}

	private static String child(Node parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (name.equals(n.getNodeName()))
				return n.getTextContent();
		return "";
	}

	/** The entries of a backup set; null if it is not a zip or names an entry outside a component. */
	private static Map<String, byte[]> unzip(byte[] body) {
		Map<String, byte[]> m = new LinkedHashMap<String, byte[]>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(body))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				String[] parts = e.getName().split("/");
				if (e.isDirectory())
					continue;
				if (parts.length != 2 || parts[0].isEmpty() || parts[0].equals("..") || parts[1].equals(".."))
					return null;
				m.put(e.getName(), in.readAllBytes());
			}
		} catch (IOException e) {
			return null;
		}
		return m.isEmpty() ? null : m;
	}

	private static Reply xml(String s) {
		return new Reply(OK, s.getBytes(StandardCharsets.UTF_8));
	}
}
