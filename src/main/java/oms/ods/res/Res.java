/*
 * Central access to images and colours for the SWT interface. Static initialisation picks the
 * vendor theme and then loads color.properties from that theme's folder; this order matters
 * because the second block reads DEFAULT_IMAGE_PATH. initial must run before image,
 * imageDescriptor or release, because it sets the resource manager and base paths. getColor lazily
 * builds and caches one Color per property name.
 */
package oms.ods.res;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import oms.ods.OdsUtil;

import org.eclipse.jface.resource.DeviceResourceManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class Res
{


	public static final String RES_PATH_CMCC="res/drawable/";
	public static final String RES_PATH_DELL="res_dell/drawable/";
	
	/**
	 * Replaced by the static block below according to the vendor.
	 */
	public static String  DEFAULT_IMAGE_PATH = RES_PATH_CMCC;

    private static ResourceManager gResMgr;
    private static String sPath;
    private static String vendorResPath;
	
	public static int themeStyle = 0;
	public static final int THEME_STYLE_CMCC = 0;
	public static final int THEME_STYLE_DELL = 1;
	static{
		String vendor = OdsUtil.GetVendor();
		// Only the vendor "dell", in any letter case, selects the Dell theme; any other vendor,
		// including null, gets the default.
		if("dell".equalsIgnoreCase(vendor)){
			themeStyle = THEME_STYLE_DELL;
			DEFAULT_IMAGE_PATH = RES_PATH_DELL;
		}else{
			themeStyle = THEME_STYLE_CMCC;
			DEFAULT_IMAGE_PATH = RES_PATH_CMCC;
		}
			
	}

    public static void initial(Device device, String path)
    {
        gResMgr = new DeviceResourceManager(device);
        sPath = path;
        // Vendor override images live three directories above the base path, in vendor/res/.
        vendorResPath=sPath+"../../../vendor/res/";
    }
    
    public static void release()
    {
        gResMgr.dispose();
    }
    
    /**
     * Uses a file in the vendor override folder when one exists there, and the base folder
     * otherwise. Errors are printed and give null. The image belongs to gResMgr, so release
     * disposes it.
     */
    public static Image image(String file)
    {
    	Image cm=null;
    	String path = sPath;
    	try
    	{
    		File f = new File(vendorResPath+file);
        	if(f.exists())
        		path = vendorResPath;
        	
        	cm= gResMgr.createImage(ImageDescriptor.createFromFile(null, path + file));
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
        
        return  cm;
    }
    
    public static ImageDescriptor imageDescriptor(String file)
    {
        // Resolves against the base path only, ignoring the vendor override folder.
        return ImageDescriptor.createFromFile(null, sPath + file);
    }
    
    private static Properties properties=null;
    private static HashMap<String, Color> colorMap=null;
    
    static{
    	// Relative path, so the file is looked up from the process working directory. If loading
    	// fails, properties and colorMap stay null.
    	File f = new File(	Res.DEFAULT_IMAGE_PATH+"color.properties");
    	InputStream in =null;
		try
		{
			in=new FileInputStream(f);
			properties=new Properties();
			properties.load(in);
			colorMap=new HashMap<String, Color>();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(in!=null)
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
		}
    }
	
	/**
	 * Each value is "red,green,blue" in decimal; for example "255,128,0" gives Color(255,128,0) on
	 * the current display. The Color is cached, so later calls with the same name return the same
	 * instance.
	 */
	public static Color getColor(String name){
		
		if(colorMap.get(name)!=null)
			return colorMap.get(name);
		
		String c = properties.getProperty(name);
		String[] cs = c.split(",");
		int red= Integer.parseInt(cs[0]);
		int green= Integer.parseInt(cs[1]);
		int blue= Integer.parseInt(cs[2]);
		Color co=new Color(Display.getCurrent(), red, green,blue);
		colorMap.put(name, co);
		return co;
	}
}
