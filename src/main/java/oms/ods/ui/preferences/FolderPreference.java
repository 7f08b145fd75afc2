/*
 * Reads and writes folder settings in the shared preference store obtained from
 * PreferenceOperator. An int folder type picks the key prefix, 4 Calendar, 5 Contact, 7 Note, 8
 * Task, and each load or save pairs that prefix with FolderName, FolderId, LastFolderId or
 * FolderStore; two more keys hold a profile and a store value. The per-folder setters mark the
 * object dirty, and save() writes the store to its file only while dirty.
 */
package oms.ods.ui.preferences;

import java.io.IOException;

import org.eclipse.jface.preference.PreferenceStore;

public class FolderPreference {

	private PreferenceStore store;

	/**
	 * Set by every per-folder setter, even for an unknown type that writes nothing; cleared only
	 * after store.save() succeeds, so a failed save is attempted again on the next call.
	 */
	private boolean dirty = false;;

	public FolderPreference() {
		store = PreferenceOperator.getInstance().getPreferenceStore();
	}

	public String loadProfileKey() {
		return store.getString("Outlook.Profile"); //$NON-NLS-1$
	}

	/**
	 * Does not mark the object dirty, so save() persists this value only when a per-folder setter
	 * has also run since the last successful save.
	 */
	public void saveProfileKey(String value) {
		store.setValue("Outlook.Profile", value); //$NON-NLS-1$
	}

	public String loadStoreKey() {
		return store.getString("Outlook.Store"); //$NON-NLS-1$
	}

	public void saveStoreKey(String value) {
		store.setValue("Outlook.Store", value); //$NON-NLS-1$
	}
	
	// folder types: 4 calendar, 5 contact, 7 note, 8 task

	public String loadFolderName(final int folderType) {
		// Unknown folder types skip the store and return this empty string; for example, type 7
		// reads "Note.FolderName".
		String folderName = ""; //$NON-NLS-1$

		switch (folderType) {
		case 4:
			folderName = store.getString("Calendar.FolderName"); //$NON-NLS-1$
			break;
		case 5:
			folderName = store.getString("Contact.FolderName"); //$NON-NLS-1$
			break;
		case 7:
			folderName = store.getString("Note.FolderName"); //$NON-NLS-1$
			break;
		case 8:
			folderName = store.getString("Task.FolderName"); //$NON-NLS-1$
			break;
		default:
			break;
		}

		return folderName;
	}

	public String loadEntryId(final int folderType) {
		String entryId = ""; //$NON-NLS-1$

		switch (folderType) {
		case 4:
			entryId = store.getString("Calendar.FolderId"); //$NON-NLS-1$
			break;
		case 5:
			entryId = store.getString("Contact.FolderId"); //$NON-NLS-1$
			break;
		case 7:
			entryId = store.getString("Note.FolderId"); //$NON-NLS-1$
			break;
		case 8:
			entryId = store.getString("Task.FolderId"); //$NON-NLS-1$
			break;
		default:
			break;
		}

		return entryId;
	}

	public String loadLastEntryId(final int folderType) {
		// Unlike the other loaders, an unknown type returns null here rather than an empty string.
		String lastEntryId = null;

		switch (folderType) {
		case 4:
			lastEntryId = store.getString("Calendar.LastFolderId"); //$NON-NLS-1$
			break;
		case 5:
			lastEntryId = store.getString("Contact.LastFolderId"); //$NON-NLS-1$
			break;
		case 7:
			lastEntryId = store.getString("Note.LastFolderId"); //$NON-NLS-1$
			break;
		case 8:
			lastEntryId = store.getString("Task.LastFolderId"); //$NON-NLS-1$
			break;
		default:
			break;
		}

		return lastEntryId;
	}

	public void saveFolderName(String folderName, final int folderType) {

		// A null name is stored as an empty string rather than skipped, and dirty is set even when
		// the type matches no key.
		if (folderName == null) {
			folderName = ""; //$NON-NLS-1$
		}

		switch (folderType) {
		case 4:
			store.setValue("Calendar.FolderName", folderName); //$NON-NLS-1$
			break;
		case 5:
			store.setValue("Contact.FolderName", folderName); //$NON-NLS-1$
			break;
		case 7:
			store.setValue("Note.FolderName", folderName); //$NON-NLS-1$
			break;
		case 8:
			store.setValue("Task.FolderName", folderName); //$NON-NLS-1$
			break;
		default:
			break;
		}
		dirty = true;
	}

	public void saveEntryId(String entryId, final int folderType) {

		if (entryId == null) {
			entryId = ""; //$NON-NLS-1$
		}

		switch (folderType) {
		case 4:
			store.setValue("Calendar.FolderId", entryId); //$NON-NLS-1$
			break;
		case 5:
			store.setValue("Contact.FolderId", entryId); //$NON-NLS-1$
			break;
		case 7:
			store.setValue("Note.FolderId", entryId); //$NON-NLS-1$
			break;
		case 8:
			store.setValue("Task.FolderId", entryId); //$NON-NLS-1$
			break;
		default:
			break;
		}
		dirty = true;
	}

	public void saveLastEntryId(String lastEntryId, final int folderType) {

		if (lastEntryId == null) {
			lastEntryId = ""; //$NON-NLS-1$
		}

		switch (folderType) {
		case 4:
			store.setValue("Calendar.LastFolderId", lastEntryId); //$NON-NLS-1$
			break;
		case 5:
			store.setValue("Contact.LastFolderId", lastEntryId); //$NON-NLS-1$
			break;
		case 7:
			store.setValue("Note.LastFolderId", lastEntryId); //$NON-NLS-1$
			break;
		case 8:
			store.setValue("Task.LastFolderId", lastEntryId); //$NON-NLS-1$
			break;
		default:
			break;
		}
		dirty = true;
	}

	public void save() {
		// Skips writing when no per-folder setter has run since the last successful save; an
		// IOException is printed and dirty stays true.
		if (!dirty)
			return;

		try {
			store.save();
			dirty = false;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	boolean isDirty() {
		return dirty;
	}

	public String loadStore(final int folderType) {
		String folderStore = ""; //$NON-NLS-1$

		switch (folderType) {
		case 4:
			folderStore = store.getString("Calendar.FolderStore"); //$NON-NLS-1$
			break;
		case 5:
			folderStore = store.getString("Contact.FolderStore"); //$NON-NLS-1$
			break;
		case 7:
			folderStore = store.getString("Note.FolderStore"); //$NON-NLS-1$
			break;
		case 8:
			folderStore = store.getString("Task.FolderStore"); //$NON-NLS-1$
			break;
		default:
			break;
		}

		return folderStore;
	}

	public void saveStore(String folderStore, final int folderType) {
		// Unlike the other setters, a null value is ignored entirely: nothing is written and dirty
		// is left as it was.
		if (folderStore == null) {
			return;
		}

		switch (folderType) {
		case 4:
			store.setValue("Calendar.FolderStore", folderStore); //$NON-NLS-1$
			break;
		case 5:
			store.setValue("Contact.FolderStore", folderStore); //$NON-NLS-1$
			break;
		case 7:
			store.setValue("Note.FolderStore", folderStore); //$NON-NLS-1$
			break;
		case 8:
			store.setValue("Task.FolderStore", folderStore); //$NON-NLS-1$
			break;
		default:
			break;
		}
		dirty = true;
	}
}
