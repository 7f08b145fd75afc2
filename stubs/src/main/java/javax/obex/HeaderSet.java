/*
 * Stand-in for Android's javax.obex (not served by any registry): the headers of an OBEX
 * request or reply, and their wire form.
 */
package javax.obex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class HeaderSet {
	public static final int NAME = 0x01;
	public static final int TYPE = 0x42;
	public static final int LENGTH = 0xC3;
	public static final int TARGET = 0x46;
	public static final int WHO = 0x4A;
	public static final int APPLICATION_PARAMETER = 0x4C;
	static final int BODY = 0x48;
	static final int END_OF_BODY = 0x49;
	static final int CONNECTION_ID = 0xCB;

	private final Map<Integer, Object> mHeaders = new LinkedHashMap<Integer, Object>();
	volatile int mResponseCode = -1;

	/** String for NAME and TYPE, Long for LENGTH, byte[] otherwise; null removes the header. */
	public void setHeader(int id, Object value) {
		if (value == null)
			mHeaders.remove(id);
		else
			mHeaders.put(id, value);
	}

	public Object getHeader(int id) throws IOException {
		return mHeaders.get(id);
	}

	/** The code of the last reply packet received for this set. */
	public int getResponseCode() throws IOException {
		return mResponseCode;
	}

	void write(ByteArrayOutputStream out) {
		for (Map.Entry<Integer, Object> e : mHeaders.entrySet())
			writeHeader(out, e.getKey(), e.getValue());
	}

	static void writeHeader(ByteArrayOutputStream out, int id, Object value) {
		out.write(id);
		if ((id & 0xC0) == 0x80) {
			out.write(((Number) value).intValue());
		} else if ((id & 0xC0) == 0xC0) {
			long v = ((Number) value).longValue();
			for (int shift = 24; shift >= 0; shift -= 8)
				out.write((int) (v >> shift));
		} else {
			byte[] b;
			if ((id & 0xC0) == 0)
				b = (value + "\0").getBytes(StandardCharsets.UTF_16BE);
			else if (value instanceof String)
				b = (value + "\0").getBytes(StandardCharsets.ISO_8859_1);
			else
				b = (byte[]) value;
			out.write((b.length + 3) >> 8);
			out.write(b.length + 3);
			out.write(b, 0, b.length);
		}
	}

	/** Reads the headers in buf[off, end); Body bytes go to body (null drops them). True at End-of-Body. */
	boolean read(byte[] buf, int off, int end, ByteArrayOutputStream body) throws IOException {
		boolean eob = false;
		while (off < end) {
			int id = buf[off] & 0xFF;
			int len;
			if ((id & 0xC0) == 0x80) {
				len = 2;
				mHeaders.put(id, (long) (buf[off + 1] & 0xFF));
			} else if ((id & 0xC0) == 0xC0) {
				len = 5;
				long v = 0;
				for (int i = 1; i < 5; i++)
					v = (v << 8) | (buf[off + i] & 0xFF);
				mHeaders.put(id, v);
			} else {
				if (off + 3 > end)
					throw new IOException("bad header");
				len = ((buf[off + 1] & 0xFF) << 8) | (buf[off + 2] & 0xFF);
				if (len < 3 || off + len > end)
					throw new IOException("bad header length");
				int n = len - 3;
				if (id == BODY || id == END_OF_BODY) {
					if (body != null)
						body.write(buf, off + 3, n);
					eob |= id == END_OF_BODY;
				} else if ((id & 0xC0) == 0) {
					mHeaders.put(id, new String(buf, off + 3, Math.max(0, n - 2), StandardCharsets.UTF_16BE));
				} else if (id == TYPE) {
					mHeaders.put(id, new String(buf, off + 3, Math.max(0, n - 1), StandardCharsets.ISO_8859_1));
				} else {
					byte[] b = new byte[n];
					System.arraycopy(buf, off + 3, b, 0, n);
					mHeaders.put(id, b);
				}
			}
			off += len;
		}
		return eob;
	}
}
