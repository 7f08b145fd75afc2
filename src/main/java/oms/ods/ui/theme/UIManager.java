/*
 * Declares static overloads that apply a Theme to an SWT composite, button, text field or shell,
 * plus a private helper that takes an array of controls.
 */
package oms.ods.ui.theme;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UIManager {

	public static void applyTheme(Composite comp, Theme theme) {

	}

	public static void applyTheme(Button button, Theme theme) {

	}

	public static void applyTheme(Text text, Theme theme) {

	}

	public static void applyTheme(Shell shell, Theme theme) {

	}

	private static void applyItems(Control[] controls, Theme theme) {

	}

}
