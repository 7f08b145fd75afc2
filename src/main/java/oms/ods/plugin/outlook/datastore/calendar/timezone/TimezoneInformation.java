/*
 * Windows-style time zone record: a bias in minutes plus standard and daylight transition rules,
 * serialized as a fixed 48-byte little-endian block and optionally wrapped in Base64.
 * writeTimezone builds the record from a Java zone ID through DstTimeZoneUtils.convert,
 * readTimezone parses the block back, and decodetimezone turns a parsed record into a Java zone
 * ID. It uses rule matching when both dates are set and a raw-offset search otherwise. Names live
 * only in memory and are not part of the byte form.
 */
package oms.ods.plugin.outlook.datastore.calendar.timezone;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.TimeZone;

import oms.ods.syncml.datastore.calendar.Base64;

/**
 * 时区信息，包含偏移、标准时间与夏令时的名称、转换日期和偏差
 */
public class TimezoneInformation {

	// TimezoneInformation 大小
	public static final short TIMEZONE_SIZE = 48;
	// bias --> 当前时区与GMT时区的偏差
	private int bias = 0;
	/**
	 * Filled by DstTimeZoneUtils.convert but neither written by writeTimezone nor read by
	 * readTimezone, so a parsed record has null names.
	 */
	private String StandardName;
	// Standard时间转换信息
	private SystemTime StandardDate = new SystemTime();
	/**
	 * Set to 0 by convert whenever transition dates are filled.
	 */
	private int StandardBias;
	private String DaylightName;
	// Daylight时间转换信息
	private SystemTime DaylightDate = new SystemTime();
	private int DaylightBias;

	/**
	 * Package-private, so records are created by this package's parsers and converters.
	 */
	TimezoneInformation() {

	}

	/**
	 * 用于调试输出
	 * 
	 */
	@Override
	public String toString() {

		StringBuilder buff = new StringBuilder();
		buff.append("bias:").append(bias).append("\n");
		buff.append("StandardName:").append(StandardName).append("\n");
		buff.append("StandardDate:").append(StandardDate).append("\n");
		buff.append("StandardBias:").append(StandardBias).append("\n");
		buff.append("DaylightName:").append(DaylightName).append("\n");
		buff.append("DaylightDate:").append(DaylightDate).append("\n");
		buff.append("DaylightBias:").append(DaylightBias).append("\n");
		return buff.toString();
	}

	// get set
	public int getBias() {
		return bias;
	}

	public void setBias(int bias) {
		this.bias = bias;
	}

	public String getStandardName() {
		return StandardName;
	}

	public void setStandardName(String standardName) {
		StandardName = standardName;
	}

	public SystemTime getStandardDate() {
		return StandardDate;
	}

	public void setStandardDate(SystemTime standardDate) {
		StandardDate = standardDate;
	}

	public int getStandardBias() {
		return StandardBias;
	}

	public void setStandardBias(int standardBias) {
		StandardBias = standardBias;
	}

	public String getDaylightName() {
		return DaylightName;
	}

	public void setDaylightName(String daylightName) {
		DaylightName = daylightName;
	}

	public SystemTime getDaylightDate() {
		return DaylightDate;
	}

	public void setDaylightDate(SystemTime daylightDate) {
		DaylightDate = daylightDate;
	}

	public int getDaylightBias() {
		return DaylightBias;
	}

	public void setDaylightBias(int daylightBias) {
		DaylightBias = daylightBias;
	}

	/**
	 * 判断一个时区定义日期是否为空
	 * 
	 */
	private static boolean isEmpty(SystemTime time) {
		// A month of 0 marks a rule with no transition, which is also the value of a fresh
		// SystemTime that convert leaves untouched for zones without daylight saving.
		return time.getWMonth() == 0;
	}

	/**
	 * 判断一个时区是否还有可能使用DST
	 * 
	 */
	private static boolean useDaylight(TimezoneInformation timezone) {
		return !isEmpty(timezone.getStandardDate()) && !isEmpty(timezone.getDaylightDate());
	}

	/**
	 * 将时区信息转换成byte数组
	 */
	public static byte[] writeTimezone(String zoneId, Date time) {
		TimezoneInformation timezone = null;
		timezone = DstTimeZoneUtils.convert(zoneId, time);
		byte[] bytes = new byte[TIMEZONE_SIZE];
		ByteBuffer buff = ByteBuffer.wrap(bytes);
		buff.order(ByteOrder.LITTLE_ENDIAN);

		// The layout adds up to 48 bytes: three ints (12), a 2-byte zero, a 16-byte standard rule,
		// another 2-byte zero and a 16-byte daylight rule; readTimezone reads the same order.
		buff.putInt(timezone.getBias());
		buff.putInt(timezone.getStandardBias());
		buff.putInt(timezone.getDaylightBias());
		buff.putShort((short) 0);
		SystemTime.encode(buff, timezone.getStandardDate());
		buff.putShort((short) 0);
		SystemTime.encode(buff, timezone.getDaylightDate());

		return bytes;
	}

	/**
	 * 根据byte数组信息解析出一个Timezone对象
	 * 
	 */
	public static TimezoneInformation readTimezone(byte[] bytes) {
		ByteBuffer buff = ByteBuffer.wrap(bytes);
		buff.order(ByteOrder.LITTLE_ENDIAN);

		TimezoneInformation information = new TimezoneInformation();
		information.setBias(buff.getInt());
		information.setStandardBias(buff.getInt());
		information.setDaylightBias(buff.getInt());

		// 跳过2字节
		buff.getShort();
		// 解析StandardDate
		information.setStandardDate(SystemTime.decode(buff));
		// 跳过2字节
		buff.getShort();
		// 解析DaylightDate
		information.setDaylightDate(SystemTime.decode(buff));

		return information;
	}

