/*
 * Downloads a driver config file and driver packages from a configured HTTP server into local
 * files. GetODSInfo fetches PhoneDriver.cfg into the upgrade folder and returns an empty
 * ResultItems on success or null otherwise. downloadODSItem fetches the file named by
 * targetVersion from the same server path. Both go through this class's downloadHttpServerFile,
 * which streams the body in BUFFER_SIZE chunks, reports progress and checks the byte count. The
 * image methods return null or false.
 */
package oms.ods.download;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import oms.ods.OdsLog;
import oms.ods.OdsUtil;
import oms.ods.syncml.StorePath;

public class DriverHttpDownloader extends HttpDownloader {

	/**
	 * The constructor overwrites these defaults from OdsUtil.GetUpdateConfig. File names are
	 * appended to cOdsConfigUrl directly, so any separator must already be part of that value.
	 */
	protected String cCustomServerAppUrl = "http://192.168.1.237";
	protected String cOdsConfigUrl = "/pc_tool_update.xml";
	private final String TAG = "DriverHttpDownloader";

	protected DriverHttpDownloader(ProxyConfig p) {
		super(p);
		cCustomServerAppUrl = OdsUtil.GetUpdateConfig("serverurl");
		cOdsConfigUrl = OdsUtil.GetUpdateConfig("driverurl");
	}

	@Override
	public String getDefaultImageName(ResultItem item) {
		// local file name is the last path segment of the item URL
		int x = item.name.lastIndexOf("/");
		String url = mUpgradeFilePath + item.name.substring(x + 1);
		return url.trim();
	}

	@Override
	public String getDefaultODSName(ResultItem item) {
		// local file name is the last path segment of the item URL
		int x = item.name.lastIndexOf("/");
		String url = mUpgradeFilePath + item.name.substring(x + 1);
		return url.trim();
	}

	@Override
	protected void GetServiceList() {
	}

