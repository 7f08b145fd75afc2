/*
 * Turns a ContactStruct into vCard 2.1 text. createVCard resets the shared buffer and newline,
 * then appends sections in a fixed order. Helper methods append to that same buffer, so they only
 * work inside a createVCard call, and one instance cannot build two cards at once. The static
 * helpers fold encoded lines and escape or unescape backslashes and semicolons.
 */
package oms.android.vdata.card;

import java.util.HashMap;
import java.util.List;

import oms.android.vdata.VComposer;
import oms.android.vdata.card.items.AddrVCard;
import oms.android.vdata.card.items.ImVCard;
import oms.android.vdata.card.items.Label;
import oms.android.vdata.card.items.Name;
import oms.android.vdata.card.items.OrgVCard;
import oms.android.vdata.card.items.PhoneItem;
import oms.android.vdata.card.items.UrlVCard;
import oms.android.vdata.pim.vcard.exception.VCardException;

import org.apache.commons.codec.binary.Base64;

public class VCardComposer {	

	private static final HashMap<Integer, String> phoneTypeMap = new HashMap<Integer, String>();
	private static final HashMap<Integer, String> imTypeMap = new HashMap<Integer, String>();
	
	public static final int VERSION_VCARD21_INT = 1;
	public static final int VERSION_VCARD30_INT = 2;
	
	static {
		phoneTypeMap.put(1, "HOME");
		phoneTypeMap.put(2, "CELL");
		phoneTypeMap.put(3, "WORK");
		phoneTypeMap.put(4, "WORK;FAX");
		phoneTypeMap.put(5, "HOME;FAX");
		phoneTypeMap.put(7, "PAGER");

		imTypeMap.put(1, "HOME");
		imTypeMap.put(2, "WORK");
	}
	
	public VCardComposer() {
		mCharset = "UTF-8";
	}	
	
	/**
	 * The charset is passed to every text encoder the composer calls.
	 */
	public VCardComposer(String charset) {
		mCharset = charset;
	}
	
	public String createVCard(ContactStruct contact, int version) throws VCardException
	{
		// the requested version is ignored; output is always vCard 2.1
		version = VERSION_VCARD21_INT;
		mResult = new StringBuilder();
		
		if ( version == VERSION_VCARD21_INT ) {			
			// vCard 2.1 lines end in CRLF. Every later append uses this value.
			mNewline = "\r\n";
		} 
		else if (version == VERSION_VCARD30_INT ) {
			mNewline = "\n";
		} 
		else {
			throw new VCardException(" version not match VERSION_VCARD21 or VERSION_VCARD30.");
		}
		
		mResult.append("BEGIN:VCARD").append(mNewline);
		
		if ( version == VERSION_VCARD21_INT ) {
			mResult.append("VERSION:2.1").append(mNewline);
		} else {
			mResult.append("VERSION:3.0").append(mNewline);
		}
		
		// N 
		Name name = new Name(mNewline);
		name.create(mResult, contact, false, this.mCharset);
		
		// NOTE
		if (!isNull(contact.getNotes())) {
			// The encoded note is folded so that any inner line break becomes a continuation line.
			mResult.append("NOTE").append(foldingString(VComposer.qpUtf8Encode(contact.getNotes(), mCharset), version)).append(mNewline);		
		}
		
		// ORG GROUP
		if (contact.getOrganizationList() != null) {
			mResult.append(OrgVCard.compose(contact.getOrganizationList(), this.mCharset));
		}
		
		// BDAY
		if (!isNull(contact.getBirthdayString())) {
			// The birthday text is written as stored, without encoding.
			mResult.append("BDAY:").append(contact.getBirthdayString()).append(mNewline);		
		}
		
		if(!isNull(contact.getRingtoneFile())) {
			mResult.append("X-BORQS-RING-TONE").append(VComposer.qpUtf8Encode(contact.getRingtoneFile(), mCharset)).append(mNewline);
		}
		
		// isBlocked returns a primitive, so this is true only when the flag is set.
		if (Boolean.TRUE.equals(contact.isBlocked())) {
			mResult.append("X-BORQS_BLOCK:").append(1).append(mNewline);
		}
		
		if(contact.getPhotoBytes() != null)
			appendPhotoStr(contact.getPhotoBytes(), contact.getPhotoType(), version);
		
		// PHONE GROUP
		if ( contact.getPhoneList() != null ) {
		   // PhoneItem writes straight into the shared buffer instead of returning text.
		   PhoneItem.compose(contact.getPhoneList(), version, true, mResult);
		}
		
		// MAIL~
		if (contact.getContactmethodList() != null ) {
			appendContactMethodStr(contact.getContactmethodList(), version);
		}
		
		mResult.append("END:VCARD").append(mNewline);
		
		return mResult.toString();
	}

