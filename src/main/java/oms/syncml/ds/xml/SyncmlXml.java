package oms.syncml.ds.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import oms.ods.OdsLog;
import oms.ods.protocol.BaseXmlHelper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * WBXML code pages of SyncML 1.1 and DevInf 1.1, and the pull-parser helpers the tag classes use.
 * Tag tables start at token 0x05.
 */
public class SyncmlXml {
	private static final String TAG = "SyncmlXml";

	public static final String SYNCML_PUBLIC_ID = "-//SYNCML//DTD SyncML 1.1//EN";
	public static final String DEVINF_PUBLIC_ID = "-//SYNCML//DTD DevInf 1.1//EN";

	/** SyncML code page 0. */
	public static final String[] SYNCML_TAGS = {
		"Add", "Alert", "Archive", "Atomic", "Chal", "Cmd", "CmdID", "CmdRef",
		"Copy", "Cred", "Data", "Delete", "Exec", "Final", "Get", "Item",
		"Lang", "LocName", "LocURI", "Map", "MapItem", "Meta", "MsgID", "MsgRef",
		"NoResp", "NoResults", "Put", "Replace", "RespURI", "Results", "Search", "Sequence",
		"SessionID", "SftDel", "Source", "SourceRef", "Status", "Sync", "SyncBody", "SyncHdr",
		"SyncML", "Target", "TargetRef", null, "VerDTD", "VerProto", "NumberOfChanges", "MoreData" };

	/** MetInf code page 1. */
	public static final String[] METINF_TAGS = {
		"Anchor", "EMI", "Format", "FreeID", "FreeMem", "Last", "Mark", "MaxMsgSize",
		"Mem", "MetInf", "Next", "NextNonce", "SharedMem", "Size", "Type", "Version",
		"MaxObjSize" };

	/** DevInf code page 0. */
	public static final String[] DEVINF_TAGS = {
		"CTCap", "CTType", "DataStore", "DataType", "DevID", "DevInf", "DevTyp", "DisplayName",
		"DSMem", "Ext", "FwV", "HwV", "Man", "MaxGUIDSize", "MaxID", "MaxMem",
		"Mod", "OEM", "ParamName", "PropName", "Rx", "Rx-Pref", "SharedMem", "Size",
		"SourceRef", "SwV", "SyncCap", "SyncType", "Tx", "Tx-Pref", "ValEnum", "VerCT",
		"VerDTD", "XNam", "XVal", "UTC", "SupportNumberOfChanges", "SupportLargeObjs" };

	public static WbxmlParser createParser() {
		WbxmlParser parser = new WbxmlParser();
		parser.setTagTable(0, SYNCML_TAGS);
		parser.setTagTable(1, METINF_TAGS);
		return parser;
	}

	public static WbxmlSerializer createSerializer() {
		WbxmlSerializer serializer = new WbxmlSerializer(SYNCML_PUBLIC_ID);
		serializer.setTagTable(0, SYNCML_TAGS);
		serializer.setTagTable(1, METINF_TAGS);
		return serializer;
	}

	public static WbxmlParser devInfParser() {
		WbxmlParser parser = new WbxmlParser();
		parser.setTagTable(0, DEVINF_TAGS);
		return parser;
	}

	public static WbxmlSerializer devInfSerializer() {
		WbxmlSerializer serializer = new WbxmlSerializer(DEVINF_PUBLIC_ID);
		serializer.setTagTable(0, DEVINF_TAGS);
		return serializer;
	}

	/**
	 * True if the parser stands on the given event with the given name; does not move.
	 */
	public static boolean peek(XmlPullParser parser, int eventType, String name)
			throws XmlPullParserException {
		return BaseXmlHelper.peek(parser, eventType, name);
	}

	/**
	 * On a leaf's start tag: returns its text ("" when empty) and moves to the next tag after
	 * the leaf's end tag.
	 */
	public static String readText(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		String text = parser.nextText();
		parser.nextTag();
		return text;
	}

	/**
	 * Writes name with text; a null text gives an empty element.
	 */
	public static void putTagText(XmlSerializer serializer, String name, String text)
			throws IOException {
		BaseXmlHelper.putTagText(serializer, name, text);
	}

	/**
	 * On the start tag of name: skips the element and moves to the next tag after its end tag.
	 */
	public static void ignoreTag(XmlPullParser parser, String name) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, name);
		bypassTag(parser);
		parser.nextTag();
	}

	/**
	 * On a start tag: skips the element and stays on its end tag.
	 */
	public static void bypassTag(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		int depth = parser.getDepth();
		while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
			if (parser.next() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", parser, null);
			}
		}
	}

	/** Logs a SyncML WBXML message as indented XML; never throws. */
	public static void printXml(byte[] wbxml) {
		print(wbxml, createParser());
	}

	/** Logs a DevInf WBXML document as indented XML; never throws. */
	public static void printDevXml(byte[] wbxml) {
		print(wbxml, devInfParser());
	}

	private static void print(byte[] wbxml, WbxmlParser parser) {
		if (wbxml == null || wbxml.length == 0) {
			OdsLog.d(TAG, "(empty)");
			return;
		}
		StringBuilder sb = new StringBuilder();
		try {
			parser.setInput(new ByteArrayInputStream(wbxml), null);
			int last = -1;
			for (int event = parser.nextToken(); event != XmlPullParser.END_DOCUMENT;
					event = parser.nextToken()) {
				switch (event) {
				case XmlPullParser.START_TAG:
					indent(sb, parser.getDepth()).append('<').append(parser.getName()).append('>');
					break;
				case XmlPullParser.END_TAG:
					if (last == XmlPullParser.START_TAG) {
						sb.insert(sb.length() - 1, '/');
					} else {
						if (last == XmlPullParser.END_TAG) {
							indent(sb, parser.getDepth());
						}
						sb.append("</").append(parser.getName()).append('>');
					}
					break;
				case XmlPullParser.TEXT:
					sb.append(escape(parser.getText()));
					break;
				case WbxmlParser.WAP_EXTENSION:
					Object data = parser.getWapExtensionData();
					if (data instanceof byte[]) {
						sb.append(opaque((byte[]) data));
					} else {
						sb.append(escape(String.valueOf(data)));
					}
					break;
				default:
					continue;
				}
				last = event;
			}
			if (parser.getDepth() > 0) {
				sb.append("\n... truncated");
			}
			OdsLog.d(TAG, sb.toString());
		} catch (Exception e) {
			OdsLog.d(TAG, sb.append("\n... unreadable: ").append(e).toString());
		}
	}

	private static StringBuilder indent(StringBuilder sb, int depth) {
		if (sb.length() > 0) {
			sb.append('\n');
		}
		for (int i = 1; i < depth; i++) {
			sb.append("  ");
		}
		return sb;
	}

	/** Opaque bytes are shown as text when they are printable, else by their length. */
	private static String opaque(byte[] data) {
		String text = new String(data);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 0x20 && c != '\r' && c != '\n' && c != '\t' || c == 0xfffd) {
				return "[opaque " + data.length + " bytes]";
			}
		}
		return "<![CDATA[" + text + "]]>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
