/*
 * Round-trips SyncML messages through the two ends of the codec: write encodes a header and body
 * to WBXML with ServerResponse, and read decodes them with the parser of SyncResponse. One test
 * builds a message with credentials, Status, Alert, a Sync of two Adds and a Map, checks the WBXML
 * header bytes, that re-encoding the parsed tags gives the same bytes, and the parsed fields. The
 * other carries device information as Put and Results data and decodes it with the separate devinf
 * parser. printed captures what SyncmlXml.printXml logs, so both tests can check the XML text as
 * well.
 */
package oms.ods.syncml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oms.syncml.ds.client.imp.SyncResponse;
import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.imp.tag.TagAdd;
import oms.syncml.ds.imp.tag.TagAlert;
import oms.syncml.ds.imp.tag.TagAnchor;
import oms.syncml.ds.imp.tag.TagCred;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMap;
import oms.syncml.ds.imp.tag.TagMapItem;
import oms.syncml.ds.imp.tag.TagMeta;
import oms.syncml.ds.imp.tag.TagPut;
import oms.syncml.ds.imp.tag.TagResults;
import oms.syncml.ds.imp.tag.TagSource;
import oms.syncml.ds.imp.tag.TagStatus;
import oms.syncml.ds.imp.tag.TagSync;
import oms.syncml.ds.imp.tag.TagSyncBody;
import oms.syncml.ds.imp.tag.TagSyncHdr;
import oms.syncml.ds.imp.tag.TagTarget;
import oms.syncml.ds.imp.tag.VItemData;
import oms.syncml.ds.imp.tag.devinfo.TagDataStore;
import oms.syncml.ds.imp.tag.devinfo.TagDevInf;
import oms.syncml.ds.xml.SyncmlXml;
import oms.syncml.ds.xml.WbxmlParser;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SyncML messages written as the server writes them (ServerResponse) and read as the client
 * reads them (SyncResponse).
 */
public class SyncMessageTest {

