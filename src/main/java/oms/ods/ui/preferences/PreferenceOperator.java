/*
 * Holds the application's single preference store. When the class loads, a static block reads the
 * default language from ods.properties under the ODS path. The instance created on first use loads
 * the store from the file named by OdsPropertyConsts and registers the default values.
 */
package oms.ods.ui.preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oms.ods.OdsLog;
import oms.ods.OdsUtil;
import oms.ods.res.OdsPropertyConsts;

import org.eclipse.jface.preference.PreferenceStore;

public class PreferenceOperator {
	private final PreferenceStore preferenceStore = new PreferenceStore(OdsPropertyConsts.OdsPropertiesName);
	private static PreferenceOperator instance;
	/**
	 * Stays null if the file is missing or unreadable, or has no default.Language entry; in that
	 * case no language default is registered.
	 */
	private static String defaultLang;

	static {
		InputStream in = null;
		try {
			// This file is read separately from the preference store's own file, and only for its
			// language entry.
			File f = new File(OdsUtil.getOdsPath() + "ods.properties");
			
			in = new FileInputStream(f);
			Properties sysproperties = new Properties();
			sysproperties.load(in);
			defaultLang = sysproperties.getProperty("default.Language");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	public static PreferenceOperator getInstance() {
		if (instance == null) {
			instance = new PreferenceOperator();
		}

		return instance;
	}

	public PreferenceStore getPreferenceStore() {
		return preferenceStore;
	}

	private PreferenceOperator() {
		try {
			// If loading fails the store stays empty, but the defaults below are still registered,
			// so reads fall back to them.
			preferenceStore.load();
		} catch (IOException e) {
			OdsLog.e(PreferenceOperator.class.getName(), "ods.properties file path is: " + OdsPropertyConsts.OdsPropertiesName);
			e.printStackTrace();
		}

		assignDefaultValues();
	}

	/**
	 * setDefault only supplies fallback values; keys already loaded from the file keep their
	 * stored values.
	 */
	private void assignDefaultValues() {
		// The language
		if (defaultLang != null) {
			preferenceStore.setDefault("default.Language", defaultLang);
		}

		// The autoupgrade configuration
		preferenceStore.setDefault("default.autoupgrade.pcsuite", "1");
		preferenceStore.setDefault("default.autoupgrade.phonesoftware", 
				"1");

		// The proxy configuration
		preferenceStore.setDefault("default.ProxyType", "1");

		// hot key to send sms
		preferenceStore.setDefault("default.hotKey.sendSMS","enter");
	}
}
