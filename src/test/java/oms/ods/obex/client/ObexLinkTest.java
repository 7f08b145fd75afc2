package oms.ods.obex.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import oms.ods.devinf.DevInfData;
import oms.ods.explore.FileStruct;
import oms.ods.explore.FolderListXmlParser;
import oms.ods.explore.ObexClientFolderList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import phone.PhoneStandIn;

/** The OBEX link through the program's clients against the phone stand-in, then the client's rules. */
public class ObexLinkTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private PhoneStandIn phone;
	private File card;

	@Before
	public void setUp() throws Exception {
		File data = tmp.newFolder("phone");
		card = new File(data, "sdcard");
		new File(card, "DCIM").mkdirs();
		Files.write(new File(card, "DCIM/a.jpg").toPath(), bytes(1234, 1));
		Files.write(new File(data, "device.properties").toPath(), "model=X1\nsdcard.capacity=1000000\n".getBytes());
		phone = new PhoneStandIn(data, 0);
		System.setProperty(BaseObexClientImp.PORT_PROPERTY, String.valueOf(phone.getPort()));
	}

	@After
	public void tearDown() {
		phone.close();
		System.clearProperty(BaseObexClientImp.PORT_PROPERTY);
	}

	private static byte[] bytes(int n, long seed) {
		byte[] b = new byte[n];
		new Random(seed).nextBytes(b);
		return b;
	}

	/** ObexClientDevInf's session (no Target, type text/xml); that class waits on DevicesManager. */
	private static BaseObexClientImp devInfClient() {
		BaseObexClientImp c = new BaseObexClientImp(null, "text/xml".getBytes());
		assertTrue(c.connect("127.0.0.1", 3650));
		return c;
	}

	@Test
	public void deviceInfoReportsModelAndCardFreeSpace() throws Exception {
		BaseObexClientImp c = devInfClient();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(c.sendGet(null, "x-obex/capability", out));
		DevInfData info = new DevInfData();
		info.parseData(out.toByteArray());
		assertEquals("X1", info.getMod());
		assertTrue(info.getSDcard());
		// Free space is the card capacity minus the one photo: 1000000 - 1234 = 998766.
		assertEquals(1000000 - 1234, info.getFreeSpace());
		assertTrue(info.isFileExplorer());
		assertEquals("1.0", info.getBuildVer());
		out.reset();
		// A liveness check on an idle session succeeds and writes nothing into the stream.
		assertTrue(c.checkAlive(out, false));
		assertEquals(0, out.size());
		c.disconnect();
		assertFalse(c.isConnected());
	}

	/** A capability of model X1 whose General section goes on with the given entries, parsed. */
	private static DevInfData capability(String entries) {
		DevInfData info = new DevInfData();
		// The Model element comes before the entries under test, so a parse that stopped early at
		// those entries would still show whether the values after them were kept.
		info.parseData(("<Capability Version=\"1.0\"><General><Manufacturer>OMS</Manufacturer><Model>X1</Model>"
				+ entries + "</General></Capability>").getBytes());
		return info;
	}

	@Test
	public void deviceInfoWithFirmwareAndHardwareKeepsTheEntriesAfterThem() {
		DevInfData info = capability("<FW Version=\"2\" Date=\"\"/><HW Version=\"3\" Date=\"\"/>"
				+ "<Ext><XNam>version</XNam><XVal>1.5</XVal></Ext>");
		assertEquals("X1", info.getMod());
		assertEquals("1.5", info.getBuildVer());
	}

	@Test
	public void deviceInfoWithNumbersThatAreNotKeepsTheEntriesAfterThem() {
		DevInfData info = capability("<Ext><XNam>sdcard</XNam><XVal></XVal></Ext><Ext><XNam>versionCode</XNam><XVal>1.2</XVal></Ext>"
				+ "<Ext><XNam>FILE_EXPLORER_SUPPORTED</XNam><XVal>1</XVal></Ext>");
		// An empty sdcard value reads as no card, and versionCode 1.2, which is not an integer,
		// falls back to 0, while the flag that follows both is still read.
		assertFalse(info.getSDcard());
		assertEquals(0, info.getVersionCode());
		assertTrue(info.isFileExplorer());
	}

	@Test
	public void folderListPutGetNewFolderRenameDeleteBesideADevInfSession() throws Exception {
		final BaseObexClientImp poll = devInfClient();
		final AtomicInteger polls = new AtomicInteger();
		// Polls on its own connection until interrupted, counting each successful check, so the
		// folder session below has to work while another session is active.
		Thread poller = new Thread() {
			public void run() {
				while (!poll.isInterrupted() && poll.checkAlive(new ByteArrayOutputStream(), false))
					polls.incrementAndGet();
			}
		};
		poller.start();

		ObexClientFolderList f = new ObexClientFolderList();
		assertTrue(f.connectPhone());
		// DCIM is built as a child of /sdcard, so getAbsolutePath gives the path handed to
		// listFolder.
		FileStruct dcim = new FileStruct(new FileStruct(null, "/sdcard", true), "DCIM", true);
		FileStruct[] files = new FolderListXmlParser().buildDataFromXml(dcim, f.listFolder(dcim.getAbsolutePath()))
				.getChildFiles();
		assertEquals(1, files.length);
		assertEquals("a.jpg", files[0].getName());
		assertEquals(1234, files[0].length());
		assertEquals("RW", files[0].getPerm());
		// Parsing the listing also fills the static FreeSpace with the card's free space.
		assertEquals(1000000 - 1234, FolderListXmlParser.FreeSpace);

		File local = tmp.newFile("b.bin");
		byte[] content = bytes(150000, 2);
		Files.write(local.toPath(), content);
		assertTrue(f.setPath("/sdcard/DCIM/", false, false));
		assertTrue(f.putFile(local.getPath(), null));
		assertArrayEquals(content, Files.readAllBytes(new File(card, "DCIM/b.bin").toPath()));
		File back = new File(tmp.getRoot(), "pc/b.bin");
		assertTrue(f.getFile("b.bin", back.getPath(), null));
		assertArrayEquals(content, Files.readAllBytes(back.toPath()));

		// With the second argument true, setPath creates the missing folder on the card.
		assertTrue(f.setPath("/sdcard/New/", true, false));
		assertTrue(new File(card, "New").isDirectory());
		assertTrue(f.move("/sdcard/New/", "/sdcard/Renamed/"));
		byte[] status;
		// Polls the move status until its first byte passes 1; the finished answer is 2, with 100
		// in the second byte.
		do
			status = f.GetMoveStatus();
		while (status[0] <= 1);
		assertArrayEquals(new byte[] { 2, 100 }, status);
		assertTrue(new File(card, "Renamed").isDirectory());
		assertFalse(new File(card, "New").exists());

		assertTrue(f.setPath("/sdcard/DCIM/", false, false));
		assertTrue(f.delete("b.bin"));
		assertFalse(new File(card, "DCIM/b.bin").exists());
		f.disconnectPhone();

		// setInterupt ends the poller's loop, and join waits at most 5 s; the poll session must
		// still be connected afterwards, so interrupting does not close it.
		poll.setInterupt();
		poller.join(5000);
		assertTrue(polls.get() > 0);
		assertTrue(poll.isConnected());
		poll.disconnect();
	}

	@Test
	public void connectFailsWithNothingListening() throws Exception {
		phone.close();
		// Binding port 0 and then closing the socket leaves a port with nothing listening, so the
		// connect is refused.
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty(BaseObexClientImp.PORT_PROPERTY, String.valueOf(s.getLocalPort()));
		s.close();
		ObexClientFolderList f = new ObexClientFolderList();
		assertFalse(f.connectPhone());
		assertFalse(f.isConnected());
		// A failed connect leaves last error -1, the same value a request on a closed session
		// gives later on.
		assertEquals(-1, f.getLastError());
		assertNull(f.listFolder("/sdcard/"));
	}

	private static void assertNull(Object o) {
		org.junit.Assert.assertNull(o);
	}

	/** A phone that accepts CONNECT, answers the first finished request with 0xD3 (busy), then hangs up. */
	@Test
	public void busyAnswerGivesLastError211AndHangUpEndsTheLink() throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty(BaseObexClientImp.PORT_PROPERTY, String.valueOf(server.getLocalPort()));
		Thread t = new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					OutputStream out = s.getOutputStream();
					while (true) {
						int op = in.readUnsignedByte();
						// The length field counts the opcode and itself, so the rest of the packet
						// is the length minus 3 bytes, which is read and dropped.
						in.readFully(new byte[in.readUnsignedShort() - 3]);
						if (op == 0x80)
							out.write(new byte[] { (byte) 0xA0, 0, 7, 0x10, 0, (byte) 0xFF, (byte) 0xFE });
						else if ((op & 0x80) == 0)
							out.write(new byte[] { (byte) 0x90, 0, 3 });
						else {
							// The final packet of any other request gets 0xD3, and returning
							// closes the socket through try-with-resources.
							out.write(new byte[] { (byte) 0xD3, 0, 3 });
							return;
						}
					}
				} catch (Exception e) {
				}
			}
		};
		t.start();
		// This client sends a Target and no type, unlike the capability session.
		BaseObexClientImp c = new BaseObexClientImp("21415b70-2437-4a72-96f0-15350325f4c0".getBytes(), null);
		assertTrue(c.connect("127.0.0.1", 3650));
		assertFalse(c.sendPut("do_backup", "text/xml", "<BackupList/>".getBytes()));
		// 0xD3 is 211 in decimal, which getLastError reports; the session stays connected after a
		// refused request.
		assertEquals(211, c.getLastError());
		assertTrue(c.isConnected());
		t.join(5000);
		// By now the server has closed its socket, so the next check fails and marks the client
		// disconnected.
		assertFalse(c.checkAlive(new ByteArrayOutputStream(), false));
		assertFalse(c.isConnected());
		server.close();
	}

	// --- rules the client rests on

	/** Records the progress calls of one transfer. */
	private static class Progress implements BaseObexClientImp.WorkListener {
		/**
		 * calls counts the onWork calls, last and total keep the latest values, and sum adds up
		 * the deltas so a test can check they total the file size.
		 */
		long calls, last, total, sum;
		boolean interruptFirst;
		BaseObexClientImp client;

		public void onWork(long current, long total, long delta) {
			calls++;
			last = current;
			this.total = total;
			sum += delta;
			// Interrupting from inside the first callback makes the interrupt land while the
			// transfer is still under way.
			if (interruptFirst)
				client.setInterupt();
		}
	}

	@Test
	public void transfersSpanContinuePacketsWithProgress() throws Exception {
		ObexClientFolderList f = new ObexClientFolderList();
		assertTrue(f.connectPhone());
		byte[] content = bytes(300000, 3);
		File local = tmp.newFile("big.bin");
		Files.write(local.toPath(), content);
		assertTrue(f.setPath("/sdcard/", false, false));
		Progress put = new Progress();
		assertTrue(f.putFile(local.getPath(), put));
		// 300000 bytes need more than one packet, so progress is reported several times and the
		// deltas add up to exactly the file size.
		assertTrue(put.calls > 1);
		assertEquals(300000, put.last);
		assertEquals(300000, put.total);
		assertEquals(300000, put.sum);
		Progress get = new Progress();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(f.sendGet("big.bin", "application/*", out, get));
		assertArrayEquals(content, out.toByteArray());
		assertTrue(get.calls > 1);
		assertEquals(300000, get.total);
		assertEquals(300000, get.sum);
		f.disconnect();
	}

	@Test
	public void errorCodesFromFailedRequests() throws Exception {
		ObexClientFolderList f = new ObexClientFolderList();
		assertTrue(f.connectPhone());
		// A folder missing on the card fails with 0xC4.
		assertFalse(f.setPath("/sdcard/none/", false, false));
		assertEquals(0xC4, f.getLastError());
		// With the third argument true, a missing folder still fails but leaves last error 0
		// instead of 0xC4.
		assertFalse(f.setPath("/sdcard/none/", false, true));
		assertEquals(0, f.getLastError());
		// A path containing .. is refused with 0xC3.
		assertFalse(f.setPath("/sdcard/../", false, false));
		assertEquals(0xC3, f.getLastError());
		assertTrue(f.setPath("/sdcard/DCIM/", false, false));
		assertFalse(f.delete("missing.jpg"));
		assertEquals(0xC4, f.getLastError());
		assertTrue(f.isConnected());
		f.disconnect();
		// After disconnect, a request fails without reaching the phone and leaves last error -1.
		assertFalse(f.sendGet("a.jpg", null, new ByteArrayOutputStream()));
		assertEquals(-1, f.getLastError());

		BaseObexClientImp other = new BaseObexClientImp("no-such-service".getBytes(), null);
		// The phone offers no service for this Target, so connect fails with 0xC4.
		assertFalse(other.connect("127.0.0.1", 3650));
		assertEquals(0xC4, other.getLastError());
	}

	@Test
	public void interruptAbortsPutAndKeepsPartialGet() throws Exception {
		ObexClientFolderList f = new ObexClientFolderList();
		assertTrue(f.connectPhone());
		assertTrue(f.setPath("/sdcard/", false, false));
		File local = tmp.newFile("c.bin");
		Files.write(local.toPath(), bytes(300000, 4));
		Progress put = new Progress();
		put.interruptFirst = true;
		put.client = f;
		// An interrupted put fails with last error -2, and the phone keeps no file of that name.
		assertFalse(f.putFile(local.getPath(), put));
		assertEquals(-2, f.getLastError());
		assertFalse(new File(card, "c.bin").exists());

		Files.write(new File(card, "d.bin").toPath(), bytes(300000, 5));
		Progress get = new Progress();
		get.interruptFirst = true;
		get.client = f;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An interrupted get still returns true with the bytes received so far, and isInterrupted
		// stays set until the next transfer starts.
		assertTrue(f.sendGet("d.bin", "application/*", out, get));
		assertTrue(f.isInterrupted());
		assertTrue(out.size() < 300000);

		out.reset();
		// A new transfer clears the interrupt and reads the whole file.
		assertTrue(f.sendGet("d.bin", "application/*", out));
		assertFalse(f.isInterrupted());
		assertEquals(300000, out.size());
		f.disconnect();
	}
}
