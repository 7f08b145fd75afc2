/*
 * Carries one transfer between the code that queues it and the handler that runs it. The
 * constructor chosen fixes the direction: it sets only the input stream and length, or only the
 * output stream, and leaves the other null.
 */
package oms.obex.tcp;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * One transfer for TcpClientRequestHandler: op 1 PUT from an input stream, op 2 GET into an
 * output stream; the handler fills in status, offset and time.
 */
public class TcpTaskInfo {
	private final int mOpId;
	private final String mName;
	private final String mType;
	private InputStream mIn;
	private OutputStream mOut;
	/**
	 * Byte count of the PUT source; stays zero for a GET task, whose constructor never sets it.
	 */
	private long mLength;
	/**
	 * Volatile because the handler writes these while another thread may read them, so a reader
	 * sees the latest write.
	 */
	private volatile int mStatus;
	private volatile long mOffset;
	private volatile long mTimestamp;

	public TcpTaskInfo(int opId, String name, String type, InputStream in, long length) {
		mOpId = opId;
		mName = name;
		mType = type;
		mIn = in;
		mLength = length;
	}

	public TcpTaskInfo(int opId, String name, String type, OutputStream out) {
		mOpId = opId;
		mName = name;
		mType = type;
		mOut = out;
	}

	public int getOpID() { return mOpId; }

	public String getName() { return mName; }

	public String getType() { return mType; }

	public InputStream getInputStream() { return mIn; }

	public OutputStream getOutputStream() { return mOut; }

	public long getLength() { return mLength; }

	public int getStatus() { return mStatus; }

	public void setStatus(int status) { mStatus = status; }

	public long getOffset() { return mOffset; }

	public void setOffset(long offset) { mOffset = offset; }

	public long getTimestamp() { return mTimestamp; }

	public void setTimestamp(long timestamp) { mTimestamp = timestamp; }
}
