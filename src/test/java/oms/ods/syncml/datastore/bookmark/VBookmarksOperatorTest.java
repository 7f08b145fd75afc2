/*
 * Checks that VBookmarksOperator turns a BookmarkStruct into vBookmark 1.0 bytes and reads them
 * back. compose writes the title as quoted-printable UTF-8, and parse accepts both that output and
 * a plain ASCII record whose fields come in another order. parse returns null for a record of
 * another type, for another version, or for one with no VERSION and END lines.
 */
package oms.ods.syncml.datastore.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import oms.android.vdata.bookmark.BookmarkStruct;

import org.junit.Test;

public class VBookmarksOperatorTest {

	/** A bookmark sent to the phone as vBookmark and read back from it. */
	@Test
	public void composeAndParseGiveTheBookmarkBack() {
		BookmarkStruct bs = new BookmarkStruct();
		// The title mixes non-ASCII characters with a space and a semicolon, and the round trip
		// must give every one of them back unchanged.
		bs.setTitle("\u65b0\u95fb A;B");
		bs.setUrl("http://x.cn/a?b=1");
		VBookmarksOperator op = new VBookmarksOperator();

		byte[] data = op.compose(bs);
		assertTrue(new String(data, StandardCharsets.UTF_8)
				.startsWith("BEGIN:VBKM\r\nVERSION:1.0\r\nTITLE;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:"));
		BookmarkStruct back = (BookmarkStruct) op.parse(data);
		assertEquals("\u65b0\u95fb A;B", back.getTitle());
		assertEquals("http://x.cn/a?b=1", back.getUrl());

		// URL comes before TITLE here and the title has no encoding parameter, so parse must not
		// depend on field order or on quoted-printable.
		back = (BookmarkStruct) op.parse("BEGIN:VBKM\r\nVERSION:1.0\r\nURL:http://a\r\nTITLE:plain\r\nEND:VBKM\r\n"
				.getBytes(StandardCharsets.US_ASCII));
		assertEquals("http://a", back.getUrl());
		assertEquals("plain", back.getTitle());
	}

	/** Data that is no vBookmark 1.0 gives null. */
	@Test
	public void otherDataIsRejected() {
		VBookmarksOperator op = new VBookmarksOperator();
		assertNull(op.parse("BEGIN:VCARD\r\nVERSION:2.1\r\nN:a\r\nEND:VCARD\r\n".getBytes(StandardCharsets.US_ASCII)));
		assertNull(op.parse("BEGIN:VBKM\r\nVERSION:2.0\r\nURL:http://a\r\nEND:VBKM\r\n".getBytes(StandardCharsets.US_ASCII)));
		assertNull(op.parse("BEGIN:VBKM\r\nURL:http://a\r\n".getBytes(StandardCharsets.US_ASCII)));
	}
}
