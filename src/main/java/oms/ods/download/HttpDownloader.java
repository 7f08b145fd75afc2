/*
 * Queries an update server over HTTP for its service list and for image and application upgrade
 * metadata, then downloads the listed files and resumes partial ones. The constructor sets up the
 * proxy first, then reads the configured server URL, then fetches the service list into mUrlMap,
 * which can replace the image and app endpoints, and finally reads the extra query text appended
 * to metadata requests. Metadata requests go through connectHttpServer, and getResultItems turns
 * the XML reply into ResultItems. The download methods check any existing local file against the
 * item's size and MD5, then call downloadFileFromServer and downloadHttpServerFile, which resume
 * with a Range header when a probe request gets a 206 reply. Every connection is opened by
 * openHttpConnection, which uses mProxy when it is set, and stopDownload sets a flag that the copy
 * loop checks before each read.
 */
package oms.ods.download;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oms.ods.OdsLog;
import oms.ods.OdsUtil;
import oms.ods.devinf.DeviceInfOperator;
import oms.ods.explore.FileMonitor;
import oms.ods.syncml.StorePath;

import org.apache.commons.codec.binary.Base64;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpDownloader {
	private final String TAG = "HttpDownloader";

	/**
	 * Charset given to the parser when it reads the service list reply.
	 */
	protected static final String XmlEncoding = "UTF-8";
	/**
	 * HTTP status 416, Requested Range Not Satisfiable
	 */
	public final int HTTP_Request_Range_Not_Satisfialbe = 416;
	/**
	 * Prepended unchanged to the sanitised names built by getDefaultImageName and
	 * getDefaultODSName.
	 */
	protected final String mUpgradeFilePath = StorePath.getUpgradeFilePath();
	/**
	 * tmp file suffix
	 */
	public final String tmpFileSuffix = ".tmp";
	/**
	 * connect and read timeout for the server
	 */
	protected final int cTimeout = 45000;
	/**
	 * Size of each read in the download copy loop and of its buffer.
	 */
	protected int BUFFER_SIZE = 4096;

	/**
	 * Set by stopDownload and cleared at the start of each download. It is volatile so that a stop
	 * requested on another thread is seen by the copy loop.
	 */
	protected volatile boolean mInterrupted;
	/**
	 * List of parsed items plus request context. getImageInfo fills Vendor, Model and Version, and
	 * GetODSInfo also fills name. The remaining fields are not assigned in this class.
	 */
	public class ResultItems extends ArrayList<ResultItem> {
		private static final long serialVersionUID = 1L;
		public String Vendor;
		public String Model;
		public String Version;
		public String name;
		public String url;
		public String md5;
		public String latestVersion;
		public String zhReleaseNotes;
		public String enReleaseNotes;
		public String size;
	}

	/**
	 * One item parsed from an item element. size defaults to 0 and is also 0 when the text is not
	 * an int; action starts as "update" and patch as false.
	 */
	public class ResultItem {
		public String id;
		public String name;
		public String chName;
		public String version;
		public String date;
		public long size;
		public String descrription;
		public String chDescrription;
		public String MD5;
		public String type;
		public String action = "update";
		public String baseVersion;
		public String targetVersion;
		public String url;
		public boolean patch = false;
		public boolean fly;
		public boolean isApk;
	}

	/**
	 * onWork receives the bytes on disk so far, counting any resumed offset, and the expected
	 * total, which is the content length plus that offset.
	 */
	public static interface DownloadListener extends EventListener {
		public void onWork(long current, long total);
	}

	/**
	 * Read when each request is built, to decide whether to add a proxy auth header. initHttpProxy
	 * replaces it when it reads a registry proxy.
	 */
	protected ProxyConfig proxyConfig;

	/**
	 * Replaced by the "serverurl" config value when one is set; GetServiceList requests this URL.
	 */
	private String cServerUrl = "http://www.update-server.example/phone/services";
	private String cServerImageUrl = "http://www.update-server.example/oms_user/software/service.action";
	private Proxy mProxy;
	/**
	 * Appended raw, without encoding, after the encoded parameters of the metadata queries; it is
	 * "" when not configured.
	 */
	private String cAppendParam;
	private String cServerAppUrl = "http://www.update-server.example/oms_user/software/appservice.action";

	/**
	 * Maps each service title to its entry URL. A later duplicate title overwrites an earlier one.
	 */
	private HashMap<String, String> mUrlMap = new HashMap<String, String>();

	protected HttpDownloader(ProxyConfig config) {
		proxyConfig = config;
		// Must run before GetServiceList, because that request already goes through mProxy and the
		// proxy auth settings.
		initHttpProxy(config);
		String configServerUrl = OdsUtil.GetUpdateConfig("serverurl");
		if (null != configServerUrl) {
			cServerUrl = configServerUrl;
		}
		// A failed or malformed service list is only logged, and the default image and app URLs
		// stay in place.
		GetServiceList();
		if (null != mUrlMap.get("image")) {
			cServerImageUrl = mUrlMap.get("image");
		}
		if (null != mUrlMap.get("appupgrade")) {
			cServerAppUrl = mUrlMap.get("appupgrade");
		}
		cAppendParam = OdsUtil.GetUpdateConfig("append");
		if (null == cAppendParam) {
			cAppendParam = "";
		}
	}

	/**
	 * Returns the raw reply text from the app endpoint, or null after any failure. For example,
	 * vendor "A B" is sent as vendor=A+B.
	 */
	public String fetchODSInfo(String vendor, String model, String version, String appName) {
		String result = null;
		String actionString = "UPGRADE";
		try {
			String urlPara = String.format("?op=%s&vendor=%s&model=%s&name=%s", actionString, encodeParam(vendor),
					encodeParam(model), encodeParam(appName));
			// the version parameter is only sent when one is given
			if (null != version && !version.isEmpty()) {
				urlPara += String.format("&version=%s", encodeParam(version));
			}
			result = connectHttpServer(cServerAppUrl, urlPara + cAppendParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Expects services_list holding service elements, each with exactly a title followed by an
	 * entry. Any other layout throws inside the parser; the error is logged and the pairs read
	 * before it stay in the map.
	 */
	protected void GetServiceList() {
		KXmlParser parser = new KXmlParser();
		try {
			String localData = connectHttpServer(cServerUrl, "");
			parser.setInput(new ByteArrayInputStream(localData.getBytes()), XmlEncoding);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "services_list");
			parser.nextTag();
			// The loop stops at the closing services_list tag, because each pass ends on the next
			// service start tag or on that end tag.
			while (parser.getEventType() != XmlPullParser.END_TAG) {
				parser.require(XmlPullParser.START_TAG, null, "service");
				parser.nextTag();
				parser.require(XmlPullParser.START_TAG, null, "title");
				String titleString = parser.nextText();
				parser.nextTag();
				parser.require(XmlPullParser.START_TAG, null, "entry");
				String enString = parser.nextText();
				parser.nextTag();
				mUrlMap.put(titleString, enString);
				parser.require(XmlPullParser.END_TAG, null, "service");
				parser.nextTag();
			}
		} catch (XmlPullParserException e) {
			Log.e(TAG, e);
		} catch (IOException e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * A missing "vendor" config value makes equals(null) false, so the default subclass is
	 * returned.
	 */
	public static HttpDownloader createDownloader(ProxyConfig config) {
		String localUpgradeMode = OdsUtil.GetUpdateConfig("vendor");
		if (CustomHttpDownloader.sVendor.equals(localUpgradeMode)) {
			return (new CustomHttpDownloader(config));
		} else {
			return (new OmsHttpDownloader(config));
		}
	}

	/**
	 * Same vendor switch as createDownloader, but the default is the ODS subclass.
	 */
	public static HttpDownloader createODSDownloader(ProxyConfig config) {
		String localUpgradeMode = OdsUtil.GetUpdateConfig("vendor");
		if (CustomHttpDownloader.sVendor.equals(localUpgradeMode)) {
			return (new CustomHttpDownloader(config));
		} else {
			return (new ODSHttpDownloader(config));
		}
	}
	

	/**
	 * Same vendor switch, but the default is the driver subclass.
	 */
	public static HttpDownloader createDriverDownloader(ProxyConfig config) {
		String localUpgradeMode = OdsUtil.GetUpdateConfig("vendor");
		if (CustomHttpDownloader.sVendor.equals(localUpgradeMode)) {
			return (new CustomHttpDownloader(config));
		} else {
			return (new DriverHttpDownloader(config));
		}
	}

	public ProxyConfig getProxyConfig() {
		return proxyConfig;
	}

	public void setProxyConfig(ProxyConfig config) {
		this.proxyConfig = config;
	}

	/**
	 * Re-runs proxy setup with the current proxyConfig, for example after setProxyConfig.
	 */
	public void intiHttpProxy() {
		this.initHttpProxy(proxyConfig);
	}

	/**
	 * Type 0 or a missing config leaves a direct connection (mProxy null). Type 1 reads the proxy
	 * from the Windows registry through reg query. Type 2 uses the configured host and port. In
	 * every case the host is resolved to an IP before the Proxy is built.
	 */
	private void initHttpProxy(ProxyConfig config) {
		int proxyType;
		if (proxyConfig != null) {
			proxyType = config.getProxyType();
		} else {
			proxyType = 0;
		}

		Log.i(TAG, "proxy type is " + proxyType);

		try {
			// read http proxy setting from windows register
			if (1 == proxyType) {
				try {
					Process p = Runtime
							.getRuntime()
							.exec("reg query \"HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\" /v ProxyEnable");
					BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
					String strLine = null;
					// Flag 2 is Pattern.CASE_INSENSITIVE. Group 1 captures the text after "0x" on
					// the ProxyEnable line.
					Pattern pattern = Pattern.compile("^.*ProxyEnable.*0[x](.*)$", 2);
					while ((strLine = br.readLine()) != null) {
						Log.d(TAG, strLine);
						if (strLine.indexOf("ProxyEnable") != -1) {
							Matcher matcher = pattern.matcher(strLine);
							// Stays -1 when the line does not match, so only a value read as 0
							// ends setup early, leaving mProxy as it was.
							int proxy_enable = -1;
							if (matcher.find()) {
								proxy_enable = Integer.parseInt(matcher.group(1));
							}
							Log.d(TAG, "ProxyEnable=" + proxy_enable);
							if (0 == proxy_enable) {
								br.close();
								return;
							}
						}
					}
					br.close();
					br = null;
					p = Runtime
							.getRuntime()
							.exec("reg query \"HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\" /v ProxyServer");
					br = new BufferedReader(new InputStreamReader(p.getInputStream()));
					strLine = null;
					pattern = Pattern.compile("^.*ProxyServer.*REG_SZ\\s*(.*):(\\d*)$", 2);
					while ((strLine = br.readLine()) != null) {
						Log.d(TAG, strLine);
						if (strLine.indexOf("ProxyServer") != -1) {
							Matcher matcher = pattern.matcher(strLine);
							if (matcher.find()) {
								String host = matcher.group(1);
								Log.d(TAG, "host is " + host);
								String port = matcher.group(2);
								// The rebuilt config is type 1, so the auth checks, which require
								// type 2, add no Proxy-Authorization header for a registry proxy.
								this.proxyConfig = new ProxyConfig.Builder().type(1).host(host)
										.port(Integer.parseInt(port)).build();
								Log.d(TAG, "port is " + port);
								// Uses the first resolved address, so the Proxy always holds a
								// literal IP.
								InetAddress addr = InetAddress.getAllByName(host)[0];
								host = addr.getHostAddress();
								InetSocketAddress addr1 = new InetSocketAddress(host, Integer.parseInt(port));
								mProxy = new Proxy(Proxy.Type.HTTP, addr1);
							}
						}
					}

					br.close();
					br = null;
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			} else if (2 == proxyType) {
				InetAddress addr = InetAddress.getAllByName(config.getHost())[0];
				String host = addr.getHostAddress();
				InetSocketAddress addr1 = new InetSocketAddress(host, config.getPort());
				mProxy = new Proxy(Proxy.Type.HTTP, addr1);
			} else {
				mProxy = null;
			}
		} catch (IOException e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Sends op=UPGRADE with diff=true and the device's patch version. Any exception, including a
	 * null from getResultItems reaching the field assignments, makes the method return null.
	 */
	public ResultItems getImageInfo(String vendor, String model, String version) {
		String actionString = "UPGRADE";
		String urlString = cServerImageUrl;
		ResultItems items;
		try {
			String urlPara = String.format("?op=%s&vendor=%s&model=%s&version=%s&diff=true&patch=%s",
					actionString, encodeParam(vendor), encodeParam(model), encodeParam(version),
					encodeParam(DeviceInfOperator.getInstance().getDevInfData().getPatchVer()));
			String localInfo = connectHttpServer(urlString, urlPara + cAppendParam);
			items = new ResultItems();
			if (null != localInfo) {
				items = this.getResultItems(localInfo);
				items.Vendor = vendor;
				items.Model = model;
				items.Version = version;
			}

			return items;

		} catch (Exception e) {
			Log.e(TAG, e);
			return null;
		}
	}

	/**
	 * Same flow as getImageInfo, but against the app endpoint, with the version sent only when it
	 * is non-empty and the app name stored on the result.
	 */
	public ResultItems GetODSInfo(String vendor, String model, String version, String appName) {
		String actionString = "UPGRADE";
		String urlString = cServerAppUrl;
		ResultItems items;
		try {
			String urlPara = String.format("?op=%s&vendor=%s&model=%s&name=%s", actionString, encodeParam(vendor),
					encodeParam(model), encodeParam(appName));
			if (null != version && !version.isEmpty()) {
				urlPara += String.format("&version=%s", encodeParam(version));
			}
			String localInfo = connectHttpServer(urlString, urlPara + cAppendParam);
			items = new ResultItems();
			if (null != localInfo) {
				items = this.getResultItems(localInfo);
				items.Vendor = vendor;
				items.Model = model;
				items.Version = version;
				items.name = appName;
			}

			return items;

		} catch (Exception e) {
			Log.e(TAG, e);
			return null;
		}
	}

	/**
	 * String.valueOf turns null into the text "null", so null arguments are sent as that word. For
	 * example, "a b&c" becomes "a+b%26c".
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * Spaces and both kinds of slash become underscores. For example, name "My App" and version
	 * "1.0/2" give "My_App_1.0_2.supk" after the upgrade path.
	 */
	public String getDefaultImageName(ResultItem resultItem) {
		StringBuilder fileNameBuilder = new StringBuilder();
		fileNameBuilder.append(resultItem.name);
		fileNameBuilder.append("_");
		fileNameBuilder.append(resultItem.version);
		fileNameBuilder.append(".supk");
		String fileName = fileNameBuilder.toString().replace(' ', '_').replace('/', '_').replace('\\', '_');
		return mUpgradeFilePath + fileName;
	}

	/**
	 * Same naming rule as getDefaultImageName, with an .exe suffix.
	 */
	public String getDefaultODSName(ResultItem resultItem) {
		StringBuilder fileNameBuilder = new StringBuilder();
		fileNameBuilder.append(resultItem.name);
		fileNameBuilder.append("_");
		fileNameBuilder.append(resultItem.version);
		fileNameBuilder.append(".exe");
		String fileName = fileNameBuilder.toString().replace(' ', '_').replace('/', '_').replace('\\', '_');
		return mUpgradeFilePath + fileName;
	}

	/**
	 * An existing file at least as long as the item is checked by MD5: a match returns true with
	 * no request, and a mismatch deletes the file so the download starts at 0. A shorter file is
	 * resumed. For example, size 5000 with 3000 bytes on disk requests bytes=3000-. Any exception
	 * returns false.
	 */
	public boolean downloadODSItem(String vendor, String model, String version, String appName, ResultItem resultItem,
			String fileName, DownloadListener listener) {
		String actionString = "DLFILE";
		String urlString = cServerAppUrl;
		try {

			if (null == fileName || fileName.isEmpty()) {
				fileName = getDefaultODSName(resultItem);
			}

			String urlPara = String.format("?op=%s&id=%s&vendor=%s&model=%s&version=%s", actionString, encodeParam(resultItem.id),
					encodeParam(vendor), encodeParam(model), encodeParam(version));

			long downloadSize = 0;
			File downloadFile = new File(fileName);
			if (downloadFile.exists()) {
				if (downloadFile.length() >= resultItem.size) {
					// check md5
					String actualMD5 = FileMonitor.getMD5(downloadFile);
					if (actualMD5.equalsIgnoreCase(resultItem.MD5)) {
						// the file is already downloaded
						return true;
					}

					// MD5 is not same,delete the error file first
					downloadFile.delete();
				} else {
					// file is not completed
					downloadSize = downloadFile.length();
				}
			}
			return this.downloadFileFromServer(urlString, urlPara, fileName, downloadSize, listener);

		} catch (Exception e) {
			Log.e(TAG, e);
			return false;
		}
	}

	/**
	 * Same local-file check and resume rule as downloadODSItem, but against the image endpoint and
	 * with the item type added to the query.
	 */
	public boolean downloadImageItem(String vendor, String model, String version, ResultItem resultItem,
			String fileName, DownloadListener listener) {
		String actionString = "DLFILE";
		String urlString = cServerImageUrl;
		try {

			if (null == fileName || fileName.isEmpty()) {
				fileName = getDefaultImageName(resultItem);
			}

			long downloadSize = 0;
			File downloadFile = new File(fileName);
			if (downloadFile.exists()) {
				if (downloadFile.length() >= resultItem.size) {
					// check md5
					String actualMD5 = FileMonitor.getMD5(downloadFile);
					if (actualMD5.equalsIgnoreCase(resultItem.MD5)) {
						// the file is already downloaded
						return true;
					}

					// MD5 is not same,delete the error file first
					downloadFile.delete();
				} else {
					// file is not completed
					downloadSize = downloadFile.length();
				}
			}

			String urlPara = String.format("?op=%s&id=%s&vendor=%s&model=%s&version=%s&type=%s", actionString,
					encodeParam(resultItem.id), encodeParam(vendor), encodeParam(model), encodeParam(version),
					encodeParam(resultItem.type));

			return this.downloadFileFromServer(urlString, urlPara, fileName, downloadSize, listener);

		} catch (Exception e) {
			Log.e(TAG, e);
			return false;
		}
	}

	/**
	 * Parses a result element with status and itemList children; other children are skipped with
	 * nextText, which works only for text-only elements. A status other than "0" returns null, for
	 * example <status>1</status>, while a missing status still returns the items. Parse or IO
	 * errors also return null.
	 */
	protected ResultItems getResultItems(String localInfo) {
		ResultItems items = new ResultItems();
		KXmlParser parser = new KXmlParser();
		try {
			parser.setInput(new StringReader(localInfo));
			parser.nextTag();

			parser.require(XmlPullParser.START_TAG, null, "result");
			parser.nextTag();
			while (parser.getEventType() != XmlPullParser.END_TAG) {
				if (parser.getName().equals("status")) {
					if (!parser.nextText().equals("0"))// check the service
														// result
					{
						return null;
					}
				} else if (parser.getName().equals("itemList")) {
					parser.nextTag();
					while (parser.getEventType() != XmlPullParser.END_TAG) {
						parser.require(XmlPullParser.START_TAG, null, "item");
						ResultItem resultItem = new ResultItem();
						parser.nextTag();
						// Reads child elements until the parser reaches the item end tag. This
						// relies on each branch leaving the parser on the child's end tag, so that
						// nextTag below moves to the next child.
						while (!parser.getName().equals("item")) {
							if (parser.getName().equals("id")) {
								resultItem.id = parser.nextText();
							} else if (parser.getName().equals("name")) {
								resultItem.name = parser.nextText();
							} else if (parser.getName().equals("chName")) {
								resultItem.chName = parser.nextText();
							} else if (parser.getName().equals("version")) {
								resultItem.version = parser.nextText();
							} else if (parser.getName().equals("date")) {
								resultItem.date = parser.nextText();
							} else if (parser.getName().equals("size")) {
								try {
									// Parsed as int, so text that is not a number or is beyond int
									// range gives 0.
									resultItem.size = Integer.parseInt(parser.nextText());
								} catch (NumberFormatException e) {
									resultItem.size = 0;
								}
							} else if (parser.getName().equals("description")) {
								// The description is kept only when its first token is a CDATA
								// section; plain text content is not stored.
								if (XmlPullParser.CDSECT == parser.nextToken()) {
									resultItem.descrription = parser.getText();
								}
							} else if ("chdescription".equals(parser.getName())) {
								if (XmlPullParser.CDSECT == parser.nextToken()) {
									resultItem.chDescrription = parser.getText();
								}
							} else if (parser.getName().equalsIgnoreCase("md5")) {
								resultItem.MD5 = parser.nextText();
							} else if (parser.getName().equalsIgnoreCase("type")) {
								resultItem.type = parser.nextText();
							} else {
								parser.nextText();
							}
							parser.nextTag();
						}
						items.add(resultItem);
						parser.nextTag();
					}

				} else {
					parser.nextText();
				}
				parser.nextTag();
			}

		} catch (XmlPullParserException e) {
			Log.e(TAG, e);
			return null;
		} catch (IOException e) {
			Log.e(TAG, e);
			return null;
		}

		return items;
	}

	/**
	 * Adds a basic Proxy-Authorization header to the connection.
	 *
	 * @param conn
	 * @param name
	 * @param password
	 */
	protected void auth(URLConnection conn, String name, String password) {
		String authentication = name + ":" + password;
		byte[] encoded64 = Base64.encodeBase64(new String(authentication).getBytes());
		authentication = new String(encoded64);
		conn.setRequestProperty("Proxy-Authorization", "Basic " + authentication);// proxy
	}

	/**
	 * @param site
	 * @return
	 * @throws IOException
	 */
	protected HttpURLConnection openHttpConnection(URL site) throws IOException {
		// if proxy is setted up, open the connection
		OdsLog.i(TAG, "mProxy is " + mProxy);
		// With no mProxy the connection uses the default JVM proxy selection, which honours the
		// system properties set by setProxy.
		if (null  == mProxy) {
			OdsLog.i(TAG, "site.openConnection()");
			return (HttpURLConnection) site.openConnection();
		} else {
			OdsLog.i(TAG, "site.openConnection(mProxy)");
			return (HttpURLConnection) site.openConnection(mProxy);
		}
	}

	/**
	 * check if a http service has the capability to do partial file transfer
	 *
	 * @param urlString
	 *            Url of the http server
	 * @return 1:supported,0:unsupported
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ProtocolException
	 */
	protected int isPartialFileTransferSupport(String urlString) throws MalformedURLException, IOException,
			ProtocolException {
		// Sends a GET for bytes=1- and reports 1 only when the reply is 206. Any other status
		// gives 0, and network errors propagate to the caller.
		HttpURLConnection con = null;
		URL site = new URL(urlString);
		try {
			int connectOK = 1;

			con = openHttpConnection(site);

			/*
			 * set connect proterty
			 */
			con.setRequestProperty("Connection", "close");
			con.setRequestMethod("GET");
			con.setConnectTimeout(cTimeout);
			con.setReadTimeout(cTimeout);
			con.setDoOutput(true);
			con.setDoInput(true);
			/*
			 * set http proterty
			 */
			con.setRequestProperty("Accept", "image/gif,image/x-xbitmap,application/msword,*/*");
			// setRequestProperty replaces the earlier value, so the Connection header sent is
			// Keep-Alive rather than close.
			con.setRequestProperty("Connection", "Keep-Alive");

			con.setRequestProperty("User-Agent", "PhoneUpdateODS");

			/*
			 * set the header parameter (Range:byte=1-)
			 */
			con.setRequestProperty("RANGE", "bytes=1-");
			/*
			 * if proxy is setted ,setted auth
			 */
			if (proxyConfig != null
					&& (proxyConfig.getProxyType() == 2 && proxyConfig.isNeedAuth())) {
				// need auth for proxy
				auth(con, proxyConfig.getUserName(), proxyConfig.getPassword());
			}
			con.connect();
			/*
			 * 202,Accepted 200,HTTP_OK 206 Partial Content
			 */
			int partialOK = (con.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) ? 0 : 1;

			con.disconnect();
			if (connectOK != 0) {
				if (partialOK != 0) {
					Log.d(TAG, "Http partial transport supported.");
					return 1;
				} else {
					Log.d(TAG, "Http partial transport unsupported.");
					return 0;
				}
			} else {
				Log.d(TAG, "Http connect failed.");
				return -1;
			}
		} finally {
			if (con != null) {
				con.disconnect();
				con = null;
			}
		}
	}

	/**
	 * The probe runs only when resuming. A result of 0 deletes the partial file and restarts at
	 * offset 0. mInterrupted is cleared on entry, so a stop requested before this call has no
	 * effect.
	 */
	protected boolean downloadHttpServerFile(String urlString, String fileName, long startPos,
			DownloadListener listener) throws MalformedURLException, IOException, ProtocolException, Exception {
		mInterrupted = false;
		byte tmpBuf[] = new byte[this.BUFFER_SIZE];
		long downloadedLen = 0;
		long fileTotalLen = 0;
		long fileTotalSize = 0;
		int supportRanges = 0;

		File tmpFile = null;
		RandomAccessFile tmpFileCache = null;
		HttpURLConnection con = null;
		URL site = null;
		BufferedInputStream bis = null;
		try {

			if (startPos > 0) {
				supportRanges = isPartialFileTransferSupport(urlString);
			}

			/*
			 * gerate the file and cache
			 */
			tmpFile = new File(fileName);

			if (null != tmpFile.getParentFile()) {
				tmpFile.getParentFile().mkdirs();
			}
			if (supportRanges < 0) {
				throw new Exception();
			}
			if (supportRanges == 0) {
				// restart the download from the beginning
				startPos = 0;
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
			}
			site = new URL(urlString);
			con = openHttpConnection(site);
			/*
			 * set connect proterty
			 */
			con.setRequestProperty("Connection", "close");
			con.setRequestMethod("GET");
			con.setConnectTimeout(cTimeout);
			con.setReadTimeout(cTimeout);
			con.setDoOutput(true);
			con.setDoInput(true);
			/*
			 * set the header parameter (Range:byte=startPos-)
			 */
			if (startPos > 0) {
				con.setRequestProperty("RANGE", "bytes=" + startPos + "-");
			}

			/*
			 * set http proterty
			 */
			con.setRequestProperty("Accept", "image/gif,image/x-xbitmap,application/msword,*/*");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("User-Agent", "PhoneUpdateODS");
			/*
			 * if proxy is setted ,setted auth
			 */
			if (proxyConfig != null
					&& (proxyConfig.getProxyType() == 2 && proxyConfig.isNeedAuth())) {
				// need auth for proxy
				auth(con, proxyConfig.getUserName(), proxyConfig.getPassword());
			}
			/*
			 * connect the file from server
			 */
			con.connect();

			// Only 200, 202 and 206 go on to read the body.
			if (con.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED
					|| con.getResponseCode() == HttpURLConnection.HTTP_OK
					|| con.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {

			} else if (HTTP_Request_Range_Not_Satisfialbe == con.getResponseCode() && startPos > 0) {
				// A 416 reply to a resumed request is treated as the file already being complete.
				return true;
			} else {
				OdsLog.e(TAG, urlString);
				throw new Exception(con.getResponseMessage());
			}

			/**
			 * get the size of file from server
			 */
			fileTotalSize = con.getContentLength();

			/*
			 * create the file cache
			 */
			tmpFileCache = new RandomAccessFile(fileName, "rw");
			fileTotalLen = fileTotalSize + startPos;
			if (startPos > 0) {
				tmpFileCache.seek(startPos);
			}
			bis = new BufferedInputStream(con.getInputStream());
			int nread = 0;
			long oldPercent = 0;
			long percent = 0;
			while (!mInterrupted && (nread = bis.read(tmpBuf, 0, BUFFER_SIZE)) > 0) {
				tmpFileCache.write(tmpBuf, 0, nread);
				downloadedLen += nread;
				if (null != listener) {
					// The listener is called only when the whole percentage rises, at most about
					// 100 times. For example, total 10000 with 4096 bytes done gives 40 and
					// onWork(4096, 10000).
					percent = (long) ((double) (startPos + downloadedLen) / fileTotalLen * 100);

					if (percent > oldPercent) {
						oldPercent = percent;
						listener.onWork(downloadedLen + startPos, fileTotalLen);
					}
				}
			}
			// Reports once at the end when the percentage never rose above 0, for example for a
			// very small or empty body.
			if (percent == 0 && null != listener) {
				listener.onWork(downloadedLen + startPos, fileTotalLen);
			}
			// Succeeds when the bytes read match the content length, or when the length was
			// unknown and no stop was requested. A stopped download returns false, and its partial
			// file stays on disk for a later resume.
			return downloadedLen == fileTotalSize || (fileTotalSize < 0 && !mInterrupted);
		} finally {
			if (null != bis) {
				bis.close();
			}
			bis = null;
			if (tmpFileCache != null) {
				tmpFileCache.close();
				tmpFileCache = null;
			}
			if (con != null) {
				con.disconnect();
				con = null;
			}
		}
	}

	/**
	 * Only literal spaces are escaped; the query values were already URL-encoded by encodeParam.
	 */
	protected boolean downloadFileFromServer(String serverURL, String localURL, String fileName, long offset,
			DownloadListener listener) throws MalformedURLException, IOException, ProtocolException, Exception {
		String urlString = serverURL + localURL.replace(" ", "%20");
		return this.downloadHttpServerFile(urlString, fileName, offset, listener);
	}

	/**
	 * Any status other than 200 or 202 throws ConnectException, so a successful call always
	 * returns a string.
	 */
	private String connectHttpServer(String serverURL, String localURL) throws MalformedURLException, IOException,
			ProtocolException {
		String urlString = serverURL + localURL.replace(" ", "%20");

		URL site = new URL(urlString);
		HttpURLConnection con = null;
		InputStream is = null;
		try {

			con = openHttpConnection(site);
			/*
			 * set connect proterty
			 */
			con.setRequestProperty("Connection", "close");
			con.setRequestMethod("GET");
			con.setConnectTimeout(cTimeout);
			con.setReadTimeout(cTimeout);
			/*
			 * set http proterty
			 */
			con.setRequestProperty("User-Agent", "PhoneUpdateODS");
			/*
			 * if proxy is setted ,setted auth
			 */
			if (proxyConfig != null
					&& (proxyConfig.getProxyType() == 2 && proxyConfig.isNeedAuth())) {
				// need auth for proxy
				auth(con, proxyConfig.getUserName(), proxyConfig.getPassword());

			}

			/*
			 * connect the file from server
			 */
			con.connect();
			/*
			 * 202,Accepted 200,HTTP_OK
			 */
			if (con.getResponseCode() != HttpURLConnection.HTTP_ACCEPTED
					&& con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "Bad response code:" + con.getResponseCode());
				OdsLog.e(TAG, serverURL);
				throw new ConnectException();
			}

			/*
			 * read the response body
			 */
			is = con.getInputStream();
			BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuffer responseStrBuilder = new StringBuffer();
			String inputStr = null;
			// readLine drops line breaks, so a reply of "a", newline, "b" is returned as "ab".
			while ((inputStr = streamReader.readLine()) != null)
				responseStrBuilder.append(inputStr);
			streamReader.close();
			Log.d(TAG, responseStrBuilder.toString());
			return responseStrBuilder.toString();
		} finally {
			if (null != is) {
				is.close();
			}
			if (con != null) {
				con.disconnect();
				con = null;
			}
		}
	}

	/**
	 * The copy loop exits before its next read, and downloadHttpServerFile then returns false
	 * unless the full length was already read.
	 */
	public void stopDownload() {
		mInterrupted = true;
	}

	/**
	 * @param host
	 * @param port
	 */
	public void setProxy(String host, String port) {

		Log.d(TAG, "set proxy!!!!");
		Properties prop = System.getProperties();
		System.setProperty("http.proxySet", "true");
		prop.put("http.proxyHost", host);
		prop.put("http.proxyPort", port);
		System.setProperties(prop);
	}

	/**
	 * Removes the host and port properties set by setProxy, so default connections go direct
	 * again.
	 */
	public void resetProxy() {
		Properties prop = System.getProperties();
		prop.setProperty("http.proxySet", "false");
		prop.remove("http.proxyHost");
		prop.remove("http.proxyPort");
		System.setProperties(prop);
	}
}
