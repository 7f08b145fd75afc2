/*
 * Custom-drawn SWT push button that paints its own background, icon and label on each paint event,
 * and tracks hover, press and checked state from raw mouse events. The mouse handlers set
 * isFocused and isSelected and request a redraw. repaint then runs paintBackground, paintIcon and
 * paintText in that order. The background has three modes, chosen by backgroundIsImage and
 * backgroundIsText: a vertical gradient in state colors, a swapped background image plus state
 * icon, or a state text color with no fill. paintBackground may replace mIcon and mTextColor, so
 * the later steps draw what it picked. A left-button release inside the control fires
 * SWT.Selection.
 */
package oms.ods.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.win32.LOGFONT;
import org.eclipse.swt.internal.win32.LOGFONTA;
import org.eclipse.swt.internal.win32.LOGFONTW;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.RECT;
import org.eclipse.swt.internal.win32.TCHAR;
import org.eclipse.swt.internal.win32.TEXTMETRIC;
import org.eclipse.swt.internal.win32.TEXTMETRICA;
import org.eclipse.swt.internal.win32.TEXTMETRICW;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;

public class ODSButton extends ShapeButton {
	/**
	 * With both flags false the gradient colors are used. With both true, no branch of
	 * paintBackground matches, so nothing is filled or swapped.
	 */
	private boolean backgroundIsImage = false;
	private boolean backgroundIsText = false;

	private Color mBackgroundTextDefaultColor;// 文字背景的按钮 默认的文字颜色
	private Color mBackgroundTextHoveredColor;// 创建事列按钮 高亮时的文字背景颜色
	private Color mBackgroundSelectedColor;// 创建事列按钮 按下时的文字背景颜色

	private Image mDefaultBackground;// 创建事列按钮 默认背景图片
	private Image mHoveredBackground;// 创建事列按钮 高亮时的背景图片
	private Image mSelectedBackground;// 创建事列按钮 按下时的背景图片

	/**
	 * mIcon is the icon drawn now and may be replaced during painting in image mode. mBaseIcon
	 * keeps the icon given by the caller, so the default state can restore it when no defaultIcon
	 * is set.
	 */
	private Image mIcon;
	private Image mBaseIcon;
	private String mText;
	/**
	 * isFocused is true while the pointer is over the button or the left button is held.
	 * isSelected is true only between a left press and its release. isChecked changes only through
	 * updateChecked.
	 */
	private boolean isFocused;
	private boolean isChecked;
	private boolean isSelected;

	private Color mDefaultTop;
	private Color mDefaultBottom;

	private Color mSelectedTop;
	private Color mSelectedBottom;

	private Color mHoveredTop;
	private Color mHoveredBottom;

	/**
	 * This color is created by the button itself. mOwnTextColor keeps a reference to it so the
	 * dispose listener frees this one color even after setTextColor or text mode has replaced
	 * mTextColor. Colors passed in by callers are not disposed here.
	 */
	private Color mTextColor = new Color(Display.getCurrent(), 63, 63, 63);// 文字的颜色
	private final Color mOwnTextColor = mTextColor;
	private Color mBaseTextColor = mTextColor;

	/**
	 * Pixel offsets used when an icon and text are both drawn: the gap from the left edge to the
	 * icon, and the gap from the icon to the text.
	 */
	private int imageLeftSpace = 15;
	private int imageTextSpace = 8;
	private int textHight = 10;
	private String fontName = "Tahoma";

	/**
	 * These state icons are consulted only in image mode.
	 */
	private Image defaultIcon;// 创建事列按钮 默认图标
	private Image hoveredIcon;// 创建事列按钮 高亮时的图标
	private Image selectedIcon;// 创建事列按钮 按下时的图标

	// 修改同步源按钮的图标
	// 创建事列按钮 默认
	public void setDefaultIcon(Image defaultIcon) {
		this.defaultIcon = defaultIcon;
	}

	// 创建事列按钮 高亮时的图标
	public void setHoveredIcon(Image hoveredIcon) {
		this.hoveredIcon = hoveredIcon;
	}

	// 创建事列按钮 按下时
	public void setSelectedIcon(Image selectedIcon) {
		this.selectedIcon = selectedIcon;
	}

