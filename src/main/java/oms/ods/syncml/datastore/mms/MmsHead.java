/*
 * Holds the header of a stored MMS message, read from a UTF-8 properties text whose keys are the
 * constants below. readFromFolder fills the public fields, and the byte-array constructor runs it
 * at once, while the no-argument constructor only marks the head as empty. Content part names sit
 * under numbered keys and are gathered into mContent.
 */
package oms.ods.syncml.datastore.mms;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class MmsHead {
	
	public String mMMSID;
	public String mMMSVersion;
	public String mFromNum;
	public String mFromName;
	public String mToNum;
	public String mToName;
	public String mCCNumber;
	public String mBCCNumber;
	public String mSubject;
	public String mTime;
	public String mMMSType;
	public String mSMIL;
	public int mCount;
	public String[] mContent;
	
	
    private static final String XMMS_VER = "X-MMS-VERSION";
    private static final String FRM_NUM = "FROM_NUMBER";
    private static final String FRM_NAM = "FROM_NAME";
    private static final String TO_NUM = "TO_NUMBER";
    private static final String TO_NAM = "TO_NAME";
    private static final String CC_NUM = "CC_NUMBER";
    private static final String BCC_NUM = "BCC_NUMBER";
    private static final String SUB = "SUBJECT";
    private static final String TIME = "TIME";
    private static final String MMS_TYPE = "MMS_TYPE";
    private static final String SMIL = "SMIL";
    private static final String COUNT = "COUNT";
    private static final String CNT = "CONTENT_";
	
    private String mFolder;
    /**
     * True only for a head built by the no-argument constructor or set so through setIsEmpty; the
     * other constructors leave the default false.
     */
    private boolean isEmpty;
    
    public void setIsEmpty(boolean isEmpty)
    {
        this.isEmpty = isEmpty;
    }
    
    public boolean getIsEmpty()
    {
        return isEmpty;
    }
    
    public MmsHead()
    {
        isEmpty = true;
    }

	public MmsHead(String folder) throws Exception
	{
	}
    
    public MmsHead(byte[] head) throws Exception
    {
        this.readFromFolder(head);
    }

	public String getFolder() {
		return mFolder;
	}

	public void setFolder(String mFolder) {
		this.mFolder = mFolder;
	}

	/**
	 * Missing keys become empty strings, except content entries, which become null; mMMSID and the
	 * folder are not read here. COUNT must be present and numeric, or Integer.parseInt throws
	 * NumberFormatException and the fields after it stay unset; a negative count throws when the
	 * array is sized.
	 */
	public void readFromFolder(byte[] headBody) throws Exception
	{
		Properties prop = new Properties();
		InputStream headInput = new ByteArrayInputStream(headBody);
		InputStreamReader reader = new InputStreamReader(headInput, "utf-8");
		prop.load(reader);
		
		mMMSVersion = prop.getProperty(XMMS_VER, "");
		mFromNum = prop.getProperty(FRM_NUM, "");
		mFromName = prop.getProperty(FRM_NAM, "");
		mToNum = prop.getProperty(TO_NUM, "");
		mToName = prop.getProperty(TO_NAM, "");
		mCCNumber = prop.getProperty(CC_NUM, "");
		mBCCNumber = prop.getProperty(BCC_NUM, "");
		mSubject = prop.getProperty(SUB, "");				
		mTime = prop.getProperty(TIME, "");
		mMMSType = prop.getProperty(MMS_TYPE, "");
		mSMIL = prop.getProperty(SMIL, "");
		mCount = Integer.parseInt(prop.getProperty(COUNT, ""));
		mContent = new String[mCount];
		for (int i = 0; i < mCount; i++)
		{
			// Content keys are 1-based: with COUNT=2, CONTENT_1 goes to mContent[0] and CONTENT_2
			// to mContent[1].
			String key = CNT + Integer.toString(i+1);
			mContent[i] = prop.getProperty(key);
		}
		headInput.close();
	}
}
