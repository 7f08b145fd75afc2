/*
 * Watches local copies of remote files for content changes. addToMonitor records a file's MD5
 * keyed by its local path, and the thread from start() wakes every second and, unless suspended,
 * compares each file's current MD5 with the recorded one. On a mismatch the entry is marked as
 * asking and the listener is told; that entry is then skipped until fileChangeComplete removes it
 * or addToMonitor registers it again. stop() interrupts and joins the thread.
 */
package oms.ods.explore;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.Hashtable;

public class FileMonitor {
	public interface FileMonitorListener extends EventListener {
		/**
		 * Called when the content of a monitored local file has changed.
		 * 
		 * @param FileName
		 *            the local file that changed
		 * @param fs
		 *            the remote file it belongs to
		 */
		void OnFileChanged(String FileName, FileStruct fs);
	}

	private static final String TAG = "FileMonitor";
	private Thread mMonitor;
	private FileMonitorListener mListener;
	private Hashtable<String, FileInfo> mMonitList;
	/**
	 * Volatile so that suspend() and resume() called on another thread are seen by the polling
	 * loop.
	 */
	private volatile boolean mSuspended;

	public FileMonitor(FileMonitorListener listener) {
		mListener = listener;
		mMonitList = new Hashtable<String, FileInfo>();

	}

	public void start() {
		mMonitor = new Thread(new Runnable() {

			public void run() {
				while (true)
					try {
						// An interrupt is the only way out of this loop; one arriving during
						// checkFiles is caught at the next sleep.
						Thread.sleep(1000);
						if (!mSuspended)
							checkFiles();
					} catch (InterruptedException e) {
						break;
					}
			}

		}, "FileMonitor");
		mMonitor.start();
	}

	public void suspend() {
		mSuspended = true;
	}

	public void resume() {
		mSuspended = false;
	}

	protected void checkFiles() {
		// Iterates a snapshot so that puts and removes from other threads do not disturb the scan.
		Collection<FileInfo> list = new ArrayList<FileInfo>(mMonitList.values());
		for (FileInfo fi : list) {
			if (fi.isAsking)
				continue;
			if (null != mListener) {
				File f = new File(fi.fileName);
				if (f.exists()) {
					// A null recorded MD5 (hashing failed at registration) disables detection for
					// that entry, and a file that no longer exists is skipped.
					if (null != fi.md5 && !fi.md5.equals(getMD5(f))) {
						// Set before the callback so that later polls do not report the same
						// change again while the listener handles it.
						fi.isAsking=true;
						mListener.OnFileChanged(fi.fileName, fi.fs);
					}
				}
			}
		}
	}

	public void fileChangeComplete(String fileName) {
		if (mMonitList.containsKey(fileName))
			mMonitList.remove(fileName);
	}

	/**
	 * Requires start() to have run first, since mMonitor is only assigned there.
	 */
	public void stop() {
		mMonitor.interrupt();
		try {
			mMonitor.join();
		} catch (InterruptedException e) {
			Log.d(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Re-adding replaces the old entry and clears isAsking; if the file does not exist, any
	 * earlier entry is dropped and nothing is registered.
	 */
	public void addToMonitor(FileStruct fs, String localFile) {
		if (mMonitList.containsKey(localFile))
			mMonitList.remove(localFile);
		File f = new File(localFile);
		if (f.exists()) {
			FileInfo fi = new FileInfo();
			fi.fileName = localFile;
			// modifyTime and size are recorded, but checkFiles compares only the MD5.
			fi.modifyTime = f.lastModified();
			fi.size = f.length();
			fi.isAsking = false;
			fi.fs = fs;
			fi.md5 = getMD5(f);
			mMonitList.put(localFile, fi);
		}
	}

	class FileInfo {
		boolean isAsking;
		String fileName;
		long modifyTime;
		long size;
		String md5;
		FileStruct fs;
	}
	
	/**
	 * Streams the file through MD5 in 8 KB chunks and returns 32 lowercase hex characters, or null
	 * when reading fails.
	 */
	public static String getMD5(File file) { 
		FileInputStream fis = null;
	    try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        fis = new FileInputStream(file);
	        byte[] buffer = new byte[8192];
	        int length=-1;
	        while ((length = fis.read(buffer)) != -1) {
	            md.update(buffer, 0, length);
	        }
	        return bytesToString(md.digest());
	    } catch (IOException e) {
	        Log.e(TAG, e.getMessage(), e);
	        return null;
	    } catch (NoSuchAlgorithmException e) {
	        Log.e(TAG, e.getMessage(), e);
	        return null;
		} finally {
			try {
				if(fis!=null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	  
	private static String bytesToString(byte[] bytes) {
		char hexDigits[] = { // 用来将字节转换成 16 进制表示的字符
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
				'd', 'e', 'f' };
		char str[] = new char[bytes.length * 2]; // 每个字节用 16 进制表示的话，使用两个字符，
		// 所以表示成 16 进制需要 32 个字符
		int k = 0; // 表示转换结果中对应的字符位置
		for (int i = 0; i < bytes.length; i++) { // 从第一个字节开始，对 MD5 的每一个字节
			// 转换成 16 进制字符的转换
			byte byte0 = bytes[i]; // 取第 i 个字节
			// Byte 0xAB is -85, which widens to 0xFFFFFFAB; >>> 4 gives 0x0FFFFFFA and & 0xf keeps
			// 0xA, so the result is "a".
			str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换,
			// >>>为逻辑右移，将符号位一起右移
			str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
		}
		return new String(str); // 换后的结果转换为字符串
	}
}