	// 设置字体
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public String getFontName() {
		return this.fontName;
	}

	// 设置按钮高亮时的文字颜色
	public void setBackgroundTextHoveredColor(Color hoveredColor) {
		this.mBackgroundTextHoveredColor = hoveredColor;
	}

	// 创事列建按钮默认文字颜色
	public void setBackgroundTextDefaultColor(Color defaultColor) {
		this.mBackgroundTextDefaultColor = defaultColor;
	}

	// 创建事列按钮选中文字颜色
	public void setBackgroundTextSelectedColor(Color selectedColor) {
		this.mBackgroundSelectedColor = selectedColor;
	}

	// BackgroundIsText
	public void setBackgroundIsText(boolean bool) {
		this.backgroundIsText = bool;
	}

	// BackgroundIsImage
	public void setBackgroundIsImage(boolean bool) {
		this.backgroundIsImage = bool;
	}

	// 设置创建事列按钮 默认时的背景图片
	public void setDefaultBackgroundImage(Image defaultImage) {
		this.mDefaultBackground = defaultImage;
	}

	// 设置创建事列按钮 高亮时的背景图片
	public void setHoveredBackgroundImage(Image hoveredImage) {
		this.mHoveredBackground = hoveredImage;
	}

	// 设置创建事列按钮 按下时的背景图片
	public void setSelectedBackgroundImage(Image selectedImage) {
		this.mSelectedBackground = selectedImage;
	}

	public void setTextHight(int textHight) {
		this.textHight = textHight;
	}

	public void setTextColor(Color textColor) {
		// Both fields are set so that text mode's default state, with no default text color, falls
		// back to this color.
		this.mTextColor = textColor;
		this.mBaseTextColor = textColor;
	}

	public void setImageTextSpace(int space) {
		this.imageTextSpace = space;
	}

	public void setImageLeftSpace(int imageLeftSpace) {
		this.imageLeftSpace = imageLeftSpace;
	}

	public void setIcon(Image mIcon) {
		// mBaseIcon is updated as well, so the default state in image mode restores this icon.
		this.mIcon = mIcon;
		this.mBaseIcon = mIcon;
	}

	public void setText(String mText) {
		this.mText = mText;
	}

	public void setDefaultTop(Color mDefaultTop) {
		this.mDefaultTop = mDefaultTop;
	}

	public void setDefaultBottom(Color mDefaultBottom) {
		this.mDefaultBottom = mDefaultBottom;
	}

	public void setSelectedTop(Color mSelectedTop) {
		this.mSelectedTop = mSelectedTop;
	}

	public void setSelectedBottom(Color mSelectedBottom) {
		this.mSelectedBottom = mSelectedBottom;
	}

	public void setHoveredTop(Color mHoveredTop) {
		this.mHoveredTop = mHoveredTop;
	}

	public void setHoveredBottom(Color mHoveredBottom) {
		this.mHoveredBottom = mHoveredBottom;
	}

	/**
	 * Gradient mode: with any top or bottom color null, that state paints no background.
	 */
	public ODSButton(Composite parent, int style, Image icon, String text,
			Color defaultTop, Color defaultBottom, Color selectedTop,
			Color selectedBottom, Color hoveredTop, Color hoveredBottom) {
		super(parent, style);
		this.mIcon = icon;
		this.mText = text;
		this.mDefaultTop = defaultTop;
		this.mDefaultBottom = defaultBottom;
		this.mSelectedTop = selectedTop;
		this.mSelectedBottom = selectedBottom;
		this.mHoveredTop = hoveredTop;
		this.mHoveredBottom = hoveredBottom;

		init();
	}

	/**
	 * Image mode: the default image is applied at once, so the button shows it before the first
	 * state change.
	 */
	public ODSButton(Composite parent, int style, Image icon, String text,
			Image defaultBackground, Image hoveredBackground,
			Image selectedBackground) {
		super(parent, style);

		this.mIcon = icon;
		this.mText = text;
		this.mDefaultBackground = defaultBackground;
		this.mHoveredBackground = hoveredBackground;
		this.mSelectedBackground = selectedBackground;

		this.backgroundIsImage = true;

		setBackgroundImage(mDefaultBackground);

		init();
	}

