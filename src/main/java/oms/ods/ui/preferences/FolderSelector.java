package oms.ods.ui.preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oms.mapi.MapiOperator;
import oms.mapi.folder.IFolderObserver;
import oms.mapi.folder.MapiFolderInfo;
import oms.ods.OdsLog;
import oms.ods.ui.outlookfolder.FolderTreeDialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * provider the application the functionality to operate on folders
 */
public class FolderSelector {
    /**
     * constants for folder types
     */
    private static final int TYPE_CONTACT = 5, TYPE_CALENDAR = 4, TYPE_TASK = 8, TYPE_NOTE = 7;
    
    /** preference handler */
    private FolderPreference preference;
    
    /** selected folder names for kinds of items */
    private Map<Integer, String> folderNames;
    
    /** selected folders for kinds of items 
     * (use EntryId since EntryId does not change after renaming) */
    private Map<Integer, String> entryIds;
    
    /** which store the selected the folder belongs to */
    private Map<Integer, String> stores;
    
    /** current mapi profile */
    private String profileKey;
    
    private MapiOperator mapiOperator;
    
    /**
     * Notified in insertion order. An observer added twice gets every notification twice.
     */
    private List<IFolderObserver> observers = new ArrayList<IFolderObserver>();
    
    /**
     * FolderSelector also hold a Mapi object, it will be passed
     * by dialog releated with folder selection, by which user
     * can browse store, folders.
     */
    public FolderSelector(MapiOperator o) {
        mapiOperator = o;
        preference = new FolderPreference();
        folderNames = new HashMap<Integer, String>();
        entryIds = new HashMap<Integer, String>();
        stores = new HashMap<Integer, String>();
        // The three maps must exist before this call, since loadPreference puts into them straight
        // away.
        this.loadPreference();
    }
    
    /**
     * open dialog and get the selected folder name and folder info.
     * @param shell Shell
     * @param type int
     */
    public void openSelectionDialog(MapiOperator o, Shell shell, int type) {
        // The dialog is built on the MapiOperator passed in here, not on the field.
        FolderTreeDialog ftd = FolderTreeDialog.create(o, shell, type, profileKey);
               
        // The maps and observers change only on OK. Cancel leaves the current selection as it was.
        if(ftd.open() == Dialog.OK) {
            MapiFolderInfo folderInfo = ftd.getSelectedFolder();
            folderNames.put(type, folderInfo.Path);
            entryIds.put(type, folderInfo.EntryId);
            // The store comes from the dialog, not from the folder info, so a folder and its store
            // are recorded together.
            stores.put(type, ftd.getSelectedStore());
            
            // Only observers of this one type are told, with the new display path.
            this.notifyObserversForUpdate(type);
        }
    }
    
    /**
     * return folder name for current selected.
     * @return String
     */
    public String curFolderName(int type) {
        // Returns null, not "", for a type that has no entry.
        if (null == folderNames) return "";
        else return folderNames.get(type);
    }
    
    /**
     * get current selected folder ID.
     * @return String
     */
    public String curFolderId(int type) {
        if (null == entryIds) return "";
        else return entryIds.get(type);
    }
    
    /**
     * get current selected store ID.
     * @return String
     */
    public String curStore(int type) {
        if (null == stores) return "";
        else return stores.get(type);
    }
    
