/*
 * Builds ODSButton instances preset for specific places in the UI: sync sources, the left menu,
 * the main frame, the sync button and action buttons. Each method creates the button and then sets
 * text colors, background images, spacing and one of four shared fonts. For the sync-source and
 * menu buttons, GlobalSettings.getFontStyle() chooses between them: 0 selects text mode, where
 * state is shown by text color, and any other value selects image mode, with state background
 * images. Colors and images come from Res by key or file name.
 */
package oms.ods.ui;

import oms.ods.GlobalSettings;
import oms.ods.res.Res;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * 创建各类 ODSButton 的工厂
 */
public class ODSButtonFactory {
	/**
	 * Created once when the class loads and shared by every button made here. None of them is
	 * disposed in this class.
	 */
	private static Font big;
	private static Font normal;
	private static Font small;

	private static Font fontForMenu;

	static {
		// Display.getCurrent() is used, so the first use of this class must happen on the UI
		// thread.
		FontData[] fontDatas = JFaceResources.getDefaultFont().getFontData();
		FontData data;
		if (fontDatas.length > 0) {
			data = fontDatas[0];
		} else {
			// Used only if the default font reports no font data.
			data = new FontData("Arial", 11, SWT.NULL);
		}

		// The same FontData is reused, and each Font takes the height set just before it: 14, 11,
		// 10 and 12.
		data.height = 14;
		big = new Font(Display.getCurrent(), data);

		data.height = 11;
		normal = new Font(Display.getCurrent(), data);

		data.height = 10;
		small = new Font(Display.getCurrent(), data);

		data.height = 12;
		fontForMenu = new Font(Display.getCurrent(), data);

	}

	/**
	 * 创建事列
	 */
	public static ODSButton createSyncSourceButton(Composite parent, int style,
			Image icon, String text) {

		ODSButton button = new ODSButton(parent, style, icon, text);

		// Font style 0 means text mode: no background images, and the state is shown only through
		// the text color.
		if (GlobalSettings.getFontStyle() == 0) {
			Color textColor_default = Res.getColor("textBackgroundDefaultColor");
			Color textColor_selected = Res
					.getColor("textBackgroundSelectedColor");
			Color textColor_hovered = Res.getColor("textBackgroundHoverdColor");

			button.setBackgroundIsImage(false);
			button.setBackgroundIsText(true);// 背景是文字

			button.setBackgroundTextDefaultColor(textColor_default);// 左边同步源按钮字体默认色
			button.setBackgroundTextSelectedColor(textColor_selected);// 按下时颜色
			button.setBackgroundTextHoveredColor(textColor_hovered);// 高亮时的颜色

			// The sync-source button uses the largest font in text mode and the normal font in
			// image mode.
			button.setFont(big);

		} else {
			Image defaultBackground = Res
					.image("btn_sync_source_bg_default.png");
			Image hoveredBackground = Res
					.image("btn_sync_source_bg_hovered.png");
			Image selectedBackground = Res
					.image("btn_sync_source_bg_selected.png");

			button.setBackgroundIsImage(true);
			button.setBackgroundIsText(false); // 背景不是文字

			button.setDefaultBackgroundImage(defaultBackground);
			button.setHoveredBackgroundImage(hoveredBackground);
			button.setSelectedBackgroundImage(selectedBackground);

			button.setFont(normal);
		}

		return button;

	}

	/**
	 * 导航栏(左侧)
	 */
	public static ODSButton createMenuButton(Composite parent, int style,
			Image icon, String text) {
		Color textColor = Res.getColor("menuTextColor");

		ODSButton button = new ODSButton(parent, style, icon, text);
		// 文字颜色
		button.setTextColor(textColor);

		button.setFont(fontForMenu);

		if (GlobalSettings.getFontStyle() == 0) {// 文字

			// 高亮，点击，默认
			Color textColor_hovered = Res
					.getColor("menuButtonTextHorveredBackground");
			Color textColor_selected = Res
					.getColor("menuButtonTextSelectedBackground");
			// The default state color is the same menuTextColor set as the base text color above.
			Color textColor_default = Res.getColor("menuTextColor");

			button.setBackgroundIsImage(false);
			button.setBackgroundIsText(true);

			button.setBackgroundTextDefaultColor(textColor_default);
			button.setBackgroundTextHoveredColor(textColor_hovered);
			button.setBackgroundTextSelectedColor(textColor_selected);

		} else {
			Image defaultBackground = Res
					.image("menu_button_background_default.png");
			Image hoveredBackground = Res
					.image("menu_button_background_hovered.png");
			Image selectedBackground = Res
					.image("menu_button_background_selected.png");

			button.setBackgroundIsImage(true);
			button.setBackgroundIsText(false);

			button.setDefaultBackgroundImage(defaultBackground);
			button.setHoveredBackgroundImage(hoveredBackground);
			button.setSelectedBackgroundImage(selectedBackground);
		}

		return button;
	}

	/**
	 * 主界面按钮
	 */
	public static ODSButton createMainFrameButton(Composite parent, int style,
			Image icon, String text) {

		ODSButton button = new ODSButton(parent, style, icon, text);
		// No gradient colors or images are set, so this button paints no background of its own and
		// only its text color is changed.
		button.setTextColor(Res.getColor("defaultButtonTextColor"));

		return button;
	}

	/**
	 * 右边同步按钮
	 */
	public static ODSButton createSyncButton(Composite parent, int style,
			Image icon, String text) {

		Color textColor = Res.getColor("syncButtonTextColor");

		ODSButton button = new ODSButton(parent, style, icon, text);

		// Unlike the sync-source and menu buttons, this one uses image mode whatever the font
		// style setting is.
		button.setBackgroundIsImage(true);
		button.setBackgroundIsText(false); // 背景不是文字

		Image defaultBackground = Res.image("sync_button_background_default.png");
		Image hoveredBackground = Res.image("sync_button_background_hovered.png");
		Image selectedBackground = Res.image("sync_button_background_selected.png");

		button.setDefaultBackgroundImage(defaultBackground);
		button.setHoveredBackgroundImage(hoveredBackground);
		button.setSelectedBackgroundImage(selectedBackground);

		button.setTextColor(textColor);

		button.setFont(normal);

		return button;
	}

	/**
	 * 添加删除等操作按钮
	 */
	public static ODSButton createActionButton(Composite parent, int style,
			Image icon, String text) {
		Color textColor = Res.getColor("actionButtonTextColor");

		ODSButton button = new ODSButton(parent, style, icon, text);

		Image defaultBackground = Res.image("button_background_default.png");
		Image hoveredBackground = Res.image("button_background_hovered.png");
		Image selectedBackground = Res.image("button_background_selected.png");

		// Tighter than the button defaults of 15 and 8, to suit the small font.
		button.setImageLeftSpace(7);
		button.setImageTextSpace(6);

		button.setTextColor(textColor);
		button.setFont(small);

		button.setBackgroundIsImage(true);
		button.setBackgroundIsText(false);

		button.setDefaultBackgroundImage(defaultBackground);
		button.setHoveredBackgroundImage(hoveredBackground);
		button.setSelectedBackgroundImage(selectedBackground);

		return button;
	}
}
