/*
 * Shows a calendar as a toolbar, a view-switch bar and one swappable day, week, month or list view
 * stacked in a FormLayout. All navigation goes through the shared `mCurrentDate`: the switch bar's
 * buttons and the views' own callbacks move it, then refresh the active view and the date label.
 * The toolbar's sync, delete, edit and new actions open dialogs and refresh the view when they
 * succeed, and the current selection decides which toolbar buttons are enabled. Deletion runs on a
 * worker thread that borrows the UI thread for each dialog. The constructor must build the switch
 * bar before the first view, because `createView` selects its button and the bar creates the date
 * label.
 */
package oms.ods.ui.calendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import oms.ods.GlobalSettings;
import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.syncml.SyncEndResult;
import oms.ods.syncml.datastore.contacts.ContactsOperator;
import oms.ods.syncml.datastore.mms.MmsOperator;
import oms.ods.syncml.datastore.notes.NotesOperator;
import oms.ods.syncml.datastore.sms.SmsOperator;
import oms.ods.syncml.datastore.tasks.TasksOperator;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ISyncOperatorListener;
import oms.ods.ui.ODSButton;
import oms.ods.ui.ODSButtonFactory;
import oms.ods.ui.OperationProgress;
import oms.ods.ui.SyncLogDialog;
import oms.ods.ui.SyncLogsData;
import oms.ods.ui.SyncOperationUI;
import oms.ods.ui.calendar.views.DayView;
import oms.ods.ui.calendar.views.EventShow;
import oms.ods.ui.calendar.views.ICalendarViewOperation;
import oms.ods.ui.calendar.views.IEvent;
import oms.ods.ui.calendar.views.IViewEventsListener;
import oms.ods.ui.calendar.views.MonthView;
import oms.ods.ui.calendar.views.Utils;
import oms.ods.ui.calendar.views.WeekView;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Composite that owns the current date, the current view type and the one active
 * `ICalendarViewOperation`, which is swapped out whenever the view type changes.
 */
public class CalendarPanel extends Composite {
	/**
	 * View codes (1–4) and navigation codes (5–7) share one int space.
	 * `ViewSwitchPanelListener.action` receives all of them, and `changeView` receives the view
	 * codes. `ACTION_DAY_NONE` is never a valid view, so a fresh panel (type 0) always passes the
	 * guard in `createView`.
	 */
	static final int ACTION_DAY_NONE = 0;
	static final int ACTION_DAY_VIEW = 1;
	static final int ACTION_MONTH_VIEW = 2;
	static final int ACTION_WEEK_VIEW = 3;
	static final int ACTION_AGENDA_VIEW = 4;
	static final int ACTION_PREVIOUS = 5;
	static final int ACTION_NEXT = 6;
	static final int ACTION_TODAY = 7;
	private AllDayPanel allDayPanel;

	private MainFrameLayout mLayout;
	private EventTypeStruct mEventTypeStruct;
	private int mCurrentViewType;

	private SelectCalPanel mSelectCalPanel;
	private ICalendarViewOperation mCalendarView;

	ViewSwitchPanel switchPanel;
	EventsLoader eventLoader;
	/**
	 * Day being shown. `today`, `changeView` and the constructor reset it to midnight. `previous`
	 * and `next` move it by whole days, so it keeps its time of day.
	 */
	Calendar mCurrentDate;

	/**
	 * Created by the `ViewSwitchPanel` constructor, not here, so `updateDateString` needs that
	 * panel to exist first.
	 */
	private CLabel mYearLabel;

	private ViewSwitchPanelListener mViewSwitchListener = new ViewSwitchPanelListener() {

		@Override
		public void action(int action) {
			switch (action) {
			case ACTION_DAY_VIEW:
			case ACTION_MONTH_VIEW:
			case ACTION_WEEK_VIEW:
			case ACTION_AGENDA_VIEW:
				createView(action);
				break;
			case ACTION_PREVIOUS:
				previous();
				break;
			case ACTION_NEXT:
				next();
				break;
			case ACTION_TODAY:
				today();
				break;
			}

			// A new view or a moved date can change what is selected, so toolbar enablement is
			// recomputed after every switch-bar action.
			updateSelectCalPanel();
		}

	};

