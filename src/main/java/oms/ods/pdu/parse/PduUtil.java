/*
 * Decodes an MMS PDU with one read cursor, mPos, moving over the bytes. parse reads headers until
 * Content-Type, which ends the header section; for a multipart type, parseParts reads each part's
 * content type and headers, copies its data to a file and records it in the MmsDefine.
 * Content-type parameters come back through mName and mStart, so those fields must be read right
 * after readContentType or readParameters. A read past the end throws, and the constructor keeps
 * whatever was recorded before the failure.
 */
package oms.ods.pdu.parse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import oms.oma.WspContentType;
import oms.ods.OdsLog;
import oms.ods.syncml.StorePath;

/**
 * Decodes an MMS PDU (OMA MMS encapsulation over WSP encoding): the From, To and Subject headers,
 * then the multipart body. Every part is written as a file in the MMS folder, named by its
 * Content-Location, else its Content-ID, else its name or filename parameter. A missing or
 * garbled PDU gives an empty MmsDefine.
 */
public class PduUtil {

	private static final String TAG = "PduUtil";

	private static final int HEADER_CONTENT_TYPE = 0x84;
	private static final int HEADER_FROM = 0x89;
	private static final int HEADER_SUBJECT = 0x96;
	private static final int HEADER_TO = 0x97;

	private static final int PART_CONTENT_LOCATION = 0x8E;
	private static final int PART_CONTENT_DISPOSITION = 0xAE;
	private static final int PART_CONTENT_ID = 0xC0;
	private static final int PART_CONTENT_DISPOSITION_14 = 0xC5;

	private static final int PARAM_CHARSET = 0x81;
	private static final int PARAM_NAME = 0x85;
	private static final int PARAM_FILENAME = 0x86;
	private static final int PARAM_START = 0x8A;
	private static final int PARAM_NAME_14 = 0x97;
	private static final int PARAM_FILENAME_14 = 0x98;
	private static final int PARAM_START_14 = 0x99;

	private static final int DISPOSITION_ATTACHMENT = 0x81;
	private static final int ADDRESS_INSERT_TOKEN = 0x81;

	private final byte[] mPdu;
	/**
	 * Every reader advances this cursor; next and peek throw IndexOutOfBoundsException once it
	 * reaches the end of mPdu.
	 */
	private int mPos;
	private final MmsDefine mMmsDefine = new MmsDefine();

	/** Parameters of the content type read last. */
	private String mName;
	private String mStart;

	public PduUtil(byte[] pdu) {
		// A null PDU becomes an empty array, so parse's loop never runs and the MmsDefine stays
		// empty.
		mPdu = pdu == null ? new byte[0] : pdu;
		try {
			parse();
		} catch (RuntimeException e) {
			// Reached for a PDU cut short, and for a part whose data length exceeds the bytes
			// left, which makes arraycopy throw.
			OdsLog.e(TAG, "bad pdu: " + e);
		}
	}

	public MmsDefine getMmsDefine() {
		return mMmsDefine;
	}

	private void parse() {
		while (mPos < mPdu.length) {
			int field = next();
			if (field == HEADER_CONTENT_TYPE) {
				String type = readContentType();
				if (type != null && type.contains("multipart")) {
					parseParts(mStart);
				}
				// Content-Type is taken as the last header, so parsing stops here whether or not
				// the body is multipart.
				return;
			} else if (field == HEADER_FROM) {
				// The end is fixed before the token is read, so mPos = end skips whatever the
				// address value leaves unread. Example: bytes 0x89 0x01 0x81 give length 1, the
				// insert token, and From "insert-address-token".
				int end = readValueLength() + mPos;
				if (next() == ADDRESS_INSERT_TOKEN) {
					mMmsDefine.setFrom("insert-address-token");
				} else {
					mMmsDefine.setFrom(stripAddressType(readEncodedString()));
				}
				mPos = end;
			} else if (field == HEADER_TO) {
				// To may repeat and each occurrence adds one address; for example,
				// "+123/TYPE=PLMN" is stored as "+123".
				mMmsDefine.addTo(stripAddressType(readEncodedString()));
			} else if (field == HEADER_SUBJECT) {
				mMmsDefine.setMmsSub(readEncodedString());
			} else if (field >= 0x80) {
				skipValue();
			} else {
				// an application header: name and value are both text
				mPos--;
				readText();
				readText();
			}
		}
	}

