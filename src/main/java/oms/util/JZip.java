/*
 * Extracts every entry of a zip archive into a folder, overwriting existing files. open picks
 * UTF-8 or GBK for the entry names, then decompression resolves each entry to a canonical path,
 * checks that it lies under the target, and writes folders and file data.
 */
package oms.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip file into a folder.
 */
public class JZip {

	/**
	 * Extracts every entry under destDir, overwriting; names may be UTF-8 or GBK. An entry that
	 * would land outside destDir fails the call.
	 */
	public static void decompression(String zipFile, String destDir) throws IOException {
		ZipFile zip = open(new File(zipFile));
		try {
			File dest = new File(destDir).getCanonicalFile();
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName().replace('\\', '/');
				// Canonical paths resolve ".." and links, so "../x" ends up outside dest; the
				// added separator also rejects a sibling such as "dest2" and the folder itself.
				File target = new File(dest, name).getCanonicalFile();
				if (!target.getPath().startsWith(dest.getPath() + File.separator)) {
					throw new IOException("zip entry outside the target folder: " + entry.getName());
				}
				if (name.endsWith("/")) {
					target.mkdirs();
					continue;
				}
				// Parent folders are created even when no folder entry came first.
				target.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					in.transferTo(out);
				} finally {
					out.close();
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	private static ZipFile open(File f) throws IOException {
		try {
			ZipFile zip = new ZipFile(f, StandardCharsets.UTF_8);
			try {
				// Reading every name forces the UTF-8 decoding, which throws
				// IllegalArgumentException on a bad name; the file is then closed and opened again
				// with GBK.
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					entries.nextElement().getName();
				}
			} catch (IllegalArgumentException e) {
				zip.close();
				throw e;
			}
			return zip;
		} catch (IllegalArgumentException | ZipException e) {
			return new ZipFile(f, Charset.forName("GBK"));
		}
	}
}
