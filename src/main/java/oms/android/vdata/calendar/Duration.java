/*
 * Turns duration text into signed milliseconds through Dur and rethrows its
 * IllegalArgumentException as DateException. getMillis stays 0 until a parse succeeds.
 */
package oms.android.vdata.calendar;

/**
 * Reads an RFC 2445 duration ([+-]P[nW][nD][T[nH][nM][nS]]) into milliseconds.
 */
public class Duration {
	private long millis;

	public Duration() {
	}

	public void parse(String value) throws DateException {
		try {
			millis = new Dur(value).getMillis();
		} catch (IllegalArgumentException e) {
			throw new DateException(e.getMessage());
		}
	}

	public long getMillis() {
		return millis;
	}
}