	IViewEventsListener mViewEventsListener = new IViewEventsListener() {

		@Override
		public void selection() {
			updateSelectCalPanel();
		}

		@Override
		public void doubleClicked(EventShow eventShow) {
			CalendarPanel.this.edit(eventShow);

		}

		@Override
		public void changeView(long startTime, int viewType) {
			// The view asks to jump to a date, typically by drilling down from a month or week
			// cell. The date is normalised to midnight before the view is rebuilt.
			mCurrentDate.setTimeInMillis(startTime);
			clearCalendar(mCurrentDate);
			switch (viewType) {
			case ACTION_DAY_VIEW:
				createView(ACTION_DAY_VIEW);
				break;
			case ACTION_MONTH_VIEW:
				createView(ACTION_MONTH_VIEW);
				break;
			case ACTION_WEEK_VIEW:
				createView(ACTION_WEEK_VIEW);
				break;
			}
			// `createView` returns early when the type is unchanged, so this explicit refresh is
			// what makes an existing view show the new date.
			mCalendarView.refresh(mCurrentDate.getTimeInMillis());
			updateDateString(mCurrentDate.getTimeInMillis(), mCurrentViewType);

		}

	};

	/**
	 * Delete mode shared between the delete worker thread and the UI-thread runnables it posts
	 * with `syncExec`.
	 */
	private int action = -1;

	// Toolbar actions: 1 sync, 2 delete, 3 edit, 4 new
	private ISourceToolBarListener sourceToolBarListener = new ISourceToolBarListener() {

		@Override
		public void action(int actionType) {
			switch (actionType) {
			case 1:
				sync();
				break;
			case 2:
				delete();
				break;
			case 3:
				edit();
				break;
			case 4:
				createCalendar();
				break;
			}

		}
	};
	private SyncLogsData mSyncLog;

	/**
	 * Order matters here. The toolbar comes first, then the switch bar, which attaches below it
	 * and creates `mYearLabel`. The loader comes next, because the first view is built with it.
	 * Only then is the day view built and toolbar enablement computed.
	 */
	public CalendarPanel(final EventTypeStruct eventTypeStruct, Composite parent, int style, MainFrameLayout mainLayout) {
		super(parent, style);
		this.mEventTypeStruct = eventTypeStruct;
		mCurrentDate = Calendar.getInstance();
		clearCalendar(mCurrentDate);
		mLayout = mainLayout;
		setLayout(new FormLayout());

		mSelectCalPanel = new SelectCalPanel(this, SWT.NONE);
		mSelectCalPanel.setListener(sourceToolBarListener);
		FormData selectToolLData = new FormData();
		selectToolLData.left = new FormAttachment(0, 0);
		selectToolLData.right = new FormAttachment(100, 0);
		selectToolLData.top = new FormAttachment(0, 2);
		// Toolbar and switch bar are fixed at 40 pixels high. The toolbar sits 2 pixels below the
		// top edge.
		selectToolLData.height = 40;
		mSelectCalPanel.setLayoutData(selectToolLData);

		switchPanel = new ViewSwitchPanel(this, SWT.NONE);
		FormData switchPanelLData = new FormData();
		switchPanelLData.left = new FormAttachment(0, 0);
		switchPanelLData.right = new FormAttachment(100, 0);
		switchPanelLData.top = new FormAttachment(mSelectCalPanel, 0);
		switchPanelLData.height = 40;
		switchPanel.setLayoutData(switchPanelLData);
		switchPanel.listener = mViewSwitchListener;

		eventLoader = new EventsLoader();

		createView(CalendarPanel.ACTION_DAY_VIEW);

		updateSelectCalPanel();
	}

	/**
	 * Keeps the stored type and the checked switch-bar button in step.
	 */
	void setViewType(int viewType) {
		this.mCurrentViewType = viewType;
		switchPanel.setSelection(mCurrentViewType);
	}