	private void parseParts(String start) {
		File folder = new File(StorePath.mmsFolderPath());
		folder.mkdirs();
		int count = readUintvar();
		for (int i = 0; i < count && mPos < mPdu.length; i++) {
			int headersLength = readUintvar();
			int dataLength = readUintvar();
			// The headers length covers the content type and the part headers and is counted from
			// after the two uintvars.
			int headersEnd = mPos + headersLength;
			mName = null;
			String type = readContentType();
			// Taken before the header loop because the disposition branch clears and refills
			// mName; a name from the content type wins over a disposition filename.
			String name = mName;
			String location = null;
			String contentId = null;
			int isAtt = 0;
			while (mPos < headersEnd) {
				int field = next();
				if (field == PART_CONTENT_LOCATION) {
					location = readText();
				} else if (field == PART_CONTENT_ID) {
					contentId = readText();
				} else if (field == PART_CONTENT_DISPOSITION
						|| field == PART_CONTENT_DISPOSITION_14) {
					int end = readValueLength() + mPos;
					// The disposition value is a length, then a token, then parameters; peek
					// checks the token before skipValue steps over it.
					isAtt = peek() == DISPOSITION_ATTACHMENT ? 1 : 0;
					skipValue();
					mName = null;
					readParameters(end);
					if (name == null) {
						name = mName;
					}
				} else if (field >= 0x80) {
					skipValue();
				} else {
					mPos--;
					readText();
					readText();
				}
			}
			// Resyncs to the end of the headers even if the loop read past it.
			mPos = headersEnd;
			byte[] data = new byte[dataLength];
			System.arraycopy(mPdu, mPos, data, 0, dataLength);
			mPos += dataLength;

			String id = contentId == null ? null : contentId.replace("<", "").replace(">", "");
			// Example: with no location and a Content-ID of "<img1>", the file is named "img1".
			String fileName = location != null ? location : (id != null ? id : name);
			fileName = safeName(fileName, i, type);
			writePart(new File(folder, fileName), data);
			if (location != null) {
				// Keyed by the location as written in the PDU, before safeName drops any
				// directories; for example, "dir/a.jpg" maps to "a.jpg".
				mMmsDefine.getPartMap().put(location, fileName);
			}
			// The start parameter is compared with the raw Content-ID, angle brackets included;
			// without one, a part typed application/smil is taken as the start.
			boolean isStart = start != null ? start.equals(contentId)
					: "application/smil".equalsIgnoreCase(type);
			mMmsDefine.addPart(fileName, type, isStart ? -1 : i, isAtt);
		}
	}

	/**
	 * Keeps only the text after the last slash or backslash, for example "..\x\a.jpg" becomes
	 * "a.jpg". An empty, ".", ".." or null name becomes "part" plus the index and the subtype, so
	 * index 2 with "image/jpeg" gives "part2.jpeg", and a null type gives "part2".
	 */
	private static String safeName(String name, int index, String type) {
		if (name != null) {
			name = name.replace('\\', '/');
			name = name.substring(name.lastIndexOf('/') + 1);
		}
		if (name == null || name.length() == 0 || name.equals("..") || name.equals(".")) {
			String ext = type == null ? "" : type.substring(type.lastIndexOf('/') + 1);
			name = "part" + index + (ext.length() == 0 ? "" : "." + ext);
		}
		return name;
	}

