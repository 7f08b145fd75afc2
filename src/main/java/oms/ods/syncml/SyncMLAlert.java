/*
 * Encodes and decodes a binary server-alert packet. The layout is a 16-byte MD5 digest, then
 * version, UI-mode and initiator bits, the session id, the server id, a count of sync items (each
 * with type, content type and URI), and a trailing vendor string. buildAlert writes the AlertInfo
 * fields in that order and prepends a digest over the body. parseAlert reads the same layout back
 * and keeps the digest in digit. Both print the stack trace and return null on any exception.
 */
package oms.ods.syncml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

public class SyncMLAlert {
	
	public static final String VER1_0 = "SyncML/1.0";
	public static final String VER1_1 = "SyncML/1.1";
	public static final String VER1_2 = "SyncML/1.2";

	public static final int UI_MODE_NOT_SPECIFIED = 0x00;
	public static final int UI_MODE_BACKGROUND = 0x01;
	public static final int UI_MODE_INFORMATIVE = 0x02;
	public static final int UI_MODE_USER_INTERACTION = 0x03;
	
	public static final int INITIATOR_USER = 0;
	public static final int INITIATOR_SERVER = 1;
	
	/**
	 * Sync types are stored as an offset from this base in a 4-bit field, so only types 200 to 215
	 * survive a round trip.
	 */
	private static final int SyncTypeBase = 200;

	public static AlertInfo parseAlert(byte[] data) {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		try {
			AlertInfo info = new AlertInfo();
			info.digit = new byte[16];
			// On short input, read(byte[]) leaves the unread bytes zero and read() returns -1,
			// which becomes 0xFF when cast, so truncated data usually parses without throwing.
			bis.read(info.digit);
			info.Version_HIGH8 = (byte) bis.read();
			info.Version_LOW2_UI_MODE2_INITIATOR1_FUTURE3 = (byte) bis.read();
			bis.read(info.Future);
			info.Session_ID_HI = (byte) bis.read();
			info.Session_ID_LO = (byte) bis.read();
			info.Server_ID_Length = (byte) bis.read();
			// The length is a signed byte, so it is taken as unsigned, 0 to 255.
			byte[] b = new byte[info.Server_ID_Length & 0xFF];
			bis.read(b);
			info.Server_ID = new String(b);
			info.Num_Future = (byte) bis.read();
			// High nibble of Num_Future, 0 to 15.
			int num = info.getNum();
			// When the count is zero, Syncs stays null.
			if (num > 0)
				info.Syncs = new SyncItem[num];
			for (int i = 0; i < num; ++i) {
				info.Syncs[i] = new SyncItem();
				info.Syncs[i].SyncType4_Future4 = (byte) bis.read();
				bis.read(info.Syncs[i].Content_Type_URI);
				info.Syncs[i].Server_URI_LEN = (byte) bis.read();
				b = new byte[info.Syncs[i].Server_URI_LEN & 0xFF];
				bis.read(b);
				info.Syncs[i].Server_URI = new String(b);
			}
			// All remaining bytes become the vendor string; with none left, Vendor stays null.
			if (bis.available() > 0) {
				b = new byte[bis.available()];
				bis.read(b);
				info.Vendor = new String(b);
			}
			return info;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The length bytes are written as stored and not recomputed. They match only if Server_ID and
	 * Server_URI encode to one byte per char in the default charset, and Syncs must have exactly
	 * getNum entries.
	 */
	public static byte[] buildAlert(AlertInfo info) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			bos.write(info.Version_HIGH8);
			bos.write(info.Version_LOW2_UI_MODE2_INITIATOR1_FUTURE3);
			bos.write(info.Future);
			bos.write(info.Session_ID_HI);
			bos.write(info.Session_ID_LO);
			bos.write(info.Server_ID_Length);
			bos.write(info.Server_ID.getBytes());
			bos.write(info.Num_Future);
			if (info.getNum()>0) {
				for (SyncItem item : info.Syncs) {
					bos.write(item.SyncType4_Future4);
					bos.write(item.Content_Type_URI);
					bos.write(item.Server_URI_LEN);
					bos.write(item.Server_URI.getBytes());
				}
			}
			// A null Vendor throws here; the exception is caught and the method returns null.
			bos.write(info.Vendor.getBytes());
			byte[] b = bos.toByteArray();
			// The digest covers only the body, and is then written in front of it.
			info.digit = getDigest(info.Server_ID, info.Password, info.Nonce, b);
			bos = new ByteArrayOutputStream();
			bos.write(info.digit);
			bos.write(b);
			return bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Trace: B1 is Base64(MD5(server_id + ":" + pass)), B2 is Base64(MD5(body)), and the result is
	 * the raw 16-byte MD5 of B1 + ":" + nonce + ":" + B2. Each digest call resets md, so it can be
	 * reused.
	 */
	private static byte[] getDigest(String server_id, String pass, String nonce, byte[] body) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = (server_id + ':' + pass).getBytes();
			b = Base64.encodeBase64(md.digest(b));
			byte[] b2 = md.digest(body);
			b2 = Base64.encodeBase64(b2);
			b = (new String(b) + ':' + nonce + ':' + new String(b2)).getBytes();
			return md.digest(b);
		} catch (NoSuchAlgorithmException x) {
			return null;
		}
	}
	
