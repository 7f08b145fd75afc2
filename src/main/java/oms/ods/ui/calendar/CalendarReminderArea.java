/*
 * Builds the reminder editor as a vertical stack: a header row with a caption and an add icon,
 * then one CalendarReminderLine per reminder. Lines come from clicking the icon or from
 * addReminderList, and each line's remove icon calls back into remove. Every add or remove
 * notifies the owning CalendarDialog through areaSizeChanged and then relayouts the parent. The
 * add icon is disabled once the list holds LINE_COUNT_LIMIT lines.
 */
package oms.ods.ui.calendar;

import java.util.LinkedList;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct.Reminder;
import oms.ods.language.LanguageManager;
import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CalendarReminderArea extends Composite {

	private Composite tagComposite;
	private Label reminderLabel;
	private CLabel moreLabel;
	private List<CalendarReminderLine> reminderLineList;
	
	private CalendarDialog container;

	/**
	 * Line count at which the add icon is disabled; addLine does not check it, so addReminderList
	 * can still create more lines than this.
	 */
	private static final int LINE_COUNT_LIMIT = 5;

	public CalendarReminderArea(Composite parent, int style, CalendarDialog calendarDialog) {
		super(parent, style);
		this.container = calendarDialog;
		setLayout(new RowLayout(SWT.VERTICAL));
		initialize();
	}
	/**
	 * 获得reminderLineList
	 */
	public List<CalendarReminderLine> getReminderLineList() {
		return reminderLineList;
	}

	private void initialize() {
		this.reminderLineList = new LinkedList<CalendarReminderLine>();
		initTag();
	}

	private void initTag() {
		tagComposite = new Composite(this, SWT.NONE); 
		GridLayout gl_tagComposite = new GridLayout();
		gl_tagComposite.marginLeft = 0;
		gl_tagComposite.numColumns = 2;
		gl_tagComposite.makeColumnsEqualWidth = false;
		tagComposite.setLayout(gl_tagComposite);
		reminderLabel = new Label(tagComposite, SWT.NONE);
		reminderLabel.setText(LanguageManager.CALENDAR_REMINDER);
		moreLabel = new CLabel(tagComposite, SWT.NONE);
		moreLabel.setImage(Res.image("contact_add_line.png"));
		moreLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				Point point = new Point(e.x,e.y);
				// Acts only if the button is released inside the icon, so pressing and then
				// dragging off it adds nothing.
				if (moreLabel.getClientArea().contains(point)) {
					addLine();
				}
			}
		});
	}
	/**
	 * 添加提醒
	 * @return
	 */
	public CalendarReminderLine addLine() {
		// Created as a child of this composite, so the vertical RowLayout stacks it below the
		// header row; the area is passed in for the remove callback.
		CalendarReminderLine reminderLine = new CalendarReminderLine(this, SWT.NONE, this);
		reminderLineList.add(reminderLine);
		container.areaSizeChanged();
		this.getParent().layout();
		if (reminderLineList.size() >= LINE_COUNT_LIMIT) {
			moreLabel.setEnabled(false);
		}
		return reminderLine;
	}	
	/**
	 * 移除提醒行
	 * @param line
	 */
	public void remove(CalendarReminderLine line) {
		// Disposed before the size notification and layout, so those no longer count this line.
		line.dispose();
		reminderLineList.remove(line);
		container.areaSizeChanged();
		this.getParent().layout();
		if (!moreLabel.getEnabled()) {
			moreLabel.setEnabled(true);
		}
	}

	public void addReminderList(List<Reminder> reminders) {
		// Null or empty input leaves the existing lines unchanged.
		if (reminders == null || reminders.size() == 0) {
			return;
		}
		CalendarReminderLine reminderLine = null;
		for (Reminder reminder : reminders) {
			reminderLine = addLine();
			// Reminder minutes become a combo index through CalendarUtils.getReminderIndex.
			reminderLine.setReminderTime(reminder.getMinutes());
		}
	}
}
