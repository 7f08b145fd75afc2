package oms.ods.pdu.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What PduUtil reads from an MMS PDU: the main headers and, per part, the file name it was
 * written under, its MIME type, its sequence (-1 for the SMIL start part) and whether it is an
 * attachment (1). The four part lists line up by index.
 */
public class MmsDefine {

	private String mFrom;
	private String[] mTo = new String[0];
	private String mMmsSub;
	private List<String> mPartNameList = new ArrayList<String>();
	private HashMap<String, String> mPartMap = new HashMap<String, String>();
	private List<String> mContentTypeList = new ArrayList<String>();
	private List<Integer> mPartSeqList = new ArrayList<Integer>();
	private List<Integer> mIsAttList = new ArrayList<Integer>();

	public String getFrom() {
		return mFrom;
	}

	void setFrom(String from) {
		mFrom = from;
	}

	public String[] getTo() {
		return mTo;
	}

	void addTo(String to) {
		String[] tos = new String[mTo.length + 1];
		System.arraycopy(mTo, 0, tos, 0, mTo.length);
		tos[mTo.length] = to;
		mTo = tos;
	}

	public String getMmsSub() {
		return mMmsSub;
	}

	void setMmsSub(String subject) {
		mMmsSub = subject;
	}

	public List<String> getPartNameList() {
		return mPartNameList;
	}

	/**
	 * Content-Location of a part to the file it was written as.
	 */
	public HashMap<String, String> getPartMap() {
		return mPartMap;
	}

	public List<String> getContentTypeList() {
		return mContentTypeList;
	}

	public List<Integer> getPartSeqList() {
		return mPartSeqList;
	}

	public List<Integer> getIsAttList() {
		return mIsAttList;
	}

	void addPart(String fileName, String contentType, int seq, int isAtt) {
		mPartNameList.add(fileName);
		mContentTypeList.add(contentType);
		mPartSeqList.add(seq);
		mIsAttList.add(isAtt);
	}
}
