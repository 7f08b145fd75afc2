/*
 * Static holder of per-user data folders. setUserDataPath must run first because it sets the base
 * path that every user-data getter appends a subfolder or file name to. Until then the base is
 * null, so for example emailFolderPath returns "nullemail".
 */
package oms.ods.syncml;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

import oms.ods.GlobalSettings;
import oms.util.AutoSyncConfig;

public class StorePath {
	private static String data_path = null;
	private static String path = null;

	public static void setUserDataPath(String str) {
		// data_path is read afresh on each call and is used only in the fallback path.
		data_path = GlobalSettings.getStorePath();
		// A value taken from a "key=value" argument is used exactly as given. Subfolder names are
		// appended to it directly, so it needs its own trailing separator, whereas the fallback
		// path already ends with one.
		if (getPath(str)!=null)
			path = getPath(str);
		else
			path = System.getProperty("user.home") + File.separator
				+ "Application Data" + File.separator + data_path
				+ File.separator;
	}

	public static String getUserDataPath() {
		return path;
	}

	/**
	 * This path does not depend on setUserDataPath; it is built under FileSystemView's default
	 * directory.
	 */
	public static String getBackupDataPath() {
		FileSystemView fsv = FileSystemView.getFileSystemView();
		File file = fsv.getDefaultDirectory();
		String pa = file.getAbsolutePath() + File.separator+"OPhone Desktop Suite"
				+ File.separator + "backup" + File.separator;
		return pa;
	}
	/**
	 * If the properties file is missing, a default one is written there first; the path is
	 * returned either way.
	 */
	public static String autoSyncPath(){
		String sPath = getUserDataPath() + "autosync.properties";
		File f = new File(sPath);
		if (!f.exists()) {
			AutoSyncConfig.createDefaultAutoConfig(sPath);
		}
		Object o = null;
		return sPath;
	}

	public static String emailFolderPath(){
		return getUserDataPath() + "email";
	}
	public static String mmsFolderPath(){
		return getUserDataPath() + "mms";
	}
    public static String getExploreFilePath(){
    	return getUserDataPath() + "explore" + File.separator;
    }
    public static String getUpgradeFilePath(){
    	return getUserDataPath() + "upgrade" + File.separator;
    }
    // Takes the value part of a "key=value" argument
    private static String getPath(String str){
    	String setPath = null;
    	if (str != null){
    		String[] strs = str.split("=");
    		// Keeps only the text between the first and second '='. "key=" or a string with no '='
    		// gives null.
    		if (strs.length > 1)
    			setPath = strs[1];
    	}
        return setPath;
    }
}
