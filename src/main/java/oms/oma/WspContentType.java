package oms.oma;

/**
 * The codes are bytes, so they compare directly with a single encoded byte.
 */
public class WspContentType {
	public static final byte ALL_ALL = (byte) 0x00;
	public static final byte TEXT_ALL = (byte) 0x01;
	public static final byte TEXT_X_VCALENDAR = (byte) 0x06;
	public static final byte TEXT_X_VCARD = (byte) 0x07;
}
