/*
 * Holds the location of the user's ods.properties file together with the key names and allowed
 * values used to read and write it. On first class load, if the file is missing from the user data
 * directory but a copy exists under the ODS installation path, the static block copies it across.
 * This ensures that later reads of OdsPropertiesName find a file.
 */
package oms.ods.res;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import oms.ods.OdsUtil;
import oms.ods.syncml.StorePath;

public class OdsPropertyConsts
{   
    /**
     * Initialised before the static block below, because static initialisers run in textual order,
     * so the block sees the final path.
     */
    static public String OdsPropertiesName = StorePath.getUserDataPath() + "ods.properties";
    /**
     * Property keys; the constants further down give the values stored under some of them.
     */
    public static final String     AutoUpdate         = "default.AutoUpdate";   
    public static final String     AutoUpdate_PCSUITE = "default.autoupgrade.pcsuite";
    public static final String AutoUpdate_PHONESOFTWARE = "default.autoupgrade.phonesoftware";        
    public static final String     ProxyType          = "default.ProxyType";
    public static final String     ProxyHost          = "default.ProxyHost";
    public static final String     ProxyPort          = "default.ProxyPort";
    public static final String     ProxyNeedAuth      = "default.ProxyNeedAuth";
    public static final String     ProxyUserName      = "default.ProxyUserName";
    public static final String     ProxyPassword      = "default.ProxyPassword";
    public static final String LANGUAGE = "default.Language";
    /**
     * Values stored under LANGUAGE.
     */
    public static final String ENGLISH = "en";
    public static final String CHINESE = "zh";
    public static final String FRENCH = "fr";
    public static final String PORTUGUESE = "pt";
    public static final String SPANISH = "sp";
    public static final String HOT_KEY_SEND = "default.hotKey.sendSMS";
    /**
     * Values stored under HOT_KEY_SEND.
     */
    public static final String HOT_KEY_ENTER = "enter";
    public static final String HOT_KEY_CTRL_ENTER = "ctrl+enter";
    
    /**
     * Each data type (contact, calendar, task, note) has name, id and store keys for its chosen
     * folder, plus a last-folder-id key below.
     */
    public static final String ContactFolderName    = "Contact.FolderName";
    public static final String ContactFolderId      = "Contact.FolderId";
    public static final String ContactFolderStore   = "Contact.FolderStore";
    
    public static final String CalendarFolderName   = "Calendar.FolderName";
    public static final String CalendarFolderId     = "Calendar.FolderId";
    public static final String CalendarFolderStore  = "Calendar.FolderStore";
    
    public static final String TaskFolderName       = "Task.FolderName";
    public static final String TaskFolderId         = "Task.FolderId";
    public static final String TaskFolderStore      = "Task.FolderStore";
    
    public static final String NoteFolderName       = "Note.FolderName";
    public static final String NoteFolderId         = "Note.FolderId";
    public static final String NoteFolderStore      = "Note.FolderStore";
    
    public static final String ContactLastFolderId  = "Contact.LastFolderId";
    public static final String CalendarLastFolderId = "Calendar.LastFolderId";
    public static final String TaskLastFolderId     = "Task.LastFolderId";
    public static final String NoteLastFolderId     = "Note.LastFolderId";
    
    public static final String ProfileKey           = "Outlook.Profile";
    public static final String StoreKey             = "Outlook.Store";
    
    static
    {
        // Copying happens only when the user-data file is absent, so an existing user file is
        // never overwritten.
        File oldProperties = new File(OdsPropertiesName);
        if(!oldProperties.exists())
        {
            File newProperties = new File(OdsUtil.getOdsPath() + "ods.properties");
            if (newProperties.exists())
            {
                // getParentFile is null for a path without a directory part, so mkdirs is skipped
                // then.
                if(null != oldProperties.getParentFile())
                {
                    oldProperties.getParentFile().mkdirs();
                }
            	FileInputStream fis = null;
    			try
    			{
    				fis = new FileInputStream(newProperties);
    				FileOutputStream fos = null;
    				fos = new FileOutputStream(oldProperties);
    				int len = -1;
    				// Copies in 1024-byte blocks until read returns -1 at end of file.
    				byte[] buffer = new byte[1024];
    				while ((len = fis.read(buffer)) != -1)
    				{
    					fos.write(buffer, 0, len);
    				}
    				fis.close();
    				fos.close();
    			}
                catch (FileNotFoundException e)
    			{
    				// A failure is logged and class loading continues, leaving the user file
    				// absent or partial.
    				Log.e(
    						OdsPropertyConsts.class.getName(), "Copying ods.properties failed", e);
    			}
                catch (IOException e)
    			{
    				Log.e(
    						OdsPropertyConsts.class.getName(), "Copying ods.properties failed", e);
    			}
            }
        }
    }

}