    /**
     * decide whether need to save folder information.
     * @return true for need save, false for do not need save
     */
    public boolean needSave() {
        // A null profile key skips the profile comparison, so only the folder values decide.
        if (null != profileKey) {
            if(!profileKey.equals(preference.loadProfileKey())) { 
                return true;
            }
        }      
        // Preference values are reloaded on every call, and the first difference returns at once.
        // Each current store must be non-null, because equals is called on it.
        if(!curStore(TYPE_CONTACT).equals(preference.loadStore(TYPE_CONTACT))) {
            return true;
        }
        if(!curStore(TYPE_CALENDAR).equals(preference.loadStore(TYPE_CALENDAR))) {
            return true;
        }
        if(!curStore(TYPE_TASK).equals(preference.loadStore(TYPE_TASK))) {
            return true;
        }
        if(!curStore(TYPE_NOTE).equals(preference.loadStore(TYPE_NOTE))) {
            return true;
        }
        if(!sameValue(curFolderId(TYPE_CONTACT), preference.loadEntryId(TYPE_CONTACT))) {
            return true;
        }
        if(!sameValue(curFolderId(TYPE_CALENDAR), preference.loadEntryId(TYPE_CALENDAR))) {
            return true;
        }
        if(!sameValue(curFolderId(TYPE_TASK), preference.loadEntryId(TYPE_TASK))) {
            return true;
        }
        if(!sameValue(curFolderId(TYPE_NOTE), preference.loadEntryId(TYPE_NOTE))) {
            return true;
        }
        if(!sameValue(curFolderName(TYPE_CONTACT), preference.loadFolderName(TYPE_CONTACT))) {
            return true;
        }
        if(!sameValue(curFolderName(TYPE_CALENDAR), preference.loadFolderName(TYPE_CALENDAR))) {
            return true;
        }
        if(!sameValue(curFolderName(TYPE_TASK), preference.loadFolderName(TYPE_TASK))) {
            return true;
        }
        if(!sameValue(curFolderName(TYPE_NOTE), preference.loadFolderName(TYPE_NOTE))) {
            return true;
        } 
        return false;
    }
   
    // A missing value is saved as "", so it matches a stored "".
    private static boolean sameValue(String a, String b) {
        return (null == a ? "" : a).equals(null == b ? "" : b);
    }

    public boolean validateFolders() {     
        return true;
    }
    
    /**
     * return store Id of the store that shall be opened by default,
     * which is the first found store.
     */
    synchronized public String loadDefaultStore() {
        // The list holds id/name pairs, so index 0 is the first store's id. For
        // {"id1","Mailbox","id2","Archive"} this returns "id1".
        String[] stores = mapiOperator.getStore();
        if (null == stores || stores.length == 0) {
            return "";
        }
        // open first found store as default
        String defaultStore = stores[0];          
        return defaultStore;
    }
    
    
    /**
     * store id is needed when get folder
     * 
     * EntryId of folder is useful because it won't be changed
     *  since store is open by default, so path not include store.
     *  
     * folder name should contain path, since subfolder may have 
     *  same name with its parent folder, it's hard to distinguish.
     */
    synchronized private void getDefaultStoreInformation(Map<Integer, String> folderEntries,
    			Map<Integer, String> folderNames) {
    	// The contact store stands for all four types, because loadDefault puts the same store
    	// under every type.
    	String storeId = stores.get(TYPE_CONTACT);
    	// With no default store, nothing is added, and the maps stay as the caller cleared them.
    	if(storeId.length() == 0) {
    		return;
    	}
    	
        MapiFolderInfo[] fis = mapiOperator.getFolders(storeId);
        if (null == fis) return;
        for(MapiFolderInfo fi : fis) {
        	// If more than one default folder of a type is listed, the last one wins, since put
        	// overwrites.
        	if(fi.Type == TYPE_CONTACT && fi.IsDefault) {
        		folderEntries.put(TYPE_CONTACT, fi.EntryId);
        		// This stores Name, where a dialog selection stores Path.
        		folderNames.put(TYPE_CONTACT, fi.Name);
        		OdsLog.d(FolderSelector.class.getName(), "default contacts folder ID is " + fi.EntryId);
        		OdsLog.d(FolderSelector.class.getName(), "default contacts folder name is " + fi.Name);
        	}
        	else if(fi.Type == TYPE_CALENDAR && fi.IsDefault) {
        		folderEntries.put(TYPE_CALENDAR, fi.EntryId);
        		folderNames.put(TYPE_CALENDAR, fi.Name);
        		OdsLog.d(FolderSelector.class.getName(), "default calendar folder ID is " + fi.EntryId);
        		OdsLog.d(FolderSelector.class.getName(), "default calendar folder name is " + fi.Name);
        	}
        	else if(fi.Type == TYPE_TASK && fi.IsDefault) {
        		folderEntries.put(TYPE_TASK, fi.EntryId);
        		folderNames.put(TYPE_TASK, fi.Name);
        		OdsLog.d(FolderSelector.class.getName(), "default task folder ID is " + fi.EntryId);
        		OdsLog.d(FolderSelector.class.getName(), "default task folder name is " + fi.Name);
        	}
        	else if(fi.Type == TYPE_NOTE && fi.IsDefault) {
        		folderEntries.put(TYPE_NOTE, fi.EntryId);
        		folderNames.put(TYPE_NOTE, fi.Name);
        		OdsLog.d(FolderSelector.class.getName(), "default note folder ID is " + fi.EntryId);
        		OdsLog.d(FolderSelector.class.getName(), "default note folder name is " + fi.Name);
        	}
        }
    }

