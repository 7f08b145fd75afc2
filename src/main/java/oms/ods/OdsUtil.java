/*
 * Collects static helpers for the OS type, paths relative to the code location, and key=value
 * lookups in config files. A static initializer resolves the folder containing the class's code
 * source once. getOdsPath and getDriverPath prefer a sibling folder one level up and fall back to
 * that folder, and GetConfig reads its files from getOdsPath.
 */
package oms.ods;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import oms.mapi.MapiOperator;

public class OdsUtil {

    public final static int OS_WINDOWS = 1;

    public final static int OS_LINUX = 2;

    public final static int OS_MAC = 3;
    
    private static String mAsciiCodePage;
    
    private static String mCurrentPath;   
    
    
    static {
    	String path = "";
    	
			try {
				// Takes the location of the jar or class folder, URL-decodes it so escapes such as
				// %20 become spaces, then keeps its parent; for example, /app/lib/ods.jar becomes
				// /app/lib.
				path = OdsUtil.class.getProtectionDomain().getCodeSource().getLocation().getFile();
			    path = URLDecoder.decode(path, "UTF-8");
			    path = new File(path).getParentFile().getPath();		    
			} catch (UnsupportedEncodingException e) {
				// If decoding fails the path is empty, so the line below turns it into just the
				// separator.
				path = "";
			}

    	
        // A trailing separator lets callers append names such as "../bin/" directly.
        if (!path.endsWith(File.separator)) {
        	path += File.separator;
        }
        mCurrentPath = path;
    }
    

	public static String getAsciiCodepage() {
		return "cp" + MapiOperator.getLang();
	}
    
	public static boolean IsWindows() {
		return OS_WINDOWS == getOsType();
	}
	
	public static boolean IsMac() {
		return OS_MAC == getOsType();
	}

    /**
     * Classifies by substring of the lowercased os.name: "windows" is tested before "mac", and
     * anything else, not only Linux, counts as OS_LINUX, so -1 is never returned.
     */
    public static int getOsType() {
        int ret = -1;
        String ops = System.getProperties().getProperty("os.name").toLowerCase();
        if (ops.contains("windows")) {
            ret = OS_WINDOWS;
        } else if (ops.contains("mac")) {
            ret = OS_MAC;
        } else {
            ret = OS_LINUX;
        }
        return ret;
    }

    /**
     * With code in /app/lib/, this returns /app/lib/../bin/ if that folder exists, and /app/lib/
     * otherwise.
     */
    public static String getOdsPath() {
        String odsPath = getCurPath() + "../bin/";
        if (new File(odsPath).exists())
            return odsPath;
        return getCurPath();
    }
    
    public static String getDriverPath() {
    	String drivePath = getCurPath() + "../drivers/";
    	if (new File(drivePath).exists())
            return drivePath;
    	// This fallback is returned without checking that the folder exists.
    	return getCurPath() + "drivers/";
    }

    public static String getOdsFullName() {
        return getOdsPath() + "pcsuite.exe";
    }

    public static String getCurOdsVersion() {
    	String asVersion = GetUpdateConfig("buildver");
    	return asVersion;
    }

	/**
	 * Falls back to the built-in vendor string when update.cfg has no vendor line or cannot be
	 * read.
	 */
	public static String GetVendor() {
		String vendor = GetUpdateConfig("vendor");
		if( vendor != null ){
			return vendor;
		} else{
			return "cmcc";
		}
	}
    public static String GetUpdateConfig(String name) {
    	return GetConfig("update.cfg", name);
    }
    
    /**
     * Returns the text after the first '=' on the first trimmed line that starts with name, or
     * null if no line matches or the file cannot be read. Matching is by prefix, so name "ver"
     * also matches a line "version=2". A matching line without '=' returns the whole line, since
     * indexOf gives -1 and substring starts at 0.
     */
    public static String GetConfig(String cfg_fullname, String name) {
    	String ret = null;

    	String cfg_name = getOdsPath() + cfg_fullname;
        try {
        	String line = "";
			BufferedReader reader = new BufferedReader(new FileReader(cfg_name));
			while ((line = reader.readLine()) != null) {
				String info = line.trim();
				if (info.startsWith(name)) {
					ret = info.substring(info.indexOf("=") + 1);
					break;
				}
			}
			reader.close();
		} catch (IOException e) {
			Log.e("OdsUtil.GetConfig", e);
		}
        
        return ret;
    }

    public static String getCurPath() {
    	return mCurrentPath;
    }
 
	
	/**
	 * True when home/Application Data/ODS/Default/Contact exists and lists at least one entry.
	 */
	public static boolean oldVersionDataExsited(){
        String home = System.getProperty("user.home");
        
        String backupDir	= home + File.separator
        					+ "Application Data" + File.separator
        					+"ODS" + File.separator
        					+ "Default" + File.separator
        					+ "Contact" + File.separator;
        
        File file = new File(backupDir);
        if(!file.exists())return false;
        
        String[] fielList = file.list();
        if(0 == fielList.length)return false;
        
        return true;
	}
}
