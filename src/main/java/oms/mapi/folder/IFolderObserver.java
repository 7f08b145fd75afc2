package oms.mapi.folder;

/**
 * Told by FolderSelector when the folder of a type changes or is not valid.
 */
public interface IFolderObserver {
	void update(int folderType, String folderName);

	void warning(int folderType);
}
