/*
 * Maps an element name to a new ITag. Only "Anchor" is known, and any other name, null included,
 * gives null.
 */
package oms.syncml.ds.imp.tag;

public class TagFactory {

	public static ITag createTag(String tag) {
		if ("Anchor".equals(tag))
			return new TagAnchor();
		return null;
	}
}
