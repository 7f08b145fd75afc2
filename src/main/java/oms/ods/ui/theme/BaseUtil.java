/*
 * Subclasses a native Win32 window by swapping its window procedure for a Java callback, then
 * routes selected messages to overridable hook methods that subclasses fill in. windowProc calls
 * some hooks before the previous procedure, where a true return swallows the message. It calls
 * others after that procedure and can use its result. Only messages for the handle given to the
 * constructor reach the hooks; all other messages, and any a pre-hook does not consume, go to the
 * previous procedure. The hook is installed inside the constructor, before any subclass field is
 * assigned.
 */
package oms.ods.ui.theme;

import org.eclipse.swt.internal.Callback;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.RECT;

public class BaseUtil {

	private int mHandle;
	/**
	 * Previous window procedure returned by SetWindowLong; every message windowProc does not
	 * consume is forwarded to it. It stays zero if installation returned early.
	 */
	private int oldwindowproc;
	
/**
 * Custom message id that PaintParentImage sends to a parent, with the child handle in wParam and
 * the device context in lParam; windowProc routes it to OnHelpPaint.
 */
protected final int WM_HelpPaint = 0x464;	
	
	public BaseUtil (int handle){
		mHandle = handle;
		InstallHook();		
	}


	protected void InstallHook(){
		// Callback binds windowProc by name with four int arguments, and its native address
		// becomes the new window procedure.
		int windowproc = (int) (new Callback(this, "windowProc", 4)).getAddress();
		
		if (0== windowproc){
			System.out.println("CreateCallBackFailed");
			return;
		}
		
		if (0 == mHandle){
			System.out.println("invalid handle");
			return;
		}
		// Installs the callback and keeps the replaced procedure so that messages can be chained
		// to it.
		oldwindowproc = OS.SetWindowLong(mHandle, OS.GWL_WNDPROC, windowproc);
	}
	
	/**
	 * ret is the hit-test code the previous procedure produced; a subclass may return a different
	 * area code instead.
	 */
	protected int onNcHitTest(int ret, int hwnd, int x, int y){
		return ret;
	}
	
	protected boolean onGetMinMaxInfo(int lParam){
		return false;
	}
	
	protected boolean onPaint(int hwnd){
		return false;
	}
	
	protected boolean onNcPaint(){
		
		return false;
	}
	
	protected boolean onEraseBKGnd(int hwnd, int hDC){
		return false;
	}
	
	/**
	 * Asks the parent window to paint into this child's device context through WM_HelpPaint; does
	 * nothing when GetParent returns zero.
	 */
	protected void PaintParentImage(int hwnd, int hdc ){
		int parenthwnd = OS.GetParent(hwnd); 
		if (0 != parenthwnd)
			OS.SendMessage(parenthwnd, WM_HelpPaint, hwnd, hdc);
	}
	
	protected boolean onSize(int hwnd, int width, int height, int TypeOfResize){
		return false;
	}
	
	protected boolean onSized(int hwnd, int width, int height, int TypeOfResize){
		return false;
	}
	
	// Subclassed window procedure; looked up by name through the Callback.
	protected int windowProc(int hwnd, int msg, int wParam, int lParam){
		
		// Pre-processing stage: a hook returning true makes windowProc return at once, without
		// calling the previous procedure.
		if (hwnd == mHandle){
			if (OS.WM_GETMINMAXINFO == msg){
				if(onGetMinMaxInfo(lParam))
					return 0;
			}
			else if (OS.WM_NCPAINT == msg){
				if (onNcPaint())
					return 0;
			}
			else if (OS.WM_NCCALCSIZE == msg){
				onNcCalcSize(wParam, lParam);
			}
			else if (OS.WM_PAINT == msg){
				if(onPaint(hwnd))
				return 0;
			} 
			else if (OS.WM_ERASEBKGND == msg){
				// A nonzero result for WM_ERASEBKGND tells Windows the background has been
				// handled.
				if (onEraseBKGnd(hwnd, wParam))
				return -1;
			}
			else if (WM_HelpPaint == msg){
				OnHelpPaint(hwnd, wParam, lParam);
			}
			else if (OS.WM_SIZE == msg){
				// WM_SIZE packs the width in the low word and the height in the high word of
				// lParam; 0x012C00C8 gives width 200 and height 300, and wParam carries the resize
				// type.
				if (onSize(hwnd, lParam & 0xFFFF, lParam>>16, wParam))
					return 0;
			}
		}
		// Every message not consumed above reaches the original procedure here, and its result is
		// what windowProc returns unless a post-hook overrides it.
		int ret = OS.CallWindowProc(oldwindowproc, hwnd, msg, wParam, lParam);
		
		if (hwnd == mHandle)
		{
			if (OS.WM_NCHITTEST == msg){
				// x is cast to short so a negative low word stays negative, and lParam>>16 is an
				// arithmetic shift, so y keeps its sign as well.
				return onNcHitTest(ret, hwnd, (short) (lParam & 0xFFFF), lParam>>16);
			}
			else if (OS.WM_SIZE == msg){
				// onSized sees the size after the previous procedure has handled WM_SIZE, and its
				// return value is ignored.
				onSized(hwnd, lParam & 0xFFFF, lParam>>16, wParam);
			}
			else if (OS.WM_MOUSEMOVE == msg){
				onMouseMove(lParam & 0xFFFF, lParam>>16, wParam);
			}
			else if (OS.WM_LBUTTONDOWN == msg){
				onLButtonDown(lParam & 0xFFFF, lParam>>16);
			}
			else if (OS.WM_LBUTTONUP == msg){
				OnLButtonUp(lParam & 0xFFFF, lParam>>16);
			}
					
		}
		
		return ret;
	}
	
	protected void onNcCalcSize(int wParam, int lParam){
		
	}
	protected void OnHelpPaint(int helpme, int hdc, int point){
		
	}
	
	protected void OnLButtonUp(int x, int y){} 
	
	protected void onLButtonDown(int x, int y){
		
	}
		
	protected void onMouseMove(int x, int y, int mouseFlag){
		
	}
	
	/**
	 * Takes the whole client rectangle in either case; bErased is passed on only as the erase
	 * flag.
	 */
	protected void Invalidate(boolean bErased){
		RECT rect = new RECT();
		if (bErased) 
			OS.GetClientRect(mHandle, rect);
		else
			OS.GetClientRect(mHandle, rect);
		
		OS.InvalidateRect(mHandle, rect, bErased);
	}
	
}
