/*
 * Creates two menu buttons through ODSButtonFactory and compares computeSize with the text extent
 * a GC measures in the button's own font. The button must be wider and taller than its text, and
 * the one with the shorter text narrower. Resources are loaded before the buttons are created.
 */
package oms.ods.ui;

import static org.junit.Assert.assertTrue;

import oms.ods.OdsUtil;
import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Buttons without a fixed width (the second layout's menu) take their size from the text, which
 * ODSButton measures through the Windows text calls.
 */
public class ODSButtonTest {

	@Test
	public void menuButtonFitsItsText() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			Res.initial(display, OdsUtil.getOdsPath() + Res.DEFAULT_IMAGE_PATH);
			String text = "Preferences and more";
			ODSButton button = ODSButtonFactory.createMenuButton(shell, SWT.NONE, null, text);
			ODSButton shorter = ODSButtonFactory.createMenuButton(shell, SWT.NONE, null, "Help");
			GC gc = new GC(shell);
			// The GC uses the button's font so both measure the same glyphs.
			gc.setFont(button.getFont());
			Point extent = gc.textExtent(text);
			gc.dispose();
			Point size = button.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			assertTrue(size.x > extent.x);
			assertTrue(size.y > extent.y);
			// A shorter text must give a narrower button, so the width follows the text and isn't
			// fixed.
			assertTrue(shorter.computeSize(SWT.DEFAULT, SWT.DEFAULT).x < size.x);
		} finally {
			// Disposing the shell disposes both buttons with it.
			shell.dispose();
		}
	}
}
