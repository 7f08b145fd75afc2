package oms.syncml.ds.xml;

/**
 * kxml2's WBXML parser under the project's name. OPAQUE data (event 64) is reported only by
 * nextToken(); next() passes over it.
 */
public class WbxmlParser extends org.kxml2.wap.WbxmlParser {

	public WbxmlParser() {
		super();
	}
}
