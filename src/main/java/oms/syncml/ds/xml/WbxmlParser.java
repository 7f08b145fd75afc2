package oms.syncml.ds.xml;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * kxml2's WBXML parser under the project's name. OPAQUE data (event 64) is reported only by
 * nextToken(); next() passes over it.
 */
public class WbxmlParser extends org.kxml2.wap.WbxmlParser {

	public WbxmlParser() {
		super();
	}

	/**
	 * kxml2 reads OPAQUE data and the string table in blocks without checking for the end of the
	 * input; a block cut short raises an EOFException here instead of an index error there.
	 */
	@Override
	public void setInput(InputStream in, String encoding) throws XmlPullParserException {
		super.setInput(in == null ? null : new FilterInputStream(in) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int n = super.read(b, off, len);
				if (n < 0 && len > 0) {
					throw new EOFException("unexpected end of WBXML data");
				}
				return n;
			}
		}, encoding);
	}
}
