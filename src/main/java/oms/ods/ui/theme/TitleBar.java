/*
 * Paints and drives a custom title bar on a composite that stands in for the shell's caption. Each
 * paint builds an off-screen image and copies it to the control in one draw. It holds the theme
 * title image stretched to the control, the shell icon and text, and square close, maximize or
 * restore, and minimize buttons placed from the right. Mouse messages track the hovered button,
 * outlined with a focus rectangle, and the button that was pressed. Releasing over the pressed
 * button closes, maximizes or restores, or minimizes the shell. Hit tests left of the buttons fall
 * through to the shell.
 */
package oms.ods.ui.theme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.PAINTSTRUCT;
import org.eclipse.swt.internal.win32.RECT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class TitleBar extends BaseUtil{

	private Control mControl;
	
	private final int cTransparentColor = 0x00FFFFFF;
	private Theme mTheme;
	
	private boolean mHasMaxButton;
	private boolean mHasMinButton;
	/**
	 * Number of caption buttons, from one to three: close always, plus maximize and minimize when
	 * the shell style has them. Slots count from the right, so minimize takes slot 1 when there is
	 * no maximize button.
	 */
	private int mButtonCount;
	
	/**
	 * Slot under the pointer, outlined in onPaint, or -1 for none.
	 */
	private int mDrawBorderIndex;
	/**
	 * Slot where the left mouse button last went down, or -1 if that was outside every button.
	 */
	private int mDownIndex;
	
	public TitleBar(Composite control, Theme theme)
	{
		super((int) control.handle);
		mControl = control;
		mTheme = theme;
		
		mDrawBorderIndex = -1;
		mDownIndex = -1;
		
		// The style is read from the owning shell, not from this control.
		int winStyle = OS.GetWindowLong(control.getShell().handle , OS.GWL_STYLE);
		
		mButtonCount = 3;
		
		mHasMaxButton = 0 != ((winStyle ) & OS.WS_MAXIMIZEBOX);
		if (!mHasMaxButton) mButtonCount--;
		mHasMinButton = 0 != ((winStyle) & OS.WS_MINIMIZEBOX);
		if (!mHasMinButton) mButtonCount--;
	}
								

	public int getHandle(){
		return (int) mControl.handle;
	}
	
	public Control getControl(){
		return mControl;
	}
	
	/**
	 * Handles WM_PAINT fully and returns true, so the previous window procedure never paints this
	 * control.
	 */
	protected boolean onPaint(int hwnd) {
		RECT clientRect = new RECT();
		
		OS.GetClientRect(hwnd, clientRect);
 
		PAINTSTRUCT ps = new PAINTSTRUCT();
		OS.BeginPaint(hwnd, ps);
		
		// Draw into an off-screen buffer first, then copy it to the control.
        Image bbuffer = new Image(mControl.getDisplay(), clientRect.right - clientRect.left, clientRect.bottom - clientRect.top);
        GC g = new GC(bbuffer);
        
        GC organic = new GC(mControl);        
        
		// The whole title image is stretched to the client size.
		g.drawImage(mTheme.getShellImage(Theme.ShellImage.ShellTitleImage), 0, 0, mTheme.getShellImage(Theme.ShellImage.ShellTitleImage).getImageData().width,
				mTheme.getShellImage(Theme.ShellImage.ShellTitleImage).getImageData().height,0, 0, clientRect.right - clientRect.left,
				clientRect.bottom - clientRect.top); 
		
		int buttonHeight = mTheme.getShellImage(Theme.ShellImage.ShellCloseImage).getImageData().height;
		int buttonWidth = mTheme.getShellImage(Theme.ShellImage.ShellCloseImage).getImageData().width;
		
		// Inset that centres the button images: a 30-pixel bar with 20-pixel images gives 5, added
		// to each slot's left and top.
		int top = (clientRect.bottom - clientRect.top - buttonHeight)/2;
		
		// With -1, getButtonRect returns the whole client rectangle, but nothing is drawn in that
		// case.
		RECT drawImageRect = getButtonRect(mDrawBorderIndex);
		drawImageRect.left += top;drawImageRect.top += top;
		if (-1 != mDrawBorderIndex)
			g.drawFocus(drawImageRect.left, drawImageRect.top, buttonWidth, buttonHeight);
		
		int index = 0;
		
		// The close button always occupies slot 0.
		drawImageRect = getButtonRect(index++);
		drawImageRect.left += top; drawImageRect.top += top;
		g.drawImage(mTheme.getShellImage(Theme.ShellImage.ShellCloseImage), drawImageRect.left, drawImageRect.top);

		if (mHasMaxButton){
			drawImageRect = getButtonRect(index++);
			drawImageRect.left += top; drawImageRect.top += top;
			// IsZoomed selects the restore image while the shell is maximized.
			g.drawImage(OS.IsZoomed(mControl.getShell().handle) ? 
				 mTheme.getShellImage(Theme.ShellImage.ShellRestoreImage): 
				mTheme.getShellImage(Theme.ShellImage.ShellMaxImage), drawImageRect.left, drawImageRect.top);
		}
		
		if (mHasMinButton){
			drawImageRect = getButtonRect(index++);
			drawImageRect.left += top; drawImageRect.top += top;
			g.drawImage(mTheme.getShellImage(Theme.ShellImage.ShellMinImage), drawImageRect.left, drawImageRect.top);
		}
		
		int left = 0;
		// The shell icon is drawn in a button-sized square at the same inset; the text then starts
		// one bar height from the left, 30 pixels for a 30-pixel bar.
		Image image = mControl.getShell().getImage();
		if (null != image){
			
			g.drawImage(image, 0, 0, 
				image.getImageData().width, image.getImageData().height, 0 + top, 0 + top, buttonWidth, buttonHeight);
			left += clientRect.bottom - clientRect.top;
		}
		
		Display d =  mControl.getDisplay();
			
		// The font height is the button height minus the inset, 20 - 5 = 15, and the font is
		// created and disposed on every paint.
		Font font = new Font(d, "Arial", buttonHeight - top , SWT.NORMAL);			

		g.setForeground(d.getSystemColor(SWT.COLOR_WHITE));
		g.setFont(font);
		
		String text = mControl.getShell().getText();
		Point size = g.textExtent(text);
		
		// The true argument draws the text without filling its background, and the vertical
		// position centres the text in the bar.
		g.drawText(text, left, (clientRect.bottom - clientRect.top - size.y)/2, true);
		
		font.dispose();
		
		// The finished buffer is copied between BeginPaint and EndPaint so the painted area is
		// validated afterwards.
		organic.drawImage(bbuffer,0,0);
		OS.EndPaint(hwnd, ps);
		
		bbuffer.dispose();
		g.dispose();
		organic.dispose();
		
		return true;
	}
	
	/**
	 * x and y are screen coordinates. For a window from left 0 to right 400 and 30 pixels tall
	 * with three buttons, x from 1 to 309 returns -1, which is HTTRANSPARENT. That also clears any
	 * hover outline, because the pointer has left the buttons.
	 */
	protected int onNcHitTest(int ret, int hwnd, int x, int y){

		 RECT rect = new RECT();
		 OS.GetWindowRect(hwnd, rect);
		 
		 // Outside the button area the hit falls through to the shell (HTTRANSPARENT).
		 if ((rect.left < x && x < rect.right - (rect.bottom - rect.top) * mButtonCount) 
			&& (rect.top < y && y < rect.bottom))
		 {
			 if (-1 != mDrawBorderIndex){
				 mDrawBorderIndex = -1;
				 redraw(hwnd);
			 }
			 return -1;
		}
		 
		 return super.onNcHitTest(ret, hwnd, x, y);
	}
	
	/**
	 * Repaints only the right-hand button strip, one bar height per button, which is 90 pixels for
	 * three buttons in a 30-pixel bar.
	 */
	private void redraw(int hwnd){
		RECT clientRect = new RECT();
		
		OS.GetClientRect(hwnd, clientRect);
		int buttonWidth = clientRect.bottom - clientRect.top;
		
		mControl.redraw(clientRect.right - buttonWidth*mButtonCount, 
				clientRect.top, buttonWidth*mButtonCount, buttonWidth, false);
	}
	
	
	/**
	 * Clears the hover outline because the buttons move with the right edge when the size changes.
	 */
	protected boolean onSize(int hwnd, int width, int height, int TypeOfResize){
		mDrawBorderIndex = -1;
		redraw(hwnd);
		return super.onSize(hwnd, width, height, TypeOfResize);		
	}
	
	
	/**
	 * No erase is needed because onPaint covers the whole client area.
	 */
	protected boolean onEraseBKGnd(int hwnd, int hDC){
		return true;
	}
	
	/**
	 * Coordinates are client-relative. An action runs only when the release falls in the slot that
	 * was pressed, so dragging off a button cancels it. Slot 1 means maximize or restore when that
	 * button exists and minimize otherwise.
	 */
	protected void OnLButtonUp(int x, int y){
		
		if (ptInRect(x, y, getButtonRect(0))){
			if (0 == mDownIndex)
				mControl.getShell().close();
		}
		
		if (ptInRect(x, y, getButtonRect(1)))
		{
			if (1 == mDownIndex){
				if (mHasMaxButton){
					if (OS.IsZoomed(mControl.getShell().handle))
						mControl.getShell().setMaximized(false);
					else
						mControl.getShell().setMaximized(true);
				}
				else{
					if (mHasMinButton){
						mControl.getShell().setMinimized(true);						
					}
				}
				
				mDrawBorderIndex = -1;
			}
		}
		
		if (ptInRect(x, y, getButtonRect(2)))
		{
			// mDownIndex reaches 2 only when there are three buttons, because onMouseMoveDown
			// never records a slot at or beyond mButtonCount.
			if (2 == mDownIndex){
				if (mHasMinButton)					
					mControl.getShell().setMinimized(true);
				
				
				mDrawBorderIndex = -1;
			}
		}
	};
	
	protected void onLButtonDown(int x, int y){
		onMouseMoveDown(x, y, true);
	};
	
	/**
	 * While the left button is held, each move is treated as a press, so mDownIndex follows the
	 * pointer across the buttons.
	 */
	protected void onMouseMove(int x, int y, int mouseFlag){
		
		onMouseMoveDown(x, y, ( 0 != (mouseFlag & OS.MK_LBUTTON)));
		
	};
	
	/**
	 * Slot i spans from right - (i+1)h to right - i*h, where h is the client height. With width
	 * 400 and height 30, slot 0 spans 370 to 400 and slot 1 spans 340 to 370. An index out of
	 * range, including -1, returns the full client rectangle.
	 */
	private RECT getButtonRect(int index){
		RECT ret = new RECT();
		
		OS.GetClientRect(mControl.handle, ret);			
		
		if ( 0 <= index && index <= mButtonCount - 1) {
			ret.right -= (ret.bottom - ret.top)*index;
			ret.left =  ret.right - (ret.bottom - ret.top);
		}
		
		return ret; 
	}
	
	/**
	 * All four edges are inclusive, so a point on a shared border matches two slots, and the later
	 * check in onMouseMoveDown wins.
	 */
	private boolean ptInRect(int x, int y, RECT rect){
		return (rect.left <= x && x <= rect.right) && ( rect.top <= y && y <= rect.bottom);				
	}
	
	/**
	 * Out-of-range slots return the whole client rectangle, so the mButtonCount checks stop them
	 * from matching everywhere. On a press, the slot becomes mDownIndex and the hover outline is
	 * cleared. When the outlined slot changes, the strip is redrawn and mouse capture is taken
	 * while a button is outlined, so moves keep arriving after the pointer leaves the bar;
	 * otherwise capture is released.
	 */
	private void onMouseMoveDown(int x, int y, boolean down){
		
		int DrawBorderIndex = -1;
		
		if (ptInRect(x, y, getButtonRect(0)))
		{
			if (0 < mButtonCount)
				DrawBorderIndex = 0;
		}
		if (ptInRect(x, y, getButtonRect(1)))
		{
			if (1 < mButtonCount)
				DrawBorderIndex = 1;
		}
		if (ptInRect(x, y, getButtonRect(2)))
		{
			if (2 < mButtonCount)
				DrawBorderIndex = 2;
		}
		
		if (DrawBorderIndex >= mButtonCount) DrawBorderIndex = -1;

		if (down){
			mDownIndex = DrawBorderIndex;
			DrawBorderIndex = -1;
		}
		
		if (DrawBorderIndex != mDrawBorderIndex){
			mDrawBorderIndex = DrawBorderIndex;
			
			redraw((int) mControl.handle);
			
			if (-1 != mDrawBorderIndex){
				mControl.setCapture(true);	
			}
			else{				
				mControl.setCapture(false);	
			}
		}
		
	}
	
	

}