	public static TimezoneInformation getTimeZoneInformation(String content) {
		// The decoded block must hold at least 48 bytes, or the ByteBuffer reads throw
		// BufferUnderflowException.
		return readTimezone(Base64.decode(content.getBytes()));
	}

	public static String decodetimezone(TimezoneInformation timeInfo, Date onDate) {
		TimeZone tz = null;
		// 判断是否使用夏令时
		if (useDaylight(timeInfo)) {
			// The fixed GMT ID from getTzID is the fallback when no zone matches both rules.
			tz = DstTimeZoneUtils.convert(timeInfo, onDate, timeInfo.getTzID());
		} else {
			// A bias of -480 searches offset 28,800,000 ms and takes the first such ID without
			// daylight saving; the default zone is used when none is found.
			String[] ids = TimeZone.getAvailableIDs(-timeInfo.bias * 60000);
			if (ids != null && ids.length > 0) {
				for (String id : ids) {
					TimeZone found = TimeZone.getTimeZone(id);
					if (!found.useDaylightTime()) {
						tz = found;
						break;
					}
				}
			}
		}
		if (tz == null) {
			tz = TimeZone.getDefault();
		}

		return tz.getID();
	}

	private static String encodeTimezone(String tzID, Date onDate) {
		byte[] fixTimeZone = writeTimezone(tzID, onDate);
		byte[] b64Endoded = Base64.encode(fixTimeZone);
		return new String(b64Endoded);
	}

	/**
	 * 获得该时区信息的时区ID
	 */
	public String getTzID() {
		String tzId = null;
		// Integer division and remainder keep the sign of bias, so abs is taken afterwards: bias
		// -330 gives hour 5, minute 30 and "GMT+05:30", bias 300 gives "GMT-05:00", and bias 0
		// gives "GMT".
		int hour = Math.abs(bias / 60);
		int minute = Math.abs(bias % 60);

		String hs = String.valueOf(hour < 10 ? "0" + hour : hour);
		String ms = String.valueOf(minute < 10 ? "0" + minute : minute);
		if (bias > 0) {
			tzId = "GMT-" + hs + ":" + ms;
		} else if (bias < 0) {
			tzId = "GMT+" + hs + ":" + ms;
		} else {
			tzId = "GMT";
		}
		return tzId;
	}

	/**
	 * 表达时区转换信息
	 */
	public static class SystemTime {
		/**
		 * Fields follow the serialized order of eight shorts; wMonth is 1..12 with 0 for no rule,
		 * wDayOfWeek is 0..6, and wDay 1..4 is the week in the month with 5 for the last.
		 */
		private short wYear;
		private short wMonth;
		private short wDayOfWeek;
		private short wDay;
		private short wHour;
		private short wMinute;
		private short wSecond;
		private short wMilliseconds;

		/**
		 * 用于调试输出
		 */
		@Override
		public String toString() {
			StringBuilder buff = new StringBuilder();
			buff.append(wYear).append("/").append(wMonth).append("/").append(wDayOfWeek).append("/").append(wDay)
					.append("T");
			buff.append(wHour).append(":").append(wMinute).append(":").append(wSecond).append(":").append(wMilliseconds);
			return buff.toString();
		}

		// 各时间字段的get和set
		public short getWYear() {
			return wYear;
		}

		public void setWYear(short wYear) {
			this.wYear = wYear;
		}

		public short getWMonth() {
			return wMonth;
		}

		public void setWMonth(short wMonth) {
			this.wMonth = wMonth;
		}

		public short getWDayOfWeek() {
			return wDayOfWeek;
		}

		public void setWDayOfWeek(short wDayOfWeek) {
			this.wDayOfWeek = wDayOfWeek;
		}

		public short getWDay() {
			return wDay;
		}

		public void setWDay(short wDay) {
			this.wDay = wDay;
		}

		public short getWHour() {
			return wHour;
		}

		public void setWHour(short wHour) {
			this.wHour = wHour;
		}

		public short getWMinute() {
			return wMinute;
		}

		public void setWMinute(short wMinute) {
			this.wMinute = wMinute;
		}

		public short getWSecond() {
			return wSecond;
		}

		public void setWSecond(short wSecond) {
			this.wSecond = wSecond;
		}

		public short getWMilliseconds() {
			return wMilliseconds;
		}

		public void setWMilliseconds(short wMilliseconds) {
			this.wMilliseconds = wMilliseconds;
		}

		/**
		 * 根据字节流返回一个systemTime对象
		 */
		private static SystemTime decode(ByteBuffer buff) {
			// Reads 16 bytes in field order; the byte order comes from the caller's buffer.
			SystemTime systemTime = new SystemTime();
			// 解析systemTime
			systemTime.setWYear(buff.getShort());
			systemTime.setWMonth(buff.getShort());
			systemTime.setWDayOfWeek(buff.getShort());
			systemTime.setWDay(buff.getShort());
			systemTime.setWHour(buff.getShort());
			systemTime.setWMinute(buff.getShort());
			systemTime.setWSecond(buff.getShort());
			systemTime.setWMilliseconds(buff.getShort());
			return systemTime;
		}

		/**
		 * 输出systemTime格式
		 */
		private static void encode(ByteBuffer buff, SystemTime time) {
			// The year slot is always written as 0, so a record read back has wYear 0 whatever was
			// set.
			buff.putShort((short) 0);
			buff.putShort(time.getWMonth());
			buff.putShort(time.getWDayOfWeek());
			buff.putShort(time.getWDay());
			buff.putShort(time.getWHour());
			buff.putShort(time.getWMinute());
			buff.putShort(time.getWSecond());
			buff.putShort(time.getWMilliseconds());
		}

	}
}
