package oms.syncml.ds.client.imp;

/**
 * A failed client sync; the status code is the SyncML status that stopped it, 0 if none.
 */
public class DsException extends Exception {
	private static final long serialVersionUID = 1L;

	private int mStatusCode;

	public DsException(String message) {
		super(message);
	}

	public DsException(int statusCode, String message) {
		super(message);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
