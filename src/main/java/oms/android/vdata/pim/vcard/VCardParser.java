package oms.android.vdata.pim.vcard;

import android.syncml.pim.PropertyNode;
import android.syncml.pim.VDataBuilder;
import android.syncml.pim.VNode;

import java.io.IOException;
import java.io.InputStream;

import oms.android.vdata.VDataParser;
import oms.android.vdata.pim.vcard.exception.VCardException;
import oms.android.vdata.pim.vcard.exception.VCardNotSupportedException;
import oms.android.vdata.pim.vcard.exception.VCardVersionException;

/**
 * Parses vCard 2.1 and 3.0 text into the builder, one VNode per card.
 */
public class VCardParser {

	/**
	 * Throws VCardInvalidLineException for a line that is no property, VCardNotSupportedException
	 * for a record other than VCARD and VCardVersionException for a VERSION other than 2.1 or 3.0.
	 */
	public void parse(InputStream is, String charset, VDataBuilder builder) throws IOException, VCardException {
		int first = builder.vNodeList.size();
		new VDataParser().parse(is, charset, builder);
		for (VNode node : builder.vNodeList.subList(first, builder.vNodeList.size())) {
			if (!"VCARD".equals(node.VName)) {
				throw new VCardNotSupportedException("not a vCard: " + node.VName);
			}
			for (PropertyNode pn : node.propList) {
				if ("VERSION".equals(pn.propName) && !"2.1".equals(pn.propValue.trim())
						&& !"3.0".equals(pn.propValue.trim())) {
					throw new VCardVersionException("unsupported vCard version " + pn.propValue);
				}
			}
		}
	}
}
