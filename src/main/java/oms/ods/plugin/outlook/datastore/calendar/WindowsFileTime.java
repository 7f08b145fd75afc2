/*
 * Holds a 64-bit Windows file time both whole and as two 32-bit halves, and keeps the three fields
 * consistent. Each setter stores the value it was given and recomputes the other side, so the last
 * setter called decides the stored time. It also converts between file-time ticks and Unix
 * milliseconds, using 10,000 ticks per millisecond and a fixed epoch offset.
 */
package oms.ods.plugin.outlook.datastore.calendar;

/**
 * <h1>
 * Windows文件时间处理类
 * </h1>
 * <p>
 * 用于将Windows文件时间64位的数据拆成高32位和低32位返回让未被使用的位为0，返回值为常整整型
 */
public class WindowsFileTime {

	/**
	 * 值为600,000,000
	 */
	public static final long HdNanosPerMinute = 600000000;
	/**
	 * Windows文件时间低32位
	 */
	private long LowDateTime;
	/**
	 * Windows文件时间高32位
	 */
	private long HighDateTime;

	/**
	 * 64位Windows文件时间
	 */
	private long QuadTime;

	/**
	 * 构造函数。将高32位、低32位和64位时间初始化为0
	 */
	public WindowsFileTime() {
		LowDateTime = 0;
		HighDateTime = 0;
		QuadTime = 0;
	}

	/**
	 * 设置Windows文件时间高字节数据，并根据它自动算出Windows文件时间64位的数据。
	 * 
	 */
	public void setHighDateTime(Long value) {
		if (value == null) {
			HighDateTime = 0;
		} else {
			HighDateTime = value;
		}
		// Rebuilt from both stored halves on each call, so high and low can be set in either
		// order; with high 1 and low 5 the quad becomes 4,294,967,301.
		QuadTime = ((HighDateTime << 32) | LowDateTime);
	}

	/**
	 * 设置Windows文件时间低字节数据，并根据它自动算出Windows文件时间64位的数据
	 * 
	 */
	public void setLowDateTime(Long value) {
		if (value == null) {
			LowDateTime = 0;
		} else {
			LowDateTime = value;
		}
		QuadTime = ((HighDateTime << 32) | LowDateTime);
	}

	/**
	 * 设置Windows文件时间整型数据，并根据它自动设置高低字节。
	 * 
	 */
	public void setQuadTime(Long value) {
		if (value == null) {
			QuadTime = 0;
		} else {
			QuadTime = value;
		}
		// Splits the quad again, so 4,294,967,301 gives high 1 and low 5; the unsigned shift keeps
		// the high half non-negative even when the quad's sign bit is set.
		HighDateTime = (QuadTime & 0xFFFFFFFF00000000L) >>> 32;
		LowDateTime = QuadTime & 0xffffffffL;
	}

	/**
	 * 获取Windows文件时间高字节数据
	 * 
	 */
	public long getHighDateTime() {
		return HighDateTime;
	}

	/**
	 * 获取Windows文件时间低字节数据
	 * 
	 */
	public long getLowDateTime() {
		return LowDateTime;
	}

	/**
	 * 获取Windows文件时间64位数据
	 * 
	 */
	public long getQuadTime() {
		return QuadTime;
	}

	@Override
	public String toString() {
		return "High:" + HighDateTime + "\t" + Long.toBinaryString(HighDateTime) + "\n" + "Low:" + LowDateTime + "\t"
				+ Long.toBinaryString(LowDateTime) + "\n" + "Quad:" + QuadTime + "\t" + Long.toBinaryString(QuadTime);

	}

	/**
	 * Windows文件时间到Unix时间的调整值,back time to1970 1/1
	 */
	private static final long UnixAdjust = 116444736000000000L;

	/**
	 * 用于存放一天有多少毫秒
	 */
	public static final long MillisecondsPerDay = 86400000L;

	/**
	 * 用于存放400年有多少毫秒
	 */
	public static final long MillisecondsPer400Year = 12622780800000L;

	/**
	 * Windows文件时间转Unix毫秒时间
	 * 
	 */
	public long toUnixTime() {
		// The object itself is not changed: the 100 ns ticks since 1970 are computed locally.
		long unixTicks = getQuadTime() - UnixAdjust;
		// Ticks are 100 ns, so dividing by 10,000 gives milliseconds; long division truncates
		// toward zero, so a time before 1970 rounds toward the epoch.
		return unixTicks / 10000L;
	}

	/**
	 * 根据Unix毫秒时间构造
	 * 
	 */
	public WindowsFileTime(Long time) {
		// Reverse of toUnixTime: 1 ms after 1970 becomes 10,000 + UnixAdjust ticks; a null
		// argument fails on unboxing here instead of becoming 0 as in the setters.
		time = time * 10000L + UnixAdjust;
		setQuadTime(time);
	}
}
