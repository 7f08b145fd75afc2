/*
 * Supplies the calendar section to the main frame: the constructor settles the event type struct,
 * taking the given selection or a new one set to the day view, and createContentView builds a
 * CalendarPanel from it. registerDBListener and getSyncButton forward to that panel, so they need
 * createContentView to have run first. showMoreEvents hands a date to the main frame as a new
 * selection.
 */
package oms.ods.ui.calendar;

import java.util.Date;

import oms.ods.language.LanguageManager;
import oms.ods.ui.IContentDisplay;
import oms.ods.ui.MainFrame;
import oms.ods.ui.ODSButton;
import oms.ods.ui.calendar.views.Operator;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CalendarContentDisplay implements IContentDisplay,
		IShowMoreEventsListener {

	private CalendarPanel mContentView;

	private MainFrame mMainFrame;

	private EventTypeStruct mEventTypeStruct;
	private Composite mItemsView;

	// selected list element modes
	public static final int SELECTED_MONTH_VIEW = 0;
	public static final int SELECTED_WEEK_VIEW = 1;
	public static final int SELECTED_DAY_VIEW = 2;
	public static final int SELECTED_LIST_VIEW = 3;

	/**
	 * A non-null selectedElement must be an EventTypeStruct, or the cast throws
	 * ClassCastException.
	 */
	public CalendarContentDisplay(MainFrame mainFrame, Object selectedElement) {
		this.mMainFrame = mainFrame;

		if (selectedElement != null) {
			mEventTypeStruct = (EventTypeStruct) selectedElement;
		} else {
			mEventTypeStruct = new EventTypeStruct();
			mEventTypeStruct.eventType = SELECTED_DAY_VIEW;
		}

		// Sets the translation on the shared Operator instance each time a display is built.
		Operator.instance().setTranslation(new CalendarTranslation());
	}

	/**
	 * Either view may never have been created, so each is null-checked.
	 */
	public void dispose() {
		if (mContentView != null) {
			mContentView.dispose();
		}

		if (mItemsView != null) {
			mItemsView.dispose();
		}
	}

	public Composite createContentView(Composite parent, MainFrameLayout layout) {
		this.mContentView = new CalendarPanel(mEventTypeStruct, parent,
				SWT.NONE, layout);
		return mContentView;
	}

	public Composite createItemsView(Composite parent) {
		mItemsView = new Composite(parent, SWT.BORDER);
		return mItemsView;
	}

	public void createToolbar(ToolBarManager toolBarManager) {

	}

	public String getName() {
		return LanguageManager.CALENDAR;
	}

	public void registerDBListener() {
		mContentView.registerDBListener();
	}

	public ODSButton getSyncButton() {
		return mContentView.getSyncButton();
	}

	public void showMoreEvents(Date selectedDate) {
		EventTypeStruct eventTypeStruct = new EventTypeStruct();
		eventTypeStruct.date = selectedDate;
		mMainFrame.selectSource(2, eventTypeStruct);
	}

}
