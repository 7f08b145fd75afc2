/*
 * Replaces a Shell's native caption with a themed one. It clears WS_CAPTION and builds a TitleBar
 * when the theme asks for a custom caption and no outer title bar was given. It then moves the
 * existing children into a new container that sits under the title bar and uses the shell's old
 * layout, and themes that container through CompositeUtil. Its window hooks report hits on the
 * title bar as HTCAPTION so dragging moves the window. They also cap the maximized height at the
 * work area and skip background erasing.
 */
package oms.ods.ui.theme;

import oms.ods.syncml.datastore.calendar.Convert;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.RECT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;

public class ShellUtil extends BaseUtil {
	
	private class TitleBarControl extends Composite{
		public TitleBarControl(Composite parent, int style){
			super(parent, style);
		}		
	}
	
	private class ContainerControl extends Composite{
		public ContainerControl(Composite parent, int style){
			super(parent, style);
		}		
	}
	
	/**
	 * Index for GetSystemMetrics; SM_CYCAPTION returns the standard caption height, which is used
	 * for the custom title bar's height.
	 */
	private final int SM_CYCAPTION = 0x4;	
	private final int SM_CXSIZEFRAME   = 0x20;
	private final int SM_CYSIZEFRAME   = 0x21;

	private Theme mTheme;
	private Shell mShell;
        
    /**
     * Title bar supplied by the caller; when set, no TitleBar is created and this control is
     * anchored at the top instead.
     */
    private Composite mOuterTitleBar;

    private TitleBar mTitleBar;
    
	public ShellUtil(Shell parent, Theme theme) {
		super((int) parent.handle);
		
		mShell = parent;
		mTheme = theme;
				
		modifyStyle();

	}
	
	public ShellUtil(Shell parent, Theme theme, Composite titlebar) {
		super((int) parent.handle);
		
		mShell = parent;
		mTheme = theme;
		
		mOuterTitleBar = titlebar; 
		modifyStyle();
	}
    
	protected void modifyStyle(){
		int win32Style = OS.GetWindowLong(mShell.handle, OS.GWL_STYLE); 
		
		// Clearing WS_CAPTION removes the native title bar, leaving room for the custom one.
		win32Style &= ~ (OS.WS_CAPTION);
		
		OS.SetWindowLong(mShell.handle, OS.GWL_STYLE, win32Style);		
		
		// The attribute string is parsed by Convert.stringToBoolean; a caller-supplied title bar
		// always prevents a theme-built one.
		if (Convert.stringToBoolean(mTheme.getShellAttr(Theme.ShellAttr.IsShellCustomCaption)) 
                && null == mOuterTitleBar){
				
			createCaption();
		}

		replaceContent();
	}
	
	private void replaceContent() {
		
		// The container is created before the reparenting loop, so it is itself a shell child that
		// the loop has to skip.
		Composite newContainer = new ContainerControl(mShell, SWT.NONE);		
		// The shell's original layout moves onto the container, so the children it arranged keep
		// their arrangement there.
		Layout oldLayout = mShell.getLayout();
		mShell.setLayout(new FormLayout());
		
		if (mShell.getLayout() instanceof FormLayout){
			
			if (null != mTitleBar){
				FormData fd = new FormData();
				
				fd.top = new FormAttachment(0);
				fd.left = new FormAttachment(0);
				fd.right = new FormAttachment(100);
				// The built title bar spans the full width from the top and is as tall as the
				// system caption.
				fd.bottom = new FormAttachment(0, OS.GetSystemMetrics(SM_CYCAPTION));
				
				mTitleBar.getControl().setLayoutData(fd);
			}
			
			if (null != mOuterTitleBar){
				mOuterTitleBar.setParent(mShell);
			}

			FormData fd = new FormData();
			
			Control topControl = null;
			if (null != mTitleBar) topControl = (Control) mTitleBar.getControl();
			// When an outer title bar exists it is the control the container is attached under.
			if (null != mOuterTitleBar) topControl = (Control) mOuterTitleBar;
			
			if (null != topControl)
				fd.top = new FormAttachment(topControl, 0);
			else
				fd.top = new FormAttachment(0);
			
			fd.left = new FormAttachment(0);
			fd.right = new FormAttachment(100);
			fd.bottom = new FormAttachment(100);
			
			newContainer.setLayoutData(fd);
			
			newContainer.setLayout(oldLayout);			
			// Every other shell child is moved into the container, while the top control and the
			// container stay on the shell.
			for (Control ctrl : mShell.getChildren()){
				if ((null != topControl && ctrl == topControl) || ctrl == newContainer)
					continue;
				ctrl.setParent(newContainer);
			}
		
		}	
		
		// Gives the container the themed background and keeps it scaled on resize.
		CompositeUtil.apply(newContainer, mTheme);
		
	}

	private void createCaption() {
		TitleBarControl barComp = new TitleBarControl(mShell, SWT.NONE);
		mTitleBar = new TitleBar(barComp, mTheme);
	}
	
	/**
	 * x and y are screen coordinates, compared with the title bar's window rectangle. A point
	 * strictly inside returns HTCAPTION, so Windows treats a drag there as a window move.
	 * TitleBar's own hook returns HTTRANSPARENT left of its buttons, so those hits reach the
	 * shell.
	 */
	protected int onNcHitTest(int ret, int hwnd, int x, int y){
		
		if (null != mTitleBar){
			RECT titleBarRect = new RECT();
			OS.GetWindowRect(mTitleBar.getHandle(), titleBarRect);
			
			if (titleBarRect.left < x && x < titleBarRect.right 
					&& titleBarRect.top < y && y < titleBarRect.bottom)
				return OS.HTCAPTION;
		}		
		return super.onNcHitTest(ret, hwnd, x, y);
	}
	
	// Limits the maximized height (MINMAXINFO) to the work area height.
	protected boolean onGetMinMaxInfo(int lParam){
		// MINMAXINFO is ten 32-bit ints: ptReserved, ptMaxSize, ptMaxPosition, ptMinTrackSize and
		// ptMaxTrackSize. Index 3 is the maximized height and index 5 is the maximized top
		// position.
		int[] mm = new int[10];
		OS.MoveMemory(mm, lParam, 40);
		
		RECT rect = new RECT();
		OS.SystemParametersInfo(OS.SPI_GETWORKAREA, 0, rect, 0);		
		
		// A work area from top 0 to bottom 1040 gives a maximized height of 1040.
		mm[3] = rect.bottom - rect.top;
		mm[5] = 0;
		
		OS.MoveMemory(lParam, mm, 40);
		// Returning true makes windowProc return zero without calling the previous procedure, so
		// Windows reads the values written back just above.
		return true;
	}	
	
	
	/**
	 * Returning true skips the erase, because windowProc answers nonzero without calling the
	 * previous procedure.
	 */
	protected boolean onEraseBKGnd(int hwnd, int hDC){
		return true;
	}
	
	protected boolean onSize(int hwnd, int width, int height, int TypeOfResize){
		return super.onSize(hwnd, width, height, TypeOfResize);		
	}
	
	protected boolean onNcPaint(){
		return super.onNcPaint();
	}
	
	protected void onNcCalcSize(int wParam, int lParam){
	}

}