	/**
	 * Swaps the active view. It does nothing if `viewType` equals the current type. Otherwise it
	 * releases the old view, builds the new one at `mCurrentDate`, attaches it between the switch
	 * bar and the bottom edge, and relays out. The new view reports selection, double-click and
	 * drill-down through `mViewEventsListener`.
	 */
	void createView(int viewType) {
		if (mCurrentViewType == viewType) {
			return;
		}
		setViewType(viewType);

		if (mCalendarView != null) {
			mCalendarView.release();
			mCalendarView = null;
		}

		FormData layout = new FormData();
		layout.left = new FormAttachment(0, 0);
		layout.right = new FormAttachment(100, 0);
		// An offset of -1 overlaps the view with the switch bar by one pixel.
		layout.top = new FormAttachment(switchPanel, -1);
		layout.bottom = new FormAttachment(100, 0);
		long date = mCurrentDate.getTimeInMillis();
		switch (viewType) {
		case CalendarPanel.ACTION_DAY_VIEW:
			DayView dv = new DayView(date, eventLoader, this, SWT.NONE);
			dv.setLayoutData(layout);
			mCalendarView = dv;

			break;
		case CalendarPanel.ACTION_MONTH_VIEW:
			MonthView mv = new MonthView(date, eventLoader, this, SWT.NONE);
			mv.setLayoutData(layout);
			mCalendarView = mv;
			break;
		case CalendarPanel.ACTION_WEEK_VIEW:
			WeekView wv = new WeekView(date, eventLoader, this, SWT.NONE);
			wv.setLayoutData(layout);
			mCalendarView = wv;
			break;

		case CalendarPanel.ACTION_AGENDA_VIEW:
			CalendarListPanel lp = new CalendarListPanel(date, eventLoader, this, SWT.NONE, mLayout);
			lp.setLayoutData(layout);
			mCalendarView = lp;

			break;
		}
		mCalendarView.setListener(mViewEventsListener);
		layout();
	}

	// Edit (3) needs exactly one selected event, delete (2) at least one
	private void updateSelectCalPanel() {
		List<IEvent> selections = mCalendarView.getSelection();
		// A null selection is treated the same as an empty one.
		if (selections == null || selections.size() == 0) {
			mSelectCalPanel.disable(3);
			mSelectCalPanel.disable(2);
		} else if (selections.size() == 1) {
			mSelectCalPanel.enable(3);
			mSelectCalPanel.enable(2);
		} else if (selections.size() > 1) {
			mSelectCalPanel.disable(3);
			mSelectCalPanel.enable(2);
		}
	}

	/**
	 * Opens the new-event dialog for the range the view has selected. With no range, it starts at
	 * the current day's midnight plus `CalendarUtils.getCurrentTimeValue()` and lasts one hour (60
	 * * 60 * 1000 = 3,600,000 ms). The view is refreshed only if the dialog returns OK.
	 */
	private void createCalendar() {
		Long start;
		Long end;
		start = mCalendarView.getSelectedStart();
		end = mCalendarView.getSelectedEnd();
		if (start == null || end == null) {
			long currentTime = CalendarUtils.getCurrentTimeValue();
			start = mCurrentDate.getTimeInMillis() + currentTime;
			end = start + 60 * 60 * 1000;
		}

		CalendarDialog d = CalendarDialog.createCalendar(getShell(), start, end, true);
		if (d.open() == Window.OK) {
			mCalendarView.refresh(mCurrentDate.getTimeInMillis());
			updateDateString(mCurrentDate.getTimeInMillis(), mCurrentViewType);
		}
	}

	/**
	 * Edits only the first selected event; the toolbar enables edit only for a single selection.
	 * Views must supply `MyEvent` instances or the cast fails.
	 */
	private void edit() {
		List<IEvent> selections = mCalendarView.getSelection();
		if (selections != null && selections.size() > 0) {
			MyEvent event = (MyEvent) selections.get(0);
			if (Window.OK == EventModifyHelper.actionEdit(getShell(), event.getEventId(), event.event
					.getInstanceId(), event.start, event.end)) {
				mCalendarView.refresh(mCurrentDate.getTimeInMillis());
				updateDateString(mCurrentDate.getTimeInMillis(), mCurrentViewType);
			}
		}

		updateSelectCalPanel();
	}

	/**
	 * Double-click path. It edits the clicked event and refreshes on OK, but does not touch
	 * toolbar enablement.
	 */
	private void edit(EventShow eventShow) {
		if (eventShow != null) {
			MyEvent event = (MyEvent) eventShow.getEvent();
			if (Window.OK == EventModifyHelper.actionEdit(getShell(), event.getEventId(), event.event
					.getInstanceId(), event.start, event.end)) {
				mCalendarView.refresh(mCurrentDate.getTimeInMillis());
				updateDateString(mCurrentDate.getTimeInMillis(), mCurrentViewType);
			}
		}
	}

