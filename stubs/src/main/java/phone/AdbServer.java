/*
 * Part of the phone stand-in (see PhoneStandIn): the adb server that ddmlib talks to (adb host
 * protocol on 127.0.0.1:<ANDROID_ADB_SERVER_PORT>) together with the one emulated device behind it.
 * Device tracking (one device, online while plugged), port forwards to the phone's services
 * (device port 3490 = the OBEX service, which runs between the START/STOP broadcasts), shell
 * (getprop, am broadcast, pm install, rm) and sync (push, pull, stat). Answers come from the data
 * folder: device.properties (serial, manufacturer, model, sdk; localsync.installed=false = the
 * service is not preinstalled), device files under <data>/root (and /sdcard = <data>/sdcard).
 * Unplug: create the file <data>/unplugged; plug: delete it. While a file <data>/offline exists the
 * plugged device is listed offline (as while it waits for authorisation).
 * Settings: ANDROID_ADB_SERVER_PORT (system property or environment); ods.obex.port (the PC
 * clients' OBEX port) = forwards listen there instead of the local port asked for (tests).
 */
package phone;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipFile;

public class AdbServer {
	private static final Logger LOG = Logger.getLogger("phone");
	public static final String PORT_PROPERTY = "ANDROID_ADB_SERVER_PORT";
	/** The PC's OBEX port setting (BaseObexClientImp): a forward listens there instead (tests). */
	public static final String FORWARD_PORT_PROPERTY = "ods.obex.port";
	static final int SERVICE_PORT = 3490;
	private static final String START_SERVICE = "oms.intent.action.START_LOCAL_SYNC";
	private static final String STOP_SERVICE = "oms.intent.action.STOP_LOCAL_SYNC";

	private final PhoneStandIn mPhone;
	private final ServerSocket mServer;
	private final Runnable mOnKill;
	private final List<OutputStream> mTrackers = new ArrayList<OutputStream>();
	/** Local port asked for -> the forward. */
	private final Map<Integer, Forward> mForwards = new HashMap<Integer, Forward>();
	/** Device state as adb lists it: "device", "offline", or null while unplugged. */
	private volatile String mState;
	private volatile boolean mServiceRunning;

	/** The adb port from the system property or the environment; -1 when neither is set. */
	public static int configuredPort() {
		String p = System.getProperty(PORT_PROPERTY, System.getenv(PORT_PROPERTY));
		return p == null || p.isEmpty() ? -1 : Integer.parseInt(p.trim());
	}

	/** Binds 127.0.0.1:port (0 = any free port); onKill runs after host:kill closed the server. */
	public AdbServer(PhoneStandIn phone, int port, Runnable onKill) throws IOException {
		mPhone = phone;
		mOnKill = onKill;
		mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		mState = fileState();
		daemon(this::serve, "adb-server");
		daemon(this::watchPlug, "adb-plug");
	}