	/**
	 * begin must come first and end last on the stream; header and body are written between them
	 * in that order.
	 */
	static byte[] write(TagSyncHdr hdr, TagSyncBody body) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ServerResponse response = new ServerResponse();
		response.begin(out);
		response.write(hdr);
		response.write(body);
		response.end();
		return out.toByteArray();
	}

	/** Reads a message the way SyncMLServer does; returns { hdr, body }. */
	static ITag[] read(byte[] wbxml) throws IOException, XmlPullParserException {
		SyncResponse response = new SyncResponse(new ByteArrayInputStream(wbxml));
		XmlPullParser parser = response.parser();
		parser.nextTag(); // SyncML
		parser.nextTag(); // SyncHdr
		TagSyncHdr hdr = new TagSyncHdr();
		// Consumes the whole SyncHdr, leaving the parser at SyncBody for the next parse.
		hdr.parse(parser);
		TagSyncBody body = new TagSyncBody();
		body.parse(parser);
		response.close();
		return new ITag[] { hdr, body };
	}

	/**
	 * Only a source id and no target, as a client's Add carries; the assertions expect a null
	 * target after parsing.
	 */
	private static TagItem vcardItem(String luid, String name) {
		TagItem item = new TagItem(null, new TagSource(luid, null), null,
				new VItemData(new TagDataBinary(64, vcard(name))), false);
		return item;
	}

	private static byte[] vcard(String name) {
		return ("BEGIN:VCARD\r\nVERSION:2.1\r\nN:" + name + "\r\nEND:VCARD\r\n").getBytes();
	}

	/**
	 * Fixed header shared by both tests; its target and source reappear in the Status built below.
	 */
	static TagSyncHdr header() {
		TagSyncHdr hdr = new TagSyncHdr();
		hdr.VerDTD = "1.1";
		hdr.VerProto = "SyncML/1.1";
		hdr.SessionID = "1";
		hdr.MsgID = "2";
		hdr.Target = new TagTarget("uuid-1", null);
		hdr.Source = new TagSource("dev1", "phone");
		return hdr;
	}

	@Test
	public void fullMessageRoundTrip() throws Exception {
		TagSyncHdr hdr = header();
		hdr.Cred = new TagCred();
		hdr.Cred.Meta = new TagMeta();
		hdr.Cred.Meta.Type = "syncml:auth-basic";
		hdr.Cred.Meta.Format = "b64";
		hdr.Cred.Data = new VItemData(Base64.encodeBase64String("user:pass".getBytes()));

		TagSyncBody body = new TagSyncBody();
		// Per the assertions that follow, this is code 212 for command SyncHdr with SrcRef uuid-1
		// and TgtRef dev1.
		TagStatus status = new TagStatus("1", "1", "0", "SyncHdr", "uuid-1", "dev1", 212);
		body.addChild(status);
		TagAlert alert = new TagAlert();
		alert.CmdID = "2";
		alert.Data = "200";
		TagItem alertItem = new TagItem();
		alertItem.Target = new TagTarget("./contacts", null);
		alertItem.Source = new TagSource("./contacts", null);
		alertItem.Meta = new TagMeta();
		// The first value comes back as Anchor.Last and the second through getItemMetaAnchor.
		alertItem.Meta.Anchor = new TagAnchor("20260101T000000Z", "20260102T000000Z");
		alert.addItem(alertItem);
		body.addChild(alert);
		TagSync sync = new TagSync();
		sync.CmdID = "3";
		sync.Target = new TagTarget("./contacts", null);
		sync.Source = new TagSource("./contacts", null);
		// After parsing, this value is read from the body's numberOfChanges, not from the Sync
		// tag.
		sync.NumberOfChanges = "2";
		for (int i = 0; i < 2; i++) {
			TagMeta meta = new TagMeta();
			meta.Type = "text/x-vcard";
			TagAdd add = new TagAdd(null, false, null, meta);
			// CmdIDs 4 and 5; the second is read back as "5".
			add.setCmdId(Integer.toString(4 + i));
			add.addItem(vcardItem("c" + i, "Name" + i));
			sync.addSyncCmd(add);
		}
		body.addChild(sync);
		TagMap map = new TagMap();
		map.CmdID = "6";
		map.Target = new TagTarget("./contacts", null);
		map.Source = new TagSource("./contacts", null);
		for (int i = 0; i < 2; i++) {
			TagMapItem mapItem = new TagMapItem();
			mapItem.Target = new TagTarget("s" + i, null);
			mapItem.Source = new TagSource("c" + i, null);
			map.addMapItem(mapItem);
		}
		body.addChild(map);
		body.Final = true;

		byte[] wbxml = write(hdr, body);
		// WBXML 1.3, public id in the string table, UTF-8
		assertEquals(3, wbxml[0]);
		assertEquals(0, wbxml[1]);
		// ISO-8859-1 maps each byte to one char, so the NUL-terminated public id can be found in
		// the string table as text.
		assertTrue(new String(wbxml, "ISO-8859-1").contains(SyncmlXml.SYNCML_PUBLIC_ID + "\0"));

		ITag[] read = read(wbxml);
		TagSyncHdr hdr2 = (TagSyncHdr) read[0];
		TagSyncBody body2 = (TagSyncBody) read[1];
		// written again, the parsed tags give the same bytes
		assertArrayEquals(wbxml, write(hdr2, body2));

		assertEquals("dev1", hdr2.Source.LocURI);
		assertEquals("phone", hdr2.Source.LocName);
		assertEquals("uuid-1", hdr2.Target.LocURI);
		// as DeviceOperator.checkCred reads the credentials
		TagDataBinary cred = (TagDataBinary) hdr2.Cred.Data.PcData;
		assertEquals("user:pass", new String(Base64.decodeBase64(new String(cred.data()))));
		assertEquals("b64", hdr2.Cred.Meta.Format);

		// Status, Alert, Sync and Map, in the order they were added.
		assertEquals(4, body2.BodyCmds.size());
		assertTrue(body2.Final);
		assertEquals("2", body2.numberOfChanges);
		TagStatus status2 = (TagStatus) body2.BodyCmds.get(0);
		assertEquals(212, status2.getStatus());
		assertEquals("SyncHdr", status2.getCmd());
		assertEquals(Arrays.asList("uuid-1"), status2.getSrcRef());
		assertEquals(Arrays.asList("dev1"), status2.getTgtRef());
		TagAlert alert2 = (TagAlert) body2.BodyCmds.get(1);
		assertEquals("200", alert2.Data);
		assertEquals("20260102T000000Z", alert2.getItemMetaAnchor());
		assertEquals("20260101T000000Z", alert2.Item.get(0).Meta.Anchor.Last);
		TagSync sync2 = (TagSync) body2.BodyCmds.get(2);
		assertEquals(2, sync2.mSyncCmds.size());
		TagAdd add2 = (TagAdd) sync2.mSyncCmds.get(1);
		assertEquals("5", add2.CmdID);
		assertEquals("text/x-vcard", add2.Meta.Type);
		assertEquals("c1", add2.items.get(0).getSrcLocUri());
		assertNull(add2.items.get(0).getTarLocUri());
		assertArrayEquals(vcard("Name1"), ((TagDataBinary) add2.items.get(0).getData()).data());
		TagMap map2 = (TagMap) body2.BodyCmds.get(3);
		assertEquals(2, map2.MapItem.size());
		assertEquals("s1", map2.MapItem.get(1).Target.LocURI);
		assertEquals("c1", map2.MapItem.get(1).Source.LocURI);

		// Each fragment must appear in the logged XML; the message is included in the failure
		// text.
		String xml = printed(wbxml);
		for (String name : new String[] { "<SyncML>", "<SyncHdr>", "<VerDTD>1.1</VerDTD>",
				"<Cred>", "<Format>b64</Format>", "<Status>", "<Data>212</Data>", "<Alert>",
				"<Anchor>", "<Last>20260101T000000Z</Last>", "<Sync>",
				"<NumberOfChanges>2</NumberOfChanges>", "<Add>", "N:Name0", "<Map>",
				"<MapItem>", "<LocURI>s1</LocURI>", "<Final/>", "</SyncML>" }) {
			assertTrue(name + " in\n" + xml, xml.contains(name));
		}
	}

	@Test
	public void devInfRoundTripsAsOpaqueData() throws Exception {
		TagSyncBody body = new TagSyncBody();
		TagPut put = new TagPut();
		put.CmdID = "1";
		put.Meta = new TagMeta();
		put.Meta.Type = "application/vnd.syncml-devinf+wbxml";
		TagItem putItem = new TagItem();
		putItem.Source = new TagSource("./devinf11", null);
		// Put and Results carry the same device information bytes as opaque item data.
		putItem.setData(DeviceInfo.getDevInfItemData());
		put.addItem(putItem);
		body.addChild(put);
		TagResults results = new TagResults();
		results.CmdID = "2";
		results.MsgRef = "1";
		results.CmdRef = "3";
		results.SourceRef = "./devinf11";
		TagItem resultsItem = new TagItem();
		resultsItem.Source = new TagSource("./devinf11", null);
		resultsItem.setData(DeviceInfo.getDevInfItemData());
		results.addItem(resultsItem);
		body.addChild(results);

		byte[] wbxml = write(header(), body);
		TagSyncBody body2 = (TagSyncBody) read(wbxml)[1];
		TagPut put2 = (TagPut) body2.BodyCmds.get(0);
		TagResults results2 = (TagResults) body2.BodyCmds.get(1);
		assertEquals("3", results2.CmdRef);
		assertEquals("./devinf11", results2.SourceRef);
		for (TagItem item : new TagItem[] { put2.Items.get(0), results2.Items.get(0) }) {
			assertEquals("./devinf11", item.getSrcLocUri());
			byte[] devInfBytes = ((TagDataBinary) item.getData()).data();
			// The device information uses its own parser, separate from the message parser.
			WbxmlParser parser = SyncmlXml.devInfParser();
			parser.setInput(new ByteArrayInputStream(devInfBytes), null);
			parser.nextTag();
			TagDevInf devInf = new TagDevInf();
			devInf.parse(parser);
			// The parser reaching END_DOCUMENT shows the data holds exactly one DevInf and nothing
			// after it.
			assertEquals(XmlPullParser.END_DOCUMENT, parser.getEventType());
			assertEquals("1.1", devInf.VerDTD);
			assertEquals("ods", devInf.DevID);
			assertEquals("workstation", devInf.DevTyp);
			assertEquals(1, devInf.DataStore.size());
			TagDataStore store = devInf.DataStore.get(0);
			assertEquals("card", store.SourceRef);
			assertEquals("text/x-vcard", store.RxPref.CTType);
			assertEquals("2.1", store.RxPref.VerCT);
			assertEquals("text/x-vcard", store.TxPref.CTType);
			assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), store.SyncCap.SyncType);
		}
		String xml = printed(wbxml);
		// printXml shows the device information as opaque data rather than decoding it.
		assertTrue(xml, xml.contains("<Put>") && xml.contains("<Results>")
				&& xml.contains("<Data>[opaque "));
	}

	/** What SyncmlXml.printXml logs for the bytes. */
	static String printed(byte[] wbxml) {
		final StringBuilder sb = new StringBuilder();
		// Captures what is logged to "odslog" while printXml runs.
		Logger logger = Logger.getLogger("odslog");
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				// getMessage gives the raw message text, without formatting.
				sb.append(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Level old = logger.getLevel();
		// ALL lets every message of printXml through, whatever level the logger had.
		logger.setLevel(Level.ALL);
		logger.addHandler(handler);
		try {
			SyncmlXml.printXml(wbxml);
		} finally {
			// Restores the logger even if printXml throws, so later tests log as before.
			logger.removeHandler(handler);
			logger.setLevel(old);
		}
		return sb.toString();
	}
}
