/*
 * Stand-in for Android's android.syncml.pim.PropertyNode, which no registry serves: one parsed
 * property of a vCard/vCalendar/vNote/vBookmark record, as filled by VDataBuilder.
 * propValue: the decoded value with its escapes (e.g. \;) kept; propValue_vector: the value split
 * on unescaped ';', each part decoded and unescaped; paramMap: named parameters but TYPE (upper
 * case names); paramMap_TYPE: TYPE values and bare parameters; for BASE64 values propValue is the
 * encoded text and propValue_bytes the decoded bytes.
 */
package android.syncml.pim;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PropertyNode {
	public String propName;
	public String propValue;
	public List<String> propValue_vector = new ArrayList<String>();
	public byte[] propValue_bytes;
	public ContentValues paramMap = new ContentValues();
	public Set<String> paramMap_TYPE = new HashSet<String>();
}
