/*
 * Builds binary MMS PDUs byte by byte, then checks what PduUtil decodes from them into an
 * MmsDefine and which part files it writes. The helpers build on each other: bytes turns mixed
 * integers and strings into raw bytes, uintvar and part frame each body part, and buildPdu
 * assembles a full message with three parts. The class-wide setUp must run first because it points
 * StorePath at a fresh temporary directory. The written parts are read back from
 * StorePath.mmsFolderPath().
 */
package oms.ods.pdu.parse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import oms.ods.syncml.StorePath;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PduUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static File dataDir;

	@BeforeClass
	public static void setUp() throws Exception {
		dataDir = Files.createTempDirectory("ods-mms").toFile();
		StorePath.setUserDataPath("data_path=" + dataDir.getAbsolutePath() + File.separator);
	}

	/**
	 * Writes the string as UTF-8 followed by a zero byte, the terminator that every text value in
	 * these PDUs carries.
	 */
	private static void text(ByteArrayOutputStream out, String s) throws Exception {
		out.write(s.getBytes("UTF-8"));
		out.write(0);
	}

	/**
	 * Writes at most two bytes. A value above 0x7f first gets a byte with the high bit set that
	 * holds v >> 7, then the low seven bits; 200 becomes 0x81, 0x48. This form only covers values
	 * below 16384.
	 */
	private static void uintvar(ByteArrayOutputStream out, int v) {
		if (v > 0x7f) {
			out.write(0x80 | (v >> 7));
		}
		out.write(v & 0x7f);
	}

	private static void part(ByteArrayOutputStream out, byte[] contentType, byte[] headers, byte[] data) {
		// The first length counts the content type and headers together and the second counts only
		// the data, in the same order as the three byte runs written below.
		uintvar(out, contentType.length + headers.length);
		uintvar(out, data.length);
		out.write(contentType, 0, contentType.length);
		out.write(headers, 0, headers.length);
		out.write(data, 0, data.length);
	}

	private static byte[] bytes(Object... items) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object o : items) {
			if (o instanceof Integer) {
				// ByteArrayOutputStream.write(int) keeps only the low eight bits, so each Integer
				// becomes exactly one byte; every other item must be a String.
				out.write((Integer) o);
			} else {
				text(out, (String) o);
			}
		}
		return out.toByteArray();
	}

	/** An m-retrieve-conf with a SMIL start part, a JPEG referenced by cid and a text part. */
	private static byte[] buildPdu(byte[] jpeg) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(bytes(0x8C, 0x84, 0x98, "T1", 0x8D, 0x92));
		// From: value length, address-present token, address with its type suffix
		byte[] from = bytes(0x80, "+15551234/TYPE=PLMN");
		pdu.write(0x89);
		// One-byte value length: 0x80, the 19 address characters and their terminator make 21.
		pdu.write(from.length);
		pdu.write(from);
		pdu.write(bytes(0x97, "5550001/TYPE=PLMN", 0x97, "5550002/TYPE=PLMN"));
		// Subject in UTF-8 (charset 106 as a short integer 0xEA)
		byte[] subject = "Grüße".getBytes("UTF-8");
		pdu.write(0x96);
		// The length covers the charset byte and the trailing zero as well as the text: this
		// subject is 7 UTF-8 bytes, so the length is 9.
		pdu.write(subject.length + 2);
		pdu.write(0xEA);
		pdu.write(subject);
		pdu.write(0);
		pdu.write(bytes(0x85, 4, 0x5F, 0x5E, 0x10, 0x00));
		// Content-Type: multipart.related, start=<smil>, type=application/smil
		byte[] ctParams = bytes(0xB3, 0x8A, "<smil>", 0x89, "application/smil");
		pdu.write(0x84);
		pdu.write(ctParams.length);
		pdu.write(ctParams);

		pdu.write(3);
		String smil = "<smil><body><par><img src=\"cid:img1\"/><text src=\"t.txt\"/></par></body></smil>";
		part(pdu, bytes("application/smil"), bytes(0xC0, "\"<smil>", 0x8E, "s.smil"), smil.getBytes("UTF-8"));
		part(pdu, new byte[] {(byte) 0x9E}, bytes(0xC0, "\"<img1>"), jpeg);
		// Value-length form: the leading 3 counts the three bytes after it, the last of which is
		// the same UTF-8 charset byte the subject uses.
		byte[] textType = bytes(3, 0x83, 0x81, 0xEA);
		part(pdu, textType, bytes(0x8E, "t.txt"), "Hello".getBytes("UTF-8"));
		return pdu.toByteArray();
	}

	@Test
	public void decodesHeadersAndWritesEachPart() throws Exception {
		byte[] jpeg = new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
		MmsDefine mms = new PduUtil(buildPdu(jpeg)).getMmsDefine();

		assertEquals("+15551234", mms.getFrom());
		assertArrayEquals(new String[] {"5550001", "5550002"}, mms.getTo());
		assertEquals("Grüße", mms.getMmsSub());

		// A part with a 0x8E header is named from it; img1 shows that otherwise the name comes
		// from the content id without its angle brackets.
		assertEquals(Arrays.asList("s.smil", "img1", "t.txt"), mms.getPartNameList());
		assertEquals(Arrays.asList("application/smil", "image/jpeg", "text/plain"), mms.getContentTypeList());
		assertEquals(-1, (int) mms.getPartSeqList().get(0));
		assertEquals(3, mms.getPartSeqList().size());
		assertEquals(Arrays.asList(0, 0, 0), mms.getIsAttList());
		assertEquals("t.txt", mms.getPartMap().get("t.txt"));

		File folder = new File(StorePath.mmsFolderPath());
		assertArrayEquals(jpeg, Files.readAllBytes(new File(folder, "img1").toPath()));
		assertEquals("Hello", new String(Files.readAllBytes(new File(folder, "t.txt").toPath()), "UTF-8"));
		assertTrue(new String(Files.readAllBytes(new File(folder, "s.smil").toPath()), "UTF-8").startsWith("<smil>"));
	}

	@Test
	public void insertAddressTokenAndAttachmentsAndGarbage() throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(bytes(0x89, 1, 0x81, 0x84, 0xA3, 1));
		// one attachment part whose only name is the disposition's filename parameter
		byte[] disposition = bytes(0xAE, 0, 0x81, 0x86, "../x.bin");
		// Patched once the length is known: it counts everything after the tag and this length
		// byte, so 13 - 2 = 11.
		disposition[1] = (byte) (disposition.length - 2);
		part(pdu, new byte[] {(byte) 0x80}, disposition, new byte[] {9});
		MmsDefine mms = new PduUtil(pdu.toByteArray()).getMmsDefine();
		assertEquals("insert-address-token", mms.getFrom());
		// The ../ prefix is expected to be dropped, and the file is expected inside the MMS
		// folder.
		assertEquals(Arrays.asList("x.bin"), mms.getPartNameList());
		assertEquals(Arrays.asList(1), mms.getIsAttList());
		assertTrue(new File(StorePath.mmsFolderPath(), "x.bin").exists());

		// A value length of 30 followed by only one byte: decoding this truncated PDU gives no
		// parts instead of failing.
		MmsDefine empty = new PduUtil(new byte[] {(byte) 0x89, 30, 1}).getMmsDefine();
		assertEquals(0, empty.getPartNameList().size());
		assertEquals(0, new PduUtil(null).getMmsDefine().getTo().length);
	}
}
