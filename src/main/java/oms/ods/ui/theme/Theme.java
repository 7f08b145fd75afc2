/*
 * Holds UI theme settings read from uiconfig.ini under the ODS path. The theme name is looked up
 * with "theme" as both arguments, and that name is then looked up under "theme" to get the current
 * tag. Images and attributes come from sections named by the tag followed by "ShellImage" or
 * "ShellAttr", keyed by enum constant name. One shared instance is created lazily, and each image
 * is loaded through Res once and cached.
 */
package oms.ods.ui.theme;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import oms.ods.OdsUtil;
import oms.ods.res.Res;
import oms.util.IniFile;

import org.eclipse.swt.graphics.Image;

public class Theme {

	public enum ConfigTag{
		theme,
		ShellImage,
		ShellAttr
	}
	
	public enum ShellImage{
		ShapeImage,
		CompositeImage,
		ShellTitleImage,
		ShellMaxImage,
		ShellMinImage,
		ShellCloseImage,
		ShellRestoreImage,
		ShellMaxImageUpon,
		ShellMinImageUpon,
		ShellCloseImageUpon,
		ShellRestoreImageUpon,			
		ShellMaxImageDown,
		ShellMinImageDown,
		ShellCloseImageDown,
		ShellRestoreImageDown
	}
	
	public enum ShellAttr{
		IsShellCustomCaption,
		LeftAnchor,
		TopAnchor,
		rightAchor,
		BottomAchor,
		IsButtonImage
	}
	
	public String Name;
	
	private String mCurThemeTag;
	
	private IniFile mIniFile;	
	private static Theme defaultTheme;
	
	private Map<ShellImage, Image> mImages;
	
	/**
	 * The first call creates the shared instance, which reads the ini file at that point.
	 */
	public static Theme getThemeDefault(){
		if (null == defaultTheme){
			defaultTheme = new Theme();
		}
		
		return defaultTheme;
	}
	
	private Theme(){
		mImages = new HashMap<ShellImage, Image>();
		LoadIni();
	}
	
	public void LoadIni(){
		mIniFile = new IniFile();
		
		try{
			mIniFile.load(OdsUtil.getOdsPath() + "uiconfig.ini");
		}catch(IOException ex)
		{
			// A missing or unreadable file is only logged, and the lookups below still run against
			// the IniFile.
			Log.d(Theme.class.getName(), ex);
		} 	
		
		Name = mIniFile.get(ConfigTag.theme.toString(), ConfigTag.theme.toString());
		mCurThemeTag = mIniFile.get(ConfigTag.theme.toString(), Name);
	}
	
	private Image loadImage(ShellImage type){
		Image image;
		// A tag of "blue" would give the section "blueShellImage", with the enum constant's name
		// as the key.
		String location = mIniFile.get(mCurThemeTag + ConfigTag.ShellImage, type.toString());
		image = Res.image(location);
		
		return image;
	}
			
	public String getShellAttr(ShellAttr type){
		return mIniFile.get(mCurThemeTag + ConfigTag.ShellAttr, type.toString());		
	}
	
	/**
	 * The cache is checked with containsKey, so a null result from loadImage is also stored and
	 * never loaded again.
	 */
	public Image getShellImage(ShellImage type){
		Image value = null;
		if (mImages.containsKey(type))
			value = mImages.get(type);
		else{
			value = loadImage(type);
			mImages.put(type, value);
		}		
		return value;
	}
	
}