	public ODSButton(Composite parent, int style, Image icon, String text) {
		// All six gradient colors are null, so in gradient mode no background is filled until
		// setters supply colors.
		this(parent, style, icon, text, null, null, null, null, null, null);
	}

	public ODSButton(Composite parent, int style) {
		this(parent, style, null, null);
	}

	/**
	 * Constructors assign mIcon directly, so the base icon is captured here, after construction.
	 */
	private void init() {
		mBaseIcon = mIcon;
		// Frees only the color this button created for itself.
		addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event e) {
				mOwnTextColor.dispose();
			}
		});
		// add PaintListener
		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				repaint(e.gc);
			}
		});
		// add Resize Listener to the composite
		addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// it make the repaint being called
				redraw();
			}
		});

		// One listener routes all four mouse event types to their handlers.
		Listener listener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.MouseDown:
					mouseDown(event);
					break;
				case SWT.MouseUp:
					mouseUp(event);
					break;
				case SWT.MouseEnter:
					mouseEnter(event);
					break;
				case SWT.MouseExit:
					mouseExit(event);
					break;
				}
			}
		};
		int[] events = new int[] { SWT.MouseDown, SWT.MouseUp, SWT.MouseEnter,
				SWT.MouseExit };
		for (int i = 0; i < events.length; i++)
			addListener(events[i], listener);

	}

	private void mouseDown(Event event) {
		// Only the left button (1) starts a press. Other buttons leave the state unchanged.
		if (event.button != 1)
			return;
		isFocused = true;

		isSelected = true;

		redraw();
	}

	private void mouseUp(Event event) {
		if (event.button != 1)
			return;

		// Selection fires only when the release falls inside the client area, so dragging off the
		// button and releasing cancels the click.
		if (isFocused && getClientArea().contains(event.x, event.y)) {
			Event e = new Event();
			// If style bit 4 is set, the event detail is set to 4 before listeners see it.
			if ((getStyle() & 4) != 0)
				e.detail = 4;

			notifyListeners(SWT.Selection, e);

			// 点击后设置按钮本身背景颜色
			setSelectedBgColor();

		}
		// Both flags are cleared even after a click, so the button returns to hover-free drawing
		// until the next MouseEnter.
		isFocused = false;

		isSelected = false;

		// A selection listener may have disposed the button, and redraw on a disposed widget would
		// fail.
		if (!isDisposed())
			redraw();
	}

	private void mouseEnter(Event event) {
		isFocused = true;

		redraw();
	}

	private void mouseExit(Event event) {
		isFocused = false;

		redraw();
	}

	private void repaint(GC gc) {
		// The rectangle starts at 0,0 because painting uses control-local coordinates. Only the
		// width and height of the bounds matter.
		Rectangle client = new Rectangle(0, 0, super.getBounds().width,
				super.getBounds().height);

		paintBackground(gc, client);

		paintIcon(gc, client, mIcon, mText);

		// paintBackground runs first because in image mode it may swap mIcon. The icon bounds
		// passed here then match the icon that was just drawn.
		paintText(gc, client, (mIcon == null) ? null : mIcon.getBounds(), mText);
	}

	private void fillRectangle(GC gc, Rectangle rect) {
		// With vertical set to true, the gradient runs from the GC foreground at the top to the
		// background at the bottom. The callers set the top color as the foreground for this
		// reason.
		gc.fillGradientRectangle(rect.x, 0, rect.width, rect.height, true);
	}

	private void paintBackground(GC gc, Rectangle rect) {
		// In every mode the state is checked in this order: hover (focused, not pressed), pressed,
		// checked, then default. A checked button therefore shows hover or pressed looks while the
		// pointer is over it.
		if (!backgroundIsImage && !backgroundIsText) { // 文字不是背景
			if (isFocused && !isSelected) { // 高亮
				if (mHoveredBottom != null && mHoveredTop != null) {
					gc.setBackground(mHoveredBottom);
					gc.setForeground(mHoveredTop);

					fillRectangle(gc, rect);
				}
			} else if (isFocused && isSelected) { // 按下
				if (mSelectedBottom != null && mSelectedTop != null) {
					gc.setBackground(mSelectedBottom);
					gc.setForeground(mSelectedTop);

					fillRectangle(gc, rect);
				}
			}

			else if (isChecked) { // 选中
				if (mSelectedBottom != null && mSelectedTop != null) {
					gc.setBackground(mSelectedBottom);
					gc.setForeground(mSelectedTop);

					fillRectangle(gc, rect);
				}
			} else { // 默认
				if (mDefaultBottom != null && mDefaultTop != null) {
					gc.setBackground(mDefaultBottom);
					gc.setForeground(mDefaultTop);

					fillRectangle(gc, rect);
				}
			}
		} else if (backgroundIsImage && !backgroundIsText) { // 背景为图片
			if (isFocused && !isSelected) { // 高亮
				if (mHoveredBackground != null)
					setBackgroundImage(mHoveredBackground);

				if (hoveredIcon != null) {
					mIcon = hoveredIcon;
				}
			} else if (isFocused && isSelected) { // 点击
				if (mSelectedBackground != null)
					setBackgroundImage(mSelectedBackground);

				if (selectedIcon != null) {
					mIcon = selectedIcon;
				}

			}

			else if (isChecked) { // 选中
				if (mSelectedBackground != null)
					setBackgroundImage(mSelectedBackground);

				if (selectedIcon != null) {
					mIcon = selectedIcon;
				}

			} else { // 默认
				if (mDefaultBackground != null) {
					setBackgroundImage(mDefaultBackground);
				}

				if (defaultIcon != null) {
					mIcon = defaultIcon;
				} else {
					// Restores the caller's icon after a hover or press icon was shown.
					mIcon = mBaseIcon;
				}
			}

		} else if (!backgroundIsImage && backgroundIsText) { // 背景是文字
			if (isFocused && !isSelected) { // 高亮
				if (mBackgroundTextHoveredColor != null)
					mTextColor = mBackgroundTextHoveredColor;
			} else if (isFocused && isSelected) { // 点击
				if (mBackgroundSelectedColor != null)
					mTextColor = mBackgroundSelectedColor;
			}

			else if (isChecked) { // 选中
				if (mBackgroundSelectedColor != null)
					mTextColor = mBackgroundSelectedColor;
			} else { // 默认
				if (mBackgroundTextDefaultColor != null)
					mTextColor = mBackgroundTextDefaultColor;
				else
					mTextColor = mBaseTextColor;

			}

		}
	}

	private void paintIcon(GC gc, Rectangle rect, Image icon, String text) {
		if (icon == null)
			return;

		Rectangle bounds = icon.getBounds();

		int y = 0;

		// Centers vertically. For example, a 40-high control and a 16-high icon give y = 12.
		y = (rect.height - bounds.height) / 2;

		// With a label the icon sits imageLeftSpace in. An icon alone is drawn at x = 0.
		if (text != null && text.length() != 0) {
			gc.drawImage(icon, imageLeftSpace, y);
		} else {
			gc.drawImage(icon, 0, y);
		}

	}

	private void paintText(GC gc, Rectangle rect, Rectangle iconBounds,
			String text) {
		if (text == null || text.length() == 0)
			return;

		int space = 0;
		if (iconBounds != null)
			space = iconBounds.width;

		int y = 0;

		Point bounds = gc.textExtent(text);

		// Vertical centering, drawn 1 pixel higher below. For example, height 30 and text height
		// 14 give y = 8, drawn at 7.
		y = (rect.height - bounds.y) / 2;

		String content = text;

		gc.setForeground(mTextColor);

		// y控制文字上下位置
		if (space > 0) {
			// The text follows the icon. With the defaults and a 16-wide icon, x = 15 + 16 + 8 =
			// 39.
			gc.drawString(content, imageLeftSpace + space + imageTextSpace,
					y - 1, true);
		} else {
			// Without an icon the text is centered, less 3 pixels. For example, width 100 and text
			// width 40 give x = 27.
			gc.drawString(content, (rect.width - bounds.x) / 2 - 3, y - 1, true);
		}
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		// One TypedListener serves both event types. This class itself fires only SWT.Selection.
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	protected void checkSubclass() {
		super.checkSubclass();
	}

	/**
	 * 点击后设置背景颜色
	 */
	private void setSelectedBgColor() {

		if (!isDisposed()) {
			redraw();
		}

	}

	/**
	 * 更新选中状态，状态改变时重绘
	 */
	public void updateChecked(boolean isChecked) {

		if (isDisposed())
			return;

		if (isChecked && this.isChecked) {
			return;
		}

		if (!isChecked && !this.isChecked) {
			return;
		}

		this.isChecked = isChecked;

		redraw();
	}

	/**
	 * Measures the icon, plus 8 pixels of gap when there is text, beside the label measured with
	 * the control's font through Win32, then adds padding. For example, a 16x16 icon and text
	 * measured at 40x14 with no border give 16 + 8 + 40 + 12 = 76 by max(16,14) + 10 = 26.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();

		int width = 0, height = 0;
		int border = getBorderWidth();

		boolean hasImage = mIcon != null;
		boolean hasText = mText != null;

		if (hasImage && mIcon != null) {
			Rectangle bounds = mIcon.getBounds();
			width += bounds.width;

			if (hasText && mText.length() != 0)
				width += 8;

			height += bounds.height;
		}

		if (hasText) {
			int extraHeight = 0;
			// The control's font is selected into the device context so the metrics and DrawText
			// measure the font actually used. The old font is restored and the context released
			// afterwards.
			int hDC = OS.GetDC(handle);

			int oldFont = 0;
			int hFont = OS.SendMessage(handle, OS.WM_GETFONT, 0, 0);
			if (hFont != 0)
				oldFont = OS.SelectObject(hDC, hFont);

			TEXTMETRIC lptm = OS.IsUnicode ? (TEXTMETRIC) new TEXTMETRICW()
					: new TEXTMETRICA();
			OS.GetTextMetrics(hDC, lptm);

			if (mText.length() == 0) {
				// Empty text still reserves one line of the font's height.
				height = Math.max(height, lptm.tmHeight);
			} else {
				// find the max height of the text
				extraHeight = Math.max(8, lptm.tmAveCharWidth);
				TCHAR buffer = new TCHAR(getCodePage2(), mText, true);
				RECT rect = new RECT();
				int uFormat = OS.DT_CALCRECT | OS.DT_SINGLELINE;
				// DT_CALCRECT only fills rect with the size the single-line text would need and
				// draws nothing.
				OS.DrawText(hDC, buffer, -1, rect, uFormat);
				width += rect.right - rect.left;
				height = Math.max(height, rect.bottom - rect.top);
			}
			if (hFont != 0)
				OS.SelectObject(hDC, oldFont);

			OS.ReleaseDC(handle, hDC);
		}

		width += 12;
		height += 10;

		// A hint replaces the measured size, padding included, but the border is still added on
		// top.
		if (wHint != SWT.DEFAULT)
			width = wHint;
		if (hHint != SWT.DEFAULT)
			height = hHint;
		width += border * 2;
		height += border * 2;
		return new Point(width, height);
	}

	/**
	 * Gives the code page for building the TCHAR buffer: 0 on Unicode systems. Otherwise it uses
	 * the code page of the font's charset, falling back to the system ANSI code page when that
	 * lookup fails.
	 */
	int getCodePage2() {
		if (OS.IsUnicode) {
			return 0;
		}
		int hFont = OS.SendMessage(handle, OS.WM_GETFONT, 0, 0);
		LOGFONT logFont = OS.IsUnicode ? (LOGFONT) new LOGFONTW()
				: new LOGFONTA();
		OS.GetObject(hFont, LOGFONT.sizeof, logFont);
		int bits = logFont.lfCharSet & 0xFF;
		int[] lpCs = new int[8];
		if (OS.TranslateCharsetInfo(bits, lpCs, OS.TCI_SRCCHARSET)) {
			return lpCs[1];
		}
		return OS.GetACP();
	}

	static final int MARGIN = 4;

	/**
	 * return the text color of {@link ODSButton}
	 */
	public Color getTextColor() {
		return this.mTextColor;
	}

}
