package oms.ods.ui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.internal.Callback;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Composite;

/**
 * Replaces this composite's Win32 window procedure with windowProc. Other messages are passed on
 * to the saved procedure, which is put back when the composite is disposed.
 */
public class MyComposite extends Composite {
	
	private int windowProc;
	private Callback windowCallback;
	private int oldwindowproc;

	public MyComposite(Composite parent, int style) {
		super(parent, style);
		InstallHook();
	}
	
	protected void InstallHook() {
		// Four arguments match windowProc's signature. The field keeps the callback referenced
		// while the hook is installed.
		windowCallback = new Callback (this, "windowProc", 4);
		windowProc = (int) windowCallback.getAddress ();
		
		if(windowProc==0) {
			System.out.println("CreateCallBackFailed");
			return;
		}
		
		if(handle==0)
			System.out.println("Shell has no handle");
		
		oldwindowproc  = OS.SetWindowLong(handle, OS.GWL_WNDPROC, windowProc);
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				OS.SetWindowLong(handle, OS.GWL_WNDPROC, oldwindowproc);
				windowCallback.dispose();
			}
		});
	}
		
	int windowProc (int hwnd, int msg, int wParam, int lParam) {
		// WM_NCHITTEST: report the composite as transparent
		if(hwnd == handle)
		if (132  == msg)
		{
			return -1;
		}
		// The default processing runs first, so onSizeChanged sees the finished resize.
		int ret = OS.CallWindowProc(oldwindowproc, hwnd, msg, wParam, lParam);
		// WM_SIZE
		if(hwnd == handle)
		if(5  == msg)
		{
			onSizeChanged(wParam);
		}
		
		return ret;
	}
	
	/**
	 * Does nothing here; subclasses override it. The argument is WM_SIZE's wParam.
	 */
	protected void onSizeChanged(int type) {
		
	}
}
