/*
 * Acts as the go-between for the file-viewer window and the phone. open() registers for device
 * events, connects a new ObexClientFolderList, runs a FileViewer and disconnects once view.open()
 * returns or throws. The viewer calls back through FileViewListener, and each callback turns
 * FileStruct nodes into path strings for the OBEX client. Most callbacks first set the remote
 * current folder to the node's parent and then act by bare name. Listings are parsed into the
 * parent node by FolderListXmlParser, and a device disconnect closes the viewer.
 */
package oms.ods.explore;

import java.io.File;
import java.util.List;

import oms.ods.OdsLog;
import oms.ods.devinf.DevInfData;
import oms.ods.devinf.DeviceInfOperator;
import oms.ods.devinf.IDeviceInfListener;
import oms.ods.devinf.PhoneMessage;
import oms.ods.obex.client.BaseObexClientImp;
import oms.ods.syncml.StorePath;
import oms.util.ShellHelper;

public class FileExplorer implements FileViewListener, IDeviceInfListener {
	private static final String TAG = "FileExplorer";

	private FileViewer view;
	/**
	 * Local download folder, used when pullFile is given no target folder.
	 */
	private final String mExploreFilePath;
	/**
	 * Created fresh on each open(); every remote callback goes through it.
	 */
	private ObexClientFolderList mClientFolderList;
	private FolderListXmlParser mParser;

	public FileExplorer() {
		mExploreFilePath = StorePath.getExploreFilePath();
		mParser = new FolderListXmlParser();
	}

	public void open() {
		OdsLog.d(TAG, "FileExplorer Open");
		DeviceInfOperator.getInstance().registerListener(this);
		mClientFolderList = new ObexClientFolderList();
		// If the connection fails the viewer is never created, so view stays null and close() and
		// onDisconnect() do nothing.
		if (!mClientFolderList.connectPhone())
			return;
		try {
			view = new FileViewer(this);
			view.open();
		} finally {
			mClientFolderList.disconnectPhone();
		}
	}

	/**
	 * Fetches the listing XML for the parent's absolute path and parses it into the parent's own
	 * child list, replacing earlier children; a failed fetch gives an empty array.
	 */
	public FileStruct[] getFiles(FileStruct parent) {
		String path = parent.getAbsolutePath();
		byte[] content = mClientFolderList.listFolder(path);
		if (null == content)
			return new FileStruct[] {};
		FileStruct ret = mParser.buildDataFromXml(parent, content);
		return ret.getChildFiles();
	}

	public void cancel() {
		mClientFolderList.setInterupt();
	}

	/**
	 * Downloads to localpath + name, so a caller-supplied localpath must end with a separator,
	 * e.g. "C:\tmp\" + "a.jpg". Returns null on failure, "" when interrupted, else the local path.
	 */
	public String pullFile(FileStruct file, String localpath, BaseObexClientImp.WorkListener listen) {
		String path = file.getParentFile().getPath();
		if (!mClientFolderList.setPath(path, false, false))
			return null;
		if (!isPlainFileName(file.getName()))
			return null;

		if (null == localpath)
			localpath = mExploreFilePath + file.getName();
		else
			localpath += file.getName();
		if (!mClientFolderList.getFile(file.getName(), localpath, listen))
			return null;
		if(mClientFolderList.isInterrupted())
			return "";
		return localpath;
	}

	/**
	 * Accepts a single path component only, e.g. "a.txt" passes but "sub/a.txt", ".." and "x\y"
	 * fail, so a remote name cannot place the download outside localpath's folder.
	 */
	private static boolean isPlainFileName(String name) {
		if (null == name || name.equals(".") || name.equals(".."))
			return false;
		if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0)
			return false;
		return name.equals(new File(name).getName());
	}

	/**
	 * Deletes depth-first and returns false at the first child that cannot be deleted, leaving the
	 * remaining entries in place; a missing path also gives false.
	 */
	public static boolean deleteFile(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		if (!file.exists()) {
			flag = false;
		} else if (!file.isDirectory()) {
			flag = file.delete();
		} else {
			// 获取目录下子文件
			String[] tempList = file.list();
			// 遍历该目录下的文件对象
			for (String fileName : tempList) {
				// 拼接子文件路径
				String temp;
				if (sPath.endsWith(File.separator))
					temp = sPath + fileName;
				else
					temp = sPath + File.separator + fileName;
				if (!deleteFile(temp))
					return false;
			}
			// 删除空文件夹
			flag = file.delete();
		}
		return flag;
	}

	/**
	 * The target folder is the node itself when it is a directory; hostPath is the local file,
	 * uploaded under its own file name.
	 */
	public boolean pushFile(FileStruct filePath, String hostPath, BaseObexClientImp.WorkListener listen) {
		String path = null;
		if (filePath.isDirectory())
			path = filePath.getPath();
		else// 取其父目录
			path = filePath.getParentFile().getPath();
		if (!mClientFolderList.setPath(path, false, false))
			return false;
		if (!mClientFolderList.putFile(hostPath, listen))
			return false;
		return true;
	}

	public boolean deleteFile(FileStruct file) {
		String path = file.getParentFile().getPath();
		if (!mClientFolderList.setPath(path, false, false))
			return false;
		if (!mClientFolderList.delete(file.getName()))
			return false;
		return true;
	}

	/**
	 * Unlike the other callers, passes create=true to the client's setPath.
	 */
	public boolean setPath(FileStruct filePath, boolean ignoreErr) {
		String path = filePath.getPath();
		return mClientFolderList.setPath(path, true, ignoreErr);
	}

	/**
	 * Sends both absolute paths without a prior setPath; directory nodes end with "/".
	 */
	public boolean moveFile(FileStruct src, FileStruct desc, boolean isCopy) {
		String srcPath = src.getAbsolutePath();
		String descPath = desc.getAbsolutePath();
		if (isCopy)
			return mClientFolderList.copy(srcPath, descPath);

		return mClientFolderList.move(srcPath, descPath);
	}
	
	public byte[] getMoveStatus(){
		return mClientFolderList.GetMoveStatus();
	}
	
	public boolean cancelMove(){
		return mClientFolderList.cancelMove();
	}

	public void close() {
		if (null != view)
			view.close();
	}

	public void onConnected() {

	}

	/**
	 * Schedules view.close() through ShellHelper against the viewer's shell instead of closing on
	 * the listener's thread.
	 */
	public void onDisconnect() {
		if (null != view)
			ShellHelper.safeAsyncCall("FileExplorer", view.getShell(), new Thread() {
				@Override
				public void run() {
					view.close();
				}
			});
	}

	public void onGetDevInf(DevInfData data) {
	}

	public void onMessage(List<PhoneMessage> msg) {
	}

}
