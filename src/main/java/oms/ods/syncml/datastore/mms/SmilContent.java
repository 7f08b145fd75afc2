package oms.ods.syncml.datastore.mms;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is container of content item, it is used as a content item list
 * 
 */
class SmilContent {
	List<ContentItem> m_ContentList = new ArrayList<ContentItem>();
}
