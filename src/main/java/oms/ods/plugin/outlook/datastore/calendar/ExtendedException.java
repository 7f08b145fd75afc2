/*
 * Serializes the extended part of one exception, little-endian: a change-highlight size/value
 * pair, a reserved size, optional start/end/original minute counts, wide subject and location, and
 * a trailing reserved size. getLength and getEmptyLength size the buffers for toBytes and
 * getEmptyBytes, so a field added to one side must be added to the other.
 */
package oms.ods.plugin.outlook.datastore.calendar;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
 * ExtendedException block of one exception of a recurring appointment
 */
public class ExtendedException {
	public static final int ReservedBlockEE1Size = 0;
	/**
	 * Non-null by default, so both the full and the empty form start with this 8-byte size/value
	 * pair.
	 */
	public Integer ChangeHighlightSize = 4;
	public Integer ChangeHighlightValue = 0;
	public static final int ReservedBlockEE2Size = 0;
	public Integer StartDateTime;
	public Integer EndDateTime;
	public Integer OriginalStartDate;
	public Short WideCharSubjectLength;
	public byte[] WideCharSubject;
	public Short WideCharLocationLength;
	public byte[] WideCharLocation;

	public byte[] toBytes() {
		byte[] bytes = new byte[this.getLength()];
		ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		if (ChangeHighlightSize != null) {
			byteBuffer.putInt(ChangeHighlightSize);
			byteBuffer.putInt(ChangeHighlightValue);
		}
		byteBuffer.putInt(ReservedBlockEE2Size);
		// EndDateTime and OriginalStartDate are written whenever StartDateTime is set, so they
		// must be non-null too.
		if (StartDateTime != null) {
			byteBuffer.putInt(StartDateTime);
			byteBuffer.putInt(EndDateTime);
			byteBuffer.putInt(OriginalStartDate);
		}
		if (WideCharSubjectLength != null) {
			byteBuffer.putShort(WideCharSubjectLength);
			byteBuffer.put(WideCharSubject);
		}
		if (WideCharLocationLength != null) {
			byteBuffer.putShort(WideCharLocationLength);
			byteBuffer.put(WideCharLocation);
		}
		// trailing reserved size, always empty
		byteBuffer.putInt(0);
		return bytes;
	}

	public int getLength() {
		// 8 covers the two reserved-size ints. Example: a 5-char subject, no location and times
		// set gives 8 + 8 + 12 + 2 + 10 = 40.
		int start = 8;
		if (ChangeHighlightSize != null) {
			start += 8;
		}
		if (StartDateTime != null) {
			start += 12;
		}
		if (WideCharSubjectLength != null) {
			// The buffer assumes WideCharSubject holds exactly WideCharSubjectLength * 2 bytes;
			// the location works the same way.
			start += 2 + WideCharSubjectLength * 2;
		}
		if (WideCharLocationLength != null) {
			start += 2 + WideCharLocationLength * 2;
		}
		return start;
	}
	
	/**
	 * The empty form keeps only the change-highlight pair and the two reserved sizes, 16 bytes
	 * with the defaults.
	 */
	public int getEmptyLength() {
		int start = 8;
		if (ChangeHighlightSize != null) {
			start += 8;
		}
		return start;
	}
	
	public byte[] getEmptyBytes() {
		byte[] bytes = new byte[this.getEmptyLength()];
		ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		if (ChangeHighlightSize != null) {
			byteBuffer.putInt(ChangeHighlightSize);
			byteBuffer.putInt(ChangeHighlightValue);
		}
		byteBuffer.putInt(ReservedBlockEE2Size);
		// trailing reserved size, always empty
		byteBuffer.putInt(0);
		return bytes;
	}
}
