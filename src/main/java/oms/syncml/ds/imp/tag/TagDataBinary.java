/*
 * Wraps raw bytes taken from one parser event, with mType choosing the event kind. Type 64 is WAP
 * extension data, which needs the WBXML parser and serializer; XmlPullParser.TEXT is plain text.
 * parse fills mData and always advances the parser one event, while put writes only the WAP
 * extension kind.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;

import oms.syncml.ds.xml.WbxmlParser;
import oms.syncml.ds.xml.WbxmlSerializer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagDataBinary implements ITag{
	
	private byte[] mData;
	private int mType;
    
    public TagDataBinary( int type, byte[] data) {
    	this.mType = type;
    	this.mData = data;
    }
    
    /**
     * Leaves data null until parse or setData fills it.
     */
    public TagDataBinary(int type) {
    	this.mType = type;
    }
    
    public byte[] data() {
    	return this.mData;
    }
    
    
    public void setData(byte[] data) {
    	this.mData = data;
    }
    
    
	

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		
    	// Any other type leaves mData untouched. The cast below fails unless the parser is a
    	// WbxmlParser.
    	switch(mType){
    		// WAP extension data
    		case 64 :
    			mData = (byte[])((WbxmlParser)parser).getWapExtensionData();
    			break;
    		case XmlPullParser.TEXT :
    			// Text is stored as its UTF-8 bytes, and a null text event gives null data.
    			mData = parser.getText()==null?null:parser.getText().getBytes("UTF-8");
    			break;
    	}
		
	    // Advances past the consumed event for every type, so the caller resumes on the next
	    // event.
	    parser.next();
	}
   


	public void put(XmlSerializer serializer) throws IOException {
		
		// Only type 64 with non-null data produces output, so text data is never written back
		// here.
		switch(mType){
			


			// WAP extension data
			case 64 :
				if(mData != null) {
	    			((WbxmlSerializer)serializer).writeWapExtension(195, mData);
				}
	    		break;

    	}
		return;
	}
	
	/**
	 * Returns null, since this tag writes no start or end tag of its own.
	 */
	public String name() {
		return null;
	}
}
