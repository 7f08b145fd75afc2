/*
 * Checks the SyncML WBXML codec that the tag classes use to write and read themselves. write wraps
 * a tag in a SyncML root and returns the encoded bytes, and open positions a parser on the first
 * child of that root. The tests cover round trips of opaque and text data, code-page switches,
 * empty elements, the parser helpers and truncated input.
 */
package oms.syncml.ds.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMeta;
import oms.syncml.ds.imp.tag.TagSource;
import oms.syncml.ds.imp.tag.TagSyncBody;
import oms.syncml.ds.imp.tag.TagSyncHdr;
import oms.syncml.ds.imp.tag.VItemData;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/** The rules of the WBXML codec the tag classes rest on. */
public class SyncmlXmlTest {

	private static byte[] write(ITag tag) throws IOException {
		XmlSerializer s = SyncmlXml.createSerializer();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		s.setOutput(out, "UTF-8");
		s.startDocument("UTF-8", null);
		s.startTag(null, "SyncML");
		// The tag writes itself as the only child of the SyncML root.
		tag.put(s);
		s.endTag(null, "SyncML");
		s.endDocument();
		return out.toByteArray();
	}

	private static XmlPullParser open(byte[] wbxml) throws XmlPullParserException, IOException {
		XmlPullParser p = SyncmlXml.createParser();
		p.setInput(new ByteArrayInputStream(wbxml), "UTF-8");
		// The first call moves to SyncML's start tag and the second to its first child's.
		p.nextTag(); // SyncML
		p.nextTag();
		return p;
	}

	private static TagItem readItem(byte[] wbxml) throws Exception {
		XmlPullParser p = open(wbxml);
		TagItem item = new TagItem();
		item.parse(p);
		// After parse, the next event must be SyncML's end tag, so parse consumes the item's end
		// tag and nothing past it.
		assertTrue(SyncmlXml.peek(p, XmlPullParser.END_TAG, "SyncML"));
		return item;
	}

	/**
	 * Naive search for a run of byte values; each byte is masked with 0xff so that signed bytes
	 * compare with values up to 255.
	 */
	private static boolean contains(byte[] data, int... seq) {
		outer: for (int i = 0; i + seq.length <= data.length; i++) {
			for (int j = 0; j < seq.length; j++) {
				// For example, (byte) 0xc3 is −61, and masking gives 195 to match 0xc3.
				if ((data[i + j] & 0xff) != seq[j]) {
					continue outer;
				}
			}
			return true;
		}
		return false;
	}

	@Test
	public void opaqueAndTextData() throws Exception {
		byte[] bytes = { 0, 1, (byte) 0xc3, 0x03, 'a', (byte) 0xff };
		TagItem item = new TagItem(null, new TagSource("1", null), null,
				new VItemData(new TagDataBinary(64, bytes)), false);
		byte[] wbxml = write(item);
		// The bytes contain 0xc3 followed by the length 6, which fits in one length byte.
		assertTrue(contains(wbxml, 0xc3, bytes.length));
		TagItem read = readItem(wbxml);
		assertArrayEquals(bytes, ((TagDataBinary) read.getData()).data());
		// Writing what was read gives identical bytes, so the binary form survives a full round
		// trip.
		assertArrayEquals(wbxml, write(read));

		// next() passes over OPAQUE: only nextToken() reports it
		XmlPullParser p = open(wbxml);
		while (!SyncmlXml.peek(p, XmlPullParser.START_TAG, "Data")) {
			p.next();
		}
		assertEquals("", p.nextText());

		// text data stays text (STR_T, not OPAQUE) when written again
		item.setData("BEGIN:VCARD");
		wbxml = write(item);
		read = readItem(wbxml);
		assertEquals("BEGIN:VCARD", new String(((TagDataBinary) read.getData()).data()));
		assertArrayEquals(wbxml, write(read));
		// No 0xc3 byte anywhere in the output, so text data is never written as opaque.
		assertFalse(contains(wbxml, 0xc3));
	}

	@Test
	public void textDataInSeveralStrings() throws Exception {
		// Data holding two inline strings (STR_I), as a phone may split a vCard
		byte[] wbxml = { 3, 1, 0x6a, 0, 0x6d, 0x4f, 3, 'B', 'E', 'G', 'I', 'N', ':', 0,
				3, 'V', 'C', 'A', 'R', 'D', 0, 1, 1 };
		VItemData data = new VItemData();
		data.parse(open(wbxml));
		// The two strings are joined into one Data value.
		assertEquals("BEGIN:VCARD", new String(((TagDataBinary) data.PcData).data(), "UTF-8"));
	}

