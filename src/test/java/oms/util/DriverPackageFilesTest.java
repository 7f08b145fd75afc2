/*
 * Exercises IniFile and JZip on real files in a JUnit temporary folder. One test loads a CRLF,
 * ISO-8859-1 INI file, reads and sets keys, saves it and compares the bytes written. The other
 * builds one-entry zips with the private zip helper and unzips them into a target folder. The
 * assertions expect section and key lookups to ignore case.
 */
package oms.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The driver install wizard unpacks the driver package and rewrites the DriverSetup.ini its installer reads. */
public class DriverPackageFilesTest {

	/**
	 * Each test gets a fresh folder that JUnit deletes afterwards, so the zips and the INI file
	 * never outlive a test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void iniSaveKeepsCommentsOrderLineEndsAndBytes() throws IOException {
		File f = tmp.newFile("DriverSetup.ini");
		// The é is a single byte in ISO-8859-1, and the final byte comparison expects that one
		// byte written back unchanged.
		byte[] in = "; c\r\n[Installer]\r\nX86=a.exe\r\nX64=b\u00e9.exe\r\n\r\n[other]\r\nk=v\r\n"
				.getBytes(StandardCharsets.ISO_8859_1);
		Files.write(f.toPath(), in);

		IniFile ini = new IniFile();
		ini.load(f.getPath());
		assertEquals("a.exe", ini.get("installer", "x86"));
		// A null key and an unknown section are both expected to give null rather than throw.
		assertNull(ini.get("installer", null));
		assertNull(ini.get("none", "k"));
		// The file has no hardwareid key, so the expected output appends it at the end of its
		// section, before the blank line; x86 is replaced in place and keeps its spelling X86.
		ini.set("installer", "hardwareid", "X");
		ini.set("installer", "x86", "c.exe");
		ini.save(f.getPath());

		byte[] expected = "; c\r\n[Installer]\r\nX86=c.exe\r\nX64=b\u00e9.exe\r\nhardwareid=X\r\n\r\n[other]\r\nk=v\r\n"
				.getBytes(StandardCharsets.ISO_8859_1);
		assertArrayEquals(expected, Files.readAllBytes(f.toPath()));
	}

	@Test
	public void unzipMapsBackslashesAndRejectsEntriesOutsideTarget() throws IOException {
		File dest = tmp.newFolder("upgrade");
		File good = zip("good.zip", "DriverSetup\\DriverSetup.ini");
		// The target path ends in a separator, and the backslash in the entry name is expected to
		// become a folder level.
		JZip.decompression(good.getPath(), dest.getPath() + File.separator);
		assertEquals("data", new String(Files.readAllBytes(new File(dest, "DriverSetup/DriverSetup.ini").toPath()),
				StandardCharsets.UTF_8));

		// The entry ../x would land in the temporary root beside upgrade, so the test expects an
		// IOException and no file there.
		File bad = zip("bad.zip", "../x");
		try {
			JZip.decompression(bad.getPath(), dest.getPath() + File.separator);
			fail("entry outside the target was extracted");
		} catch (IOException expected) {
		}
		assertFalse(new File(tmp.getRoot(), "x").exists());
	}

	/**
	 * Writes a zip with one entry, named by entry, holding the four UTF-8 bytes of "data".
	 */
	private File zip(String name, String entry) throws IOException {
		File f = new File(tmp.getRoot(), name);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
		out.putNextEntry(new ZipEntry(entry));
		out.write("data".getBytes(StandardCharsets.UTF_8));
		out.close();
		return f;
	}
}