	/**
	 * Asks for confirmation with a Yes/No dialog. On Yes, it creates the progress window's widgets
	 * on the UI thread and hands the selected events to `doDelete` on a new thread, so the UI
	 * stays responsive during the deletes.
	 */
	private void delete() {
		List<IEvent> events = mCalendarView.getSelection();
		if (events != null && events.size() > 0) {

			Dialog d = new Dialog(getShell()) {
				@Override
				protected void createButtonsForButtonBar(Composite parent) {
					createButton(parent, IDialogConstants.OK_ID, LanguageManager.CALENDAR_DELETE_YES, true);
					createButton(parent, IDialogConstants.CANCEL_ID, LanguageManager.CALENDAR_DELETE_NO, false);
				}

				@Override
				protected void configureShell(Shell shell) {
					super.configureShell(shell);
					shell.setText(LanguageManager.CALENDAR_DELETE_CONFIRM);

				}

				@Override
				protected Control createDialogArea(Composite parent) {
					Composite composite = (Composite) super.createDialogArea(parent);

					composite.setLayout(new GridLayout(1, false));

					Label label = new Label(composite, SWT.NONE);
					label.setText(LanguageManager.CALENDAR_DELETE_CONFIRM_TEXT);
					return composite;
				}
			};
			if (Window.OK == d.open()) {
				final OperationProgress op = new OperationProgress(LanguageManager.DELETE_OP);
				op.createWidgets(getShell());

				new Thread(new Runnable() {

					@Override
					public void run() {
						doDelete(events, op);

					}
				}).start();
			}
		}
	}

