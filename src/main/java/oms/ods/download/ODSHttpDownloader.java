/*
 * Fetches an XML release catalog from a configured server, keeps the releases that apply to a
 * device model and current version, and downloads a chosen release to a local file. GetODSInfo
 * builds the catalog URL, reads it through getHttpServerFile and passes the body to
 * getOdsResultItems, which appends one ResultItem per applicable release. downloadODSItem joins
 * the same server prefix to an item's name, resumes into a ".tmp" file through the inherited
 * downloadHttpServerFile, renames it into place and checks its MD5.
 */
package oms.ods.download;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import oms.ods.OdsLog;
import oms.ods.OdsUtil;
import oms.ods.explore.FileMonitor;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ODSHttpDownloader extends HttpDownloader {
	protected String cCustomServerAppUrl = "http://192.168.1.237";
	protected String cOdsConfigUrl = "/";
	private final String TAG = "ODSHttpDownloader";

	protected ODSHttpDownloader(ProxyConfig proxyConfig) {
		super(proxyConfig);
		// The field initializers are replaced by the "serverurl" and "odsurl" config values. Every
		// URL here is these two strings plus a file part joined with no separator, so any slashes
		// must come from the config values.
		cCustomServerAppUrl = OdsUtil.GetUpdateConfig("serverurl");
		cOdsConfigUrl = OdsUtil.GetUpdateConfig("odsurl");
	}

	@Override
	protected void GetServiceList() {

	}

	/**
	 * Walks PCSync > Updates > Update > Releases > Release. It keeps only Update elements whose
	 * second attribute equals infItems.Model ignoring case, and only Release elements with a
	 * Base_Versions entry equal to infItems.Version. Attributes are read by position, not by name.
	 * Parse and I/O errors are logged, and items added before the error stay in infItems.
	 */
	protected void getOdsResultItems(String httpRet, ResultItems infItems) {
		KXmlParser parser = new KXmlParser();
		try {
			parser.setInput(new ByteArrayInputStream(httpRet.getBytes()),
					"UTF-8");
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "PCSync");
			// Any first-attribute value other than "1.0" returns with nothing added.
			String ver = parser.getAttributeValue(0);
			if (!"1.0".equals(ver))
				return;

			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "Updates");
			parser.nextTag();
			while (parser.getEventType() != XmlPullParser.END_TAG) {
				parser.require(XmlPullParser.START_TAG, null, "Update");
				parser.getAttributeValue(0);// vendor
				String model = parser.getAttributeValue(1);
				if (!model.equalsIgnoreCase(infItems.Model)) {
					// skipSubTree leaves the parser on this Update's end tag, so nextTag moves to
					// the next Update or to the Updates end tag that stops the loop.
					parser.skipSubTree();
					parser.nextTag();
					continue;
				}
				parser.nextTag();
				if (parser.getName().equals("Latest_Versions")) {
					parser.skipSubTree();
					parser.nextTag();
				}
				
				if (parser.getName().equals("Releases")) {
					parser.nextTag();
					while (parser.getEventType() != XmlPullParser.END_TAG) {
						if (parser.getName().equals("Release")) {
							String url = null;
							String md5 = null;
							int size = 0;
							String verCh = parser.getAttributeValue(1);
							boolean updateVerMatchBase = false;
							parser.nextTag();
							// children of the release element
							while (parser.getEventType() != XmlPullParser.END_TAG) {
								if (parser.getName().equals("OSs")) {
									parser.skipSubTree();
								} else if (parser.getName()
										.equals("Base_Versions")) {
									parser.nextTag();
									while (parser.getEventType() != XmlPullParser.END_TAG) {
										String baseVersion = parser.nextText();
										// The match is exact and case-sensitive, and any one
										// matching base version is enough.
										if (baseVersion.equals(infItems.Version)) {
											updateVerMatchBase = true;
										}
										parser.nextTag();
									}
								} else if (parser.getName().equals(
										"Update_FILE_URL")) {
									url = parser.nextText().trim();
								} else if (parser.getName().equalsIgnoreCase(
										"md5")) {
									md5 = parser.nextText();
								} else if (parser.getName().equalsIgnoreCase(
										"size")) {
									// A non-numeric size throws NumberFormatException, which these
									// catches don't handle. It reaches GetODSInfo, which logs it
									// and returns null.
									size = Integer.parseInt(parser.nextText());
								}
								parser.nextTag();
							}
							if (updateVerMatchBase) {
								ResultItem item = new ResultItem();
								item.chDescrription = verCh;
								item.descrription = verCh;
								// name carries the release's file path, which downloadODSItem
								// appends to the server prefix. It stays null when the Release has
								// no Update_FILE_URL.
								item.name = url;
								item.MD5 = md5;
								item.size = size;
								infItems.add(item);
							}
						} else {
							parser.skipSubTree();
						}
						parser.nextTag();
					}
					parser.nextTag();
				} 
				parser.nextTag();
			}

			parser.require(XmlPullParser.END_TAG, null, "Updates");
			parser.nextTag();
			parser.require(XmlPullParser.END_TAG, null, "PCSync");
			parser.next();
			parser.require(XmlPullParser.END_DOCUMENT, null, null);

		} catch (XmlPullParserException e) {
			Log.e(TAG, e);
		} catch (IOException e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public ResultItems GetODSInfo(String vendor,String model, String version, String flavor) {
		// Returns null only when an exception occurs, and getHttpServerFile throws on a status
		// other than 200 or 202. An empty result therefore means the catalog was read but nothing
		// matched.
		ResultItems items = new ResultItems();

		try {
			String httpRet = getHttpServerFile(String.format("%s%s%s",
					cCustomServerAppUrl, cOdsConfigUrl, "pc_tool_update.xml"));
			if (null != httpRet) {
				items.Vendor = vendor;
				items.Model = model;
				items.Version = version;
				items.name = flavor;
				getOdsResultItems(httpRet, items);
			}
			return items;
		} catch (Exception e) {
			Log.e(TAG, e);
		}

		return null;
	}
	
	@Override
	public String getDefaultImageName(ResultItem item) {
		// The local path is mUpgradeFilePath plus the part of item.name after its last '/'. For
		// example, "fw/v2/pkg.zip" gives mUpgradeFilePath + "pkg.zip", and a name without '/' is
		// used whole because lastIndexOf returns -1.
		int nPos = item.name.lastIndexOf("/");
		return (mUpgradeFilePath + item.name.substring(nPos + 1)).trim();
	}

	@Override
	public String getDefaultODSName(ResultItem item) {
		int nPos = item.name.lastIndexOf("/");
		return (mUpgradeFilePath + item.name.substring(nPos + 1)).trim();
	}
	
	@Override
	public boolean downloadODSItem(String vendor, String model, String version,
			String name, ResultItem item, String fileName,
			DownloadListener listener) {
		try {
			if (null == fileName || fileName.isEmpty()) {
				fileName = getDefaultODSName(item);
			}
			long savedFileSize = 0;
			String tmpFile = fileName + ".tmp";

			File file = new File(fileName);
			// An existing file whose MD5 matches item.MD5 counts as already downloaded. Otherwise
			// the file is deleted, even when no MD5 is known.
			if (file.exists()) {
				if (item.MD5 != null && item.MD5.length() > 0
						&& FileMonitor.getMD5(file).equalsIgnoreCase(item.MD5))
					return true;
				else
					file.delete();
			}
			file = new File(tmpFile);
			if (file.exists()) {
				// The length of a leftover ".tmp" file is passed on as the offset to resume from.
				savedFileSize = file.length();
			}

			String url = String.format("%s%s%s", cCustomServerAppUrl,
					cOdsConfigUrl, item.name);
			boolean bRet = downloadHttpServerFile(url, tmpFile, savedFileSize,
					listener);
			if (bRet) {
				if (!file.renameTo(new File(fileName))) {
					return false;
				} else {
					file.delete();
					file = new File(fileName);
					// A mismatch returns false but keeps the renamed file, which the next call
					// deletes at the existence check above. With no MD5, the download result is
					// returned unchecked.
					if (item.MD5 != null && item.MD5.length() > 0) {
						if (!FileMonitor.getMD5(file).equalsIgnoreCase(item.MD5)) {
							return false;
						} else {
							return true;
						}
					}
				}
			}
			return bRet;
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return false;

	}

	/**
	 * Reads a whole text response with a GET and 45-second connect and read timeouts. Proxy
	 * credentials are applied only for proxy type 2 with auth enabled. Status 200 or 202 returns
	 * the body, and any other status is logged and thrown as ConnectException; the finally block
	 * closes the stream and connection.
	 */
	public String getHttpServerFile(String url) throws MalformedURLException,
			IOException, ProtocolException {
		URL serverFileUrl = new URL(url);

		HttpURLConnection conn = null;
		InputStream is = null;
		try {

			conn = openHttpConnection(serverFileUrl);
			conn.setRequestProperty("Connection", "close");
			conn.setRequestMethod("GET");

			conn.setConnectTimeout(45 * 1000);
			conn.setReadTimeout(45 * 1000);

			if (proxyConfig != null
					&& proxyConfig.getProxyType() == 2
					&& proxyConfig.isNeedAuth())
				auth(conn, proxyConfig.getUserName(), proxyConfig.getPassword());
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED
					|| conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();

				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				StringBuffer buf = new StringBuffer();
				String line = null;
				// readLine drops line breaks, so the returned body holds the lines joined with no
				// separator.
				while ((line = br.readLine()) != null) {
					buf.append(line);
				}
				br.close();
				Log.d(TAG, buf.toString());

				return buf.toString();
			} else {
				Log.e(TAG, "Bad response code:" + conn.getResponseCode());
				OdsLog.e(TAG, url);
				throw new ConnectException();
			}

		} finally {
			if (is != null) {
				is.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