	/**
	 * Only strings ending in a newline change. That newline is dropped, CRLF is normalised to LF,
	 * and each remaining break becomes newline plus a space. With version 1, "ab\r\ncd\r\n"
	 * becomes "ab\r\n cd". A version other than 1 or 2 gives null.
	 */
	public static String foldingString(String qpEncodeStr, int version) {
		String ret = qpEncodeStr;
		if (qpEncodeStr.endsWith("\r\n"))
			ret = qpEncodeStr.substring(0,qpEncodeStr.length()-2);
		else if (qpEncodeStr.endsWith("\n"))
			ret = qpEncodeStr.substring(0,qpEncodeStr.length()-1);
		else
			return ret;
		
		ret = ret.replaceAll("\r\n", "\n");
		if (version == VERSION_VCARD21_INT) 
			return ret.replaceAll("\n", "\r\n ");
		else if (version == VERSION_VCARD30_INT) 
			return ret.replaceAll("\n", "\n ");
		return null;
	}

	private void appendPhotoStr(byte[] data, String photoType, int version) throws VCardException {
      String srcStr = null;
      try {
              // Chunked encoding splits the output into lines ending in CRLF. foldingString then
              // turns these lines into continuation lines.
              byte[] bytes =  Base64.encodeBase64(data, true);
              srcStr = new String(bytes);
              srcStr = foldingString(srcStr, version);
      } catch (Exception e) {
              throw new VCardException(e.getMessage());
      }
      
      // A null or blank type is treated as image/jpeg. The type is read from a MIME type
      // ("image/png") or a bare word ("PNG"); any exception while reading it keeps JPEG.
      String type = "JPEG";
      if (isNull(photoType))
              photoType = "image/jpeg";
      try {
              photoType = photoType.toLowerCase();
              int index = photoType.indexOf("jpeg");
              // Index 0 fails this test, so a bare "jpeg" goes to the last branch. There,
              // indexOf("/") is -1 and substring(0) gives "JPEG". "image/png" gives "PNG" the same
              // way.
              if (index > 0) {
                      type = "JPEG";
              }else if(photoType.indexOf("gif") > 0){
                      type = "GIF";
              }else if(photoType.indexOf("bmp") > 0){
                      type = "BMP";
              }else{
                      int index2 = photoType.indexOf("/");
                      type = photoType.substring(index2 + 1).toUpperCase();
              }
      } catch (Exception e) {
              // unparsable type: fall back to JPEG
      }
      String encode_type = "b";
      mResult.append("PHOTO;TYPE=").append(type);
      if ( version == VERSION_VCARD21_INT ) {			
			encode_type = "BASE64";
			// The extra newline leaves a blank line, which ends the Base64 value in 2.1 output.
			srcStr += mNewline;
		} 
		else if (version == VERSION_VCARD30_INT) {
			encode_type = "b";
		} 
		else {
			return;
		}
      mResult.append(";ENCODING=").append(encode_type).append(":").append(srcStr).append(mNewline);
	}

	private static boolean isNull(String s) {
		return ( s == null || s.trim().equals(""));
	}
	
	/**
	 * Entries with blank data are skipped. Kinds 2 and 7 append no newline here, while email, IM
	 * and URL do.
	 */
	private void appendContactMethodStr(List<ContactStruct.ContactMethod> ContactMethodList, int version) {
		if(version == VERSION_VCARD30_INT)
			return;
		String sp = "";
		if (version == VERSION_VCARD21_INT)
			sp = ";";
		else 
			sp = ",";

		for ( ContactStruct.ContactMethod cm : ContactMethodList) {
			if (isNull(cm.getData())) 
				continue;
			switch (cm.getKind()) {
			case 1: // email
				mResult.append("EMAIL");
				// Type 1 writes ";HOME" and type 2 writes ";WORK". Types 0 and 3 write no type,
				// and any other type writes ";INTERNET".
				switch (cm.getType()) {
				case 1:
					mResult.append(";HOME");
					break;
				case 2:
					mResult.append(";WORK");
					break;
				case 0:								// no need to set type
				case 3:								// no need to set type
					break;
				default:
					mResult.append(";").append("INTERNET");
					break;
				}
				mResult.append(VComposer.qpUtf8Encode(cm.getData(), mCharset)).append(mNewline);
				break;
			case 2: // postal address
				mResult.append(AddrVCard.compose(cm, mCharset));
				break;
			case 3: // instant messaging
				mResult.append(ImVCard.compose(cm, mCharset)).append(mNewline);
				break;
			case 6: // url
				mResult.append(UrlVCard.compose(cm, mCharset)).append(mNewline);
				break;
			case 7: // label
				mResult.append(Label.compose(cm, mCharset));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Backslashes are first swapped for a placeholder, so the escape added before ';' is not
	 * doubled. For example, a\b;c becomes a\\b\;c.
	 */
	public static String escapeTranslator(String value) {
		if (null == value)
			return null;
		return value.replace("\\", "\n\r\n").replace(";", "\\;").replace("\n\r\n", "\\\\");
	}
	/**
	 * Reverses escapeTranslator and also unescapes ':' and ','. For example, a\\b\;c becomes
	 * a\b;c.
	 */
	public static String escapeTranslatorFrom(String value) {
		if (null == value)
			return null;
		return value.replace("\\\\", "\n\r\n").replace("\\;", ";").replace("\\:", ":")
				.replace("\\,", ",").replace("\n\r\n", "\\");
	}
	private String mCharset;
	/**
	 * Replaced at the start of each createVCard call. appendPhotoStr and appendContactMethodStr
	 * append to it.
	 */
	private StringBuilder mResult;
	private String mNewline;
}
