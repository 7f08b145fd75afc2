/*
 * Stand-in for Android's android.util.Log, which no registry serves: only the members the project
 * calls. Each call goes to the program's "odslog" logger (e SEVERE, w WARNING, i INFO, d FINE,
 * v FINER) as "tag/message"; a throwable's stack trace is appended to the message text because the
 * program's log formatter prints the message alone.
 */
package android.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Log {

	private Log() {
	}

	private static int log(Level level, String tag, String msg, Throwable tr) {
		StringBuilder sb = new StringBuilder();
		sb.append(tag).append('/');
		if (msg != null) {
			sb.append(msg);
		}
		if (tr != null) {
			StringWriter sw = new StringWriter();
			tr.printStackTrace(new PrintWriter(sw));
			if (msg != null) {
				sb.append('\n');
			}
			sb.append(sw.toString().trim());
		}
		Logger.getLogger("odslog").log(level, sb.toString());
		return 0;
	}

	public static int e(String tag, String msg) { return log(Level.SEVERE, tag, msg, null); }
	public static int e(String tag, Throwable tr) { return log(Level.SEVERE, tag, null, tr); }
	public static int e(String tag, String msg, Throwable tr) { return log(Level.SEVERE, tag, msg, tr); }

	public static int w(String tag, String msg) { return log(Level.WARNING, tag, msg, null); }
	public static int w(String tag, Throwable tr) { return log(Level.WARNING, tag, null, tr); }
	public static int w(String tag, String msg, Throwable tr) { return log(Level.WARNING, tag, msg, tr); }

	public static int i(String tag, String msg) { return log(Level.INFO, tag, msg, null); }
	public static int i(String tag, Throwable tr) { return log(Level.INFO, tag, null, tr); }
	public static int i(String tag, String msg, Throwable tr) { return log(Level.INFO, tag, msg, tr); }

	public static int d(String tag, String msg) { return log(Level.FINE, tag, msg, null); }
	public static int d(String tag, Throwable tr) { return log(Level.FINE, tag, null, tr); }
	public static int d(String tag, String msg, Throwable tr) { return log(Level.FINE, tag, msg, tr); }

	public static int v(String tag, String msg) { return log(Level.FINER, tag, msg, null); }
	public static int v(String tag, Throwable tr) { return log(Level.FINER, tag, null, tr); }
	public static int v(String tag, String msg, Throwable tr) { return log(Level.FINER, tag, msg, tr); }
}
