package oms.ods.obex.client;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.obex.ClientOperation;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.ResponseCodes;

import oms.obex.tcp.TcpObexTransport;

/**
 * One OBEX client session over TCP to the phone service. Every request is synchronized, so a
 * session serves one request at a time; setInterupt may be called from any thread and aborts the
 * running transfer at its next packet. The host and port the callers pass can be overridden by
 * the system properties ods.obex.host and ods.obex.port.
 */
public class BaseObexClientImp {
	private static final String TAG = "BaseObexClientImp";
	public static final String HOST_PROPERTY = "ods.obex.host";
	public static final String PORT_PROPERTY = "ods.obex.port";
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 60000;

	/** Progress of a transfer: bytes so far, total (Length, or -1), bytes since the last call. */
	public static interface WorkListener {
		void onWork(long current, long total, long delta);
	}

	private final byte[] mTarget;
	private final String mMime;
	private Socket mSocket;
	private ClientSession mSession;
	private volatile boolean mConnected;
	private volatile boolean mInterrupted;
	private volatile int mLastError;

	public BaseObexClientImp(byte[] target, byte[] mime) {
		mTarget = target;
		mMime = mime == null ? null : new String(mime, StandardCharsets.ISO_8859_1);
	}

	public synchronized boolean connect(String host, int port) {
		close();
		mLastError = 0;
		host = System.getProperty(HOST_PROPERTY, host);
		port = Integer.getInteger(PORT_PROPERTY, port);
		try {
			mSocket = new Socket();
			mSocket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			mSocket.setSoTimeout(READ_TIMEOUT);
			mSession = new ClientSession(new TcpObexTransport(mSocket));
			HeaderSet hs = new HeaderSet();
			if (mTarget != null)
				hs.setHeader(HeaderSet.TARGET, mTarget);
			int code = mSession.connect(hs).getResponseCode();
			if (code == ResponseCodes.OBEX_HTTP_OK) {
				mConnected = true;
				return true;
			}
			Log.d(TAG, "connect refused: " + code);
			mLastError = code;
		} catch (IOException e) {
			Log.d(TAG, "connect " + host + ":" + port + " failed: " + e);
			mLastError = -1;
		}
		close();
		return false;
	}

	public synchronized void disconnect() {
		if (mConnected && mSession != null) {
			try {
				mSession.disconnect(null);
			} catch (IOException e) {
				Log.d(TAG, "disconnect: " + e);
			}
		}
		close();
	}

