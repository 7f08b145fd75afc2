/*
 * Part of the phone stand-in (see PhoneStandIn): the software update service. A PUT carries a
 * firmware image (Type "supk") or a service package (Type "apk"); Name = "1:<target>:<MD5>" for a
 * full image, "2:<base>:<target>:fly|nofly:<MD5>" for a patch. The body's MD5 must match and a
 * patch must start from the current version; the new version is written to device.properties, so
 * the next capability reports it. Where the Name gives no target ("null"), the phone takes it from
 * the image's own line version=<v>, and keeps its version when there is none.
 */
package phone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class UpdateTarget implements ObexTarget {
	private static final int PRECONDITION_FAILED = 0xCC;
	/** An image's own version line, read where the put names no target. */
	private static final Pattern IMAGE_VERSION = Pattern.compile("(?m)^version=(\\S+)");
	private final PhoneStandIn mPhone;

	UpdateTarget(PhoneStandIn phone) {
		mPhone = phone;
	}

	public Reply handle(Request r) throws IOException {
		if (r.opcode != PUT || r.name == null || !r.hasBody)
			return new Reply(BAD_REQUEST);
		String[] tags = r.name.split(":");
		boolean patch = tags.length == 5 && tags[0].equals("2");
		if (!patch && !(tags.length == 3 && tags[0].equals("1")))
			return new Reply(BAD_REQUEST);
		byte[] body = r.body.toByteArray();
		if (!md5(body).equalsIgnoreCase(tags[tags.length - 1]))
			return new Reply(BAD_REQUEST);
		boolean apk = "apk".equals(r.type);
		synchronized (mPhone) {
			Properties p = mPhone.getDeviceProperties();
			String current = p.getProperty(apk ? "versionName" : "version", "1.0");
			if (patch && !tags[1].equals(current))
				return new Reply(PRECONDITION_FAILED);
			if (body.length > mPhone.getCardFree())
				return new Reply(DATABASE_FULL);
			String target = tags[patch ? 2 : 1];
			if (target.equals("null")) {
				Matcher m = IMAGE_VERSION.matcher(new String(body, StandardCharsets.ISO_8859_1));
				target = m.find() ? m.group(1) : current;
			}
			if (apk) {
				p.setProperty("versionName", target);
				p.setProperty("versionCode", String.valueOf(Integer.parseInt(p.getProperty("versionCode", "1")) + 1));
			} else {
				p.setProperty("version", target);
				if (patch)
					p.setProperty("release_mark", tags[3]);
			}
			try (OutputStream out = new FileOutputStream(new File(mPhone.getDataFolder(), "device.properties"))) {
				p.store(out, "phone stand-in device state");
			}
		}
		return new Reply(OK);
	}

	static String md5(byte[] b) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
