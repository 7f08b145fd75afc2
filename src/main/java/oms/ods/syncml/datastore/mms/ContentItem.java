/*
 * Describes one media element found in a SMIL body: its tag type, its file path, and the href of
 * an enclosing a link; the constants name the recognised tags.
 */
package oms.ods.syncml.datastore.mms;

class ContentItem
{
	static final String PAR = "par";
	static final String SEQ = "seq";
	static final String SWITCH = "switch";
	static final String REF = "ref";
	static final String IMG = "img";
	static final String AUDIO = "audio";
	static final String VIDEO = "video";
	static final String TEXT = "text";
	static final String TEXTSTREAM = "textstream";
	static final String A = "a";
	static final String ANIMATION = "animation";
    static final String UNKNOWN = "unkown";

	String m_type;//item type
	String m_path;//the path of item
	String m_href;//target
	
}
