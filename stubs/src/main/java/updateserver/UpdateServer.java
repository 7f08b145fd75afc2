/*
 * Stand-in for the vendor's update server that bin/update.cfg names (serverurl + image_upgrade_url,
 * localsyncurl, odsurl, driverurl): a small HTTP server on loopback that answers the downloaders
 * of oms.ods.download from a folder. The lists are computed from the files there: the version
 * comes from the file name, size and MD5 from the content.
 *   image/<vendor>/<model>/<name>_<version>.supk          full phone image
 *   image/<vendor>/<model>/<name>_<base>-<target>[_fly].supk   patch from <base>
 *       -> GET image/<vendor>/<model>/sw_upgrade_version.xml
 *   apk/<name>_<baseCode>-<targetCode>.apk                phone service package
 *       -> GET apk/LocalSync.xml
 *   ods/<vendor>/<model>/<name>_<base>-<target>.<ext>     program installer
 *       -> GET ods/pc_tool_update.xml
 *   driver/PhoneDriver.cfg and the driver packages it names, served as they are
 * The second layout (vendor=dell) reads the same folder as two lists in its own format, each
 * release with the versions it updates from and its file's path from the server's root:
 *       -> GET image/phone_image_update.xml (imageurl): per image/<vendor>/<model>/ every patch
 *          from its base, then the newest full image from every older version named there
 *       -> GET ods/program_update.xml (odsurl): per ods/<vendor>/<model>/ one release per target
 * Any other path is a file of the folder (with byte ranges). Only the path counts, so the server
 * also answers when the program reaches it as its HTTP proxy (settings: custom proxy).
 * Settings (system properties): update.port (18380), update.root (./update-server).
 * Start: java -cp target/classes -Dupdate.root=DIR -Dupdate.port=PORT updateserver.UpdateServer
 */
package updateserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class UpdateServer {
	public static final String PORT_PROPERTY = "update.port";
	public static final String ROOT_PROPERTY = "update.root";
	/** <name>_<version> or <name>_<base>-<target>, an optional _fly mark, an extension. */
	private static final Pattern FILE = Pattern.compile("^.+?_([^_-]+)(?:-([^_-]+))?(_fly)?\\.[^.]+$");

	private final File mRoot;
	private final HttpServer mServer;

	/** Binds 127.0.0.1:port (0 = any free port) and serves root until close(). */
	public UpdateServer(File root, int port) throws IOException {
		mRoot = root;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public static void main(String[] args) throws IOException {
		File root = new File(System.getProperty(ROOT_PROPERTY, "update-server"));
		UpdateServer s = new UpdateServer(root, Integer.getInteger(PORT_PROPERTY, 18380));
		System.out.println("update server stand-in: http://127.0.0.1:" + s.getPort() + "/ from " + root.getAbsolutePath());
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void close() {
		mServer.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").replaceAll("^/+", "");
			String[] parts = path.split("/");
			String xml = null;
			if (parts.length == 4 && parts[0].equals("image") && parts[3].equals("sw_upgrade_version.xml"))
				xml = imageList(new File(mRoot, path).getParentFile());
			else if (path.equals("apk/LocalSync.xml"))
				xml = apkList(new File(mRoot, "apk"));
			else if (path.equals("ods/pc_tool_update.xml"))
				xml = programList(new File(mRoot, "ods"));
			else if (path.equals("image/phone_image_update.xml"))
				xml = customImageList(new File(mRoot, "image"));
			else if (path.equals("ods/program_update.xml"))
				xml = customProgramList(new File(mRoot, "ods"));
			if (xml != null) {
				send(ex, 200, xml.getBytes(StandardCharsets.UTF_8));
				return;
			}
			File f = new File(mRoot, path);
			if (path.contains("..") || !f.isFile()) {
				send(ex, 404, new byte[0]);
				return;
			}
			file(ex, f);
		} finally {
			ex.close();
		}
	}

	/** The file, or its rest from a "bytes=N-" range (206; 416 past its end). */
	private static void file(HttpExchange ex, File f) throws IOException {
		long start = 0, length = f.length();
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
		if (m != null && m.matches()) {
			start = Long.parseLong(m.group(1));
			if (start >= length) {
				send(ex, 416, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
		}
		ex.sendResponseHeaders(start > 0 ? 206 : 200, length - start);
		try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody()) {
			in.skip(start);
			in.transferTo(out);
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
	}

	/** A served file with what its name says: version (or base and target), fly mark. */
	static final class Release {
		final File file;
		final String base, target;
		final boolean fly;

		Release(File file, Matcher m) {
			this.file = file;
			this.base = m.group(2) == null ? null : m.group(1);
			this.target = m.group(2) == null ? m.group(1) : m.group(2);
			this.fly = m.group(3) != null;
		}
	}

	static List<Release> releases(File dir) {
		List<Release> l = new ArrayList<Release>();
		File[] files = dir.listFiles(File::isFile);
		if (files == null)
			return l;
		Arrays.sort(files);
		for (File f : files) {
			Matcher m = FILE.matcher(f.getName());
			if (m.matches())
				l.add(new Release(f, m));
		}
		return l;
	}

	/** Compares versions part by part, numerically where both parts are numbers. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("[.]"), y = b.split("[.]");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			int c = p.matches("\\d+") && q.matches("\\d+") ? new BigInteger(p).compareTo(new BigInteger(q))
					: p.compareToIgnoreCase(q);
			if (c != 0)
				return c;
		}
		return 0;
	}

	/** The phone image list: the newest full image as latest, every patch as an item. */
	private static String imageList(File dir) throws IOException {
		List<Release> releases = releases(dir);
		Release latest = newestFull(releases);
		StringBuilder items = new StringBuilder();
		for (Release r : releases) {
			if (r.base == null)
				continue;
			items.append("<item><action>update</action><base_version>").append(xml(r.base))
					.append("</base_version><target_version>").append(xml(r.target)).append("</target_version>");
			fileTags(items, r.file, "url", "md5", "size");
			items.append("<base_mark>").append(r.fly ? "fly" : "nofly").append("</base_mark></item>");
		}
		StringBuilder b = new StringBuilder("<update><latest>");
		if (latest != null) {
			b.append("<version>").append(xml(latest.target)).append("</version>");
			fileTags(b, latest.file, "url", "md5", "size");
		}
		return b.append("</latest>").append(items).append("</update>").toString();
	}

	/** The service package list: one Release per target with the versions it updates from. */
	private static String apkList(File dir) throws IOException {
		StringBuilder b = new StringBuilder("<LocalSync><Releases>");
		for (Map.Entry<Release, List<String>> e : byTarget(dir).entrySet()) {
			Release r = e.getKey();
			b.append("<Release version=\"").append(xml(r.target)).append("\"><Description>")
					.append(xml(r.file.getName())).append("</Description>");
			bases(b, e.getValue());
			fileTags(b, r.file, "Update_MTD_URL", "MTD_MD5", null);
			fileTags(b, r.file, "Update_STL_URL", "STL_MD5", null);
			b.append("</Release>");
		}
		return b.append("</Releases></LocalSync>").toString();
	}

	/** The program list: per ods/<vendor>/<model>/ one Update, one Release per target. */
	private static String programList(File dir) throws IOException {
		StringBuilder b = new StringBuilder("<PCSync version=\"1.0\"><Updates>");
		for (File vendor : folders(dir)) {
			for (File model : folders(vendor)) {
				Map<Release, List<String>> targets = byTarget(model);
				if (targets.isEmpty())
					continue;
				b.append("<Update vendor=\"").append(xml(vendor.getName())).append("\" model=\"")
						.append(xml(model.getName())).append("\"><Releases>");
				for (Map.Entry<Release, List<String>> e : targets.entrySet()) {
					Release r = e.getKey();
					b.append("<Release version=\"").append(xml(r.target)).append("\" description=\"")
							.append(xml(r.target)).append("\">");
					bases(b, e.getValue());
					b.append("<Update_FILE_URL>").append(xml(vendor.getName() + "/" + model.getName() + "/"))
							.append(xml(r.file.getName())).append("</Update_FILE_URL>");
					fileTags(b, r.file, null, "md5", "size");
					b.append("</Release>");
				}
				b.append("</Releases></Update>");
			}
		}
		return b.append("</Updates></PCSync>").toString();
	}

	/**
	 * The second layout's phone image list: per <vendor>/<model>/ one Update; a Release for every
	 * patch (from its base), then for the newest full image (from every older version named there).
	 */
	private static String customImageList(File dir) throws IOException {
		StringBuilder b = new StringBuilder("<PhoneSoftware version=\"1.0\"><Updates>");
		for (File vendor : folders(dir)) {
			for (File model : folders(vendor)) {
				List<Release> releases = releases(model);
				if (releases.isEmpty())
					continue;
				String url = "image/" + vendor.getName() + "/" + model.getName() + "/";
				b.append("<Update version=\"1.0\" vendor=\"").append(xml(vendor.getName())).append("\" model=\"")
						.append(xml(model.getName())).append("\"><Releases>");
				Release latest = newestFull(releases);
				Set<String> versions = new LinkedHashSet<String>();
				for (Release r : releases) {
					versions.add(r.target);
					if (r.base == null)
						continue;
					versions.add(r.base);
					customRelease(b, r, Arrays.asList(r.base), url, "md5");
				}
				if (latest != null) {
					List<String> older = new ArrayList<String>();
					for (String v : versions)
						if (compareVersions(v, latest.target) < 0)
							older.add(v);
					customRelease(b, latest, older, url, "md5");
				}
				b.append("</Releases></Update>");
			}
		}
		return b.append("</Updates></PhoneSoftware>").toString();
	}

	/** The second layout's program list: per ods/<vendor>/<model>/ one Update, one Release per target. */
	private static String customProgramList(File dir) throws IOException {
		StringBuilder b = new StringBuilder("<PCSync version=\"1.0\"><Updates>");
		for (File vendor : folders(dir)) {
			for (File model : folders(vendor)) {
				Map<Release, List<String>> targets = byTarget(model);
				if (targets.isEmpty())
					continue;
				b.append("<Update version=\"1.0\" vendor=\"").append(xml(vendor.getName())).append("\" model=\"")
						.append(xml(model.getName())).append("\"><Releases>");
				for (Map.Entry<Release, List<String>> e : targets.entrySet())
					customRelease(b, e.getKey(), e.getValue(), "ods/" + vendor.getName() + "/" + model.getName() + "/", null);
				b.append("</Releases></Update>");
			}
		}
		return b.append("</Updates></PCSync>").toString();
	}

	/**
	 * A Release of the second layout's lists: its bases, the file's path from the root and its MD5
	 * under the tag md5 (null = left out: the program list's reader takes no other element).
	 */
	private static void customRelease(StringBuilder b, Release r, List<String> bases, String url, String md5)
			throws IOException {
		b.append("<Release>");
		bases(b, bases);
		b.append("<Update_FILE_URL>").append(xml(url + r.file.getName())).append("</Update_FILE_URL>");
		fileTags(b, r.file, null, md5, null);
		b.append("</Release>");
	}

	/** The full image (no base) with the highest version, or null. */
	private static Release newestFull(List<Release> releases) {
		Release latest = null;
		for (Release r : releases)
			if (r.base == null && (latest == null || compareVersions(r.target, latest.target) > 0))
				latest = r;
		return latest;
	}

	private static File[] folders(File dir) {
		File[] folders = dir.listFiles(File::isDirectory);
		if (folders == null)
			return new File[0];
		Arrays.sort(folders);
		return folders;
	}

	/**
	 * Files of the form <name>_<base>-<target>: the first file of each target with all its bases,
	 * newest target first (the program takes the first release that updates its version).
	 */
	private static Map<Release, List<String>> byTarget(File dir) {
		Map<String, Release> first = new LinkedHashMap<String, Release>();
		Map<Release, List<String>> m = new LinkedHashMap<Release, List<String>>();
		List<Release> releases = releases(dir);
		releases.sort((a, b) -> compareVersions(b.target, a.target));
		for (Release r : releases) {
			if (r.base == null)
				continue;
			Release f = first.computeIfAbsent(r.target, t -> r);
			m.computeIfAbsent(f, k -> new ArrayList<String>()).add(r.base);
		}
		return m;
	}

	private static void bases(StringBuilder b, List<String> bases) {
		b.append("<Base_Versions>");
		for (String base : bases)
			b.append("<Base_Version>").append(xml(base)).append("</Base_Version>");
		b.append("</Base_Versions>");
	}

	/** Appends the file's name, MD5 and size under the given tags (null = left out). */
	private static void fileTags(StringBuilder b, File f, String url, String md5, String size) throws IOException {
		if (url != null)
			b.append('<').append(url).append('>').append(xml(f.getName())).append("</").append(url).append('>');
		if (md5 != null)
			b.append('<').append(md5).append('>').append(md5(f)).append("</").append(md5).append('>');
		if (size != null)
			b.append('<').append(size).append('>').append(f.length()).append("</").append(size).append('>');
	}

	static String md5(File f) throws IOException {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return String.format("%032x", new BigInteger(1, md.digest(Files.readAllBytes(f.toPath()))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
