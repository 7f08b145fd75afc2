/*
 * Stand-in for the Windows API structure of SWT's win32 port (absent from SWT GTK): only the
 * members the project uses.
 */
package org.eclipse.swt.internal.win32;

/** A string for a Windows call; keeps the Java text (the stand-in OS measures it). */
public class TCHAR {
	public static int sizeof = 2;
	final String text;
	private final int length;

	public TCHAR(int codePage, String string, boolean terminate) {
		text = string == null ? "" : string;
		length = text.length() + (terminate ? 1 : 0);
	}

	public int length() {
		return length;
	}
}
