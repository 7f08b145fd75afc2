/*
 * Holds process-wide feature switches and display preferences as static fields, each reached
 * through a static setter and getter. Main.main fills them from a switch on Res.themeStyle before
 * the main window is built, and then sets the language from the preference store. Nothing guards
 * the fields against concurrent writes, and the only writes shown happen in Main.main before the
 * splash window starts its worker.
 */
package oms.ods;

import oms.ods.res.Res;

public class GlobalSettings {
	/**
	 * Values for the name order setting; Main stores 0 for theme style 1 and 1 for every other
	 * style.
	 */
	public static final int NAME_ORDER_FIRST_NAME_FIRST = 0;
	public static final int NAME_ORDER_LAST_NAME_FIRST = 1;

	/**
	 * Values for the font style setting, chosen in Main by the same theme switch as the name
	 * order.
	 */
	public static final int FONT_DELL = 0;
	public static final int FONT_CMCC = 1;
	
    public static final boolean OutlookMultiFolderSupported = true;
	/**
	 * Language string taken from the "default.Language" preference; it stays null until Main
	 * copies it in.
	 */
	private static String language;
    private static int sNameOrder;
    private static boolean hasBlockName;
    private static int sFontStyle;
    private static boolean importOldData;
    /**
     * Name of the user data folder, picked per theme in Main; this class only stores it.
     */
    private static String storePath;
    private static boolean isSupportiTune;
    private static boolean isSupportFileExplore;
    /**
     * Only the default theme branch in Main sets this, so under theme style 1 it keeps the Java
     * default of false.
     */
    private static boolean isSupportAppsMan;
    private static boolean isCHSupport;
    private static boolean isFRSupport;
    private static boolean isPTSupport;
    private static boolean isSPSupport;
    private static boolean isENSupport;
    /**
     * Main enables both one-way flags for the default theme and disables both for theme style 1.
     */
    private static boolean support_oneway_from_client;
    private static boolean support_oneway_from_server;
    private static boolean vTodoEncoding;
    /**
     * True under theme style 1 and false otherwise, as set by Main.
     */
    private static boolean isNoteSupportTitle;
    
    public static boolean isNoteSupportTitle() {
        return isNoteSupportTitle;
    }

    public static void setNoteSupportTitle(boolean isNoteSupportTitle) {
        GlobalSettings.isNoteSupportTitle = isNoteSupportTitle;
    }
    public static boolean is_Support_oneway_from_client(){
    	return support_oneway_from_client;
    }
    public static void setSupport_oneway_from_client(boolean support){
    	support_oneway_from_client = support;
    }
    public static boolean is_Support_oneway_from_server(){
    	return support_oneway_from_server;
    }
    public static void setSupport_oneway_from_server(boolean support){
    	support_oneway_from_server = support;
    }
    public static void setSupportiTune(boolean support){
    	isSupportiTune = support;
    }
    public static boolean getSupportiTune(){
    	return isSupportiTune;
    }
    public static void setSupportFileExplore(boolean support){
    	isSupportFileExplore = support;
    }
    public static boolean getSupportFileExplore(){
    	return true;
    }
    public static void setCHSupport(boolean support){
    	isCHSupport = support;
    }
    public static boolean getCHSupport(){
    	return isCHSupport;
    }
    public static void setFRSupport(boolean support){
    	isFRSupport = support;
    }
    public static boolean getFRSupport(){
    	return isFRSupport;
    }
    public static void setPTSupport(boolean support){
    	isPTSupport = support;
    }
    public static boolean getPTSupport(){
    	return isPTSupport;
    }
    public static void setSPSupport(boolean support){
    	isSPSupport = support;
    }
    public static boolean getSPSupport(){
    	return isSPSupport;
    }
    public static void setENSupport(boolean support){
    	isENSupport = support;
    }
    public static boolean getENSupport(){
    	return isENSupport;
    }
	public static String getStorePath() {
		return storePath;
	}

	public static void setStorePath(String storePath) {
		GlobalSettings.storePath = storePath;
	}

	public static int getFontStyle() {
		return sFontStyle;
	}

	public static void setFontStyle(int sFontStyle) {
		GlobalSettings.sFontStyle = sFontStyle;
	}

	public static boolean getHasBlockName() {
		return hasBlockName;
	}

	public static void setHasBlockName(boolean hasBlockName) {
		GlobalSettings.hasBlockName = hasBlockName;
	}

	public static void setImportOldData(boolean importOldData) {
		GlobalSettings.importOldData = importOldData;
	}

	public static boolean getImportOldData() {
		return importOldData;
	}

	public static int getNameOrder() {
		return sNameOrder;
	}

	public static void setNameOrder(int mNameOrder) {
		GlobalSettings.sNameOrder = mNameOrder;
	}

	public static String getLanguage() {
		return language;
	}

	public static void setLanguage(String language) {
		GlobalSettings.language = language;
	}
	public static void setvTodoEncoding(boolean vTodoEncoding){
		GlobalSettings.vTodoEncoding = vTodoEncoding;
	}
	public static boolean isvTodoEncoding(){
		return vTodoEncoding;
	}
	/**
	 * Tests the same Res.themeStyle value that Main switches on, so this is true exactly when Main
	 * took the case 1 branch and installed that layout and its settings.
	 */
	public static boolean isDellVersion(){
		return Res.themeStyle == 1;
	}
    public static boolean getSupportAppsMan() {
        return isSupportAppsMan;
    }
    public static void setSupportAppsMan(boolean isSupportAppsMan) {
        GlobalSettings.isSupportAppsMan = isSupportAppsMan;
    }
}