	private static void writePart(File file, byte[] data) {
		FileOutputStream out = null;
		try {
			// Opening without append overwrites an existing file, so two parts with the same name
			// leave only the later data on disk.
			out = new FileOutputStream(file, false);
			out.write(data);
		} catch (IOException e) {
			OdsLog.e(TAG, "write part " + file + ": " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static String stripAddressType(String address) {
		if (address == null) {
			return null;
		}
		int slash = address.indexOf("/TYPE=");
		return slash < 0 ? address : address.substring(0, slash);
	}

	private int next() {
		if (mPos >= mPdu.length) {
			throw new IndexOutOfBoundsException("end of pdu");
		}
		return mPdu[mPos++] & 0xff;
	}

	private int peek() {
		if (mPos >= mPdu.length) {
			throw new IndexOutOfBoundsException("end of pdu");
		}
		return mPdu[mPos] & 0xff;
	}

	private int readUintvar() {
		int value = 0;
		int b;
		do {
			b = next();
			// Seven bits per byte, high bit set on every byte but the last; for example, 0x81 0x00
			// gives 128.
			value = (value << 7) | (b & 0x7f);
		} while ((b & 0x80) != 0);
		return value;
	}

	/**
	 * Value-length: a short length (0-30), or 31 followed by a uintvar.
	 */
	private int readValueLength() {
		int b = next();
		// For example, 0x1F 0x81 0x00 gives 128.
		return b < 31 ? b : readUintvar();
	}

	/**
	 * Short-integer or Long-integer.
	 */
	private long readInteger() {
		int b = next();
		// For example, 0x85 gives 5, and 0x02 0x01 0x00 is a two-byte long integer giving 256.
		if (b >= 0x80) {
			return b & 0x7f;
		}
		long value = 0;
		for (int i = 0; i < b; i++) {
			value = (value << 8) | next();
		}
		return value;
	}

	/**
	 * Text-string (a leading quote byte is dropped) or Quoted-string, up to the terminating 0.
	 */
	private String readText() {
		return readText("UTF-8");
	}

	private String readText(String charset) {
		if (peek() == 0x7F || peek() == '"') {
			mPos++;
		}
		int begin = mPos;
		while (next() != 0) {
		}
		try {
			// The length leaves out the terminating 0 that the loop consumed.
			return new String(mPdu, begin, mPos - 1 - begin, charset);
		} catch (UnsupportedEncodingException e) {
			return new String(mPdu, begin, mPos - 1 - begin);
		}
	}

	/**
	 * Encoded-string-value: a text string, or a value length, a charset and a text string.
	 */
	private String readEncodedString() {
		// A first byte of 32 or above is plain text; otherwise the length form is read, and the
		// end is used to skip anything after the text.
		if (peek() >= 32) {
			return readText();
		}
		int end = readValueLength() + mPos;
		String charset = charsetName((int) readInteger());
		String text = readText(charset);
		mPos = end;
		return text;
	}

	private static String charsetName(int mib) {
		switch (mib) {
		case 3:
			return "US-ASCII";
		case 4:
			return "ISO-8859-1";
		case 1000:
			return "UTF-16";
		case 2025:
			return "GB2312";
		case 2026:
			return "Big5";
		default:
			// Any other MIBenum, including an unknown one, is decoded as UTF-8.
			return "UTF-8";
		}
	}

	/**
	 * Skips one value of any header: short integer, text, or a length and that many bytes.
	 */
	private void skipValue() {
		int b = peek();
		if (b >= 0x80) {
			mPos++;
		} else if (b >= 32) {
			readText();
		} else {
			int length = readValueLength();
			mPos += length;
		}
	}

	/**
	 * Content-type-value: a well-known short integer, a text, or the general form with a value
	 * length, the media type and its parameters. Sets mName and mStart from the parameters.
	 */
	private String readContentType() {
		// Only mStart is cleared here; parseParts clears mName itself before each part.
		mStart = null;
		int b = peek();
		if (b >= 0x80) {
			mPos++;
			return WspContentType.getMimeType(b & 0x7f);
		}
		if (b >= 32) {
			return readText();
		}
		int end = readValueLength() + mPos;
		String type;
		if (peek() >= 32 && peek() < 0x80) {
			type = readText();
		} else {
			type = WspContentType.getMimeType((int) readInteger());
		}
		readParameters(end);
		// Skips any parameter bytes readParameters left unread.
		mPos = end;
		return type;
	}

	private void readParameters(int end) {
		while (mPos < end) {
			int param = peek();
			if (param < 0x80) {
				// untyped parameter: a token name, then an integer or text value
				String token = readText();
				String value = peek() >= 32 ? readText() : String.valueOf(readInteger());
				if ("name".equalsIgnoreCase(token) || "filename".equalsIgnoreCase(token)) {
					mName = value;
				} else if ("start".equalsIgnoreCase(token)) {
					mStart = value;
				}
				continue;
			}
			// Consumes the well-known parameter byte before its value is read.
			mPos++;
			switch (param) {
			case PARAM_NAME:
			case PARAM_NAME_14:
			case PARAM_FILENAME:
			case PARAM_FILENAME_14:
				mName = readText();
				break;
			case PARAM_START:
			case PARAM_START_14:
				mStart = readText();
				break;
			case PARAM_CHARSET:
				// The charset is read only to move past it and is not kept.
				if (peek() >= 32 && peek() < 0x80) {
					readText();
				} else {
					readInteger();
				}
				break;
			default:
				skipValue();
				break;
			}
		}
	}
}
