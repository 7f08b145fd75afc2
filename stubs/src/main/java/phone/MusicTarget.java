/*
 * Part of the phone stand-in (see PhoneStandIn): the music service. A PUT carries one track: Name
 * = the URL-encoded PC path, Type = the URL-encoded playlist names, each followed by ':'. The
 * track goes to /sdcard/music/<file name> and is appended to /sdcard/music/<playlist>.m3u.
 */
package phone;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

final class MusicTarget implements ObexTarget {
	private final PhoneStandIn mPhone;

	MusicTarget(PhoneStandIn phone) {
		mPhone = phone;
	}

	public Reply handle(Request r) throws IOException {
		if (r.opcode != PUT || r.name == null || !r.hasBody)
			return new Reply(BAD_REQUEST);
		String path = URLDecoder.decode(r.name, "UTF-8");
		String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
		if (name.isEmpty() || name.equals("..") || !mPhone.getCard().isDirectory())
			return new Reply(FORBIDDEN);
		if (r.body.size() > mPhone.getCardFree())
			return new Reply(DATABASE_FULL);
		File music = new File(mPhone.getCard(), "music");
		music.mkdirs();
		Files.write(new File(music, name).toPath(), r.body.toByteArray());
		for (String playlist : URLDecoder.decode(r.type == null ? "" : r.type, "UTF-8").split(":")) {
			if (playlist.isEmpty() || playlist.contains("/") || playlist.contains("\\"))
				continue;
			Files.write(new File(music, playlist + ".m3u").toPath(), (name + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		return new Reply(OK);
	}
}
