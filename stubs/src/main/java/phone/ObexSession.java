/*
 * Part of the phone stand-in (see PhoneStandIn): the server side of one OBEX session (one TCP
 * connection). Gathers each request over its packets, hands it to the session's target and sends
 * the answer; a GET answer goes out in CONTINUE packets with Length in the first one.
 */
package phone;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

final class ObexSession implements Runnable {
	private static final Logger LOG = Logger.getLogger("phone");
	private static final int NAME = 0x01, TYPE = 0x42, LENGTH = 0xC3, TARGET = 0x46, WHO = 0x4A,
			APP_PARAMS = 0x4C, BODY = 0x48, END_OF_BODY = 0x49, CONNECTION_ID = 0xCB;

	private final PhoneStandIn mPhone;
	private final Socket mSocket;
	private final long mId;
	private ObexTarget mTarget;
	private int mMaxPacket = 255;
	private ObexTarget.Request mRequest;
	private byte[] mPending;
	private int mPendingPos;

	ObexSession(PhoneStandIn phone, Socket socket, long id) {
		mPhone = phone;
		mSocket = socket;
		mId = id;
		mTarget = phone.newTarget(null);
	}

	public void run() {
		try (Socket s = mSocket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				int opcode;
				try {
					opcode = in.readUnsignedByte();
				} catch (EOFException e) {
					return;
				}
				int len = in.readUnsignedShort();
				if (len < 3)
					return;
				byte[] p = new byte[len];
				in.readFully(p, 3, len - 3);
				if (!packet(opcode, p, out))
					return;
			}
		} catch (IOException e) {
			LOG.log(Level.FINE, "session " + mId + " ended", e);
		} finally {
			mTarget.close();
		}
	}

	/** Answers one packet; false ends the session. */
	private boolean packet(int opcode, byte[] p, OutputStream out) throws IOException {
		switch (opcode) {
		case 0x80: {
			ObexTarget.Request r = new ObexTarget.Request();
			byte[] target = (byte[]) headers(p, 7, r).target;
			String name = target == null ? null : new String(target, StandardCharsets.ISO_8859_1);
			mMaxPacket = Math.max(255, ((p[5] & 0xFF) << 8) | (p[6] & 0xFF));
			ObexTarget t = mPhone.newTarget(name);
			if (t == null) {
				send(out, ObexTarget.NOT_FOUND, new byte[] { 0x10, 0, (byte) 0xFF, (byte) 0xFE }, null);
				return true;
			}
			mTarget = t;
			ByteArrayOutputStream h = new ByteArrayOutputStream();
			if (target != null)
				header(h, WHO, target);
			header(h, CONNECTION_ID, mId);
			send(out, ObexTarget.OK, new byte[] { 0x10, 0, (byte) 0xFF, (byte) 0xFE }, h.toByteArray());
			return true;
		}
		case 0x81:
			mTarget.close();
			send(out, ObexTarget.OK, null, null);
			return false;
		case 0xFF:
			mRequest = null;
			mPending = null;
			send(out, ObexTarget.OK, null, null);
			return true;
		case 0x85: {
			ObexTarget.Request r = new ObexTarget.Request();
			r.opcode = ObexTarget.SETPATH;
			r.flags = p[3] & 0xFF;
			headers(p, 5, r);
			send(out, mTarget.handle(r).code, null, null);
			return true;
		}
		case 0x02:
		case 0x82:
		case 0x03:
		case 0x83: {
			boolean put = (opcode & 0x7F) == ObexTarget.PUT;
			if (mPending != null && !put) {
				sendPending(out);
				return true;
			}
			if (mRequest == null) {
				mRequest = new ObexTarget.Request();
				mRequest.opcode = opcode & 0x7F;
			}
			// This stub skips Connection Id headers like any other unused 4-byte header and hands
			// the request to the session's target without checking the id. In OBEX, a request's
			// Connection Id names the connection it belongs to.
			headers(p, 3, mRequest);
			if ((opcode & 0x80) == 0) {
				send(out, ObexTarget.CONTINUE, null, null);
				return true;
			}
			ObexTarget.Request r = mRequest;
			mRequest = null;
			ObexTarget.Reply reply;
			try {
				reply = mTarget.handle(r);
			} catch (IOException e) {
				LOG.log(Level.INFO, "request failed", e);
				reply = new ObexTarget.Reply(ObexTarget.INTERNAL_ERROR);
			}
			if (put || reply.code != ObexTarget.OK) {
				send(out, reply.code, null, null);
				return true;
			}
			mPending = reply.body == null ? new byte[0] : reply.body;
			mPendingPos = 0;
			sendPending(out);
			return true;
		}
		default:
			send(out, ObexTarget.BAD_REQUEST, null, null);
			return true;
		}
	}

	/** The next packet of a GET answer: Length first, CONTINUE until the last one, which is OK. */
	private void sendPending(OutputStream out) throws IOException {
		ByteArrayOutputStream h = new ByteArrayOutputStream();
		if (mPendingPos == 0)
			header(h, LENGTH, (long) mPending.length);
		int n = Math.min(mPending.length - mPendingPos, mMaxPacket - 16);
		boolean last = mPendingPos + n == mPending.length;
		h.write(last ? END_OF_BODY : BODY);
		h.write((n + 3) >> 8);
		h.write(n + 3);
		h.write(mPending, mPendingPos, n);
		mPendingPos += n;
		if (last)
			mPending = null;
		send(out, last ? ObexTarget.OK : ObexTarget.CONTINUE, null, h.toByteArray());
	}

	private static void send(OutputStream out, int code, byte[] prefix, byte[] headers) throws IOException {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		int len = 3 + (prefix == null ? 0 : prefix.length) + (headers == null ? 0 : headers.length);
		p.write(code);
		p.write(len >> 8);
		p.write(len);
		if (prefix != null)
			p.write(prefix);
		if (headers != null)
			p.write(headers);
		out.write(p.toByteArray());
		out.flush();
	}

	private static void header(ByteArrayOutputStream h, int id, Object value) {
		h.write(id);
		if ((id & 0xC0) == 0xC0) {
			long v = (Long) value;
			for (int shift = 24; shift >= 0; shift -= 8)
				h.write((int) (v >> shift));
		} else {
			byte[] b = (byte[]) value;
			h.write((b.length + 3) >> 8);
			h.write(b.length + 3);
			h.write(b, 0, b.length);
		}
	}

	/** Headers read from a CONNECT: only its Target. */
	private static final class Connect {
		Object target;
	}

	/** Reads the headers of p from off into r; the Target, if any, is returned. */
	private static Connect headers(byte[] p, int off, ObexTarget.Request r) throws IOException {
		Connect c = new Connect();
		while (off < p.length) {
			int id = p[off] & 0xFF;
			int len;
			if ((id & 0xC0) == 0x80) {
				len = 2;
			} else if ((id & 0xC0) == 0xC0) {
				len = 5;
				if (id == LENGTH)
					r.length = ((long) (p[off + 1] & 0xFF) << 24) | ((p[off + 2] & 0xFF) << 16)
							| ((p[off + 3] & 0xFF) << 8) | (p[off + 4] & 0xFF);
			} else {
				len = ((p[off + 1] & 0xFF) << 8) | (p[off + 2] & 0xFF);
				if (len < 3 || off + len > p.length)
					throw new IOException("bad header");
				int n = len - 3;
				if (id == NAME)
					r.name = new String(p, off + 3, Math.max(0, n - 2), StandardCharsets.UTF_16BE);
				else if (id == TYPE)
					r.type = new String(p, off + 3, Math.max(0, n - 1), StandardCharsets.ISO_8859_1);
				else if (id == APP_PARAMS)
					r.appParams = java.util.Arrays.copyOfRange(p, off + 3, off + len);
				else if (id == TARGET)
					c.target = java.util.Arrays.copyOfRange(p, off + 3, off + len);
				else if (id == BODY || id == END_OF_BODY) {
					r.hasBody = true;
					r.body.write(p, off + 3, n);
				}
			}
			off += len;
		}
		return c;
	}
}
