/*
 * Checks for and downloads two kinds of update: an image package described by
 * sw_upgrade_version.xml and an APK described by LocalSync.xml. getImageInfo fetches the image
 * XML, getImageResultItems parses a "latest" full package plus patch items, and findUpgradeItem
 * reduces them to at most one item for the current version. getApkInfo collects the APK releases
 * whose base versions include the current version. downloadImageItem picks the URL by item kind,
 * resumes into a ".tmp" file, renames it and checks its MD5, and records a coarse failure code
 * that getLastError returns.
 */
package oms.ods.download;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import oms.ods.OdsLog;
import oms.ods.OdsUtil;
import oms.ods.devinf.DevInfData;
import oms.ods.devinf.DeviceInfOperator;
import oms.ods.explore.FileMonitor;
import oms.util.StringUtil;

import org.apache.commons.lang.StringUtils;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OmsHttpDownloader extends CustomHttpDownloader {
	protected String serverUrl = "http://update-server.example/";

	private final static String UPGRADE_DEFAULT_XML_FILE = "sw_upgrade_version.xml";
	private final static String UPGRADE_DEFAULT_APK_FILE = "LocalSync.xml";
	private String apkUrl = null;
	private String baseUrl = null;

	private final String TAG = "OmsHttpDownloader";
	/**
	 * The value is 0 after a call that threw nothing, 1 for SocketException or
	 * SocketTimeoutException, 2 for any other IOException, and 3 for any other exception. Each
	 * downloadImageItem call resets it.
	 */
	private volatile int lastError = 0;

	public OmsHttpDownloader(ProxyConfig proxyConfig) {
		super(proxyConfig);
		this.serverUrl = OdsUtil.GetUpdateConfig("serverurl");
		// The config parts are joined with no separators. baseUrl is the prefix for vendor/model
		// image paths, and apkUrl points straight at LocalSync.xml.
		this.baseUrl = serverUrl + OdsUtil.GetUpdateConfig("image_upgrade_url");
		this.apkUrl = serverUrl + OdsUtil.GetUpdateConfig("localsyncurl")
				+ UPGRADE_DEFAULT_APK_FILE;
		OdsLog.d(TAG, "apkUrl = " + apkUrl);
	}

	@Override
	public String getDefaultImageName(ResultItem item) {
		// item.MD5 is appended with no separator, so packages sharing a file name still get
		// distinct local files. A null MD5 appends the text "null".
		return super.getDefaultImageName(item) + item.MD5;
	}

	private String toFullURL(String baseUrl, String vendor, String model,
			String url) {
		if (url == null)
			return null;

		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append(vendor).append("/").append(model);
		sb.append("/").append(url);
		return sb.toString();
	}

	private String genImageUpgradeXmlUrl(String baseUrl, String vendor,
			String model, String urlExt) {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append(vendor).append("/").append(model);
		// When urlExt is given it goes directly before the file name. For example, "beta/" gives
		// ".../v/m/beta/sw_upgrade_version.xml".
		if (urlExt == null) {
			sb.append("/").append(UPGRADE_DEFAULT_XML_FILE);
		} else {
			sb.append("/").append(urlExt).append(UPGRADE_DEFAULT_XML_FILE);
		}
		return sb.toString();
	}

	/**
	 * Compares dotted versions part by part: parts of digits as numbers, so 1.10 is newer than
	 * 1.9, other parts as text ignoring case.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < pa.length && i < pb.length; i++) {
			int c = pa[i].matches("\\d+") && pb[i].matches("\\d+")
					? new BigInteger(pa[i]).compareTo(new BigInteger(pb[i]))
					: pa[i].compareToIgnoreCase(pb[i]);
			if (c != 0)
				return c;
		}
		// When all shared parts are equal, the version with more parts is greater. For example,
		// "1.2.1" against "1.2" gives 3 - 2 = 1.
		return pa.length - pb.length;
	}

	/**
	 * First looks for a patch item whose baseVersion equals the current version ignoring case and
	 * whose fly flag equals the device's flag. A found patch wins even if its target is older than
	 * latestVersion. A full-package item is built from the "latest" fields only when no patch
	 * matched and the current version is older than latestVersion. For example, with version
	 * "2.1", latest "2.3" and no patch, the result is a full item from 2.1 to 2.3.
	 */
	private ResultItem findUpgradeItem(ResultItems items, String version) {
		ResultItem targetItem = null;
		boolean isFly = DeviceInfOperator.getInstance().getDevInfData()
				.getIsFlyVersion();

		for (int i = 0; i < items.size(); i++) {
			ResultItem item = items.get(i);
			boolean versionSame = item.baseVersion.equalsIgnoreCase(version);
			if (versionSame && item.fly == isFly) {
				targetItem = item;
				// This flags the item inside items itself, not a copy.
				targetItem.patch = true;
				break;
			}
		}

		if (StringUtils.isEmpty(items.latestVersion)) {
			return targetItem;
		}

		// Current version is not older than the latest one: only a matching
		// patch item applies
		if (compareVersion(version, items.latestVersion) >= 0) {
			return targetItem;
		}

		if (targetItem == null
				&& !items.latestVersion.equalsIgnoreCase(version)) {
			targetItem = new ResultItem();

			targetItem.baseVersion = version;
			targetItem.targetVersion = items.latestVersion;
			targetItem.url = items.url;
			targetItem.name = items.name;
			targetItem.patch = false;
			targetItem.MD5 = items.md5;
			// A non-numeric size string throws NumberFormatException here. getImageInfo catches it
			// and returns the parsed list unfiltered.
			targetItem.size = Integer.valueOf(items.size);
		}
		return targetItem;
	}

	/**
	 * Unlike getImageInfo, this returns every matching release without choosing one. An exception
	 * is printed, and items is returned in whatever state it reached, possibly null.
	 */
	public ResultItems getApkInfo(String vendor, String model, String version) {
		String httpRet;
		ResultItems items = null;
		try {
			httpRet = getHttpServerFile(apkUrl);
			if (httpRet == null)
				return null;

			if (httpRet != null) {
				items = new ResultItems();
				items.Vendor = vendor;
				items.Model = model;
				items.Version = version;
			}
			getApkResultItems(httpRet, items, vendor);

			if (items.size() <= 0) {
				return items;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return items;
	}

	@Override
	public ResultItems getImageInfo(String vendor, String model, String version) {
		String httpRet;
		ResultItems items = null;
		try {
			String url = null;
			DevInfData infData = DeviceInfOperator.getInstance()
					.getDevInfData();
			// A device-specific config URL, when present, overrides the vendor/model path under
			// baseUrl.
			if (!StringUtil.isNullOrEmpty(infData.getUpgradeConfig())) {
				url = infData.getUpgradeConfig();
			} else {
				url = genImageUpgradeXmlUrl(baseUrl, vendor, model, null);
			}
			OdsLog.d(TAG, "phone sw config file = " + url);

			httpRet = getHttpServerFile(url);
			OdsLog.d(TAG, "phone sw response = " + httpRet);

			if (null != httpRet) {
				items = new ResultItems();
				items.Vendor = vendor;
				items.Model = model;
				items.Version = version;
				getImageResultItems(httpRet, items);

				// When an item applies, the list is cut down to that one item named
				// "upgradePackage". The download URL then comes from item.url, not the name. When
				// none applies, all parsed items are left in place.
				ResultItem item = findUpgradeItem(items, version);
				if (item != null) {
					item.name = "upgradePackage";
					items.clear();
					items.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return items;
	}

	/**
	 * Expects LocalSync > Releases > Release, with the release version in the Release's first
	 * attribute. Only releases whose Base_Versions list holds infItems.Version exactly are added.
	 * The vendor string chooses which fields supply url and md5: one specific vendor name uses the
	 * STL pair, and every other vendor uses the MTD pair. Unlike the image parser, this one does
	 * not check the document's closing tags.
	 */
	private void getApkResultItems(String httpRet, ResultItems infItems,
			String vendor) {
		KXmlParser parser = new KXmlParser();
		try {
			parser.setInput(new ByteArrayInputStream(httpRet.getBytes()),
					"UTF-8");
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "LocalSync");
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "Releases");

			parser.nextTag();
			while (parser.getEventType() != XmlPullParser.END_TAG) {

				if (parser.getName().equals("Release")) {
					String ver = parser.getAttributeValue(0);
					String desc = null;
					String url = null;
					String md5 = null;
					boolean updateVerMatchBase = false;
					parser.nextTag();
					// children of the release element
					while (parser.getEventType() != XmlPullParser.END_TAG) {

						if (parser.getName().equalsIgnoreCase("Description")) {
							desc = parser.nextText().trim();
						} else if (parser.getName().equalsIgnoreCase(
								"Base_Versions")) {
							parser.nextTag();
							while (parser.getEventType() != XmlPullParser.END_TAG) {
								String baseVersion = parser.nextText();
								if (baseVersion.equals(infItems.Version)) {
									updateVerMatchBase = true;
								}
								parser.nextTag();
							}
						} else if (parser.getName().equalsIgnoreCase(
								"Update_STL_URL")) {
							String tmpVal = parser.nextText().trim();
							if (vendor.equalsIgnoreCase("Samsung")) {
								url = tmpVal;
							}
						} else if (parser.getName().equalsIgnoreCase("STL_MD5")) {
							String tmpVal = parser.nextText().trim();
							if (vendor.equalsIgnoreCase("Samsung")) {
								md5 = tmpVal;
							}
						} else if (parser.getName().equalsIgnoreCase(
								"Update_MTD_URL")) {
							String tmpVal = parser.nextText().trim();
							if (!vendor.equalsIgnoreCase("Samsung")) {
								url = tmpVal;
							}
						} else if (parser.getName().equalsIgnoreCase("MTD_MD5")) {
							String tmpVal = parser.nextText().trim();
							if (!vendor.equalsIgnoreCase("Samsung")) {
								md5 = tmpVal;
							}
						}
						parser.nextTag();
					}
					if (updateVerMatchBase) {
						ResultItem item = new ResultItem();
						item.version = ver;
						item.targetVersion = ver;
						item.descrription = desc;
						item.name = url;
						// isApk makes downloadImageItem build the URL from the localsync path plus
						// name, which here holds the release URL.
						item.isApk = true;
						item.MD5 = md5;
						infItems.add(item);
					}
				}
				parser.nextTag();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public int getLastError() {
		return lastError;
	}

	@Override
	public boolean downloadImageItem(String vendor, String model,
			String version, ResultItem item, String fileName,
			DownloadListener listener) {
		try {
			lastError = 0;
			if (null == fileName || fileName.isEmpty()) {
				fileName = getDefaultImageName(item);
			}
			long savedFileSize = 0;
			String url = null;
			String tmpFile = fileName + ".tmp";

			File file = new File(fileName);
			if (file.exists()) {
				if (item.MD5 != null && item.MD5.length() > 0
						&& FileMonitor.getMD5(file).equalsIgnoreCase(item.MD5))
					return true;
				else
					file.delete();
			}
			file = new File(tmpFile);
			if (file.exists()) {
				savedFileSize = file.length();
			}

			if (!item.isApk) {
				String dataServer = DeviceInfOperator.getInstance()
						.getDevInfData().getUpgradeServer();
				if (StringUtil.isNullOrEmpty(dataServer)) {
					url = toFullURL(baseUrl, vendor, model, item.url);
				} else {
					if (!dataServer.endsWith("/") && !item.url.startsWith("/")) {
						url = dataServer + "/" + item.url;
					} else {
						url = dataServer + item.url;
					}
				}
			} else {
				url = serverUrl + OdsUtil.GetUpdateConfig("localsyncurl")
						+ item.name;
			}

			boolean bRet = downloadHttpServerFile(url, tmpFile, savedFileSize,
					listener);
			if (bRet) {
				// The renamed file is checked against item.MD5. A mismatch returns false and
				// leaves the file, which the next call deletes at the existence check above.
				if (!file.renameTo(new File(fileName))) {
					return false;
				} else {
					file.delete();
					file = new File(fileName);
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
		} catch (SocketException se) {
			lastError = 1;
			se.printStackTrace();
			return false;
		} catch (SocketTimeoutException ste) {
			lastError = 1;
			ste.printStackTrace();
			return false;
		} catch (IOException ie) {
			lastError = 2;
			ie.printStackTrace();
			return false;
		} catch (Exception e) {
			lastError = 3;
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void getImageResultItems(String httpRet, ResultItems infItems) {
		KXmlParser parser = new KXmlParser();
		try {
			parser.setInput(new ByteArrayInputStream(httpRet.getBytes()),
					"UTF-8");
			parser.nextTag();
			// Expects update > latest (version, url, md5, size, release notes), then zero or more
			// item elements, then the end of the document. In each loop a known child is read with
			// nextText, which leaves the parser on its end tag, and nextTag then advances. An
			// unknown child goes through the START_TAG branch, where nextText consumes its text
			// before nextTag moves on. Errors are printed, and items added so far stay in
			// infItems.
			parser.require(XmlPullParser.START_TAG, null, "update");
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "latest");
			parser.nextTag();
			while (parser.getEventType() != XmlPullParser.END_TAG) {
				if (parser.getEventType() == XmlPullParser.START_TAG
						&& parser.getName() != null) {
					if (parser.getName().equalsIgnoreCase("version")) {
						infItems.latestVersion = parser.nextText();
					} else if (parser.getName().equalsIgnoreCase("url")) {
						String url = parser.nextText();
						infItems.url = url;
						// The latest package URL is stored as both url and name. findUpgradeItem
						// copies both into a full-package item.
						infItems.name = url;
					} else if (parser.getName().equalsIgnoreCase("md5")) {
						infItems.md5 = parser.nextText();
					} else if (parser.getName().equalsIgnoreCase("size")) {
						infItems.size = parser.nextText();
					} else if (parser.getName().equalsIgnoreCase(
							"release_notes_zh")) {
						infItems.zhReleaseNotes = parser.nextText();
					} else if (parser.getName().equalsIgnoreCase(
							"release_notes_en")) {
						infItems.enReleaseNotes = parser.nextText();
					}
				}

				if (parser.getEventType() == XmlPullParser.END_TAG) {
					parser.nextTag();
				} else if (parser.getEventType() == XmlPullParser.START_TAG) {
					parser.nextText();
					parser.nextTag();
				}
			}

			parser.require(XmlPullParser.END_TAG, null, "latest");
			ResultItem item = null;
			parser.nextTag();
			// The loop ends when nextTag lands on a tag not named "item", normally the update end
			// tag. Each item is added before its fields are read, so a parse error can leave a
			// partly filled item in the list.
			while (parser.getName().equalsIgnoreCase("item")) {
				item = new ResultItem();
				infItems.add(item);
				parser.nextTag();

				while (parser.getEventType() != XmlPullParser.END_TAG) {
					if (parser.getEventType() == XmlPullParser.START_TAG
							&& parser.getName() != null) {
						if (parser.getName().equalsIgnoreCase("action")) {
							item.action = parser.nextText();
						} else if (parser.getName().equalsIgnoreCase(
								"base_version")) {
							item.baseVersion = parser.nextText();
						} else if (parser.getName().equalsIgnoreCase(
								"target_version")) {
							item.targetVersion = parser.nextText();
						} else if (parser.getName().equalsIgnoreCase("url")) {
							item.url = parser.nextText();
						} else if (parser.getName().equalsIgnoreCase("md5")) {
							item.MD5 = parser.nextText();
						} else if (parser.getName().equalsIgnoreCase("size")) {
							// A non-numeric size throws NumberFormatException, which these catches
							// don't handle. It reaches getImageInfo, which skips filtering.
							item.size = Integer.parseInt(parser.nextText());
						} else if (parser.getName().equalsIgnoreCase(
								"base_mark")) {
							// base_mark sets fly only when its text is "fly", compared ignoring
							// case. Any other value, or no base_mark, leaves it false.
							item.fly = "fly".equalsIgnoreCase(parser.nextText());
						}
					}

					if (parser.getEventType() == XmlPullParser.END_TAG) {
						parser.nextTag();
					} else if (parser.getEventType() == XmlPullParser.START_TAG) {
						parser.nextText();
						parser.nextTag();
					}
				}
				parser.require(XmlPullParser.END_TAG, null, "item");
				parser.nextTag();
			}

			parser.require(XmlPullParser.END_TAG, null, "update");
			parser.next();
			parser.require(XmlPullParser.END_DOCUMENT, null, null);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
