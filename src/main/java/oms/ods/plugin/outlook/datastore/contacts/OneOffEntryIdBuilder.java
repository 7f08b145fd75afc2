/*
 * Packs a display name and an e-mail address into one byte array. The array starts with a 24-byte
 * little-endian header: the flags int, the fixed ProviderUID bytes and the BitMask int. Three
 * UTF-16 strings follow (the display name, the address type SMTP and the address), each ending in
 * a two-byte zero terminator.
 */
package oms.ods.plugin.outlook.datastore.contacts;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import oms.ods.plugin.outlook.datastore.calendar.NativeHelper;
import oms.util.StringUtil;

public class OneOffEntryIdBuilder {
	private static final int Flags = 0;
	private static final byte[] ProviderUID = { (byte) 0x81, 0x2b, 0x1f, (byte) 0xa4, (byte) 0xbe, (byte) 0xa3, 0x10, 0x19, (byte) 0x9d, 0x6e, 0x00, (byte) 0xdd, 0x01, 0x0f, 0x54, 0x02 };
	private static final int BitMask = 0x80010000;
	private static final String AddressType = "SMTP";
	private static final byte[] NullTerminator = new byte[2];
	
	public static byte[] build(String displayName, String emailAddress) {
		// If either string is null or empty, the method returns null rather than an empty array.
		if (!StringUtil.isNullOrEmpty(displayName) && !StringUtil.isNullOrEmpty(emailAddress)) {
			// 24-byte header followed by three null-terminated UTF-16 strings
			byte[] result = new byte[24 + (displayName.length() + 1) * 2 + (AddressType.length() + 1) * 2 + (emailAddress.length() + 1) * 2];
			ByteBuffer buf = ByteBuffer.wrap(result);
			buf.order(ByteOrder.LITTLE_ENDIAN);
			buf.putInt(Flags);
			buf.put(ProviderUID);
			buf.putInt(BitMask);
			buf.put(NativeHelper.StringToUnicode(displayName));
			buf.put(NullTerminator);
			buf.put(NativeHelper.StringToUnicode(AddressType));
			buf.put(NullTerminator);
			buf.put(NativeHelper.StringToUnicode(emailAddress));
			buf.put(NullTerminator);
			
			return result;
		}
		return null;
	}
}
