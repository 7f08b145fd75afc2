/*
 * Stand-in for Android's javax.obex (not served by any registry): the client side of one OBEX
 * session over a transport. Requests are sent whole; IOException only on transport failure.
 */
package javax.obex;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ClientSession {
	private static final int MAX_PACKET = 0xFFFE;
	private final ObexTransport mTransport;
	private final DataInputStream mIn;
	private final OutputStream mOut;
	private Long mConnectionId;
	int mMaxPacket = MAX_PACKET;

	public ClientSession(ObexTransport transport) throws IOException {
		mTransport = transport;
		mIn = new DataInputStream(transport.openInputStream());
		mOut = transport.openOutputStream();
	}

	/**
	 * A second connect here simply resends the request, unlike Android, whose ClientSession throws
	 * IOException when it is already connected.
	 */
	public HeaderSet connect(HeaderSet headers) throws IOException {
		mConnectionId = null;
		HeaderSet reply = request(0x80, new byte[] { 0x10, 0, (byte) (MAX_PACKET >> 8), (byte) MAX_PACKET }, headers);
		mConnectionId = (Long) reply.getHeader(HeaderSet.CONNECTION_ID);
		return reply;
	}

	public HeaderSet disconnect(HeaderSet headers) throws IOException {
		return request(0x81, null, headers);
	}

	public HeaderSet setPath(HeaderSet headers, boolean backup, boolean create) throws IOException {
		return request(0x85, new byte[] { (byte) ((backup ? 1 : 0) | (create ? 0 : 2)), 0 }, headers);
	}

	/** A final PUT with headers only. */
	public HeaderSet delete(HeaderSet headers) throws IOException {
		return request(0x82, null, headers);
	}

	/**
	 * This stub sends put, get, setPath and disconnect without checking that connect succeeded,
	 * unlike Android, whose ClientSession throws IOException when not connected.
	 */
	public Operation put(HeaderSet headers) throws IOException {
		return new ClientOperation(this, headers, true);
	}

	public Operation get(HeaderSet headers) throws IOException {
		return new ClientOperation(this, headers, false);
	}

	public void close() throws IOException {
		mTransport.close();
	}

	private HeaderSet request(int opcode, byte[] prefix, HeaderSet headers) throws IOException {
		HeaderSet reply = new HeaderSet();
		send(opcode, prefix, headers, 0, null, 0, 0);
		receive(reply, opcode == 0x80 ? 4 : 0, null);
		return reply;
	}

	void send(int opcode, byte[] prefix, HeaderSet headers, int bodyId, byte[] body, int off, int len)
			throws IOException {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		p.write(opcode);
		p.write(0);
		p.write(0);
		if (prefix != null)
			p.write(prefix, 0, prefix.length);
		if (mConnectionId != null)
			HeaderSet.writeHeader(p, HeaderSet.CONNECTION_ID, mConnectionId);
		if (headers != null)
			headers.write(p);
		if (bodyId != 0) {
			p.write(bodyId);
			p.write((len + 3) >> 8);
			p.write(len + 3);
			p.write(body, off, len);
		}
		byte[] b = p.toByteArray();
		if (b.length > MAX_PACKET)
			throw new IOException("OBEX packet too large");
		b[1] = (byte) (b.length >> 8);
		b[2] = (byte) b.length;
		mOut.write(b);
		mOut.flush();
	}

	/** Reads one reply into reply (code and headers); skip = bytes before the headers. True at End-of-Body. */
	boolean receive(HeaderSet reply, int skip, ByteArrayOutputStream body) throws IOException {
		int code = mIn.readUnsignedByte();
		int len = mIn.readUnsignedShort();
		if (len < 3)
			throw new IOException("bad OBEX reply length " + len);
		if (len < 3 + skip)
			skip = 0;
		byte[] b = new byte[len];
		mIn.readFully(b, 3, len - 3);
		if (skip == 4)
			mMaxPacket = Math.max(255, Math.min(MAX_PACKET, ((b[5] & 0xFF) << 8) | (b[6] & 0xFF)));
		boolean eob = reply.read(b, 3 + skip, len, body);
		reply.mResponseCode = code;
		return eob;
	}
}
