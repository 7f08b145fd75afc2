/*
 * Creates an SWT shell and, on Windows, clears the caption bit from its native window style
 * through reflection, so the window has no title bar.
 */
package oms.ods.ui;

import oms.ods.OdsUtil;
import oms.ods.Reflector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MyShell extends Shell {

	
	public MyShell(Display display, int style) {
		super(display,style);
		if (OdsUtil.IsWindows()){
			modifyStyle();
		}
	}
		
	private void modifyStyle() {
		final int GWL_STYLE  = -16;
		final int WS_CAPTION =  0x00C00000; 
		int hwnd = (Integer) Reflector.getFiledValue(this, "handle");
		Integer style    = (Integer) Reflector.CallStaticFunction("org.eclipse.swt.internal.win32.OS", "GetWindowLong",new Class[] { int.class, int.class },new Object[] {hwnd, GWL_STYLE });
		// Keeps every other style bit, removing only the caption.
		style &= (~WS_CAPTION);
		Reflector.CallStaticFunction("org.eclipse.swt.internal.win32.OS","SetWindowLong", new Class[] { int.class, int.class, int.class }, new Object[] { hwnd, GWL_STYLE, style });

	}
	
	/**
	 * Left empty so SWT allows Shell to be subclassed.
	 */
	@Override  protected void checkSubclass()  {
	}

}
