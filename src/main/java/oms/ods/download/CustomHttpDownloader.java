/*
 * Finds and downloads update packages from one HTTP server. GetODSInfo and getImageInfo fetch an
 * XML manifest (server base plus a manifest path) as text through getHttpServerFile. They then
 * pass it to a pull parser that fills a ResultItems in place with every release whose base version
 * list contains the caller's version. The download methods append a chosen item's name to the same
 * server base and hand it, with a local path and a zero offset, to downloadHttpServerFile. The
 * three URL fields are set in the constructor and are read by every request.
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

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CustomHttpDownloader extends HttpDownloader {

	/**
	 * The constructor overwrites these defaults with values from OdsUtil.GetUpdateConfig. URLs are
	 * built by plain concatenation, so any slash between base and path must already be in the path
	 * value, as it is in the defaults.
	 */
	protected String cCustomServerAppUrl = "http://192.168.1.237";
	protected String cOdsConfigUrl = "/dell_pc_tool_update.xml";
	protected String cImageConfigUrl = "/dell_phone_image_update.xml";
	/**
	 * This value, not the vendor argument, is stored in ritems.Vendor and compared with each
	 * Update element's second attribute.
	 */
	public static String sVendor = "dell";
	private final String TAG = "CustomHttpDownloader";

	protected CustomHttpDownloader(ProxyConfig p) {
		super(p);
		cCustomServerAppUrl = OdsUtil.GetUpdateConfig("serverurl");
		cOdsConfigUrl = OdsUtil.GetUpdateConfig("odsurl");
		cImageConfigUrl = OdsUtil.GetUpdateConfig("imageurl");
	}

	@Override
	public String getDefaultImageName(ResultItem item) {
		// local file name is the last path segment of the item URL
		int x = item.name.lastIndexOf("/");
		// lastIndexOf gives -1 when there is no slash, so substring(0) keeps the whole name. For
		// example, "/pkg/a.zip" yields mUpgradeFilePath + "a.zip".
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
		ResultItems ritems = new ResultItems();
		try {
			// No separator is inserted between the server base and the manifest path.
			String str = String.format("%s%s", cCustomServerAppUrl, cOdsConfigUrl);
			str = getHttpServerFile(str);
			// getHttpServerFile throws on a bad status rather than returning null, so that case
			// reaches the catch and the method returns null.
			if (null != str) {
				ritems.Vendor = sVendor;
				ritems.Model = model;
				ritems.Version = version;
				// The language is kept in the collection's name field; the ODS parser never reads
				// it.
				ritems.name = language;
				getOdsResultItems(str, ritems);
			}
			return ritems;
		} catch (Exception e) {
			// Network and status failures return null. Malformed XML is caught inside
			// getOdsResultItems, so it yields whatever items were added before the error.
			Log.e(TAG, e);
		}
		return null;
	}

	@Override
	public ResultItems getImageInfo(String vendor, String model, String version) {
		try {
			String str = String.format("%s%s", cCustomServerAppUrl, cImageConfigUrl);
			str = getHttpServerFile(str);
			// Unlike GetODSInfo, the collection is created only after the fetch succeeds.
			ResultItems ritems = new ResultItems();
			if (null != str) {
				ritems.Vendor = sVendor;
				ritems.Model = model;
				ritems.Version = version;
				getImageResultItems(str, ritems);
			}
			return ritems;
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return null;
	}

	@Override
	public boolean downloadODSItem(String vendor, String model, String version, String targetVersion,
			ResultItem item, String savePath, DownloadListener downloadLsn) {
		try {
			if (null == savePath || savePath.isEmpty()) {
				savePath = getDefaultODSName(item);
			}
			long hadDownLoadLen = 0;
			File f = new File(savePath);

			// only download full package.
			if (f.exists()) {
				// Deleting the old file while the offset stays 0 means every call fetches the
				// whole package from the start.
				f.delete();
				hadDownLoadLen = 0;
			}

			// item.name holds the path taken from Update_FILE_URL and is appended to the server
			// base unchanged.
			String downloadpath = cCustomServerAppUrl + item.name;
			return downloadHttpServerFile(downloadpath, savePath, hadDownLoadLen, downloadLsn);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return false;
	}

	@Override
	public boolean downloadImageItem(String vendor, String model, String version, ResultItem item,
			String savePath, DownloadListener downloadLsn) {
		try {
			if (null == savePath || savePath.isEmpty()) {
				savePath = getDefaultImageName(item);
			}
			long hadDownLoadLen = 0;
			File f = new File(savePath);

			// only download full package.
			if (f.exists()) {
				f.delete();
				hadDownLoadLen = 0;
			}

			String downloadpath = cCustomServerAppUrl + item.name;
			return downloadHttpServerFile(downloadpath, savePath, hadDownLoadLen, downloadLsn);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return false;
	}

	/**
	 * Parses the PhoneSoftware manifest: Updates holds Update elements, each with an optional
	 * Latest_Versions and a Releases list. An Update is entered only when its third attribute
	 * (model) and second attribute (vendor) both match ritems, ignoring case; every other Update
	 * is skipped whole.
	 */
	protected void getImageResultItems(String str, ResultItems ritems) {
		KXmlParser parser = new KXmlParser();
		// kept across releases: a release without its own md5 reuses the previous one
		String MD5 = null;

		try {
			parser.setInput(new ByteArrayInputStream(str.getBytes()), "UTF-8");

			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "PhoneSoftware");
			// Attributes are read by position, not by name. The root's first attribute must equal
			// "1.0", otherwise ritems is left untouched.
			String Common = parser.getAttributeValue(0);
			if (!"1.0".equals(Common))
				return;

			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "Updates");

			parser.nextTag();
			// Each pass must leave the parser on the next Update start tag or on the Updates end
			// tag, which ends the loop.
			while (parser.getEventType() != XmlPullParser.END_TAG) {
				parser.require(XmlPullParser.START_TAG, null, "Update");
				Common = parser.getAttributeValue(0);
				String Vendor = parser.getAttributeValue(1);
				String Model = parser.getAttributeValue(2);
				if (Model.equalsIgnoreCase(ritems.Model) && Vendor.equalsIgnoreCase(ritems.Vendor)) {
					parser.nextTag();
					// Latest_Versions is optional and is skipped unread.
					if (parser.getName().equals("Latest_Versions")) {
						parser.skipSubTree();
						parser.nextTag();
					}

					if (parser.getName().equals("Releases")) // releases set
					{
						parser.nextTag();
						while (parser.getEventType() != XmlPullParser.END_TAG) {
							if (parser.getName().equals("Release")) // one
							// release
							{
								boolean IsSelected = false;
								String URL = null;
								parser.nextTag();

								// Children of a Release may come in any order. Each branch ends on
								// the child's end tag, so the nextTag at the bottom moves to the
								// next child.
								while (parser.getEventType() != XmlPullParser.END_TAG) {
									if (parser.getName().equals("Base_Versions")) // one
									// base
									// version
									// of
									// ods
									{
										parser.nextTag();
										while (parser.getEventType() != XmlPullParser.END_TAG) {
											String Base = parser.nextText();
											// The comparison is exact and case-sensitive. With
											// version "2.1", a release listing "2.0" and "2.1" is
											// selected and "2.10" would not match.
											if (Base.equals(ritems.Version)) {
												IsSelected = true;
											}

											parser.nextTag();
										}

									} else if (parser.getName().equals("Update_FILE_URL")) // update
										// url
									{
										URL = parser.nextText();
									} else if (parser.getName().equalsIgnoreCase("md5")) // md5
									{
										MD5 = parser.nextText();
									}

									parser.nextTag(); // /Release Filed
								}

								// A selected release without Update_FILE_URL is still added, with
								// a null name.
								if (IsSelected) {
									ResultItem re = new ResultItem();
									re.name = URL;
									re.MD5 = MD5;
									ritems.add(re);
								}
							} else {
								parser.skipSubTree();
							}
							parser.nextTag();// Release Set
						}
						parser.nextTag();// Releases
					}

					parser.nextTag();// Update Set
				} else {
					parser.skipSubTree();// Discard one update
					parser.nextTag();// Update Set
				}
			}
			// These strict end checks throw on unexpected trailing content. Items already added
			// stay in ritems, because the exception is only logged.
			parser.require(XmlPullParser.END_TAG, null, "Updates");

			parser.nextTag();
			parser.require(XmlPullParser.END_TAG, null, "PhoneSoftware");

			parser.next();
			parser.require(XmlPullParser.END_DOCUMENT, null, null);
		} catch (XmlPullParserException e) {
			Log.e(TAG, e);
		} catch (IOException e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Parses the PCSync manifest in the same nested layout as getImageResultItems. Updates are
	 * matched by vendor only, OSs blocks are skipped, and no md5 is recorded.
	 */
	protected void getOdsResultItems(String str, ResultItems ritems) {
		KXmlParser parser = new KXmlParser();

		try {
			parser.setInput(new ByteArrayInputStream(str.getBytes()), "UTF-8");

			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "PCSync");
			String Common = parser.getAttributeValue(0);
			if (!"1.0".equals(Common))
				return;

			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "Updates");

			parser.nextTag();
			while (parser.getEventType() != XmlPullParser.END_TAG) {
				parser.require(XmlPullParser.START_TAG, null, "Update");
				Common = parser.getAttributeValue(0);
				String Vendor = parser.getAttributeValue(1);
				if (Vendor.equalsIgnoreCase(ritems.Vendor)) {
					parser.nextTag();
					if (parser.getName().equals("Latest_Versions")) {
						parser.skipSubTree();
						parser.nextTag();
					}

					if (parser.getName().equals("Releases")) // releases set
					{
						parser.nextTag();
						while (parser.getEventType() != XmlPullParser.END_TAG) {
							if (parser.getName().equals("Release")) // one
							// release
							{
								boolean IsSelected = false;
								String URL = null;
								parser.nextTag();

								while (parser.getEventType() != XmlPullParser.END_TAG) {
									if (parser.getName().equals("OSs")) // no
									// used.
									{
										parser.skipSubTree();
									} else if (parser.getName().equals("Base_Versions")) // one
									// base
									// version
									// of
									// ods
									{
										parser.nextTag();
										while (parser.getEventType() != XmlPullParser.END_TAG) {
											String Base = parser.nextText();
											if (Base.equals(ritems.Version)) {
												IsSelected = true;
											}

											parser.nextTag();
										}

									} else if (parser.getName().equals("Update_FILE_URL")) // update
										// url
									{
										// The URL is trimmed here but not in the image parser.
										URL = parser.nextText().trim();
									}

									parser.nextTag(); // /Release Filed
								}

								if (IsSelected) {
									ResultItem re = new ResultItem();
									re.name = URL;
									ritems.add(re);
								}
							} else {
								parser.skipSubTree();
							}
							parser.nextTag();// Release Set
						}
						parser.nextTag();// Releases
					}

					parser.nextTag();// Update Set
				} else {
					parser.skipSubTree();// Discard one update
					parser.nextTag();// Update Set
				}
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

	/**
	 * Reads the whole response body as one string. readLine drops line terminators, so lines "<a>"
	 * and "</a>" come back as "<a></a>".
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
			// Proxy credentials are attached only when the proxy type is 2 and authentication is
			// required.
			if (proxyConfig != null && proxyConfig.getProxyType() == 2 && proxyConfig.isNeedAuth()) {
				auth(conn, proxyConfig.getUserName(), proxyConfig.getPassword());
			}
			OdsLog.i(TAG, "usingProxy " + conn.usingProxy());
			conn.connect();
			// Only 200 and 202 are accepted; any other status, 206 included, throws
			// ConnectException.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_ACCEPTED && conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "Bad response code:" + conn.getResponseCode());
				OdsLog.e(TAG, strUrl);
				throw new ConnectException();
			}
			inStream = conn.getInputStream();

			// InputStreamReader is built without a charset, so the body is decoded with the
			// platform default.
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
			// The finally block runs after the ConnectException too, so the connection is always
			// released.
			if (inStream != null) {
				inStream.close();
			}
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}
	}
}
