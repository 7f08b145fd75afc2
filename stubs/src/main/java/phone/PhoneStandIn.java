/*
 * Stand-in for the phone: the phone's LocalSync service that the PC reaches over OBEX/TCP (on a
 * real setup through an adb forward 127.0.0.1:3650 -> device port 3490). It listens on loopback
 * only, serves several sessions at once, and computes every answer from its data folder:
 *   <data>/sdcard/             the phone's SD card (no folder = no card)
 *   <data>/device.properties   optional: manufacturer, model, serial, version, patchversion,
 *                              versionCode, versionName, sdcard.capacity (bytes),
 *                              update_server, update_config, release_mark
 * Services (by OBEX Target): none = device information and events; the folder-browsing UUID =
 * file explorer; Message-UUID = SMS. Further services are added to TARGETS.
 * Settings (system properties): phone.obex.port (3650; any free port with adb), phone.data (./phone-data);
 * ANDROID_ADB_SERVER_PORT (also from the environment) = also serve adb there (AdbServer).
 * Start: java -cp target/classes -Dphone.data=DIR -Dphone.obex.port=PORT phone.PhoneStandIn
 */
package phone;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

public class PhoneStandIn {
	public static final String PORT_PROPERTY = "phone.obex.port";
	public static final String DATA_PROPERTY = "phone.data";
	public static final String FOLDER_TARGET = "F9EC7BC4-953C-11d2-984E-525400DC9E09";

	/** OBEX Target ("" = none) -> a new service instance for one session. */
	private static final Map<String, Function<PhoneStandIn, ObexTarget>> TARGETS = new LinkedHashMap<>();
	static {
		TARGETS.put("", DevInfTarget::new);
		TARGETS.put(FOLDER_TARGET, FolderTarget::new);
		TARGETS.put("21415b70-2437-4a72-96f0-15350325f4c0", BackupTarget::new);
		TARGETS.put("Music-UUID", MusicTarget::new);
		TARGETS.put("c422fcd3-ea5c-414c-83ed-cde2deb824d6", UpdateTarget::new);
		TARGETS.put(MessageTarget.TARGET, MessageTarget::new);
		TARGETS.put(SyncMLTarget.TARGET, SyncMLTarget::new);
	}

	private final File mData;
	private final ServerSocket mServer;
	private final AtomicLong mSessions = new AtomicLong();
	private final List<String> mEvents = new ArrayList<String>();
	private final Thread mAcceptor;

	/** Binds 127.0.0.1:port (0 = any free port) and serves until close(). */
	public PhoneStandIn(File data, int port) throws IOException {
		mData = data;
		mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		mAcceptor = new Thread(this::serve, "phone-obex");
		mAcceptor.setDaemon(true);
		mAcceptor.start();
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		File data = new File(System.getProperty(DATA_PROPERTY, "phone-data"));
		new File(data, "sdcard").mkdirs();
		int adbPort = AdbServer.configuredPort();
		PhoneStandIn phone = new PhoneStandIn(data, Integer.getInteger(PORT_PROPERTY, adbPort < 0 ? 3650 : 0));
		System.out.println("phone stand-in: OBEX on 127.0.0.1:" + phone.getPort() + ", data " + data.getAbsolutePath());
		if (adbPort >= 0)
			System.out.println("phone stand-in: adb server on 127.0.0.1:" + new AdbServer(phone, adbPort, phone::close).getPort());
		Runtime.getRuntime().addShutdownHook(new Thread(phone::close));
		phone.mAcceptor.join();
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	public void close() {
		try {
			mServer.close();
		} catch (IOException e) {
		}
	}

	private void serve() {
		while (!mServer.isClosed()) {
			try {
				Socket s = mServer.accept();
				Thread t = new Thread(new ObexSession(this, s, mSessions.incrementAndGet()), "phone-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** The service for a CONNECT Target (null = none), or null when the phone has none. */
	ObexTarget newTarget(String target) {
		Function<PhoneStandIn, ObexTarget> f = TARGETS.get(target == null ? "" : target);
		return f == null ? null : f.apply(this);
	}

	File getDataFolder() {
		return mData;
	}

	/** The SD card folder; it does not exist while no card is in. */
	File getCard() {
		return new File(mData, "sdcard");
	}

	Properties getDeviceProperties() {
		Properties p = new Properties();
		File f = new File(mData, "device.properties");
		if (f.isFile()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			} catch (IOException e) {
			}
		}
		return p;
	}

	/** Free bytes on the card: capacity less the bytes its files take; 0 without a card. */
	long getCardFree() {
		if (!getCard().isDirectory())
			return 0;
		long capacity = Long.parseLong(getDeviceProperties().getProperty("sdcard.capacity", "2147483648"));
		return Math.max(0, capacity - used(getCard()));
	}

	private static long used(File f) {
		if (f.isFile())
			return f.length();
		long n = 0;
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				n += used(c);
		return n;
	}

	/** Queues an event (a Message element) for the PC's next poll. */
	void postEvent(String messageXml) {
		synchronized (mEvents) {
			mEvents.add(messageXml);
		}
	}

	/** The queued events, removed from the queue. */
	List<String> takeEvents() {
		synchronized (mEvents) {
			List<String> l = new ArrayList<String>(mEvents);
			mEvents.clear();
			return l;
		}
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