    /**
     * use the default store for Calendar, Contact, Task, Note Books
     * and load the default folders of that store.
     */
    synchronized public void loadDefault() {
    	String defaultStore = loadDefaultStore();
    	OdsLog.d(FolderSelector.class.getName(), "defaultStore is " + defaultStore);
    	
    	// All four types share the one default store. That store is "" when none is found.
    	stores.clear();
    	stores.put(TYPE_CONTACT, defaultStore);
    	stores.put(TYPE_CALENDAR, defaultStore);
    	stores.put(TYPE_TASK, defaultStore);
    	stores.put(TYPE_NOTE, defaultStore);
    	
    	// Both maps are cleared before refilling, so a type with no default folder ends with no
    	// entry at all.
    	entryIds.clear();
        folderNames.clear();
        getDefaultStoreInformation(entryIds, folderNames);
        
        // Observers are told only after all maps are filled, so each update sees the final path.
        this.notifyObserversForUpdate(TYPE_CONTACT);
        this.notifyObserversForUpdate(TYPE_CALENDAR);
        this.notifyObserversForUpdate(TYPE_TASK);
        this.notifyObserversForUpdate(TYPE_NOTE);
    }
    
    /**
     * load store, entryId, and folder names for contancts, calendars,task,notes
     * from preference store.
     */
    public void loadPreference() {
    	folderNames.put(TYPE_CONTACT, preference.loadFolderName(TYPE_CONTACT));
    	folderNames.put(TYPE_CALENDAR, preference.loadFolderName(TYPE_CALENDAR));
    	folderNames.put(TYPE_TASK, preference.loadFolderName(TYPE_TASK));
    	folderNames.put(TYPE_NOTE, preference.loadFolderName(TYPE_NOTE));
        
    	entryIds.put(TYPE_CONTACT, preference.loadEntryId(TYPE_CONTACT));
    	entryIds.put(TYPE_CALENDAR, preference.loadEntryId(TYPE_CALENDAR));
    	entryIds.put(TYPE_TASK, preference.loadEntryId(TYPE_TASK));
    	entryIds.put(TYPE_NOTE, preference.loadEntryId(TYPE_NOTE));
        
    	stores.put(TYPE_CONTACT, preference.loadStore(TYPE_CONTACT));
    	stores.put(TYPE_CALENDAR, preference.loadStore(TYPE_CALENDAR));
    	stores.put(TYPE_TASK, preference.loadStore(TYPE_TASK));
    	stores.put(TYPE_NOTE, preference.loadStore(TYPE_NOTE));
    	
    	// This is read last and replaces any unsaved key set through setProfileKey.
    	profileKey = preference.loadProfileKey();
    }
    
