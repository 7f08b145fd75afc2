/*
 * Stand-in for Android's javax.obex (not served by any registry): a PUT or GET on a client
 * session. The request headers go out at once and the first reply is read before the
 * constructor returns; each write goes out as one packet; closing an unfinished operation
 * aborts it.
 */
package javax.obex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ClientOperation implements Operation {
	private final ClientSession mSession;
	private final boolean mPut;
	private final HeaderSet mReceived = new HeaderSet();
	private final ByteArrayOutputStream mBody = new ByteArrayOutputStream();
	private boolean mDone;

	ClientOperation(ClientSession session, HeaderSet headers, boolean put) throws IOException {
		mSession = session;
		mPut = put;
		session.send(put ? 0x02 : 0x83, null, headers, 0, null, 0, 0);
		receive();
	}

	private void receive() throws IOException {
		mSession.receive(mReceived, 0, mBody);
		mDone = mReceived.mResponseCode != ResponseCodes.OBEX_HTTP_CONTINUE;
	}

	/** Writes after the server's final answer are dropped; the answer is in getResponseCode. */
	public OutputStream openOutputStream() throws IOException {
		if (!mPut)
			throw new IOException("not a PUT");
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				while (len > 0 && !mDone) {
					int n = Math.min(len, getMaxPacketSize());
					mSession.send(0x02, null, null, HeaderSet.BODY, b, off, n);
					receive();
					off += n;
					len -= n;
				}
			}

			@Override
			public void close() throws IOException {
				if (!mDone) {
					mSession.send(0x82, null, null, HeaderSet.END_OF_BODY, b0, 0, 0);
					receive();
					mDone = true;
				}
			}
		};
	}

	private static final byte[] b0 = new byte[0];

	public InputStream openInputStream() throws IOException {
		if (mPut)
			throw new IOException("not a GET");
		return new InputStream() {
			private byte[] mBuf = b0;
			private int mPos;

			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				while (mPos >= mBuf.length) {
					if (mBody.size() > 0) {
						mBuf = mBody.toByteArray();
						mBody.reset();
						mPos = 0;
					} else if (mDone) {
						return -1;
					} else {
						mSession.send(0x83, null, null, 0, null, 0, 0);
						receive();
					}
				}
				int n = Math.min(len, mBuf.length - mPos);
				System.arraycopy(mBuf, mPos, b, off, n);
				mPos += n;
				return n;
			}
		};
	}

	/** Body bytes that fit one packet. */
	public int getMaxPacketSize() {
		return mSession.mMaxPacket - 11;
	}

	/** Live: updated by every reply packet. */
	public HeaderSet getReceivedHeader() throws IOException {
		return mReceived;
	}

	public int getResponseCode() throws IOException {
		return mReceived.mResponseCode;
	}

	public void abort() throws IOException {
		if (!mDone) {
			mDone = true;
			mSession.send(0xFF, null, null, 0, null, 0, 0);
			mSession.receive(new HeaderSet(), 0, null);
		}
	}

	public void close() throws IOException {
		abort();
	}
}