	@Test
	public void codePagesAndEmptyElements() throws Exception {
		TagItem item = new TagItem();
		item.Meta = new TagMeta();
		item.Meta.Type = "text/x-vcard";
		item.Meta.Size = "3";
		// An empty Data element, which reads back as null data below.
		item.Data = new VItemData((ITag) null);
		item.MoreData = true;
		byte[] wbxml = write(item);
		// Item (0x14) with content, switch to MetInf, Type (0x13) with content
		assertTrue(contains(wbxml, 0x5a, 0x00, 0x01, 0x53));
		// back to page 0 for Data (0x0F) and MoreData (0x34), both empty (no content bit)
		assertTrue(contains(wbxml, 0x01, 0x01, 0x00, 0x00, 0x0f, 0x34, 0x01));
		TagItem read = readItem(wbxml);
		assertEquals("text/x-vcard", read.Meta.Type);
		assertEquals("3", read.Meta.Size);
		assertTrue(read.MoreData);
		assertEquals(null, read.getData());

		// NumberOfChanges is token 0x33 of page 0
		TagSyncBody body = new TagSyncBody();
		oms.syncml.ds.imp.tag.TagSync sync = new oms.syncml.ds.imp.tag.TagSync();
		sync.NumberOfChanges = "7";
		body.addChild(sync);
		wbxml = write(body);
		// 0x73 is token 0x33 with the content bit 0x40 set.
		assertTrue(contains(wbxml, 0x73));
		XmlPullParser p = open(wbxml);
		TagSyncBody read2 = new TagSyncBody();
		read2.parse(p);
		assertEquals("7", read2.numberOfChanges);
	}

	@Test
	public void parserHelpers() throws Exception {
		XmlSerializer s = SyncmlXml.createSerializer();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		s.setOutput(out, null);
		s.startDocument(null, null);
		s.startTag(null, "SyncML");
		SyncmlXml.putTagText(s, "MsgID", null);
		s.startTag(null, "Exec");
		s.startTag(null, "Item");
		SyncmlXml.putTagText(s, "Data", "x");
		s.endTag(null, "Item");
		s.endTag(null, "Exec");
		SyncmlXml.putTagText(s, "CmdID", "5");
		s.endTag(null, "SyncML");
		s.endDocument();

		XmlPullParser p = open(out.toByteArray());
		assertTrue(SyncmlXml.peek(p, XmlPullParser.START_TAG, "MsgID"));
		// A second peek still finds MsgID, so peek only looks at the current event and never moves
		// the parser.
		assertTrue(SyncmlXml.peek(p, XmlPullParser.START_TAG, "MsgID"));
		// A tag written with null text reads back as an empty string.
		assertEquals("", SyncmlXml.readText(p));
		// Skips the whole Exec element, including its Item, which leaves CmdID next.
		SyncmlXml.ignoreTag(p, "Exec");
		assertTrue(SyncmlXml.peek(p, XmlPullParser.START_TAG, "CmdID"));
		assertEquals("5", SyncmlXml.readText(p));
		assertTrue(SyncmlXml.peek(p, XmlPullParser.END_TAG, "SyncML"));

		p = open(out.toByteArray());
		p.nextTag();
		// From the empty MsgID element these two calls reach Exec's start tag.
		p.nextTag();
		SyncmlXml.bypassTag(p);
		// Starting on Exec's start tag, bypassTag passes over its content and stops on Exec's own
		// end tag.
		assertTrue(SyncmlXml.peek(p, XmlPullParser.END_TAG, "Exec"));
	}

	@Test
	public void truncatedMessageThrows() throws Exception {
		TagSyncHdr hdr = new TagSyncHdr();
		hdr.VerDTD = "1.1";
		hdr.Source = new TagSource("dev1", null);
		TagSyncBody body = new TagSyncBody();
		body.addChild(new TagItem(null, new TagSource("1", null), null,
				new VItemData(new TagDataBinary(64, new byte[] { 1, 2, 3 })), true));
		body.Final = true;
		XmlSerializer s = SyncmlXml.createSerializer();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		s.setOutput(out, "UTF-8");
		s.startDocument("UTF-8", null);
		s.startTag(null, "SyncML");
		hdr.put(s);
		body.put(s);
		s.endTag(null, "SyncML");
		s.endDocument();
		byte[] wbxml = out.toByteArray();

		// Each prefix, from no bytes up to one byte short of the full message, must make parsing
		// throw one of the two exception types caught below.
		for (int len = 0; len < wbxml.length; len++) {
			byte[] cut = Arrays.copyOf(wbxml, len);
			try {
				XmlPullParser p = open(cut);
				new TagSyncHdr().parse(p);
				new TagSyncBody().parse(p);
				fail("no exception at length " + len);
			} catch (XmlPullParserException e) {
				// what SyncMLServer.handleRequest and its callers expect
			} catch (IOException e) {
				// likewise
			}
			// Called outside the try, so an exception from printXml on a cut message fails the
			// test.
			SyncmlXml.printXml(cut);
		}
	}
}
