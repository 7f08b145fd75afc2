/*
 * Runs the device manager against an adb server backed by the phone, with the adb binary path set
 * to stubs/adb. It checks that the device is adopted and that the forward to the phone's OBEX
 * service comes back after an unplug, after a spell offline, and after a first forward that fails.
 * Marker files named unplugged and offline in the phone's data folder switch the device state,
 * obexLink probes the forward with a real OBEX connect, and waitFor polls each condition. The
 * finally block shuts the manager down before the servers and clears every property the test set.
 */
package oms.ods.devinf;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import oms.ods.obex.client.BaseObexClientImp;
import oms.ods.ui.DevicesManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import phone.AdbServer;
import phone.PhoneStandIn;

/** The device link: ddmlib through stubs/adb/adb to the phone stand-in's adb server. */
public class DevicesManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void adoptsTheDeviceAndForwardsAgainAfterUnplugOfflineAndAFailedForward() throws Exception {
		File data = tmp.newFolder("phone");
		PhoneStandIn phone = new PhoneStandIn(data, 0);
		AdbServer adb = new AdbServer(phone, 0, null);
		// stubs/adb is resolved against basedir, or against the working directory when that
		// property is absent.
		File top = new File(System.getProperty("basedir", System.getProperty("user.dir")));
		System.setProperty("com.android.ddms.bindir", new File(top, "stubs/adb").getAbsolutePath());
		System.setProperty(AdbServer.PORT_PROPERTY, String.valueOf(adb.getPort()));
		// A port that is free at this moment, so the forward can bind it; the last step holds this
		// same port to make one forward fail.
		int obexPort = freePort();
		System.setProperty(BaseObexClientImp.PORT_PROPERTY, String.valueOf(obexPort));
		File unplugged = new File(data, "unplugged");
		File offline = new File(data, "offline");
		try {
			DevicesManager.Init(true);
			assertTrue("device adopted", waitFor(DevicesManager::isConnected));
			assertTrue("forward to the phone service", waitFor(DevicesManagerTest::obexLink));
			assertTrue(unplugged.createNewFile());
			assertTrue("forward gone after unplug", waitFor(() -> !obexLink()));
			assertTrue(unplugged.delete());
			assertTrue("adopted again after plug", waitFor(DevicesManagerTest::obexLink));
			// plugged in offline: both forward attempts fail; adopted once it comes online
			assertTrue(unplugged.createNewFile());
			assertTrue(waitFor(() -> !obexLink()));
			assertTrue(offline.createNewFile());
			assertTrue(unplugged.delete());
			// The device stays offline for four seconds, so the failing attempts happen before it
			// comes back online.
			Thread.sleep(4000);
			assertTrue(offline.delete());
			assertTrue("adopted when online", waitFor(DevicesManagerTest::obexLink));
			// the first forward fails (port held): the retry 3 s later adopts the device
			assertTrue(unplugged.createNewFile());
			assertTrue(waitFor(() -> !obexLink()));
			// The socket is closed after 1.5 s, well before the retry, so only the first attempt
			// meets the held port.
			try (ServerSocket held = new ServerSocket(obexPort, 50, InetAddress.getLoopbackAddress())) {
				assertTrue(unplugged.delete());
				Thread.sleep(1500);
			}
			assertTrue("adopted on the retry", waitFor(DevicesManagerTest::obexLink));
		} finally {
			DevicesManager.Uninit();
			adb.close();
			phone.close();
			System.clearProperty(BaseObexClientImp.PORT_PROPERTY);
			System.clearProperty(AdbServer.PORT_PROPERTY);
			System.clearProperty("com.android.ddms.bindir");
		}
	}

	/** An OBEX CONNECT to the PC's fixed phone address (moved by the port setting) succeeds. */
	private static boolean obexLink() {
		BaseObexClientImp c = new BaseObexClientImp(null, "text/xml".getBytes());
		boolean ok = c.connect("127.0.0.1", 3650);
		c.disconnect();
		return ok;
	}

	/**
	 * Tries up to 100 times, 100 ms apart, so each condition gets about ten seconds before the
	 * assertion fails.
	 */
	private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	/**
	 * Lets the system choose an unused port and releases it at once, so the number can be handed
	 * to the forward.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
