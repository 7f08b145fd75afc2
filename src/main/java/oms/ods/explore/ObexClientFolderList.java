/*
 * OBEX client session for the phone's file service, built on BaseObexClientImp. It maps SETPATH,
 * GET, PUT and application-parameter requests to folder operations. Listings and move status come
 * back as in-memory byte arrays, while file contents are streamed to and from local files.
 */
package oms.ods.explore;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import oms.ods.obex.client.BaseObexClientImp;

public class ObexClientFolderList extends BaseObexClientImp {
	private static final String TAG = "ObexClientFolderList";
	/**
	 * Passed to the base constructor; listFolder sends the same string as its GET type.
	 */
	private static final byte[] MIME = "x-obex/folder-listing".getBytes();
	private static final byte[] TARGET = "F9EC7BC4-953C-11d2-984E-525400DC9E09".getBytes();
	private static final String TYPE = "application/*";

	public ObexClientFolderList() {
		super(TARGET, MIME);
	}

	/**
	 * Connects to a fixed host and port; false means the session was not opened.
	 */
	public boolean connectPhone() {
		return connect("127.0.0.1", 3650);
	}

	public void disconnectPhone() {
		disconnect();
	}

	public boolean setPath(String path, boolean create, boolean ignoreErr) {
		return sendSetPath(path, create, ignoreErr);
	}

	/**
	 * Returns the whole listing body, or null when the GET fails.
	 */
	public byte[] listFolder(String path) {
		byte[] ret = null;
		ByteArrayOutputStream arrOut = new ByteArrayOutputStream();
		if (sendGet(path, "x-obex/folder-listing", arrOut))
			ret = arrOut.toByteArray();
		return ret;
	}

	/**
	 * Creates missing parent folders and streams the GET body into the file. On failure or
	 * interruption the partial file is closed and deleted, so no truncated download remains.
	 */
	public boolean getFile(String filePath, String localPath, WorkListener listen) {
		FileOutputStream flout = null;
		File f = null;
		boolean flag = false;
		try {
			f = new File(localPath);
			f.getParentFile().mkdirs();

			flout = new FileOutputStream(localPath);

			flag = sendGet(filePath, TYPE, flout, listen);
			return flag;
		} catch (FileNotFoundException e) {
			Log.d(TAG, e.getMessage(), e);
			return false;
		} finally {
			// drop incomplete downloads
			if (!flag || isInterrupted()) {
				if (null != flout) {
					try {
						flout.close();
					} catch (IOException e) {
						Log.d(TAG, e.getMessage(), e);
					}
				}
				if (f.exists())
					f.delete();
			}
			if (null != flout) {
				try {
					flout.close();
				} catch (IOException e) {
					Log.d(TAG, e.getMessage(), e);
					return false;
				}
			}
		}
	}
	
	/**
	 * GET with an empty name and type "move_status" polls a move or copy in progress; null on
	 * failure.
	 */
	public byte[] GetMoveStatus(){
		byte[] ret = null;
		ByteArrayOutputStream arrOut = new ByteArrayOutputStream();
		if (sendGet("", "move_status", arrOut))
			ret = arrOut.toByteArray();
		return ret;
	}
	
	public boolean cancelMove(){
		return sendApparam("cancel", "null", "null");
	}

	public boolean putFile(String localPath, WorkListener listen) {
		FileInputStream flin = null;
		try {
			flin = new FileInputStream(localPath);
			// The name sent is the part after the last backslash, else after the last slash:
			// "C:\pics\a.jpg" gives "a.jpg", and with no separator -1 + 1 = 0 keeps the whole
			// string.
			int seppos = localPath.lastIndexOf('\\');
			if (-1 == seppos)
				seppos = localPath.lastIndexOf('/');
			String filename = localPath.substring(seppos + 1);
			return sendPut(filename, TYPE, flin, listen);
		} catch (FileNotFoundException e) {
			Log.d(TAG, e.getMessage(), e);
			return false;
		} finally {
			if (null != flin) {
				try {
					flin.close();
				} catch (IOException e) {
					Log.d(TAG, e.getMessage(), e);
				}
			}
		}
	}

	public boolean delete(String path) {
		// empty body means delete file
		return sendPut(path, TYPE, null, null);
	}

	/**
	 * move and copy pass both paths as application parameters and differ only in the verb;
	 * cancelMove sends "cancel" with the literal strings "null".
	 */
	public boolean move(String srcname, String dstname) {
		return sendApparam("move", srcname, dstname);
	}

	public boolean copy(String srcname, String dstname) {
		return sendApparam("copy", srcname, dstname);
	}
}
