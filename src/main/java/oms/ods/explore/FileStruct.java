/*
 * In-memory node of a remote file tree. It holds a parent link, a name, a directory flag and the
 * listing attributes, and the listing parser fills its public mChildfiles list. Paths are rebuilt
 * from the parent links each time they are requested.
 */
package oms.ods.explore;

import java.util.ArrayList;

public class FileStruct {
	private FileStruct mParentFile;
	private String mName;
	private String mPerm;
	private long mSize;
	private String mModifiedTime;
	public ArrayList<FileStruct> mChildfiles;
	private boolean mIsDir;

	public FileStruct(FileStruct parentfile, String name, boolean bDir) {
		mChildfiles = new ArrayList<FileStruct>();
		mParentFile = parentfile;
		mName = null == name ? "" : name;
		mIsDir = bDir;
		mPerm = "";
		mSize = 0;
		mModifiedTime = "";
	}

	public FileStruct getParentFile() {
		return mParentFile;
	}

	/**
	 * Walks up the parents, e.g. a root directory named "" gives "/", a child directory "a" gives
	 * "/a/", and a file "b.txt" inside it gives "/a/b.txt".
	 */
	public String getAbsolutePath() {
		String tmp = "";
		if (null != mParentFile)
			tmp += mParentFile.getAbsolutePath();
		tmp += mName;
		if (mIsDir)
			tmp += "/";
		return tmp;
	}

	public String getName() {
		return mName;
	}

	public String getPath() {
		return this.getAbsolutePath();
	}

	public long length() {
		return mSize;
	}

	public boolean isDirectory() {
		return mIsDir;
	}

	public FileStruct[] getChildFiles() {
		return mChildfiles.toArray(new FileStruct[mChildfiles.size()]);
	}

	public String lastModified() {
		return mModifiedTime;
	}

	public void setModifiedTime(String mModifiedTime) {
		this.mModifiedTime = mModifiedTime;
	}

	public void setSize(long size) {
		mSize = size;
	}

	public String getPerm() {
		return mPerm;
	}

	public void setPerm(String perm) {
		this.mPerm = perm;
	}

	/**
	 * Shows only the text after the last backslash or, failing that, the last slash.
	 */
	public String toString() {
		int p = mName.lastIndexOf("\\");
		if (p >= 0)
			return mName.substring(p + 1);
		p = mName.lastIndexOf("/");
		if (p >= 0)
			return mName.substring(p + 1);
		return mName;
	}

	/**
	 * Counts the files in the loaded subtree, e.g. a folder with two files and a subfolder holding
	 * one file gives 3.
	 */
	public int getTotalCount() {
		int cnt = 0;
		if (!isDirectory())
			cnt++;
		for (FileStruct fs : mChildfiles)
			cnt += fs.getTotalCount();
		return cnt;
	}

	public void setName(String name) {
		mName = name;
	}

}
