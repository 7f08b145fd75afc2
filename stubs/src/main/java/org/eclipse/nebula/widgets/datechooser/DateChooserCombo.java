/*
 * Stand-in for the Nebula DateChooserCombo date picker, which no package registry serves: a
 * Composite holding a check box and SWT's DateTime drop-down. A cleared check box means "no date"
 * (value null).
 */
package org.eclipse.nebula.widgets.datechooser;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

public class DateChooserCombo extends Composite {
	private final Button set;
	private final DateTime date;

	public DateChooserCombo(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		set = new Button(this, SWT.CHECK);
		date = new DateTime(this, SWT.DATE | SWT.DROP_DOWN);
		set.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> date.setEnabled(set.getSelection())));
		setValue(null);
	}

	/**
	 * SWT's DateTime always follows the system locale.
	 */
	public void setLocale(Locale locale) {
	}

	/**
	 * The DateTime drop-down shows no week numbers, so there is nothing to switch.
	 */
	public void setWeeksVisible(boolean visible) {
	}

	public void setValue(Date value) {
		set.setSelection(value != null);
		date.setEnabled(value != null);
		if (value != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(value);
			date.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
	}

	/**
	 * The chosen day at 00:00, or null when no date is set.
	 */
	public Date getValue() {
		if (!set.getSelection()) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(date.getYear(), date.getMonth(), date.getDay());
		return c.getTime();
	}
}