	/** "version PORT": exit 0 iff an adb server answers on PORT; "kill PORT": send it host:kill (stubs/adb/adb). */
	public static void main(String[] args) {
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1]))) {
			writeString(s.getOutputStream(), args[0].equals("kill") ? "host:kill" : "host:version");
			byte[] b = new byte[4];
			new DataInputStream(s.getInputStream()).readFully(b);
			System.exit("OKAY".equals(new String(b, StandardCharsets.US_ASCII)) ? 0 : 1);
		} catch (IOException e) {
			System.exit(1);
		}
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	public void close() {
		try {
			mServer.close();
		} catch (IOException e) {
		}
		synchronized (this) {
			for (Forward f : mForwards.values())
				f.close();
			mForwards.clear();
			for (OutputStream o : mTrackers)
				closeQuietly(o);
			mTrackers.clear();
		}
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private String fileState() {
		File data = mPhone.getDataFolder();
		return new File(data, "unplugged").exists() ? null : new File(data, "offline").exists() ? "offline" : "device";
	}

	private void watchPlug() {
		while (!mServer.isClosed()) {
			String state = fileState();
			if (!String.valueOf(state).equals(String.valueOf(mState)))
				setState(state);
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Plug (state "device" or "offline") or unplug (null): trackers are told; forwards need "device". */
	private synchronized void setState(String state) {
		mState = state;
		LOG.info("device " + (state == null ? "unplugged" : state));
		if (!"device".equals(state)) {
			for (Forward f : mForwards.values())
				f.close();
			mForwards.clear();
		}
		for (OutputStream o : new ArrayList<OutputStream>(mTrackers)) {
			try {
				writeString(o, deviceList());
			} catch (IOException e) {
				mTrackers.remove(o);
			}
		}
	}

	private String serial() {
		return mPhone.getDeviceProperties().getProperty("serial", "PHONE0001");
	}

	private String deviceList() {
		return mState == null ? "" : serial() + "\t" + mState + "\n";
	}

	private void serve() {
		while (!mServer.isClosed()) {
			try {
				Socket s = mServer.accept();
				daemon(() -> client(s), "adb-client");
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void client(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String req = readRequest(in);
			LOG.info("adb: " + req);
			if (!host(req, s, in, out))
				s.close();
		} catch (IOException e) {
			LOG.log(Level.FINE, "adb client ended", e);
			closeQuietly(s);
		}
	}

	/** Answers one host request; true when the socket stays open (tracking, forwarded). */
	private boolean host(String req, Socket s, DataInputStream in, OutputStream out) throws IOException {
		if (req.equals("host:version")) {
			okay(out);
			writeString(out, String.format("%04x", 41));
		} else if (req.equals("host:kill")) {
			okay(out);
			s.close();
			close();
			if (mOnKill != null)
				mOnKill.run();
		} else if (req.equals("host:track-devices")) {
			synchronized (this) {
				okay(out);
				writeString(out, deviceList());
				mTrackers.add(out);
			}
			daemon(() -> drain(s, out), "adb-tracker");
			return true;
		} else if (req.equals("host:devices")) {
			okay(out);
			writeString(out, deviceList());
		} else if (req.equals("host:host-features") || req.equals("host:features")) {
			okay(out);
			writeString(out, "");
		} else if (req.equals("host:killforward-all")) {
			killForward(null);
			okay(out);
		} else if (req.equals("host:list-forward")) {
			okay(out);
			writeString(out, listForwards());
		} else if (req.startsWith("host-serial:")) {
			String rest = req.substring("host-serial:".length());
			int colon = rest.indexOf(':');
			if (colon < 0 || !device(rest.substring(0, colon), out))
				return false;
			serialRequest(rest.substring(colon + 1), out);
		} else if (req.startsWith("host:transport:") || req.equals("host:transport-any")) {
			if (!device(req.startsWith("host:transport:") ? req.substring("host:transport:".length()) : null, out))
				return false;
			okay(out);
			String service = readRequest(in);
			LOG.info("adb: " + service);
			return deviceService(service, s, in, out);
		} else
			fail(out, "unknown host service");
		return false;
	}

	/** True when the device is plugged and online (and has this serial if given); else answers FAIL. */
	private boolean device(String serial, OutputStream out) throws IOException {
		if ("device".equals(mState) && (serial == null || serial.equals(serial())))
			return true;
		fail(out, mState != null ? "device offline" : "device '" + (serial == null ? "" : serial) + "' not found");
		return false;
	}

	private void serialRequest(String req, OutputStream out) throws IOException {
		if (req.equals("features")) {
			okay(out);
			writeString(out, "");
		} else if (req.equals("get-state")) {
			okay(out);
			writeString(out, "device");
		} else if (req.equals("get-serialno")) {
			okay(out);
			writeString(out, serial());
		} else if (req.startsWith("forward:")) {
			String spec = req.substring("forward:".length());
			if (spec.startsWith("norebind:"))
				spec = spec.substring("norebind:".length());
			String[] parts = spec.split(";");
			if (parts.length != 2 || !parts[0].startsWith("tcp:") || !parts[1].startsWith("tcp:")) {
				fail(out, "bad forward: " + spec);
				return;
			}
			int local = Integer.parseInt(parts[0].substring(4));
			int remote = Integer.parseInt(parts[1].substring(4));
			try {
				forward(local, remote);
			} catch (IOException e) {
				fail(out, "cannot bind to socket: " + e.getMessage());
				return;
			}
			okay(out);
			okay(out);
		} else if (req.startsWith("killforward:tcp:")) {
			// Real adb answers FAIL when no forward listens on that port; this answers OKAY either
			// way.
			killForward(Integer.valueOf(req.substring("killforward:tcp:".length())));
			okay(out);
		} else if (req.equals("list-forward")) {
			okay(out);
			writeString(out, listForwards());
		} else
			fail(out, "unknown service");
	}

	private synchronized void forward(int local, int remote) throws IOException {
		Forward old = mForwards.remove(local);
		if (old != null)
			old.close();
		int port = Integer.getInteger(FORWARD_PORT_PROPERTY, local);
		mForwards.put(local, new Forward(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), local, remote));
	}

	private synchronized void killForward(Integer local) {
		for (Forward f : mForwards.values())
			if (local == null || f.mLocal == local)
				f.close();
		if (local == null)
			mForwards.clear();
		else
			mForwards.remove(local);
	}

	private synchronized String listForwards() {
		StringBuilder b = new StringBuilder();
		for (Forward f : mForwards.values())
			b.append(serial()).append(" tcp:").append(f.mLocal).append(" tcp:").append(f.mRemote).append('\n');
		return b.toString();
	}

	/** One service on a transport connection; true when the socket stays open. */
	private boolean deviceService(String service, Socket s, DataInputStream in, OutputStream out) throws IOException {
		if (service.startsWith("shell:")) {
			okay(out);
			out.write(shell(service.substring("shell:".length()).trim()).getBytes(StandardCharsets.UTF_8));
			out.flush();
		} else if (service.equals("sync:")) {
			okay(out);
			sync(in, out);
		} else if (service.equals("track-jdwp")) {
			// Real adb sends the pids of debuggable processes and updates the list as they change.
			// This sends one empty list, never writes again, and only waits for the peer to close.
			okay(out);
			writeString(out, "");
			daemon(() -> drain(s, null), "adb-jdwp");
			return true;
		} else
			fail(out, "unknown service");
		return false;
	}

	/** Runs one shell command on the emulated device and returns its output. */
	String shell(String cmd) {
		if (cmd.equals("getprop") || cmd.startsWith("getprop ")) {
			Map<String, String> props = props();
			if (cmd.length() > "getprop ".length()) {
				String v = props.get(cmd.substring("getprop ".length()).trim());
				return (v == null ? "" : v) + "\n";
			}
			StringBuilder b = new StringBuilder();
			for (Map.Entry<String, String> e : props.entrySet())
				b.append('[').append(e.getKey()).append("]: [").append(e.getValue()).append("]\n");
			return b.toString();
		}
		if (cmd.startsWith("am broadcast -a ")) {
			String action = cmd.substring("am broadcast -a ".length()).trim();
			if (action.equals(START_SERVICE))
				mServiceRunning = isInstalled();
			else if (action.equals(STOP_SERVICE))
				mServiceRunning = false;
			return "Broadcasting: Intent { act=" + action + " }\nBroadcast completed: result=0\n";
		}
		if (cmd.startsWith("pm install ")) {
			// Unlike pm, which parses the package and installs it under its name, this only checks
			// that the last word names a zip holding AndroidManifest.xml. It then copies that file
			// to one fixed path, so every install overwrites the same file.
			String[] words = cmd.split(" ");
			File apk = file(unquote(words[words.length - 1]));
			if (!isApk(apk))
				return "Failure [INSTALL_PARSE_FAILED_NOT_APK]\n";
			try {
				copy(apk, installedApk());
			} catch (IOException e) {
				return "Failure [INSTALL_FAILED_INSUFFICIENT_STORAGE]\n";
			}
			return "Success\n";
		}
		if (cmd.startsWith("rm ")) {
			String[] words = cmd.split(" ");
			File f = file(unquote(words[words.length - 1]));
			return f.delete() ? "" : "rm failed for " + unquote(words[words.length - 1]) + ", No such file or directory\n";
		}
		return "/system/bin/sh: " + cmd.split(" ")[0] + ": not found\n";
	}

	private Map<String, String> props() {
		Properties p = mPhone.getDeviceProperties();
		Map<String, String> m = new java.util.LinkedHashMap<String, String>();
		m.put("ro.build.version.release", p.getProperty("release", "2.2"));
		m.put("ro.build.version.sdk", p.getProperty("sdk", "8"));
		m.put("ro.product.manufacturer", p.getProperty("manufacturer", "OMS"));
		m.put("ro.product.model", p.getProperty("model", "OPhone"));
		m.put("ro.serialno", serial());
		return m;
	}

	private boolean isInstalled() {
		return installedApk().isFile() || !"false".equals(mPhone.getDeviceProperties().getProperty("localsync.installed"));
	}

	private File installedApk() {
		return file("/data/app/LocalSync.apk");
	}

	private static boolean isApk(File f) {
		try (ZipFile z = new ZipFile(f)) {
			return z.getEntry("AndroidManifest.xml") != null;
		} catch (IOException e) {
			return false;
		}
	}

	private static String unquote(String s) {
		return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
	}

	/** A device path in the data folder: /sdcard on the card folder, the rest under root/. */
	private File file(String path) {
		if (path.equals("/sdcard") || path.startsWith("/sdcard/"))
			return new File(mPhone.getCard(), path.substring("/sdcard".length()));
		return new File(new File(mPhone.getDataFolder(), "root"), path);
	}

	/** The sync protocol: requests of an 4-byte id and a 4-byte little-endian length. */
	private void sync(DataInputStream in, OutputStream out) throws IOException {
		byte[] head = new byte[8];
		while (true) {
			in.readFully(head);
			String id = new String(head, 0, 4, StandardCharsets.US_ASCII);
			int len = le(head, 4);
			if (id.equals("QUIT"))
				return;
			byte[] arg = new byte[len];
			in.readFully(arg);
			String path = new String(arg, StandardCharsets.UTF_8);
			LOG.info("adb sync: " + id + " " + path);
			if (id.equals("STAT")) {
				File f = file(path);
				// The mode is fixed per kind, not read from the file: 040755 for a directory and
				// 0100644 otherwise. A missing path gets zero mode, size and time.
				int mode = !f.exists() ? 0 : f.isDirectory() ? 040755 : 0100644;
				out.write(frame("STAT", mode));
				out.write(le(f.exists() ? (int) f.length() : 0));
				out.write(le(f.exists() ? (int) (f.lastModified() / 1000) : 0));
			} else if (id.equals("SEND")) {
				// The SEND argument is "path,mode"; the mode is dropped here, so the permissions
				// asked for are not applied to the pushed file.
				int comma = path.lastIndexOf(',');
				File f = file(comma < 0 ? path : path.substring(0, comma));
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				while (true) {
					in.readFully(head);
					String part = new String(head, 0, 4, StandardCharsets.US_ASCII);
					// In adb the DONE frame's length field carries the file's modification time.
					// It is ignored here, so the pushed file keeps the time it was written.
					if (part.equals("DONE"))
						break;
					if (!part.equals("DATA"))
						throw new IOException("sync: unexpected " + part);
					byte[] chunk = new byte[le(head, 4)];
					in.readFully(chunk);
					data.write(chunk);
				}
				f.getParentFile().mkdirs();
				try (OutputStream o = new FileOutputStream(f)) {
					data.writeTo(o);
				} catch (IOException e) {
					byte[] msg = e.getMessage().getBytes(StandardCharsets.UTF_8);
					out.write(frame("FAIL", msg.length));
					out.write(msg);
					continue;
				}
				out.write(frame("OKAY", 0));
			} else if (id.equals("RECV")) {
				File f = file(path);
				if (!f.isFile()) {
					byte[] msg = "No such file or directory".getBytes(StandardCharsets.UTF_8);
					out.write(frame("FAIL", msg.length));
					out.write(msg);
					continue;
				}
				try (InputStream fi = new FileInputStream(f)) {
					byte[] buf = new byte[65536];
					int n;
					while ((n = fi.read(buf)) > 0) {
						out.write(frame("DATA", n));
						out.write(buf, 0, n);
					}
				}
				out.write(frame("DONE", 0));
			} else {
				byte[] msg = ("unknown sync request " + id).getBytes(StandardCharsets.UTF_8);
				out.write(frame("FAIL", msg.length));
				out.write(msg);
				return;
			}
			out.flush();
		}
	}

	private static byte[] frame(String id, int n) {
		byte[] b = new byte[8];
		System.arraycopy(id.getBytes(StandardCharsets.US_ASCII), 0, b, 0, 4);
		System.arraycopy(le(n), 0, b, 4, 4);
		return b;
	}

	private static byte[] le(int n) {
		return new byte[] { (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) };
	}

	private static int le(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	private static void copy(File from, File to) throws IOException {
		to.getParentFile().mkdirs();
		try (InputStream i = new FileInputStream(from); OutputStream o = new FileOutputStream(to)) {
			i.transferTo(o);
		}
	}

	/** Reads until the peer closes; a tracker is then dropped. */
	private void drain(Socket s, OutputStream tracker) {
		try (InputStream in = s.getInputStream()) {
			while (in.read() >= 0) {
			}
		} catch (IOException e) {
		}
		synchronized (this) {
			mTrackers.remove(tracker);
		}
		closeQuietly(s);
	}

	private static String readRequest(DataInputStream in) throws IOException {
		byte[] len = new byte[4];
		in.readFully(len);
		byte[] req = new byte[Integer.parseInt(new String(len, StandardCharsets.US_ASCII), 16)];
		in.readFully(req);
		return new String(req, StandardCharsets.UTF_8);
	}

	private static void okay(OutputStream out) throws IOException {
		out.write("OKAY".getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}

	private static void fail(OutputStream out, String msg) throws IOException {
		out.write("FAIL".getBytes(StandardCharsets.US_ASCII));
		writeString(out, msg);
	}

	private static void writeString(OutputStream out, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		synchronized (out) {
			out.write(String.format("%04x", b.length).getBytes(StandardCharsets.US_ASCII));
			out.write(b);
			out.flush();
		}
	}

	private static void closeQuietly(AutoCloseable c) {
		try {
			c.close();
		} catch (Exception e) {
		}
	}

	/** A forward: the PC's local port, piped to a device port (the OBEX service while it runs). */
	private final class Forward {
		final ServerSocket mListener;
		final int mLocal;
		final int mRemote;
		final List<Socket> mOpen = new ArrayList<Socket>();

		Forward(ServerSocket listener, int local, int remote) {
			mListener = listener;
			mLocal = local;
			mRemote = remote;
			daemon(this::accept, "adb-forward");
		}

		private void accept() {
			while (!mListener.isClosed()) {
				try {
					Socket pc = mListener.accept();
					// Real adb connects a forward to whatever device port it names. Here a
					// connection is piped only for the OBEX service port and only while the
					// service runs; every other one is accepted and closed at once.
					if (mRemote != SERVICE_PORT || !mServiceRunning) {
						pc.close();
						continue;
					}
					Socket phone = new Socket(InetAddress.getLoopbackAddress(), mPhone.getPort());
					synchronized (mOpen) {
						mOpen.add(pc);
						mOpen.add(phone);
					}
					daemon(() -> pipe(pc, phone), "adb-pipe");
					daemon(() -> pipe(phone, pc), "adb-pipe");
				} catch (IOException e) {
					// closed, or the service refused
				}
			}
		}

		private void pipe(Socket from, Socket to) {
			try {
				from.getInputStream().transferTo(to.getOutputStream());
			} catch (IOException e) {
			}
			closeQuietly(from);
			closeQuietly(to);
			synchronized (mOpen) {
				mOpen.remove(from);
				mOpen.remove(to);
			}
		}

		void close() {
			closeQuietly(mListener);
			synchronized (mOpen) {
				for (Socket s : mOpen)
					closeQuietly(s);
				mOpen.clear();
			}
		}
	}
}