	private void close() {
		mConnected = false;
		try {
			if (mSocket != null)
				mSocket.close();
		} catch (IOException e) {
		}
		mSocket = null;
		mSession = null;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public int getLastError() {
		return mLastError;
	}

	public void setInterupt() {
		mInterrupted = true;
	}

	public boolean isInterrupted() {
		return mInterrupted;
	}

	/** Starts a request: clears the interrupt flag and the last error. */
	private boolean begin() {
		mInterrupted = false;
		mLastError = 0;
		if (!mConnected)
			mLastError = -1;
		return mConnected;
	}

	private boolean result(int code) {
		if (code == ResponseCodes.OBEX_HTTP_OK)
			return true;
		Log.d(TAG, "request failed: " + code);
		mLastError = code;
		return false;
	}

	private boolean failed(IOException e) {
		Log.d(TAG, "link failed: " + e);
		mLastError = -1;
		close();
		return false;
	}

	private HeaderSet headers(String name, String type) {
		HeaderSet hs = new HeaderSet();
		if (name != null)
			hs.setHeader(HeaderSet.NAME, name);
		hs.setHeader(HeaderSet.TYPE, type != null ? type : mMime);
		return hs;
	}

	public synchronized boolean sendGet(String name, String type, OutputStream out) {
		return sendGet(name, type, out, null);
	}

	/** An interrupted GET is aborted and returns true with the partial data in out. */
	public synchronized boolean sendGet(String name, String type, OutputStream out, WorkListener l) {
		return begin() && get(headers(name, type), out, l);
	}

	private boolean get(HeaderSet hs, OutputStream out, WorkListener l) {
		ClientOperation op = null;
		try {
			op = (ClientOperation) mSession.get(hs);
			InputStream in = op.openInputStream();
			Long length = (Long) op.getReceivedHeader().getHeader(HeaderSet.LENGTH);
			long total = length == null ? -1 : length;
			long current = 0;
			byte[] buf = new byte[op.getMaxPacketSize()];
			int n;
			while (!mInterrupted && (n = in.read(buf)) != -1) {
				try {
					out.write(buf, 0, n);
				} catch (IOException e) {
					Log.d(TAG, "local write failed: " + e);
					op.abort();
					mLastError = -1;
					return false;
				}
				current += n;
				if (l != null)
					l.onWork(current, total, n);
			}
			if (mInterrupted) {
				op.abort();
				return true;
			}
			return result(op.getResponseCode());
		} catch (IOException e) {
			return failed(e);
		} finally {
			if (op != null) {
				try {
					op.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public synchronized boolean sendPut(String name, String type, byte[] body) {
		return sendPut(name, type, new ByteArrayInputStream(body), null);
	}

	/** in == null deletes the object. An interrupted PUT is aborted and returns false (error -2). */
	public synchronized boolean sendPut(String name, String type, InputStream in, WorkListener l) {
		if (!begin())
			return false;
		HeaderSet hs = headers(name, type);
		ClientOperation op = null;
		try {
			if (in == null)
				return result(mSession.delete(hs).getResponseCode());
			long total = in instanceof FileInputStream
					? ((FileInputStream) in).getChannel().size() - ((FileInputStream) in).getChannel().position()
					: in.available();
			hs.setHeader(HeaderSet.LENGTH, total);
			op = (ClientOperation) mSession.put(hs);
			OutputStream os = op.openOutputStream();
			byte[] buf = new byte[op.getMaxPacketSize()];
			long current = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				if (mInterrupted) {
					op.abort();
					mLastError = -2;
					return false;
				}
				os.write(buf, 0, n);
				current += n;
				if (l != null)
					l.onWork(current, total, n);
			}
			os.close();
			return result(op.getResponseCode());
		} catch (IOException e) {
			return failed(e);
		} finally {
			if (op != null) {
				try {
					op.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** SETPATH to path; ignoreErr keeps a failure out of the log and getLastError. */
	public synchronized boolean sendSetPath(String path, boolean create, boolean ignoreErr) {
		if (!begin())
			return false;
		HeaderSet hs = new HeaderSet();
		hs.setHeader(HeaderSet.NAME, path);
		try {
			int code = mSession.setPath(hs, false, create).getResponseCode();
			if (code == ResponseCodes.OBEX_HTTP_OK)
				return true;
			if (!ignoreErr)
				result(code);
			return false;
		} catch (IOException e) {
			return failed(e);
		}
	}

	/** GET named op, with arg1 and arg2 as application parameters 1 and 2. */
	public synchronized boolean sendApparam(String op, String arg1, String arg2) {
		if (!begin())
			return false;
		ByteArrayOutputStream params = new ByteArrayOutputStream();
		addParam(params, 0x01, arg1);
		addParam(params, 0x02, arg2);
		HeaderSet hs = new HeaderSet();
		hs.setHeader(HeaderSet.NAME, op);
		hs.setHeader(HeaderSet.APPLICATION_PARAMETER, params.toByteArray());
		return get(hs, new ByteArrayOutputStream(), null);
	}

	private static void addParam(ByteArrayOutputStream out, int tag, String value) {
		byte[] b = value.getBytes(StandardCharsets.UTF_8);
		int off = 0;
		do {
			int n = Math.min(255, b.length - off);
			out.write(tag);
			out.write(n);
			out.write(b, off, n);
			off += n;
		} while (off < b.length);
	}

	/** Polls the phone's events (GET of the default type); false once the link or the poll ends. */
	public synchronized boolean checkAlive(OutputStream out, boolean flag) {
		if (!mConnected || mInterrupted)
			return false;
		mLastError = 0;
		return get(headers(null, null), out, null) && !mInterrupted;
	}
}
