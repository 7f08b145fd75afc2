/*
 * Holds the device details read from an XML capability document and refills them on each parseData
 * call. parseData clears every field and sets up a UTF-8 parser over the bytes, then passes it to
 * the held TagCapability. From the General section it copies manufacturer, model, serial and
 * software version. It then walks the Ext name/value entries, matching names case-insensitively,
 * to set build and patch versions, version code and name, SD card space, feature flags and upgrade
 * settings. The getters only read these fields, so they reflect the last parse.
 */
package oms.ods.devinf;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import oms.ods.obex.objects.capability.tags.TagCapability;
import oms.ods.obex.objects.capability.tags.TagExt;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public class DevInfData {

	private String man;
	private String mod;
	private String sw;
	private String sn;
	private String buildVer;
	private String patchVer;
	private boolean sdCard;
	private long sdCardFreeSpace;
	private boolean contactsNameOneField;
	private int versionCode;
	private String versionName;
	private boolean fileExplorer;
	private boolean smsSending;
	private String upgradeServer;
	private String upgradeConfig;
	private boolean isFlyVersion ;
	/**
	 * Created once in the constructor and reused by every parseData call.
	 */
	private TagCapability Capability;

	public boolean getIsFlyVersion() {
		return isFlyVersion;
	}

	public String getUpgradeServer() {
		return upgradeServer;
	}

	public String getUpgradeConfig() {
		return upgradeConfig;
	}
	
	public String getMan() { return man; }
	
	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getMod() { return mod; }

	public String getSN() { return sn; }

	public String getBuildVer() { return buildVer; }

	public String getPatchVer() { return patchVer; }
	
	public boolean getSDcard() { return sdCard; }
	
	public boolean contactsNameOneField()
	{
		return contactsNameOneField;
	}

	public String getSW() { return sw; }

	public long getFreeSpace() { return sdCardFreeSpace; }

	public boolean isFileExplorer() {
		return fileExplorer;
	}

	public boolean isSmsSending() {
		return smsSending;
	}

	private void initData() {
		man = null;
		mod = null;
		sw = null;
		sn = null;
		buildVer = null;
		patchVer = null;
		sdCard = false;
		sdCardFreeSpace = 0;
		contactsNameOneField = false;
		versionCode = 0;
		versionName = null;
		fileExplorer = false;
		smsSending = false;
		upgradeConfig = null;
		upgradeServer = null;
		isFlyVersion = false;
	}
	
	public DevInfData() {
		Capability = new TagCapability();
	}
	
	/**
	 * Errors from setInput or Capability.parse are printed and swallowed before any field is
	 * copied, so a failed parse leaves every field at its cleared default.
	 */
	public void parseData(byte[] data) {
		initData();
		KXmlParser parser = new KXmlParser();
        try {
			parser.setInput(new ByteArrayInputStream(data), "UTF-8");
			initData();
			Capability.parse(parser);
			if (Capability.General != null) {
         		man = Capability.General.Manufacturer;
				mod = Capability.General.Model;
				sn = Capability.General.SN;
				if (Capability.General.SW != null) {
					sw = Capability.General.SW.Version;
				}
				// Entries are checked in order, and a later entry with the same name overwrites an
				// earlier one; names that match no branch are ignored.
				for (TagExt ext : Capability.General.Ext) {
					if (ext.XNam.equalsIgnoreCase("version")) {
						buildVer = ext.XVal;
					} else if (ext.XNam.equalsIgnoreCase("sdcard")) {
						// A value that is not a number keeps the cleared 0, and the entries after
						// it are still read.
						try {
							sdCardFreeSpace = Long.parseLong(ext.XVal);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						// Only a positive count marks the card as present: a value of 2048 gives
						// true, while 0 or an unparsable value gives false.
						sdCard = sdCardFreeSpace > 0;
					} else if (ext.XNam.equalsIgnoreCase("CONTACTS_NAME_ONE_FIELD")) {
						// Set by the entry's presence alone; its value is not read.
						contactsNameOneField = true;
					} else if (ext.XNam.equalsIgnoreCase("patchversion")) {
						patchVer = ext.XVal;
					} else if (ext.XNam.equalsIgnoreCase("versionCode")) {
						try {
							// A non-numeric value is printed and leaves versionCode unchanged,
							// which is 0 unless an earlier entry set it.
							versionCode = Integer.parseInt(ext.XVal);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					} else if (ext.XNam.equalsIgnoreCase("versionName")) {
						versionName = ext.XVal;
					} else if (ext.XNam.equalsIgnoreCase("FILE_EXPLORER_SUPPORTED")){
						// Only the exact string "1" enables the feature; "true" or " 1" leave it
						// false.
						fileExplorer = "1".equals(ext.XVal);
					} else if (ext.XNam.equalsIgnoreCase("SMS_SENDING_SUPPORTED")) {
						smsSending = "1".equals(ext.XVal);
					} else if ("update_server".equalsIgnoreCase(ext.XNam)) {
						upgradeServer = ext.XVal;
					} else if ("update_config".equalsIgnoreCase(ext.XNam)) {
						upgradeConfig = ext.XVal;
					} else if ("release_mark".equalsIgnoreCase(ext.XNam)) {
						// The comparison ignores case, so "FLY" also sets the flag.
						isFlyVersion = "fly".equalsIgnoreCase(ext.XVal);
					}
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
