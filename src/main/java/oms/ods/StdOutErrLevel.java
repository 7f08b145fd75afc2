package oms.ods;

import java.util.logging.Level;

/**
 * Log levels for text printed to System.out and System.err.
 */
public class StdOutErrLevel extends Level {

	private static final long serialVersionUID = 1L;

	public static final Level STDOUT = new StdOutErrLevel("STDOUT", Level.INFO.intValue());

	public static final Level STDERR = new StdOutErrLevel("STDERR", Level.SEVERE.intValue());

	private StdOutErrLevel(String name, int value) {
		super(name, value);
	}
}
