/*
 * Parses folder-listing XML with a pull parser, turning each folder or file element into a
 * FileStruct child of the given parent. It also stores the root's "free" attribute in the static
 * FreeSpace.
 */
package oms.ods.explore;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import oms.ods.OdsLog;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FolderListXmlParser {
	public static final String XmlEncoding = "UTF-8";
	private static final String TAG = "FolderListXmlParser";
	/**
	 * Static, so it is shared by all instances and holds the result of the latest parse; it is -1
	 * when "free" is missing or not a number.
	 */
	public static long FreeSpace;
	/**
	 * A missing or non-numeric value gives 0.
	 */
	private long getLong(String str) {
	    try {
	        return Long.parseLong(str);
	    } catch (final NumberFormatException e) {
	        return 0;
	    }
	}
	
	public FileStruct buildDataFromXml(FileStruct parent, byte[] content) {
		OdsLog.d(TAG, new String(content));
		
		FileStruct tmp = parent, file=null;
		// The old children are cleared before parsing, so a failed parse leaves the parent empty
		// and returns null.
		tmp.mChildfiles.clear();
		KXmlParser parser = null;
		try {
			parser = new KXmlParser();
			parser.setInput(new ByteArrayInputStream(content), XmlEncoding);
			parser.next();
			parser.require(XmlPullParser.START_TAG, null, "folder-listing");
			final String free=parser.getAttributeValue(null, "free");
			try{
				FreeSpace=Long.parseLong(free);
			}catch(NumberFormatException e){
				FreeSpace=-1;
			}
			parser.nextTag();
			// Runs while on a child start tag; each branch reads up to that child's end tag, so
			// nextTag moves to the next sibling or to the closing folder-listing.
			while (parser.getEventType() != XmlPullParser.END_TAG) {
				String tag = parser.getName();
				if (tag.equals("parent-folder"))
						parser.nextText();
				else if (tag.equals("folder") || tag.equals("file")) {
					boolean isdir = tag.equals("folder");
					final String name = parser.getAttributeValue(null, "name");
					file = new FileStruct(parent, name, isdir);
					
					file.setModifiedTime(parser.getAttributeValue(null, "modified"));					
					final String size=parser.getAttributeValue(null, "size");
					file.setSize(getLong(size));
					file.setPerm(parser.getAttributeValue(null, "user-perm"));
					
					tmp.mChildfiles.add(file);
					parser.nextText();
				}
				parser.nextTag();
			}
			parser.require(XmlPullParser.END_TAG, null, "folder-listing");
			parser.next();
			// Content after the root element makes the parse fail with null.
			parser.require(XmlPullParser.END_DOCUMENT, null, null);
		} catch (XmlPullParserException e) {
			Log.d(TAG, e.getMessage(), e);
			return null;
		} catch (IOException e) {
			Log.d(TAG, e.getMessage(), e);
			return null;
		}
		return tmp;
	}
}
