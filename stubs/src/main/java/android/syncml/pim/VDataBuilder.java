/*
 * Stand-in for Android's android.syncml.pim.VDataBuilder, which no registry serves: the builder a
 * vData parser fills through its callbacks. It appends one VNode per BEGIN (nested records are
 * flattened, in document order) and one PropertyNode per property. Values arrive split on
 * unescaped ';'; each part is decoded here: QUOTED-PRINTABLE through commons-codec (a malformed
 * sequence is kept as written) into text of the property's CHARSET, else the builder's charset;
 * BASE64 (or b) values are decoded into propValue_bytes. With strictLineBreaks every line break in
 * a decoded value is made CRLF; otherwise values keep the breaks they carry.
 */
package android.syncml.pim;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.net.QuotedPrintableCodec;

public class VDataBuilder {
	public List<VNode> vNodeList = new ArrayList<VNode>();

	private final String mCharset;
	private final boolean mStrictLineBreaks;
	private final LinkedList<VNode> mOpenNodes = new LinkedList<VNode>();
	private PropertyNode mProperty;
	private String mParamType;

	public VDataBuilder() {
		this("UTF-8", false);
	}

	public VDataBuilder(String charset, boolean strictLineBreaks) {
		mCharset = charset == null ? "UTF-8" : charset;
		mStrictLineBreaks = strictLineBreaks;
	}

	public void start() {
	}

	public void end() {
	}

	public void startRecord(String type) {
		VNode node = new VNode();
		node.VName = type;
		vNodeList.add(node);
		mOpenNodes.addLast(node);
	}

	public void endRecord() {
		if (!mOpenNodes.isEmpty()) {
			mOpenNodes.removeLast().parseStatus = 0;
		}
	}

	public void startProperty() {
		mProperty = new PropertyNode();
		mParamType = null;
	}

	public void endProperty() {
		if (mProperty != null && !mOpenNodes.isEmpty()) {
			mOpenNodes.getLast().propList.add(mProperty);
		}
		mProperty = null;
	}

	/** Groups (the "item1." prefix) carry nothing the project reads. */
	public void propertyGroup(String group) {
	}

	public void propertyName(String name) {
		mProperty.propName = name;
	}

	/** The name of the next parameter; null for a bare 2.1 parameter such as HOME or BASE64. */
	public void propertyParamType(String type) {
		mParamType = type == null ? null : type.trim().toUpperCase();
	}

	public void propertyParamValue(String value) {
		String type = mParamType;
		mParamType = null;
		if (value == null) {
			return;
		}
		value = value.trim();
		if (type == null) {
			String upper = value.toUpperCase();
			if (upper.equals("BASE64") || upper.equals("QUOTED-PRINTABLE") || upper.equals("7BIT")
					|| upper.equals("8BIT")) {
				mProperty.paramMap.put("ENCODING", upper);
			} else if (value.length() > 0) {
				mProperty.paramMap_TYPE.add(value);
			}
		} else if (type.equals("TYPE")) {
			for (String t : value.split(",")) {
				if (t.trim().length() > 0) {
					mProperty.paramMap_TYPE.add(t.trim());
				}
			}
		} else {
			mProperty.paramMap.put(type, value);
		}
	}

	public void propertyValues(List<String> values) {
		String encoding = mProperty.paramMap.getAsString("ENCODING");
		Charset charset = charsetOf(mProperty.paramMap.getAsString("CHARSET"));
		StringBuilder joined = new StringBuilder();
		mProperty.propValue_vector = new ArrayList<String>();

		if ("BASE64".equalsIgnoreCase(encoding) || "B".equalsIgnoreCase(encoding)) {
			for (String v : values) {
				if (joined.length() > 0) {
					joined.append(';');
				}
				joined.append(v);
			}
			mProperty.propValue = joined.toString();
			mProperty.propValue_bytes = Base64.decodeBase64(mProperty.propValue);
			mProperty.propValue_vector.add(mProperty.propValue);
			return;
		}

		boolean qp = "QUOTED-PRINTABLE".equalsIgnoreCase(encoding);
		boolean first = true;
		for (String v : values) {
			String decoded = v == null ? "" : v;
			if (qp) {
				decoded = decodeQuotedPrintable(decoded, charset);
			}
			if (mStrictLineBreaks) {
				decoded = decoded.replaceAll("\r\n|\r|\n", "\r\n");
			}
			if (!first) {
				joined.append(';');
			}
			first = false;
			joined.append(decoded);
			mProperty.propValue_vector.add(unescape(decoded));
		}
		mProperty.propValue = joined.toString();
	}

	private Charset charsetOf(String name) {
		try {
			if (name != null) {
				return Charset.forName(name);
			}
		} catch (RuntimeException e) {
			// an unknown CHARSET falls back to the builder's
		}
		try {
			return Charset.forName(mCharset);
		} catch (RuntimeException e) {
			return StandardCharsets.UTF_8;
		}
	}

	private static String decodeQuotedPrintable(String text, Charset charset) {
		try {
			return new String(QuotedPrintableCodec.decodeQuotedPrintable(text.getBytes(StandardCharsets.US_ASCII)), charset);
		} catch (DecoderException e) {
			// malformed: decode the valid =XX sequences, keep the rest as written
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '=' && i + 2 < text.length() && Character.digit(text.charAt(i + 1), 16) >= 0
					&& Character.digit(text.charAt(i + 2), 16) >= 0) {
				out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				byte[] b = String.valueOf(c).getBytes(charset);
				out.write(b, 0, b.length);
				i++;
			}
		}
		return new String(out.toByteArray(), charset);
	}

	/** Removes the backslash of \; \: \, and \\ . */
	private static String unescape(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length() && ";:,\\".indexOf(text.charAt(i + 1)) >= 0) {
				sb.append(text.charAt(++i));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
