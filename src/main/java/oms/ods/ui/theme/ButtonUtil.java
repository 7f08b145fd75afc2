/*
 * Hooks a Button's native window through BaseUtil and keeps the button and theme; no message hook
 * is overridden, so every message passes through unchanged.
 */
package oms.ods.ui.theme;

import org.eclipse.swt.widgets.Button;

public class ButtonUtil extends BaseUtil {
	private Button mButton;
	private Theme mTheme;
	
	public static void apply(Button button, Theme theme){
		new ButtonUtil(button, theme);
	}
	
	public ButtonUtil(Button button, Theme theme){
		super((int) button.handle);
		
		mTheme = theme;
		mButton = button;
		modifyStyle();
	}
	
	private void modifyStyle(){};
}