	// action: 0 = ask the user for the first event, -1 = cancelled, otherwise the chosen delete mode
	void doDelete(List<IEvent> events, final OperationProgress op) {

		// Progress runs from 0 to the event count. For three events the messages read "… 1/3", "…
		// 2/3", "… 3/3".
		int size = events.size();
		op.setMaxProgressBar(size);
		op.worked(0);

		action = 0;

		int i = 1;
		for (IEvent ie : events) {
			if (op.isCancel()) {
				break;
			}
			final MyEvent e = (MyEvent) ie;
			// Looked up on the worker thread before any UI call.
			final boolean isOnly = EventModifyHelper.isOnlyEvent(e.getEventId());
			// First event, or whenever no mode has been set yet. A single event is deleted with
			// mode 3 without a prompt; otherwise the user picks a mode through `actionDel`. The
			// progress window opens only after that choice.
			if (action == 0) {

				getDisplay().syncExec(new Runnable() {

					@Override
					public void run() {
						if (isOnly) {
							action = EventModifyHelper.actionDelWithMode(e.getEventId(), e.start, e.end, 3);
						} else {
							action = EventModifyHelper.actionDel(e.getEventId(), e.start, e.end, getShell());
						}

						op.open();
					}
				});

			} else if (action == -1) {
				break;
			} else {
				// The current mode is copied into a final local so the runnable can use it. The
				// call's return value then becomes the mode for the next event.
				final int ret = action;

				getDisplay().syncExec(new Runnable() {

					@Override
					public void run() {
						action = EventModifyHelper.actionDelWithMode(e.getEventId(), e.start, e.end, ret);
					}
				});

			}
			op.sendSyncMsg(LanguageManager.DELETE_OP + " " + i + "/" + size);
			op.worked(i);
			i++;
		}

		// Widgets may only be touched on the UI thread, so the refresh, date label and toolbar
		// update are posted with `asyncExec` rather than run from the worker.
		op.opEnd();
		getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				mCalendarView.refresh(mCurrentDate.getTimeInMillis());
				updateDateString(mCurrentDate.getTimeInMillis(), mCurrentViewType);
				updateSelectCalPanel();
			}
		});
	}

	private void today() {
		mCurrentDate.setTimeInMillis(System.currentTimeMillis());
		clearCalendar(mCurrentDate);
		mCalendarView.refresh(mCurrentDate.getTimeInMillis());
		updateDateString(mCurrentDate.getTimeInMillis(), mCurrentViewType);
	}

	/**
	 * Days `next` moves forward. In month and list views this is the day count
	 * `Utils.getMonthDays` gives for the current month, so moving from the 15th of a 31-day month
	 * lands on the 15th of the following month.
	 */
	int getStepDays() {
		switch (mCurrentViewType) {
		case ACTION_DAY_VIEW:
			return 1;
		case ACTION_WEEK_VIEW:
			return 7;
		case ACTION_MONTH_VIEW:
		case ACTION_AGENDA_VIEW:
		default:
			return Utils.getMonthDays(mCurrentDate.get(Calendar.YEAR), mCurrentDate.get(Calendar.MONTH));
		}
	}

	/**
	 * Backward step in month and list views uses the previous month's day count, so the 15th of a
	 * month returns to the 15th of the month before. `Calendar.MONTH` is zero-based: month 0 wraps
	 * to month 11 of the previous year.
	 */
	int getPreviousStepDays() {
		switch (mCurrentViewType) {
		case ACTION_DAY_VIEW:
			return 1;
		case ACTION_WEEK_VIEW:
			return 7;
		case ACTION_MONTH_VIEW:
		case ACTION_AGENDA_VIEW:
		default:
			int year = mCurrentDate.get(Calendar.YEAR);
			int month = mCurrentDate.get(Calendar.MONTH);
			if (month > 0) {
				month = month - 1;
			} else {
				year = year - 1;
				month = 11;
			}
			return Utils.getMonthDays(year, month);
		}
	}

	private void previous() {
		// Adding to `DAY_OF_YEAR` rolls across year boundaries, so stepping back from early
		// January reaches December.
		mCurrentDate.add(Calendar.DAY_OF_YEAR, -getPreviousStepDays());
		mCalendarView.refresh(mCurrentDate.getTimeInMillis());
		updateDateString(mCurrentDate.getTimeInMillis(), mCurrentViewType);
	}

	private void next() {
		mCurrentDate.add(Calendar.DAY_OF_YEAR, getStepDays());
		mCalendarView.refresh(mCurrentDate.getTimeInMillis());
		updateDateString(mCurrentDate.getTimeInMillis(), mCurrentViewType);
	}

	private void initTabView() {

	}

	/**
	 * Switch bar with four toggle buttons on the left, the date label in the middle, and previous,
	 * today and next buttons on the right. Clicks are forwarded to `listener`, which
	 * `CalendarPanel` sets after construction.
	 */
	class ViewSwitchPanel extends Composite {
		ViewSwitchPanelListener listener;

		ODSButton[] buttons;
		/**
		 * `buttonsTitle`, `buttonsTips` and `actions` are parallel arrays indexed by button.
		 * Button 1 is week (code 3) and button 2 is month (code 2), so the action for a button
		 * comes from `actions[i]`, never from `i` itself.
		 */
		String[] buttonsTitle = {
				LanguageManager.CalendarPanel_DAY,
				LanguageManager.CalendarPanel_WEEK,
				LanguageManager.CalendarPanel_MONTH,
				LanguageManager.CalendarPanel_LIST };
		String[] buttonsTips = { LanguageManager.CalendarPanel_SWITCH_TO_DAY_VIEW,
				LanguageManager.CalendarPanel_SWITCH_TO_WEEK_VIEW,
				LanguageManager.CalendarPanel_SWITCH_TO_MONTH_VIEW,
				LanguageManager.CalendarPanel_SWITCH_TO_LIST_VIEW };
		int[] actions = { ACTION_DAY_VIEW, ACTION_WEEK_VIEW, ACTION_MONTH_VIEW, ACTION_AGENDA_VIEW };

		private ODSButton buttonNext;
		private ODSButton buttonPrevious;
		private ODSButton buttonToday;
		private static final int NUMBERS = 4;

		/**
		 * Identifies which of the three navigation buttons fired by comparing widget identity.
		 */
		SelectionListener pageListener = new SelectionListener() {

			void handleClick(Widget w) {
				if (buttonToday == w) {
					listener.action(ACTION_TODAY);
				} else if (buttonPrevious == w) {
					listener.action(ACTION_PREVIOUS);
				} else if (buttonNext == w) {
					listener.action(ACTION_NEXT);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				handleClick(e.widget);
			}

			public void widgetSelected(SelectionEvent e) {
				handleClick(e.widget);
			}
		};

		/**
		 * Forwards the clicked button's view code, then checks only that button and unchecks the
		 * rest.
		 */
		SelectionListener selectionListener = new SelectionListener() {

			void handleClick(Widget w) {
				for (int i = 0; i < buttons.length; i++) {
					if (buttons[i] == w) {
						listener.action(actions[i]);
						buttons[i].updateChecked(true);
					} else {
						buttons[i].updateChecked(false);
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				handleClick(e.widget);
			}

			public void widgetSelected(SelectionEvent e) {
				handleClick(e.widget);
			}
		};

		public ViewSwitchPanel(Composite parent, int style) {
			super(parent, style);
			setLayout(new FormLayout());
			setBackgroundImage(Res.image("middle_panel_bg.png"));
			buttons = new ODSButton[NUMBERS];

			for (int i = 0; i < NUMBERS; i++) {
				buttons[i] = ODSButtonFactory.createActionButton(this, SWT.NONE, null, null);
				buttons[i].setText(buttonsTitle[i]);
				buttons[i].setToolTipText(buttonsTips[i]);
				buttons[i].addSelectionListener(selectionListener);
				FormData buttonLData = new FormData();
				// Each toggle button is 99 pixels wide and sits to the right of the one before it.
				buttonLData.left = i == 0 ? new FormAttachment(0, 0) : new FormAttachment(buttons[i - 1], 0);
				buttonLData.top = new FormAttachment(0, 0);
				buttonLData.bottom = new FormAttachment(100, 0);
				buttonLData.width = 99;
				buttons[i].setLayoutData(buttonLData);

			}

			buttons[0].updateChecked(true);
			Image arrowBgImage = Res.image("button_background_default_30.png");
			buttonNext = ODSButtonFactory.createActionButton(this, SWT.NONE, null, null);
			FormData buttonNextLData = new FormData();
			buttonNextLData.right = new FormAttachment(100, 0);
			buttonNextLData.top = new FormAttachment(0, 0);
			buttonNextLData.bottom = new FormAttachment(100, 0);
			buttonNextLData.width = 30;
			buttonNext.setLayoutData(buttonNextLData);
			buttonNext.setDefaultBackgroundImage(arrowBgImage);
			buttonNext.setIcon(Res.image("icon_calendar_next.png"));

			buttonToday = ODSButtonFactory.createActionButton(this, SWT.NONE, null, LanguageManager.CALENDAR_TODAY);
			FormData buttonLData = new FormData();
			buttonLData.top = new FormAttachment(0, 0);
			buttonLData.bottom = new FormAttachment(100, 0);
			// Right-side buttons are chained from the right edge: next, then today to its left,
			// then previous. The date label fills the gap between the last toggle button and
			// previous.
			buttonLData.right = new FormAttachment(buttonNext, 1);
			buttonToday.setToolTipText(LanguageManager.CALENDAR_BUTTON_TODAY_TOOLTIP);
			buttonToday.setLayoutData(buttonLData);

			buttonPrevious = ODSButtonFactory.createActionButton(this, SWT.NONE, null, null);
			FormData buttonPreLData = new FormData();
			buttonPreLData.right = new FormAttachment(buttonToday, 0);
			buttonPreLData.top = new FormAttachment(0, 0);
			buttonPreLData.bottom = new FormAttachment(100, 0);
			buttonPreLData.width = 30;
			buttonPrevious.setLayoutData(buttonPreLData);
			buttonPrevious.setDefaultBackgroundImage(arrowBgImage);
			buttonPrevious.setIcon(Res.image("icon_calendar_pre.png"));

			mYearLabel = new CLabel(this, SWT.NONE);
			mYearLabel.setAlignment(SWT.CENTER);
			mYearLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			// The font holds a native resource, so it is disposed together with the label.
			final Font yearFont = new Font(Display.getCurrent(), "", 10, SWT.NORMAL);
			mYearLabel.setFont(yearFont);
			mYearLabel.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					yearFont.dispose();
				}
			});
			FormData yearData = new FormData();
			yearData.left = new FormAttachment(buttons[NUMBERS - 1], 0);
			yearData.top = new FormAttachment(0, 0);
			yearData.bottom = new FormAttachment(100, 0);
			yearData.right = new FormAttachment(buttonPrevious, 0);

			mYearLabel.setLayoutData(yearData);
			mYearLabel.setBackgroundImage(Res.image("middle_panel_bg.png"));

			// Sets the label's text as soon as it exists, before the outer constructor builds the
			// first view.
			updateDateString(mCurrentDate.getTimeInMillis(), mCurrentViewType);

			buttonNext.addSelectionListener(pageListener);
			buttonPrevious.addSelectionListener(pageListener);
			buttonToday.addSelectionListener(pageListener);

		}

		/**
		 * Checks only the button whose code equals `action`. A code with no button, such as
		 * `ACTION_DAY_NONE`, unchecks all four.
		 */
		public void setSelection(int action) {

			for (int i = 0; i < actions.length; i++) {
				buttons[i].updateChecked(actions[i] == action);
			}
		}
	}

	interface ViewSwitchPanelListener {
		void action(int action);
	}

	public org.eclipse.swt.widgets.List getAllDayList() {
		// Returns null for list-type event structs and whenever `allDayPanel` is unset.
		if (!mEventTypeStruct.isList && allDayPanel != null) {
			return allDayPanel.getAllDayList();
		} else {
			return null;
		}
	}

	public void syncDevice() {
		sync();
	}

	/**
	 * Starts a sync of the single source path `"./event"` with a fresh log. The end callback may
	 * arrive off the UI thread, so it posts its work with `asyncExec`. There it refreshes the
	 * view, records an abort, adds an item only for the first result's log id, and shows the log
	 * dialog.
	 */
	private void sync() {
		mSyncLog = new SyncLogsData();
		SyncOperationUI so = new SyncOperationUI(7);
		so.sync(getShell(), new String[] { "./event" }, new ISyncOperatorListener() {

			@Override
			public void releaseRefreshForbidden() {

			}

			@Override
			public void syncEnd(final boolean abort, final int selectedType, final List<SyncEndResult> syncResults) {
				getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						mCalendarView.refresh(mCurrentDate.getTimeInMillis());
						if (abort) {
							mSyncLog.abort = abort;
						}
						if (syncResults.size() > 0) {
							SyncLogsData.Item item = new SyncLogsData.Item();
							item.name = LanguageManager.CALENDAR;
							item.logId = syncResults.get(0).logId;
							item.selectedType = selectedType;
							mSyncLog.items.add(item);
						}
						handleSyncLog();
					}
				});

			}
		});
	}

	/**
	 * Shows the collected log, then drops it. Each sync builds its own `SyncLogsData`.
	 */
	private void handleSyncLog() {
		SyncLogDialog dlg = new SyncLogDialog(getShell(), mSyncLog);
		dlg.open();
		mSyncLog = null;
	}

	/**
	 * Truncates to the start of the day in the calendar's time zone; for example, 14:35:20.500
	 * becomes 00:00:00.000.
	 */
	private void clearCalendar(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

	}

	/**
	 * Writes `date` into the label using the pattern from `LanguageManager`; `actionType` is not
	 * used. It returns early without changing the label when `GlobalSettings` reports that version
	 * flag. Must run on the UI thread, since it sets widget text.
	 */
	public void updateDateString(long date, int actionType) {
		if (GlobalSettings.isDellVersion()) {
			return;
		}
		String format = LanguageManager.CalendarPanel_CALENDAR_DATE_FORMAT_DEFAULT;
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		mYearLabel.setText(sdf.format(new Date(date)));
	}

	/**
	 * Calls `unRegesterChangeListener` on the contacts, tasks, SMS, MMS and notes operators; no
	 * calendar listener is registered here.
	 */
	public void registerDBListener() {
		ContactsOperator.instance().unRegesterChangeListener();
		TasksOperator.instance().unRegesterChangeListener();
		SmsOperator.instance().unRegesterChangeListener();
		MmsOperator.instance().unRegesterChangeListener();
		NotesOperator.instance().unRegesterChangeListener();

	}

	public ODSButton getSyncButton() {
		return mSelectCalPanel.getSyncButton();
	}
}
