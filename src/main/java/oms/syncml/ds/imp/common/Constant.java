/*
 * Holds fixed settings shared by the sync code: the absolute paths of the preload-profile,
 * configuration and device-info XML files, and an array of LanguageManager keys naming the kinds
 * of data that can be synced, kept in a fixed order.
 */
package oms.syncml.ds.imp.common;

import oms.ods.language.LanguageManager;

/**
 * 存放各种常量，如文件的路径
 */

public interface Constant {
	public static final String PRELOAD_PROFILE_FILE_NAME = "/opl/etc/syncml_ds_preload_profiles.xml";
	public static final String CONFIG_FILE = "/opl/etc/syncml_ds_config.xml";
	public static final String DEV_INFO_FILE = "/opl/etc/syncml_ds_dev_info.xml";

	public final static String[] SYNC_ITEMS_NAME = {
		LanguageManager.SYNC_DIALOG_CONTACT, LanguageManager.SYNC_DIALOG_CALENDAR, LanguageManager.SYNC_DIALOG_TASK,	
		LanguageManager.SYNC_DIALOG_MMS, LanguageManager.SYNC_DIALOG_SMS, LanguageManager.SYNC_DIALOG_MSG_FOLDER,
		LanguageManager.SYNC_DIALOG_EMAIL,LanguageManager.SYNC_DIALOG_EMAIL_ACCOUNT,LanguageManager.SYNC_DIALOG_EMAIL_FOLDER,
		LanguageManager.SYNC_DIALOG_NOTE,LanguageManager.SYNC_DIALOG_BOOKMARK, ""
	};

}