    /**
     * save store, entryId and folder names for contancts, calendars,task,notes
     * profile to preference store.
     */
    public boolean savePreference() {
        // If this returns false, nothing is written.
        if (!validateFolders())
            return false;
               
        preference.saveFolderName(folderNames.get(TYPE_CONTACT), TYPE_CONTACT);
        preference.saveFolderName(folderNames.get(TYPE_CALENDAR), TYPE_CALENDAR);
        preference.saveFolderName(folderNames.get(TYPE_TASK), TYPE_TASK);
        preference.saveFolderName(folderNames.get(TYPE_NOTE), TYPE_NOTE);
        
        preference.saveEntryId(entryIds.get(TYPE_CONTACT), TYPE_CONTACT);
        preference.saveEntryId(entryIds.get(TYPE_CALENDAR), TYPE_CALENDAR);
        preference.saveEntryId(entryIds.get(TYPE_TASK), TYPE_TASK);
        preference.saveEntryId(entryIds.get(TYPE_NOTE), TYPE_NOTE);
        
        preference.saveStore(stores.get(TYPE_CONTACT), TYPE_CONTACT);
        preference.saveStore(stores.get(TYPE_CALENDAR), TYPE_CALENDAR);
        preference.saveStore(stores.get(TYPE_TASK), TYPE_TASK);
        preference.saveStore(stores.get(TYPE_NOTE), TYPE_NOTE);
        
        // The profile key reaches the file only here, never through setProfileKey.
        preference.saveProfileKey(profileKey);
        // One flush after all the puts, so the preference file is written once.
        preference.save();
        
        return true;
    }

    /**
     * get the folder name based on a specified type
     * 
     * @param type identify one of contact, calendar, task, note
     * @return String
     */
    public String getFolderName(int type) {
    	String[] storeNames = mapiOperator.getStore();
    	// Without a store list this returns "", even if a folder is selected.
    	if(null == storeNames) {
    		return "";
    	}
    	
    	String storeName = "/";
    	String curStore = stores.get(type);
    	// store list holds pairs of store id and store name
    	for(int i = 0; i < storeNames.length / 2; i++) {
    		if(storeNames[2*i].equals(curStore)) {
    			// If no id matches, storeName stays "/" and the result starts with "//".
    			storeName += storeNames[2*i + 1];
    			break;
    		}
    	} 	    		
    	
       String folderPath = folderNames.get(type);
       // An empty or missing folder returns "" whatever the store.
       if (null == folderPath || "".equals(folderPath))
    	   return "";
       else return (storeName + "/" + folderPath);
    }
    

    /**
     * get Id of the folder based on the type
     *
     * @param type identify one of contact, calendar, task, note 
     * @return String 
     */
    public String getFolderId(int type) {
        return entryIds.get(type);   
    }
    
    /**
     * get Id of the store based on the type
     *
     * @param type identify one of contact, calendar, task, note 
     * @return String 
     */
    public String getStore(int type) {
    	return stores.get(type);
    }
    
    

    /**
     * notify observers who are registed for the item type,
     * it's called after a folder is changed.
     */
    protected void notifyObserversForUpdate(int type) {
        // Observers must not add or remove themselves inside update. The for-each over the
        // ArrayList would throw ConcurrentModificationException.
        for(IFolderObserver ifo : observers) {
            // getFolderName queries the MAPI store list again for each observer.
            ifo.update(type, this.getFolderName(type));
        }
    }
    
    /**
     * notify the observers who are registered for the item type
     * that there is warning information.
     */
    protected void notifyObserversForWarning(int type) {
        for(IFolderObserver ifo : observers) {
            ifo.warning(type);
        }
    }

    
    /**
     * register observer to get notifications when folder info is changed.
     */
    public void addObserver(IFolderObserver observer) {
        observers.add(observer);
    }
    
    /**
     * unregister observer.
     */
    public void removeObserver(IFolderObserver observer) {
        // Removes only the first equal entry, so a twice-added observer keeps one registration.
        observers.remove(observer);
    }
    
    /**
     * return current profile key.
     */
    public String getProfileKey() {
        return profileKey;
    }
    
    /**
     * set profile Key but don't save it to file, so
     * if the current profile is not valid and user not change
     * it, the previous profile key still be the key in preference
     * file.
     */
    public void setProfileKey(String profileKey) {
        this.profileKey = profileKey;
    }
    
}
