/*
 * Stand-in for the Windows API class of SWT's win32 port, which SWT GTK lacks: only the members
 * the project calls, handles as long. Window calls do nothing and return 0/false. Text measuring
 * (GetDC, SendMessage WM_GETFONT, SelectObject, GetTextMetrics, DrawText DT_CALCRECT, ReleaseDC)
 * is done with SWT's GC and the font of the control the handle belongs to.
 */
package org.eclipse.swt.internal.win32;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

public class OS {
	public static final boolean IsUnicode = true;

	public static final int DT_CALCRECT = 0x400;
	public static final int DT_SINGLELINE = 0x20;
	public static final int GWL_STYLE = -16;
	public static final int GWL_WNDPROC = -4;
	public static final int HEAP_ZERO_MEMORY = 0x8;
	public static final int HTCAPTION = 2;
	public static final int MK_LBUTTON = 0x1;
	public static final int RGN_COPY = 5;
	public static final int SPI_GETWORKAREA = 0x30;
	public static final int SW_SHOW = 5;
	public static final int TCI_SRCCHARSET = 1;
	public static final int WM_ERASEBKGND = 0x14;
	public static final int WM_GETFONT = 0x31;
	public static final int WM_GETMINMAXINFO = 0x24;
	public static final int WM_LBUTTONDOWN = 0x201;
	public static final int WM_LBUTTONUP = 0x202;
	public static final int WM_MOUSEMOVE = 0x200;
	public static final int WM_NCCALCSIZE = 0x83;
	public static final int WM_NCHITTEST = 0x84;
	public static final int WM_NCPAINT = 0x85;
	public static final int WM_PAINT = 0xF;
	public static final int WM_SIZE = 0x5;
	public static final int WS_CAPTION = 0xC00000;
	public static final int WS_MAXIMIZEBOX = 0x10000;
	public static final int WS_MINIMIZEBOX = 0x20000;

	/** a measuring device context: a GC on a one-pixel image */
	private static class DC {
		Image image;
		GC gc;
	}

	private static final Map<Integer, Object> objects = new HashMap<Integer, Object>();
	private static final Map<Object, Integer> ids = new IdentityHashMap<Object, Integer>();
	private static int nextId = 1;

	private static synchronized int id(Object o) {
		if (o == null)
			return 0;
		Integer id = ids.get(o);
		if (id == null) {
			id = nextId++;
			ids.put(o, id);
			objects.put(id, o);
		}
		return id;
	}

	private static synchronized Object get(long id) {
		return objects.get((int) id);
	}

	private static synchronized void remove(long id) {
		Object o = objects.remove((int) id);
		if (o != null)
			ids.remove(o);
	}

	private static Control control(long hwnd) {
		Display display = Display.getCurrent();
		Widget w = display == null ? null : display.findWidget(hwnd);
		return w instanceof Control ? (Control) w : null;
	}

	/**
	 * Unlike Windows GetDC, which gives a context for the window's client area with the system
	 * font selected, this returns the id of a context on a one-pixel image that already has the
	 * control's font, or 0 when the thread has no SWT display.
	 */
	public static int GetDC(long hwnd) {
		Display display = Display.getCurrent();
		if (display == null)
			return 0;
		DC dc = new DC();
		dc.image = new Image(display, 1, 1);
		dc.gc = new GC(dc.image);
		Control c = control(hwnd);
		if (c != null)
			dc.gc.setFont(c.getFont());
		return id(dc);
	}

	public static int ReleaseDC(long hwnd, long hdc) {
		Object o = get(hdc);
		if (!(o instanceof DC))
			return 0;
		remove(hdc);
		((DC) o).gc.dispose();
		((DC) o).image.dispose();
		return 1;
	}

	public static int SendMessage(long hwnd, int msg, long wParam, long lParam) {
		if (msg == WM_GETFONT) {
			Control c = control(hwnd);
			return c == null ? 0 : id(c.getFont());
		}
		return 0;
	}

