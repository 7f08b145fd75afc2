/*
 * Shows one reminder row: a read-only combo of fixed lead times and a remove icon. The owning
 * CalendarReminderArea creates the row and sets its time through setReminderTime. It reads the
 * choice back as a combo index and is called back through remove when the icon is clicked.
 */
package oms.ods.ui.calendar;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class CalendarReminderLine extends Composite {
	
	private Combo reminderCombo;
	private CLabel removeButton;
	private String[] items = null;
	
	private CalendarReminderArea area;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public CalendarReminderLine(Composite parent, int style, CalendarReminderArea area) {
		super(parent, style);
		this.area = area;
		// Must run before initialize, which copies items into the combo.
		assignItems();
		initialize();
	}
	
	private void assignItems() {
		// The order of items must match the indexes CalendarUtils.getReminderIndex returns,
		// because setReminderTime selects by that index.
		this.items = new String[] {
				LanguageManager.CALENDAR_0MIN,
				LanguageManager.CALENDAR_5MIN,
				LanguageManager.CALENDAR_10MIN, 
				LanguageManager.CALENDAR_15MIN,
				LanguageManager.CALENDAR_20MIN,
				LanguageManager.CALENDAR_25MIN,
				LanguageManager.CALENDAR_30MIN,
				LanguageManager.CALENDAR_45MIN,
				LanguageManager.CALENDAR_1H,
				LanguageManager.CALENDAR_2H,
				LanguageManager.CALENDAR_3H,
				LanguageManager.CALENDAR_12H,
				LanguageManager.CALENDAR_24H,
				LanguageManager.CALENDAR_2DAY, 
				LanguageManager.CALENDAR_1WEEK,
		};
	}
	/**
	 * 获取提醒时间
	 */
	public int getReminderTimeIndex() {		
		// Returns a position in items, not minutes; SWT gives -1 when nothing is selected.
		return reminderCombo.getSelectionIndex();		
	}
	/**
	 * 设置提醒时间
	 * @param time
	 */
	public void setReminderTime(int time) {
		reminderCombo.select(CalendarUtils.getReminderIndex(time));
	}
	
	/**
	 * 初始化提醒复合框
	 */
	private void initialize() {
		
		GridLayout gl_emailLine = new GridLayout();
		gl_emailLine.marginLeft = 0;
		gl_emailLine.numColumns = 2;
		gl_emailLine.makeColumnsEqualWidth = false;
		setLayout(gl_emailLine);
		
		reminderCombo = new Combo(this, SWT.READ_ONLY);
		reminderCombo.setItems(items);
		// Defaults to the third item, CALENDAR_10MIN, until setReminderTime overrides it.
		reminderCombo.select(2);
		GridData reminderComboGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		reminderComboGridData.widthHint = 400;
		reminderCombo.setLayoutData(reminderComboGridData);
		
		removeButton = new CLabel(this, SWT.NONE);
		removeButton.setImage(Res.image("contact_remove_line.png"));
		removeButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				Point point = new Point(e.x,e.y);
				// Removes only when the release lands on the icon; the area then disposes this row
				// and relayouts.
				if (removeButton.getClientArea().contains(point)) {
					area.remove(CalendarReminderLine.this);
				}
			}
		});
	}
}
