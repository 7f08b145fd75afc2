package oms.ods.ui.calendar;

import oms.ods.language.LanguageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

/**
 * The button keeps its preferred width, and the list's left edge is tied to the button.
 */
public class AllDayPanel extends Composite {
	private List mAllDayList;

	public AllDayPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		Button allDayLabel = new Button(this, SWT.NONE);
		// The list is created here; its left attachment refers to the button.
		mAllDayList = new List(this, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

		FormData data = new FormData();
		data.left = new FormAttachment(0);
		data.right = null;
		// Offsets of -1 shift both edges up one pixel.
		data.top = new FormAttachment(0, -1);
		data.bottom = new FormAttachment(100, -1);
		allDayLabel.setLayoutData(data);
		allDayLabel.setText(LanguageManager.CALENDAR_ALL_DAY);

		data = new FormData();
		data.left = new FormAttachment(allDayLabel, 0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, -1);
		data.bottom = new FormAttachment(100, -1);
		mAllDayList.setLayoutData(data);
	}

	/**
	 * Callers fill this list; the panel never adds items.
	 */
	public List getAllDayList() {
		return mAllDayList;
	}

}