	public static class AlertInfo {

		public AlertInfo(double ver, int ui_mode, int initiator, int session_id,
				String server_id, SyncItem[] syncs, String vendor, String pwd,
				String nonce) {
			// Worked example: for v = 12, Version_HIGH8 = 12 >> 2 = 3 and the low two bits (12 & 3
			// = 0) go to the top of the next byte. The cast truncates any fraction.
			int v = (int) (ver * 10);
			Version_HIGH8 = (byte) (v >> 2);
			// Bits 7-6 hold the low version bits, bits 5-4 the UI mode and bit 3 the initiator,
			// with the low three bits zero. Worked example: v = 12, ui_mode 2, initiator 1 gives
			// 0x28.
			Version_LOW2_UI_MODE2_INITIATOR1_FUTURE3 = (byte) (((v & 0x03) << 6) | ((ui_mode & 0x03) << 4) | ((initiator & 0x01) << 3));
			// The session id is split high byte first, and bits above 16 are dropped. Worked
			// example: 0x1234 gives HI 0x12 and LO 0x34.
			Session_ID_LO = (byte) session_id;
			Session_ID_HI = (byte) (session_id >> 8);
			Server_ID = server_id;
			Server_ID_Length = (byte) Server_ID.length();
			Syncs = syncs;
			if (null == Syncs) {
				Num_Future = 0;
			} else {
				// The item count sits in the high nibble, so 3 items gives 0x30. Sixteen items
				// wrap to 0 and read back as no items.
				Num_Future = (byte) (Syncs.length << 4);
			}
			Vendor = vendor;
			Password = pwd;
			Nonce = nonce;
		}

		/**
		 * Used by parseAlert, which fills the public fields directly.
		 */
		protected AlertInfo() {
		}

		public int getNum() {
			// The shift sign-extends the byte and the mask keeps 0 to 15. Worked example: 0xF0
			// gives -1 & 15 = 15.
			return (Num_Future >> 4) & 0x0F;
		}

		public byte Version_HIGH8;
		public byte Version_LOW2_UI_MODE2_INITIATOR1_FUTURE3;
		public byte[] Future = new byte[3];
		public byte Session_ID_HI;
		public byte Session_ID_LO;
		public byte Server_ID_Length;
		public String Server_ID;
		public byte Num_Future;
		public SyncItem[] Syncs;
		public String Vendor;
		public byte[] digit;
		public String Password;
		public String Nonce;
	}

	public static class SyncItem {

		public SyncItem(int type, int content_type, String uri) {
			// Worked example: type 206 stores 6 << 4 = 0x60.
			SyncType4_Future4 = (byte) ((byte) (type - SyncTypeBase) << 4);
			// The content type is kept as 24 bits, high byte first; anything above that is
			// dropped.
			Content_Type_URI[0] = (byte) (content_type >> 16);
			Content_Type_URI[1] = (byte) (content_type >> 8);
			Content_Type_URI[2] = (byte) content_type;
			Server_URI_LEN = (byte) uri.length();
			Server_URI = uri;
		}

		protected SyncItem() {
		}
		
		public int getType() {
			// Worked example: 0x60 >> 4 & 0x0F = 6, plus 200 gives 206.
			return (byte) (SyncType4_Future4 >> 4 & 0x0F) + SyncTypeBase;
		}

		public byte SyncType4_Future4;
		public byte[] Content_Type_URI = new byte[3];
		public byte Server_URI_LEN;
		public String Server_URI;
	}
}
