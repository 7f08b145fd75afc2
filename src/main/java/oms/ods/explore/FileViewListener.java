/*
 * Operations the file viewer calls to browse, transfer, delete, move and copy remote files;
 * FileExplorer implements them on top of the OBEX folder-listing client.
 */
package oms.ods.explore;

import java.util.EventListener;

import oms.ods.obex.client.BaseObexClientImp;

public interface FileViewListener extends EventListener {

	FileStruct[] getFiles(FileStruct parent);

	String pullFile(FileStruct file, String localpath, BaseObexClientImp.WorkListener listen);

	boolean pushFile(FileStruct hostPath, String desktopPtah, BaseObexClientImp.WorkListener listen);

	void cancel();

	boolean deleteFile(FileStruct filePath);

	boolean setPath(FileStruct filePath, boolean ignoreErr);

	boolean moveFile(FileStruct src, FileStruct desc, boolean isCopy);
	
	byte[] getMoveStatus();
	
	boolean cancelMove();
}
