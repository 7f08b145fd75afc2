/*
 * Stand-in for the Windows API structure of SWT's win32 port (absent from SWT GTK): only the
 * members the project uses.
 */
package org.eclipse.swt.internal.win32;

public class SHELLEXECUTEINFO {
	public static int sizeof = 60;
	public int cbSize, nShow, lpFile;
}
