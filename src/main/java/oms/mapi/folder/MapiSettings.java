package oms.mapi.folder;

import java.util.Arrays;
import java.util.List;

import oms.mapi.MapiOperator;
import oms.ods.ui.outlookfolder.FolderInvalidMsg;
import oms.ods.ui.preferences.FolderPreference;
import oms.util.StringUtil;

import org.eclipse.swt.widgets.Display;

/**
 * Checks the Outlook profile and folders chosen for sync, and sets the default ones.
 */
public class MapiSettings {

	// folder types: 4 calendar, 5 contact, 7 note, 8 task
	private static final int[] TYPES = { 5, 4, 8, 7 };

	/** from the least to the most severe */
	private static final List<FolderState> SEVERITY = Arrays.asList(FolderState.OK, FolderState.Changed,
			FolderState.NotExist, FolderState.NotSet);

	private static int folderType(String path) {
		if ("./contacts".equals(path)) return 5;
		if ("./event".equals(path)) return 4;
		if ("./tasks".equals(path)) return 8;
		if ("./notes".equals(path)) return 7;
		return 0;
	}

	private static boolean hasProfile(String[] profiles, String key) {
		for (int i = 0; i + 1 < profiles.length; i += 2) {
			if (profiles[i].equals(key)) return true;
		}
		return false;
	}

	/**
	 * Checks the folders of the given sync paths and warns about an unset or missing one.
	 */
	public static FolderState checkFolder(String[] paths) {
		return checkFolder(paths, true);
	}

	/**
	 * Returns the most severe state of the folders the paths use. With showMessage, an unset or
	 * missing folder is shown to the user, and on OK or Changed the checked folders are recorded
	 * as the last synced ones.
	 */
	public static FolderState checkFolder(String[] paths, boolean showMessage) {
		FolderPreference pref = new FolderPreference();
		FolderState result = FolderState.OK;
		int resultType = 0;
		MapiOperator operator = new MapiOperator();
		operator.init();
		try {
			String key = pref.loadProfileKey();
			boolean logon = hasProfile(operator.getProfile(), key) && operator.logon(key);
			for (String path : paths) {
				int type = folderType(path);
				if (type == 0) continue;
				FolderState state = folderState(operator, pref, type, logon);
				if (SEVERITY.indexOf(state) > SEVERITY.indexOf(result)) {
					result = state;
					resultType = type;
				}
			}
		} finally {
			operator.logoff();
			operator.release();
		}
		if (!showMessage) return result;
		if (result == FolderState.NotSet || result == FolderState.NotExist) {
			FolderInvalidMsg.open(Display.getDefault().getActiveShell(), null, resultType, result);
		} else {
			for (String path : paths) {
				int type = folderType(path);
				if (type != 0) pref.saveLastEntryId(pref.loadEntryId(type), type);
			}
			pref.save();
		}
		return result;
	}

	private static FolderState folderState(MapiOperator operator, FolderPreference pref, int type, boolean logon) {
		String entryId = pref.loadEntryId(type);
		if (StringUtil.isNullOrEmpty(pref.loadProfileKey()) || StringUtil.isNullOrEmpty(entryId)) {
			return FolderState.NotSet;
		}
		boolean exists = false;
		MapiFolderInfo[] folders = logon ? operator.getFolders(pref.loadStore(type)) : null;
		if (folders != null) {
			for (MapiFolderInfo fi : folders) {
				exists |= entryId.equals(fi.EntryId);
			}
		}
		if (!exists) return FolderState.NotExist;
		String last = pref.loadLastEntryId(type);
		if (!StringUtil.isNullOrEmpty(last) && !last.equals(entryId)) return FolderState.Changed;
		return FolderState.OK;
	}

	/**
	 * Sets a listed profile and, for each type without a folder, the default folder of the first
	 * store. Opens no UI.
	 */
	public static void checkDefault() {
		MapiOperator operator = new MapiOperator();
		operator.init();
		try {
			String[] profiles = operator.getProfile();
			if (profiles.length < 2) return;
			FolderPreference pref = new FolderPreference();
			String key = pref.loadProfileKey();
			boolean keep = hasProfile(profiles, key);
			if (!keep) key = profiles[0];
			if (!operator.logon(key)) return;
			String[] stores = operator.getStore();
			MapiFolderInfo[] folders = stores.length < 2 ? null : operator.getFolders(stores[0]);
			if (folders == null) return;
			for (int type : TYPES) {
				if (keep && !StringUtil.isNullOrEmpty(pref.loadStore(type))
						&& !StringUtil.isNullOrEmpty(pref.loadEntryId(type))) continue;
				for (MapiFolderInfo fi : folders) {
					if (fi.Type == type && fi.IsDefault) {
						pref.saveStore(stores[0], type);
						pref.saveEntryId(fi.EntryId, type);
						pref.saveFolderName(fi.Name, type);
					}
				}
			}
			pref.saveProfileKey(key);
			pref.save();
		} finally {
			operator.logoff();
			operator.release();
		}
	}
}
