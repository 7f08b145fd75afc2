/*
 * Checks the image update path when update.cfg names the second vendor layout. The test writes a
 * copy of the installed update.cfg with only the vendor line changed, points OdsUtil's private
 * install path at that copy by reflection, and serves two images from an UpdateServer used as the
 * HTTP proxy. createDownloader must then pick CustomHttpDownloader, offer only the newer image,
 * and download it with a matching MD5.
 */
package oms.ods.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import oms.ods.OdsUtil;
import oms.ods.download.HttpDownloader.ResultItems;
import oms.ods.explore.FileMonitor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import updateserver.UpdateServer;

/**
 * The phone image check of the second layout (update.cfg's vendor=dell) through createDownloader
 * against the update server stand-in, reached as the HTTP proxy as in UpdateCheckTest.
 */
public class SecondLayoutUpdateCheckTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void newerImageFoundAndDownloaded() throws Exception {
		// an install folder whose update.cfg is bin/update.cfg with vendor=dell
		String cfg = new String(Files.readAllBytes(new File(OdsUtil.getOdsPath(), "update.cfg").toPath()),
				StandardCharsets.UTF_8);
		File bin = tmp.newFolder("bin");
		Files.write(new File(bin, "update.cfg").toPath(),
				cfg.replaceAll("(?m)^vendor=.*$", "vendor=dell").getBytes(StandardCharsets.UTF_8));
		Field installPath = OdsUtil.class.getDeclaredField("mCurrentPath");
		installPath.setAccessible(true);
		// The static field is set with a trailing separator and is not restored afterwards.
		installPath.set(null, bin.getPath() + File.separator);

		File images = new File(tmp.getRoot(), "server/image/Dell/Phone");
		images.mkdirs();
		byte[] image = new byte[50000];
		// Seeded random content, so the byte comparison checks real data; the 1.0 image is all
		// zeros and must not be offered.
		new Random(5).nextBytes(image);
		Files.write(new File(images, "phone_1.0.supk").toPath(), new byte[1000]);
		Files.write(new File(images, "phone_2.0.supk").toPath(), image);
		UpdateServer server = new UpdateServer(new File(tmp.getRoot(), "server"), 0);
		try {
			HttpDownloader d = HttpDownloader.createDownloader(
					new ProxyConfig.Builder().type(2).host("127.0.0.1").port(server.getPort()).build());
			assertEquals(CustomHttpDownloader.class, d.getClass());
			ResultItems items = d.getImageInfo("Dell", "Phone", "1.0");
			assertEquals(1, items.size());
			File file = new File(tmp.getRoot(), "pc/phone.supk");
			assertTrue(d.downloadImageItem("Dell", "Phone", "1.0", items.get(0), file.getPath(), null));
			assertArrayEquals(image, Files.readAllBytes(file.toPath()));
			assertTrue(FileMonitor.getMD5(file).equalsIgnoreCase(items.get(0).MD5));
			// At version 2.0 nothing newer exists, so the list is empty.
			assertEquals(0, d.getImageInfo("Dell", "Phone", "2.0").size());
		} finally {
			server.close();
		}
	}
}
