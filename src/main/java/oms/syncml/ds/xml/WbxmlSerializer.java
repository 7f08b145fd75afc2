package oms.syncml.ds.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * kxml2's WBXML serializer that writes the document's public identifier. kxml2 writes the header
 * "03 01 charset" (public id unknown); here the whole document is buffered and, at endDocument,
 * the header becomes "03 00 index charset" with the public id appended NUL-terminated to the
 * string table, so the offsets of the strings already in it stay valid.
 */
public class WbxmlSerializer extends org.kxml2.wap.WbxmlSerializer {

	private final String mPublicId;
	private OutputStream mOut;
	private ByteArrayOutputStream mDoc;

	public WbxmlSerializer(String publicId) {
		mPublicId = publicId;
	}

	@Override
	public void setOutput(OutputStream os, String encoding) throws IOException {
		mOut = os;
		mDoc = new ByteArrayOutputStream();
		super.setOutput(mDoc, encoding);
	}

	@Override
	public void endDocument() throws IOException {
		super.endDocument();
		byte[] doc = mDoc.toByteArray();
		mDoc.reset();
		int[] pos = { 2 };
		int charset = readInt(doc, pos);
		int tableLen = readInt(doc, pos);
		int table = pos[0];
		byte[] id = mPublicId.getBytes(charset == 4 ? "ISO-8859-1" : "UTF-8");

		ByteArrayOutputStream out = new ByteArrayOutputStream(doc.length + id.length + 8);
		out.write(doc[0]);
		out.write(0);
		writeInt(out, tableLen);
		writeInt(out, charset);
		writeInt(out, tableLen + id.length + 1);
		out.write(doc, table, tableLen);
		out.write(id);
		out.write(0);
		out.write(doc, table + tableLen, doc.length - table - tableLen);
		out.writeTo(mOut);
		mOut.flush();
	}

	private static int readInt(byte[] b, int[] pos) {
		int value = 0;
		int i;
		do {
			i = b[pos[0]++];
			value = (value << 7) | (i & 0x7f);
		} while ((i & 0x80) != 0);
		return value;
	}

	private static void writeInt(OutputStream out, int value) throws IOException {
		byte[] buf = new byte[5];
		int idx = 0;
		do {
			buf[idx++] = (byte) (value & 0x7f);
			value = value >>> 7;
		} while (value != 0);
		while (idx > 1) {
			out.write(buf[--idx] | 0x80);
		}
		out.write(buf[0]);
	}
}
