/*
 * Holds the translation and display configuration shared by the calendar views in one lazily
 * created instance, and builds SWT colours.
 */
package oms.ods.ui.calendar.views;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class Operator{

	private ITranslation translation;
	private IDisplayConfiguration displayConfig;

	private static Operator operation;

	public static Operator instance()
	{
		if(operation == null)
			operation = new Operator();
		return operation;
	}
	
	private Operator()
	{
	}
	
	public void setTranslation(ITranslation translation)
	{
		this.translation = translation;
	}

	public ITranslation getTranslation()
	{
		return translation;
	}	
	
	public void setDisplayConfig(IDisplayConfiguration displayConfig) {
		this.displayConfig = displayConfig;
	}

	public IDisplayConfiguration getDisplayConfig() {
		return displayConfig;
	}
	
	/**
	 * Makes a new Color on the calling thread's Display on each call, so it runs on the UI thread
	 * and the caller owns the colour.
	 */
	public static Color getColor(int r, int g, int b) {
		return new Color(Display.getCurrent(), r, g, b);
	}	
}