	public static int SelectObject(long hdc, long hgdiobj) {
		Object dc = get(hdc), font = get(hgdiobj);
		if (!(dc instanceof DC) || !(font instanceof Font))
			return 0;
		GC gc = ((DC) dc).gc;
		int old = id(gc.getFont());
		gc.setFont((Font) font);
		return old;
	}

	public static boolean GetTextMetrics(long hdc, TEXTMETRIC lptm) {
		Object dc = get(hdc);
		if (!(dc instanceof DC))
			return false;
		FontMetrics fm = ((DC) dc).gc.getFontMetrics();
		lptm.tmHeight = fm.getHeight();
		lptm.tmAveCharWidth = (int) Math.round(fm.getAverageCharacterWidth());
		return true;
	}

	/**
	 * Windows draws the text unless DT_CALCRECT is set. This never draws, ignores every other
	 * format flag such as DT_SINGLELINE, and only measures with GC.textExtent.
	 */
	public static int DrawText(long hdc, TCHAR lpString, int nCount, RECT lpRect, int uFormat) {
		Object dc = get(hdc);
		if (!(dc instanceof DC))
			return 0;
		String s = lpString.text;
		if (nCount >= 0 && nCount < s.length())
			s = s.substring(0, nCount);
		Point p = ((DC) dc).gc.textExtent(s);
		if ((uFormat & DT_CALCRECT) != 0) {
			lpRect.right = lpRect.left + p.x;
			lpRect.bottom = lpRect.top + p.y;
		}
		return p.y;
	}

	/**
	 * Windows copies the font's LOGFONT into the buffer and returns the bytes written; this fills
	 * nothing and returns 0.
	 */
	public static int GetObject(long hgdiobj, int cbBuffer, LOGFONT lpvObject) {
		return 0;
	}

	public static boolean TranslateCharsetInfo(int lpSrc, int[] lpCs, int dwFlags) {
		return false;
	}

	/**
	 * Windows reports the system's active ANSI code page; this always answers 1252.
	 */
	public static int GetACP() {
		return 1252;
	}

	public static int BeginPaint(long hWnd, PAINTSTRUCT lpPaint) {
		return 0;
	}

	public static boolean EndPaint(long hWnd, PAINTSTRUCT lpPaint) {
		return false;
	}

	public static int CallWindowProc(long lpPrevWndFunc, long hWnd, int Msg, long wParam, long lParam) {
		return 0;
	}

	public static boolean GetClientRect(long hWnd, RECT lpRect) {
		return false;
	}

	public static boolean GetWindowRect(long hWnd, RECT lpRect) {
		return false;
	}

	public static int GetParent(long hWnd) {
		return 0;
	}

	public static int GetWindowLong(long hWnd, int nIndex) {
		return 0;
	}

	public static int SetWindowLong(long hWnd, int nIndex, long dwNewLong) {
		return 0;
	}

	public static boolean InvalidateRect(long hWnd, RECT lpRect, boolean bErase) {
		return false;
	}

	public static boolean IsZoomed(long hWnd) {
		return false;
	}

	public static int CreateRectRgn(int left, int top, int right, int bottom) {
		return 0;
	}

	public static int CombineRgn(long hrgnDst, long hrgnSrc1, long hrgnSrc2, int fnCombineMode) {
		return 0;
	}

	public static int SetWindowRgn(long hWnd, long hRgn, boolean bRedraw) {
		return 0;
	}

	public static int GetSystemMetrics(int nIndex) {
		return 0;
	}

	public static boolean SystemParametersInfo(int uiAction, int uiParam, RECT pvParam, int fWinIni) {
		return false;
	}

	public static int GetProcessHeap() {
		return 0;
	}

	public static int HeapAlloc(long hHeap, int dwFlags, int dwBytes) {
		return 0;
	}

	public static boolean HeapFree(long hHeap, int dwFlags, long lpMem) {
		return false;
	}

	public static void MoveMemory(long Destination, TCHAR Source, int Length) {
	}

	public static void MoveMemory(int[] Destination, long Source, int Length) {
	}

	public static void MoveMemory(long Destination, int[] Source, int Length) {
	}

	public static boolean ShellExecuteEx(SHELLEXECUTEINFO lpExecInfo) {
		return false;
	}
}
