package oms.util;

/**
 * 字符串比较方法类. The compare methods treat null like an empty value.
 */
public final class StringUtil {

	private StringUtil() {
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * null equals "", an empty string sorts before a non-empty one, otherwise String order.
	 */
	public static int compareString(String a, String b) {
		boolean emptyA = isNullOrEmpty(a);
		boolean emptyB = isNullOrEmpty(b);
		if (emptyA || emptyB) {
			return emptyA == emptyB ? 0 : (emptyA ? -1 : 1);
		}
		return a.compareTo(b);
	}

	/**
	 * null equals null and sorts before a value.
	 */
	public static int compareLong(Long a, Long b) {
		if (a == null || b == null) {
			return a == b ? 0 : (a == null ? -1 : 1);
		}
		return Long.compare(a, b);
	}

	public static int compareInt(int a, int b) {
		return Integer.compare(a, b);
	}

	public static int compareInteger(Integer a, Integer b) {
		if (a == null || b == null) {
			return a == b ? 0 : (a == null ? -1 : 1);
		}
		return Integer.compare(a, b);
	}

	/**
	 * 0 when both hold the same bytes (null equals empty); else by length, then by the first
	 * differing byte, unsigned.
	 */
	public static int compareByteArray(byte[] a, byte[] b) {
		int lenA = a == null ? 0 : a.length;
		int lenB = b == null ? 0 : b.length;
		if (lenA != lenB) {
			return Integer.compare(lenA, lenB);
		}
		for (int i = 0; i < lenA; i++) {
			if (a[i] != b[i]) {
				return Integer.compare(a[i] & 0xff, b[i] & 0xff);
			}
		}
		return 0;
	}
}
