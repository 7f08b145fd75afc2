/*
 * Holds a note's subject, body and modification time, exposes entryId and the modification time as
 * its sync identity, and orders notes by body alone.
 */
package oms.mapi;

import oms.util.StringUtil;

public class OutlookNoteItem implements BaseOutlookItemData, Comparable<OutlookNoteItem> {
	public String entryId;
	public String subject;
	public String body;
	public long lastModificationTime;
	
	@Override
	public String getId() {
		return entryId;
	}

	@Override
	public long getSyncKey() {
		return lastModificationTime;
	}

	/**
	 * Subject is ignored and an empty or null body sorts first. One trailing "\r\n" is dropped
	 * from each body before comparing, so "x\r\n" equals "x".
	 */
	@Override
	public int compareTo(OutlookNoteItem comparedItem) {
		if(StringUtil.isNullOrEmpty(body) && StringUtil.isNullOrEmpty(comparedItem.body))
			return 0;
		else if(StringUtil.isNullOrEmpty(body) && !StringUtil.isNullOrEmpty(comparedItem.body))
			return -1;
		else if(!StringUtil.isNullOrEmpty(body) && StringUtil.isNullOrEmpty(comparedItem.body))
			return 1;
		
		int index1 = body.lastIndexOf("\r\n");
		int index2 = comparedItem.body.lastIndexOf("\r\n");
		String s1 = body.endsWith("\r\n") ? body.substring(0, index1) : body;
		String s2 = comparedItem.body.endsWith("\r\n") ? comparedItem.body.substring(0, index2) : comparedItem.body;
		
		return s1.compareTo(s2);
	}
}
