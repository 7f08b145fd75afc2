/*
 * Exercises the update downloaders against an UpdateServer that acts as the HTTP proxy, so the
 * URLs from update.cfg are used unchanged. setUp builds a fresh server tree for each test, with
 * one full image at 2.0 and one program setup spanning 2.0.0 to 2.1.0, and tests may add files
 * before they query. Downloaded files are compared byte for byte with the seeded content that
 * bytes regenerates. capabilityAfterUpdate sends a file to a new phone and reads back its
 * capability to show the update took effect. tearDown stops the server and clears the OBEX port
 * property that capabilityAfterUpdate sets.
 */
package oms.ods.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import oms.ods.download.HttpDownloader.ResultItem;
import oms.ods.download.HttpDownloader.ResultItems;
import oms.ods.obex.client.BaseObexClientImp;
import oms.ods.supkupdate.ObexClientSupkUpdate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import phone.PhoneStandIn;
import updateserver.UpdateServer;

/**
 * Phone image and program update checks and downloads against the update server stand-in (reached
 * as the HTTP proxy of the settings, so update.cfg's URLs stay as they are), then the image
 * transfer to the phone stand-in.
 */
public class UpdateCheckTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private UpdateServer server;
	private ProxyConfig proxy;
	private File images, apks;

	@Before
	public void setUp() throws Exception {
		File root = tmp.newFolder("server");
		images = new File(root, "image/OMS/OPhone");
		apks = new File(root, "apk");
		images.mkdirs();
		Files.write(new File(images, "phone_2.0.supk").toPath(), bytes(100000, 1));
		new File(root, "ods/Borqs/OPhone").mkdirs();
		Files.write(new File(root, "ods/Borqs/OPhone/ODSSetup_2.0.0-2.1.0.exe").toPath(), bytes(5000, 2));
		server = new UpdateServer(root, 0);
		// Every downloader in this class is built on this proxy, which points at the server's
		// local port.
		proxy = new ProxyConfig.Builder().type(2).host("127.0.0.1").port(server.getPort()).build();
	}

	@After
	public void tearDown() {
		server.close();
		System.clearProperty(BaseObexClientImp.PORT_PROPERTY);
	}

	/**
	 * The same length and seed always give the same bytes, so tests regenerate the expected
	 * content instead of keeping a copy.
	 */
	private static byte[] bytes(int n, long seed) {
		byte[] b = new byte[n];
		new Random(seed).nextBytes(b);
		return b;
	}

	private OmsHttpDownloader imageDownloader() {
		// The cast fails the test if createDownloader picks another class for the installed
		// update.cfg.
		return (OmsHttpDownloader) HttpDownloader.createDownloader(proxy);
	}

	@Test
	public void newerImageFoundDownloadedAndTransferred() throws Exception {
		ResultItems items = imageDownloader().getImageInfo("OMS", "OPhone", "1.0");
		assertEquals(1, items.size());
		ResultItem item = items.get(0);
		assertEquals("2.0", item.targetVersion);
		File image = new File(tmp.getRoot(), "pc/phone.supk");
		assertTrue(imageDownloader().downloadImageItem("OMS", "OPhone", "1.0", item, image.getPath(), null));
		assertArrayEquals(bytes(100000, 1), Files.readAllBytes(image.toPath()));

		// After the transfer, the phone's capability reports software version 2.0.
		assertTrue(capabilityAfterUpdate(image, items).contains("<SW Version=\"2.0\""));
	}

	@Test
	public void newerServicePackageFoundDownloadedAndTransferred() throws Exception {
		apks.mkdirs();
		Files.write(new File(apks, "LocalSync_1-2.apk").toPath(), bytes(4000, 4));
		// Queried from version 1, this package must be offered and, once sent, make the phone
		// report versionName 2.
		ResultItems items = imageDownloader().getApkInfo("OMS", "OPhone", "1");
		assertEquals(1, items.size());
		assertTrue(items.get(0).isApk);
		File apk = new File(tmp.getRoot(), "pc/LocalSync.apk");
		assertTrue(imageDownloader().downloadImageItem("OMS", "OPhone", "1", items.get(0), apk.getPath(), null));
		assertTrue(capabilityAfterUpdate(apk, items).contains("<XNam>versionName</XNam><XVal>2</XVal>"));
	}

	/** Transfers the file to a fresh phone and answers the phone's next capability. */
	private String capabilityAfterUpdate(File file, ResultItems items) throws Exception {
		// A new folder on every call, so each transfer starts on a phone with an empty sdcard.
		File data = tmp.newFolder();
		new File(data, "sdcard").mkdirs();
		PhoneStandIn phone = new PhoneStandIn(data, 0);
		try {
			System.setProperty(BaseObexClientImp.PORT_PROPERTY, String.valueOf(phone.getPort()));
			assertTrue(new ObexClientSupkUpdate(null).DoUpdate(file.getPath(), null, items));
			BaseObexClientImp devInf = new BaseObexClientImp(null, "text/xml".getBytes());
			// The capability session connects without a Target and with type text/xml, the same
			// way devInfClient does in the OBEX link tests.
			assertTrue(devInf.connect("127.0.0.1", 3650));
			ByteArrayOutputStream capability = new ByteArrayOutputStream();
			assertTrue(devInf.sendGet(null, "x-obex/capability", capability));
			devInf.disconnect();
			return capability.toString("UTF-8");
		} finally {
			phone.close();
		}
	}

	@Test
	public void newerProgramFoundAndDownloaded() throws Exception {
		HttpDownloader d = HttpDownloader.createODSDownloader(proxy);
		ResultItems items = d.GetODSInfo("Borqs", "OPhone", "2.0.0", "ODS");
		assertEquals(1, items.size());
		File setup = new File(tmp.getRoot(), "pc/setup.exe");
		assertTrue(d.downloadODSItem("Borqs", "OPhone", "2.0.0", "ODS", items.get(0), setup.getPath(), null));
		assertArrayEquals(bytes(5000, 2), Files.readAllBytes(setup.toPath()));
		// From 2.1.0, the upper end of the only setup file's range, nothing is offered.
		assertEquals(0, d.GetODSInfo("Borqs", "OPhone", "2.1.0", "ODS").size());
	}

	// --- rules the update jobs rest on

	@Test
	public void imageChoice_noneWhenUpToDate_patchFromCurrentVersionFirst() throws Exception {
		assertEquals(0, imageDownloader().getImageInfo("OMS", "OPhone", "2.0").size());
		// versions compare part by part as numbers
		Files.write(new File(images, "phone_2.9.supk").toPath(), bytes(3000, 4));
		// Compared part by part as numbers, 2.10 is newer than 2.9 (10 > 9), so nothing is
		// offered; from 2.8 the 2.9 image is chosen.
		assertEquals(0, imageDownloader().getImageInfo("OMS", "OPhone", "2.10").size());
		assertEquals("2.9", imageDownloader().getImageInfo("OMS", "OPhone", "2.8").get(0).targetVersion);
		// For a phone at exactly 1.0, the 1.0-to-1.5 patch is chosen over the full 2.9 image; at
		// 1.2 no patch starts there, so a full image is chosen.
		Files.write(new File(images, "phone_1.0-1.5.supk").toPath(), bytes(3000, 3));
		ResultItems items = imageDownloader().getImageInfo("OMS", "OPhone", "1.0");
		assertEquals(1, items.size());
		assertTrue(items.get(0).patch);
		assertEquals("1.5", items.get(0).targetVersion);
		assertFalse(imageDownloader().getImageInfo("OMS", "OPhone", "1.2").get(0).patch);
	}

	@Test
	public void downloadWithWrongMd5IsRefused() throws Exception {
		ResultItems items = imageDownloader().getImageInfo("OMS", "OPhone", "1.0");
		// Rewriting the image after the check changes its bytes but not the MD5 already listed in
		// the item, so the download must fail verification.
		Files.write(new File(images, "phone_2.0.supk").toPath(), bytes(100000, 9));
		File image = new File(tmp.getRoot(), "pc/phone.supk");
		assertFalse(imageDownloader().downloadImageItem("OMS", "OPhone", "1.0", items.get(0), image.getPath(), null));
	}
}