	@Override
	public ResultItems GetODSInfo(String vendor, String model, String version, String language) {
		ResultItems ritems = null;
		try {
			String str = String.format("%s%s%s", cCustomServerAppUrl, cOdsConfigUrl, "PhoneDriver.cfg");
			String storePath = StorePath.getUpgradeFilePath();
			// A null listener means no progress callbacks. A false result leaves ritems null, so
			// callers get null both for a failed download and for an exception.
			if (downloadHttpServerFile(str, storePath + "PhoneDriver.cfg", 0, null)) {
				ritems = new ResultItems();
			}
			return ritems;
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return null;
	}

	@Override
	public ResultItems getImageInfo(String vendor, String model, String version) {
		return null;
	}

	@Override
	public boolean downloadODSItem(String vendor, String model, String version, String targetVersion,
			ResultItem item, String savePath, DownloadListener downloadLsn) {
		try {
			long hadDownLoadLen = 0;
			// savePath is used as given; a null value makes new File throw, and the catch turns
			// that into false.
			File f = new File(savePath);

			// only download full package.
			if (f.exists()) {
				f.delete();
				hadDownLoadLen = 0;
			}
			// targetVersion serves as the file name under the driver path; the item argument is
			// not read.
			String downloadpath = cCustomServerAppUrl + cOdsConfigUrl + targetVersion;
			return downloadHttpServerFile(downloadpath, savePath, hadDownLoadLen, downloadLsn);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return false;
	}

	@Override
	public boolean downloadImageItem(String vendor, String model, String version, ResultItem item,
			String savePath, DownloadListener downloadLsn) {
		return false;
	}

	protected void getOdsResultItems(String str, ResultItems ritems) {
	}

	/**
	 * Returns the body as one string with line terminators removed. Any status other than 200 or
	 * 202 throws ConnectException after logging the URL.
	 */
	public String getHttpServerFile(String strUrl) throws MalformedURLException, IOException, ProtocolException {
		HttpURLConnection conn = null;
		URL url = new URL(strUrl);
		InputStream inStream = null;
		try {
			conn = openHttpConnection(url);
			conn.setRequestProperty("Connection", "close");

			conn.setRequestMethod("GET");
			conn.setConnectTimeout(45000);
			conn.setReadTimeout(45000);
			if (proxyConfig != null && proxyConfig.getProxyType() == 2 && proxyConfig.isNeedAuth()) {
				auth(conn, proxyConfig.getUserName(), proxyConfig.getPassword());
			}
			conn.connect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_ACCEPTED && conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "Bad response code:" + conn.getResponseCode());
				OdsLog.e(TAG, strUrl);
				throw new ConnectException();
			}
			inStream = conn.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(inStream));
			StringBuffer strRes = new StringBuffer();
			String line;
			while ((line = br.readLine()) != null) {
				strRes.append(line);
			}
			br.close();

			Log.d(TAG, strRes.toString());
			return strRes.toString();

		} finally {
			if (inStream != null) {
				inStream.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	public boolean downloadHttpServerFile(String serverFilePath, String localPath, long hadDownloadLen, DownloadListener listener)
			throws MalformedURLException, IOException, ProtocolException, Exception {
		// Clearing the flag first keeps a stop request from an earlier download from cancelling
		// this one. The read loop checks it between chunks.
		mInterrupted = false;
		String strUrl = serverFilePath;

		// 0: always start over with a fresh local file
		int MODE_RW = 0;

		BufferedInputStream bis = null;
		RandomAccessFile dos = null;

		HttpURLConnection urlConn = null;
		int len = 0;
		byte[] temp = new byte[BUFFER_SIZE];

		File f = new File(localPath);
		// Missing parent folders are created so that RandomAccessFile can create the file.
		if (null != f.getParentFile()) {
			f.getParentFile().mkdirs();
		}

		try {
			if (MODE_RW < 0) {
				throw new Exception();
			}
			if (MODE_RW == 0) {
				// This overrides the caller's offset, so the whole file is fetched into a freshly
				// deleted local path.
				hadDownloadLen = 0;
				if (f.exists()) {
					f.delete();
				}
			}
			long hasRead = hadDownloadLen;

			urlConn = openHttpConnection(new URL(strUrl));
			urlConn.setRequestProperty("Connection", "close");

			urlConn.setRequestMethod("GET");
			urlConn.setConnectTimeout(45000);
			urlConn.setReadTimeout(45000);
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			if (hadDownloadLen > 0) {
				String strHttpBasicAuth = "bytes=" + hadDownloadLen + "-";
				urlConn.setRequestProperty("RANGE", strHttpBasicAuth);
			}
			urlConn.setRequestProperty("Accept", "image/gif,image/x-xbitmap,application/msword,*/*");
			urlConn.setRequestProperty("Connection", "Keep-Alive");
			urlConn.setRequestProperty("User-Agent", "PhoneUpdateODS");

			if (proxyConfig != null && proxyConfig.getProxyType() == 2 && proxyConfig.isNeedAuth()) {
				auth(urlConn, proxyConfig.getUserName(), proxyConfig.getPassword());
			}

			urlConn.connect();

			// Check response code
			if (urlConn.getResponseCode() != HttpURLConnection.HTTP_ACCEPTED && urlConn.getResponseCode() != HttpURLConnection.HTTP_OK
					&& urlConn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				// 416: requested range not satisfiable, the file is already complete
				if (416 == urlConn.getResponseCode() && hadDownloadLen > 0) {
					return true;
				}
				OdsLog.e(TAG, serverFilePath);
				throw new Exception(urlConn.getResponseMessage());
			}

			// getContentLength gives -1 when the server sends no length.
			int readSize = urlConn.getContentLength();
			// Mode "rw" creates the file if it does not exist.
			dos = new RandomAccessFile(localPath, "rw");
			if (hadDownloadLen > 0) {
				dos.seek(hadDownloadLen);
			}
			bis = new BufferedInputStream(urlConn.getInputStream());
			while ((mInterrupted == false) && (len = bis.read(temp, 0, BUFFER_SIZE)) > 0) {
				dos.write(temp, 0, len);
				hasRead += len;
				if (null != listener) {
					// The listener gets the running total and the reported length, which may be
					// -1.
					listener.onWork(hasRead, readSize);
				}
			}
			// A 1000-byte body read fully gives hasRead 1000 == readSize, so true. A stop after
			// 512 bytes gives false. With no reported length, success means only that the loop was
			// not interrupted.
			if (hasRead == readSize || (readSize < 0 && !mInterrupted)) {
				return true;
			} else {
				return false;
			}
		} finally {
			// Cleanup also runs after an exception or an early return.
			if (bis != null) {
				bis.close();
			}
			if (dos != null) {
				dos.close();
			}
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
	}
}
