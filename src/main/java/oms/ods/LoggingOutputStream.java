/*
 * Buffers bytes written through the stream and turns each flush into one log record at the given
 * level.
 */
package oms.ods;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Collects what is printed to a stream and logs it, one record per flush.
 */
public class LoggingOutputStream extends ByteArrayOutputStream {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private Logger mLogger;
	private Level mLevel;

	public LoggingOutputStream(Logger logger, Level level) {
		mLogger = logger;
		mLevel = level;
	}

	public synchronized void flush() {
		String record = toString();
		reset();
		// Reset comes first, so an empty flush or a lone line break is dropped and logs nothing.
		if (record.length() == 0 || record.equals(LINE_SEPARATOR)) {
			return;
		}
		// Only one trailing separator is cut: "a" plus a separator logs "a".
		if (record.endsWith(LINE_SEPARATOR)) {
			record = record.substring(0, record.length() - LINE_SEPARATOR.length());
		}
		mLogger.log(mLevel, record);
	}
}
