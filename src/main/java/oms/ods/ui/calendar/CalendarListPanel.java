/*
 * Shows the events of one month in a five-column table with a check column, and a details area
 * below a draggable sash. loadData asks the EventsLoader for the month around a given time, keeps
 * the result in mEvents and hands the same array to the viewer. Row indices in the table therefore
 * index mEvents directly. Clicks on rows, check icons or the header check label keep the check
 * icons, the table selection and the header image in step, and report to the IViewEventsListener.
 * The Delete key confirms, removes the selected events on a worker thread and then reloads the
 * month.
 */
package oms.ods.ui.calendar;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct;
import oms.ods.language.LanguageManager;
import oms.ods.protocol.TextUtils;
import oms.ods.res.Res;
import oms.ods.syncml.datastore.calendar.EventOperator;
import oms.ods.syncml.datastore.calendar.EventRecurrencOperator;
import oms.ods.ui.OperationProgress;
import oms.ods.ui.SashSelectionListener;
import oms.ods.ui.calendar.views.ICalendarViewOperation;
import oms.ods.ui.calendar.views.IEvent;
import oms.ods.ui.calendar.views.IViewEventsListener;
import oms.ods.ui.calendar.views.MonthDateCompute;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Composite that is its own listener for table selection, keys and mouse, and serves as a calendar
 * view through ICalendarViewOperation.
 */
public class CalendarListPanel extends Composite implements
		SelectionListener, KeyListener, ICalendarViewOperation, MouseListener {

	/**
	 * Column indices, matching the order in which buildAndLayoutTable creates the five
	 * TableColumns.
	 */
	private static final int COLUMN_CHECK = 0;
	private static final int COLUMN_TITLE = 1;
	private static final int COLUMN_START_TIME = 2;
	private static final int COLUMN_END_TIME = 3;
	private static final int COLUMN_DESCRIPTION = 4;
	/**
	 * Header images compared by setCheckColumnImage to pick the header state; all rows selected
	 * shows checkAll, otherwise checkNone.
	 */
	private final Image checkAll = Res
			.image("column_check_all.png");
	private final Image checkNone = Res
			.image("column_check_none.png");
	private TableViewer viewer;
	private StyledText eventDetails = null;
	/**
	 * Time last passed to loadData; refresh after a delete reloads the same month from it.
	 */
	private long mStartTime;
	EventsLoader eventLoader;
	/**
	 * Events shown in the table, in row order; selection indices are used as indexes into this
	 * array.
	 */
	MyEvent[] mEvents;
	private CLabel checkLabel;
	private CalendarTableHeader header;
	private Font detailsFont;

	/**
	 * Repeat kinds, used both as values of the repeat position and as indexes into
	 * CalendarUtils.REPEAT.
	 */
	public static final int DOES_NOT_REPEAT = 0;
	public static final int REPEATS_DAILY = 1;
	public static final int REPEATS_EVERY_WEEKDAY = 2;
	public static final int REPEATS_WEEKLY_ON_DAY = 3;
	public static final int REPEATS_MONTHLY_ON_DAY_COUNT = 4;
	public static final int REPEATS_MONTHLY_ON_DAY = 5;
	public static final int REPEATS_YEARLY = 6;
	public static final int REPEATS_CUSTOM = 7;
	/**
	 * Delete mode carried across the events of one doDelete run; 0 means ask the user, -1 stops
	 * the loop, any other value is reused as the mode for later events.
	 */
	private int action = -1;
	IViewEventsListener listener;

	/**
	 * Lays out header, table, sash, details title and details text, then loads the month
	 * containing time. setHeaderListener must run before loadData because setCheckColumnImage uses
	 * checkLabel, and the viewer must exist before loadData sets its input.
	 */
	public CalendarListPanel(long time, EventsLoader eventLoader,
			Composite parent, int style, MainFrameLayout layout) {
		super(parent, style);
		this.eventLoader = eventLoader;
		FormLayout l = new FormLayout();
		l.marginHeight = 2;
		l.marginLeft = 0;
		l.marginRight = 0;
		setLayout(l);

		// The sash sits 200 pixels above the bottom edge; the table fills the space above it and
		// the details widgets fill the space below.
		Sash sash = new Sash(this, SWT.HORIZONTAL | SWT.SMOOTH);
		sash.addSelectionListener(new SashSelectionListener(sash, this, false));
		FormData sashData = new FormData();
		sashData.left = new FormAttachment(0, 0);
		sashData.right = new FormAttachment(100, 0);
		sashData.bottom = new FormAttachment(100, -200);
		sashData.height = 2;
		sash.setLayoutData(sashData);

		header = new CalendarTableHeader(this, SWT.NONE, layout);
		FormData headerLayoutData = new FormData();
		headerLayoutData.left = new FormAttachment(0, -1);
		headerLayoutData.right = new FormAttachment(100, 0);
		headerLayoutData.top = new FormAttachment(0, -1);
		header.setLayoutData(headerLayoutData);
		setHeaderListener(header);
		Table table = new Table(this, SWT.MULTI | SWT.FULL_SELECTION);
		table.setFocus();
		FormData tableData = new FormData();
		tableData.left = new FormAttachment(0, 0);
		tableData.right = new FormAttachment(100, 0);
		tableData.top = new FormAttachment(header, 0);
		tableData.bottom = new FormAttachment(sash, 0);
		table.setLayoutData(tableData);
		layout.setTableLayout(table, 5);

		table.addMouseListener(this);

		// details label title
		CLabel detailLabel = new CLabel(this, SWT.NONE);
		detailLabel.setBackground(Res.image("detail_label_bg.png"));
		detailLabel.setText("   " + LanguageManager.CALENDAR_DETAIL_INFO);
		detailLabel.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		// The font is created here and disposed with the label, so it lives exactly as long as the
		// label.
		final Font detailLabelFont = new Font(Display.getCurrent(),
				"Segoe UI", 10, SWT.NORMAL);
		detailLabel.setFont(detailLabelFont);
		detailLabel.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				detailLabelFont.dispose();
			}
		});
		FormData detailLabelData = new FormData();
		detailLabelData.left = new FormAttachment(0, 0);
		detailLabelData.right = new FormAttachment(100, 0);
		detailLabelData.top = new FormAttachment(sash, 0);
		detailLabel.setLayoutData(detailLabelData);

		// details
		StyledText detailsText = new StyledText(this, SWT.V_SCROLL | SWT.WRAP
				| SWT.READ_ONLY | SWT.MULTI);
		detailsText.setBackground(Res.getColor("detailsBackgroundColor"));
		FormData textData = new FormData();
		textData.left = new FormAttachment(0, 0);
		textData.right = new FormAttachment(100, 0);
		textData.top = new FormAttachment(detailLabel, 0);
		textData.bottom = new FormAttachment(100, 0);
		detailsText.setLayoutData(textData);
		detailsText.setLeftMargin(10);
		detailsText.setTopMargin(10);
		detailsText.setLineSpacing(2);
		this.eventDetails = detailsText;

		// Providers are attached to the viewer before loadData calls setInput, so rows are built
		// when the first input arrives.
		viewer = buildAndLayoutTable(table);

		attachContentProvider(viewer);
		attachLabelProvider(viewer);
		table.addSelectionListener(this);
		table.addKeyListener(this);
		setTableListeners(viewer);
		loadData(time);
	}

	/**
	 * Clicking the header check label toggles between all and none. The current image decides the
	 * direction: checkAll switches to none, anything else switches to all. The listener is
	 * notified after either change.
	 */
	private void setHeaderListener(CalendarTableHeader calendarTableHeader) {
		checkLabel = calendarTableHeader.checkLabel;
		final Image checkAll = Res.image("column_check_all.png");
		final Image checkNone = Res.image("column_check_none.png");
		checkLabel.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent event) {
				Point pt = new Point(event.x, event.y);
				// The mouseUp coordinates are relative to the label, so only releases inside its
				// client area count as a click.
				if (checkLabel.getClientArea().contains(pt)) {
					if (checkLabel.getImage().equals(checkAll)) {
						checkLabel.setImage(checkNone);
						handleSelectNone();
					} else {
						checkLabel.setImage(checkAll);
						handleSelectAll();
					}
					if (listener != null) {
						listener.selection();
					}
				}
			}
		});
	}

	/**
	 * Every row is measured at a fixed height of 24 pixels.
	 */
	private void setTableListeners(TableViewer viewer) {
		viewer.getTable().addListener(SWT.MeasureItem, new Listener() {

			public void handleEvent(Event event) {
				event.height = 24;
			}
		});
	}

	/**
	 * Replaces the table contents with the events between the first and last day that
	 * MonthDateCompute derives from time. It also resets the header check image and clears the
	 * details. The loader result is cast to MyEvent[], because the label provider and getSelection
	 * expect MyEvent elements.
	 */
	private void loadData(long time) {
		this.mStartTime = time;
		MonthDateCompute mdc = new MonthDateCompute(mStartTime);
		MyEvent[] allEvents = (MyEvent[]) eventLoader.loadEvent(mdc
				.getFirtDayDateTime(), mdc.getLastDayDateTime());
		mEvents = allEvents;
		viewer.setInput(allEvents);
		setCheckColumnImage();
		this.eventDetails.setText("");
	}

	/**
	 * Text for each column comes from the row's MyEvent.event. Every row starts with the unchecked
	 * icon; selection handlers change that icon later.
	 */
	private void attachLabelProvider(TableViewer viewer) {
		viewer.setLabelProvider(new ITableLabelProvider() {

			public Image getColumnImage(Object element, int columnIndex) {
				switch (columnIndex) {
				case COLUMN_CHECK:
					return Res.image("icon_uncheck.png");
				default:
					return null;
				}
			}

			public String getColumnText(Object element, int columnIndex) {
				CalendarStruct.EventStruct e = ((MyEvent) element).event;
				long dateMls = 0;
				switch (columnIndex) {
				case COLUMN_CHECK:
					return null;

				case COLUMN_TITLE:
					return CalendarUtils.getCalendarTitle(e.getTitle());

				case COLUMN_START_TIME:
					dateMls = e.getDtStart();
					// All-day events have both start and end passed through getAllDayEventTime
					// before formatting, the same as in showEventDetails.
					if (e.getAllDay()) {
						dateMls = CalendarUtils
								.getAllDayEventTime(new Date(dateMls))
								.getTime();
					}
					return CalendarUtils.formatDateTime(dateMls);

				case COLUMN_END_TIME:
					dateMls = e.getDtEnd();
					if (e.getAllDay()) {
						dateMls = CalendarUtils
								.getAllDayEventTime(new Date(dateMls))
								.getTime();
					}
					return CalendarUtils.formatDateTime(dateMls);

				case COLUMN_DESCRIPTION:
					String description = e.getDescription();
					if (description == null) {
						description = "";
					}
					return description;

				default:
					break;
				}
				// Reached only for a column index outside 0 to 4, and shows that index in the
				// text.
				return LanguageManager.CALENDAR_INVALID_COLUMN + ": "
						+ columnIndex;
			}

			public void addListener(ILabelProviderListener listener) {
			}

			public void dispose() {

			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
			}

		});
	}

	/**
	 * The input array is returned as is, with no sorting or filtering, which keeps row i equal to
	 * mEvents[i].
	 */
	private void attachContentProvider(TableViewer viewer) {
		viewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				Object[] allEvents = (Object[]) inputElement;
				return allEvents;
			}

			public void dispose() {

			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {

			}
		});
	}

	/**
	 * Creates five columns in COLUMN_ order; only the first, the check column, is centred.
	 */
	private TableViewer buildAndLayoutTable(Table table) {
		TableViewer viewer = new TableViewer(table);
		new TableColumn(table, SWT.CENTER);
		new TableColumn(table, SWT.LEFT);
		new TableColumn(table, SWT.LEFT);
		new TableColumn(table, SWT.LEFT);
		new TableColumn(table, SWT.LEFT);
		return viewer;
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	/**
	 * Syncs the check icons with the table selection. All icons are cleared first, then only the
	 * selected rows get the checked icon. One selected row shows that event's details; several
	 * show a count. A selection event from any other widget clears the table selection.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.widget == this.viewer.getTable()) {
			Table table = this.viewer.getTable();
			int selectCount = table.getSelectionCount();
			if (selectCount <= 0) {
				handleSelectNone();
				listener.selection();
				return;
			}
			Image checked = Res.image("icon_checked.png");

			Image unchecked = Res.image("icon_uncheck.png");
			TableItem[] items = table.getItems();
			for (TableItem item : items) {
				item.setImage(0, unchecked);
			}

			if (selectCount == 1) { // single select
				int index = table.getSelectionIndex();
				// getSelectionIndex is -1 when nothing is focused as selected, so the method
				// returns before indexing the table.
				if (index < 0) {
					return;
				}
				TableItem item = table.getItem(index);
				item.setImage(0, checked);
				int strSelectInt = viewer.getTable().getSelectionIndex();
				showEventDetails(mEvents[strSelectInt].event);
				listener.selection();
			} else {
				TableItem[] item = table.getSelection();
				for (TableItem i : item) {
					i.setImage(0, checked);
				}
				showMultiText(selectCount);
				listener.selection();
			}
			setCheckColumnImage();
		} else {
			this.viewer.getTable().deselectAll();
		}
	}

	/**
	 * Start and end text come from the row's event as passed. All other fields come from a fresh
	 * load of that event by id through EventOperator. If that load fails or returns null, the
	 * details are cleared.
	 */
	private void showEventDetails(CalendarStruct.EventStruct e) {
		if (e == null) {
			this.eventDetails.setText("");
			return;
		}
		String dtStartSDate;
		String dtEndSDate;
		if (e.getAllDay()) {
			Date dtStartDate = new Date(e.getDtStart());
			dtStartDate = CalendarUtils.getAllDayEventTime(dtStartDate);
			Date dtEndDate = new Date(e.getDtEnd());
			dtEndDate = CalendarUtils.getAllDayEventTime(dtEndDate);
			long dtStart = dtStartDate.getTime();
			long dtEnd = dtEndDate.getTime();
			dtStartSDate = CalendarUtils.formatDateTime(dtStart);
			dtEndSDate = CalendarUtils.formatDateTime(dtEnd);
		} else {
			dtStartSDate = CalendarUtils.formatDateTime(e.getDtStart());
			dtEndSDate = CalendarUtils.formatDateTime(e.getDtEnd());
		}

		// A SQLException is printed and leaves curEvent null, which the check below turns into
		// empty details.
		CalendarStruct.EventStruct curEvent = null; // reload the selected event
		try {
			curEvent = (CalendarStruct.EventStruct) EventOperator.instance().load(
					(int) e.getEventId());
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		if (curEvent == null) {
			this.eventDetails.setText("");
			return;
		}

		EventRecurrencOperator ops = new EventRecurrencOperator();
		StringBuffer sb = new StringBuffer();

		// build the details text
		String title = CalendarUtils.getCalendarTitle(curEvent.getTitle());
		boolean allDay = curEvent.getAllDay();
		int repeatFlag = ops.getRepeatPosition(curEvent);
		String location = curEvent.getLocation();
		String description = curEvent.getDescription();

		sb.append(LanguageManager.CALENDAR_LIST_PANEL_TITLE_DETAIL
						+ putStringValue(title) + "\n")
				.append(LanguageManager.CALENDAR_LIST_PANEL_START_DETAIL
						+ putStringValue(dtStartSDate)
						+ "\n")
				.append(LanguageManager.CALENDAR_LIST_PANEL_END_DETAIL
						+ putStringValue(dtEndSDate)
						+ "\n")
				.append(LanguageManager.CALENDAR_LIST_PANEL_ALL_DAY_DETAIL
						+ putBooleanValue(allDay) + "\n")
				.append(LanguageManager.CALENDAR_LIST_PANEL_REPEAT_DETAIL
						+ putRepeatValue(repeatFlag)
						+ "\n")
				.append(LanguageManager.CALENDAR_LIST_PANEL_LOCATION_DETAIL
						+ putStringValue(location)
						+ "\n")
				.append(LanguageManager.CALENDAR_LIST_PANEL_DESCRIPTION_DETAIL
						+ putStringValue(description)
						+ "\n");

		// Each reminder adds its own line, so an event with three reminders gets three reminder
		// lines.
		List<CalendarStruct.Reminder> remiList = curEvent.getReminderList();
		if (remiList != null && remiList.size() > 0) {
			for (CalendarStruct.Reminder rmd : remiList) {
				int minutes = rmd.getMinutes();
				sb
						.append(LanguageManager.CALENDAR_LIST_PANEL_REMINDER_DETAIL
								+ putReminderValue(minutes)
								+ "\n");
			}
		}
		this.eventDetails.setText(sb.toString());
		// After setText, a single style range over the whole text applies the enlarged details
		// font.
		Font font = getDetailsFont();
		StyleRange[] ranges = new StyleRange[1];
		ranges[0] = new StyleRange();
		ranges[0].font = font;
		ranges[0].fontStyle = SWT.NORMAL;
		int[] range = { 0, eventDetails.getText().length() };
		eventDetails.setStyleRanges(range, ranges);
	}

	/**
	 * Null or empty strings, as judged by TextUtils.isEmpty, become "", so a missing field prints
	 * only its label.
	 */
	private String putStringValue(String property) {
		if (TextUtils.isEmpty(property)) {
			return "";
		} else {
			return property;
		}
	}

	/**
	 * A null flag is treated the same as false.
	 */
	private String putBooleanValue(Boolean property) {
		if (property != null && property == true) {
			return LanguageManager.CALENDAR_LIST_ALL_DAY_TRUE;
		} else {
			return LanguageManager.CALENDAR_LIST_ALL_DAY_FALSE;
		}
	}

	/**
	 * Turns a reminder offset into text using thresholds of 60, 1440 and 10080. For example, 0
	 * gives the no-reminder text and 45 gives 45 with the minutes suffix. A value of 90 gives
	 * 90/60 = 1 with the hours suffix, and 1440 itself still falls in that branch, giving 24. A
	 * value of 2880 gives 2880/1440 = 2 with the days suffix, and 20160 gives 20160/10080 = 2 with
	 * the weeks suffix.
	 */
	private String putReminderValue(int propery) {
		if (propery == 0) {
			return LanguageManager.CALENDAR_LIST_PANEL_NO_REMINDER;
		}
		int minute = 60;
		int hour = minute * 24;
		int day = hour * 7;
		if (propery < minute) {
			return (propery + LanguageManager.CALENDAR_LIST_PANEL_MINUTES);
		} else if (propery <= hour) {
			return ((propery / minute) + LanguageManager.CALENDAR_LIST_PANEL_HOURS);
		} else if (propery < day) {
			return ((propery / hour) + LanguageManager.CALENDAR_LIST_PANEL_DAYS);
		} else {
			return ((propery / day) + LanguageManager.CALENDAR_LIST_PANEL_WEEKS);
		}
	}

	/**
	 * Known repeat kinds index CalendarUtils.REPEAT by their own value; anything else, including
	 * DOES_NOT_REPEAT, uses the DOES_NOT_REPEAT entry.
	 */
	private String putRepeatValue(int property) {
		switch (property) {
		case REPEATS_DAILY:
			return CalendarUtils.REPEAT[REPEATS_DAILY];
		case REPEATS_EVERY_WEEKDAY:
			return CalendarUtils.REPEAT[REPEATS_EVERY_WEEKDAY];
		case REPEATS_WEEKLY_ON_DAY:
			return CalendarUtils.REPEAT[REPEATS_WEEKLY_ON_DAY];
		case REPEATS_MONTHLY_ON_DAY_COUNT:
			return CalendarUtils.REPEAT[REPEATS_MONTHLY_ON_DAY_COUNT];
		case REPEATS_MONTHLY_ON_DAY:
			return CalendarUtils.REPEAT[REPEATS_MONTHLY_ON_DAY];
		case REPEATS_YEARLY:
			return CalendarUtils.REPEAT[REPEATS_YEARLY];
		case REPEATS_CUSTOM:
			return CalendarUtils.REPEAT[REPEATS_CUSTOM];
		default:
			return CalendarUtils.REPEAT[DOES_NOT_REPEAT];
		}
	}

	public void keyPressed(KeyEvent e) {

	}

	/**
	 * Delete acts only when rows are selected, and only after a confirmation dialog whose first
	 * button is OK.
	 */
	public void keyReleased(KeyEvent e) {
		if (viewer.getTable().getSelectionCount() > 0
				&& e.keyCode == SWT.DEL) {
			Dialog dialog = new Dialog(getShell()) {
				@Override
				protected void createButtonsForButtonBar(Composite parent) {
					createButton(parent, IDialogConstants.OK_ID,
							LanguageManager.CALENDAR_DELETE_YES, true);
					createButton(parent,
							IDialogConstants.CANCEL_ID, LanguageManager.CALENDAR_DELETE_NO,
							false);
				}

				@Override
				protected void configureShell(Shell newShell) {
					super.configureShell(newShell);
					newShell.setText(LanguageManager.CALENDAR_DELETE_CONFIRM);
				}

				@Override
				protected Control createDialogArea(Composite parent) {
					Composite c = (Composite) super.createDialogArea(parent);
					c.setLayout(new GridLayout(1, false));
					Label lable = new Label(c, SWT.NONE);
					lable.setText(LanguageManager.CALENDAR_DELETE_CONFIRM_TEXT);
					return c;
				}
			};
			int answer = dialog.open();
			// Dialog.open returns the id of the pressed button, and IDialogConstants.OK_ID is 0,
			// so cancel or closing the window ends here.
			if (0 != answer) {
				return;
			}
			// The selection is captured on the UI thread before the worker starts, because the
			// worker must not read the table.
			final List<IEvent> events = getSelection();
			final OperationProgress op = new OperationProgress(
					LanguageManager.DELETE_OP);
			op.createWidgets(getShell());
			Thread removeThread = new Thread(new Runnable() {
				public void run() {
					doDelete(events, op);
				}
			});
			removeThread.start();

		}
	}

	/**
	 * Runs on the worker thread and sends every UI call through syncExec. action starts at 0, so
	 * the first event asks the user how to delete. A single-occurrence event goes straight to mode
	 * 3 instead of asking. The returned mode is then applied without asking to each later event;
	 * -1 or a cancel in the progress dialog stops the loop. The month is reloaded at the end,
	 * whatever the outcome.
	 */
	void doDelete(List<IEvent> eventList, OperationProgress op) {
		int maxCount = eventList.size();
		op.setMaxProgressBar(maxCount);
		op.worked(0);
		action = 0;
		int count = 1;
		for (IEvent e : eventList) {
			if (op.isCancel()) {
				break;
			}
			final MyEvent myEvent = (MyEvent) e;
			final boolean isOnly = EventModifyHelper.isOnlyEvent(myEvent
					.getEventId());
			if (action == 0) {
				getDisplay().syncExec(new Runnable() {
					public void run() {
						if (isOnly) {
							action = EventModifyHelper.actionDelWithMode(myEvent
									.getEventId(), myEvent.start, myEvent.end,
									3);
						} else {
							action = EventModifyHelper.actionDel(myEvent
									.getEventId(), myEvent.start, myEvent.end, getShell());
						}
						op.open();
					}
				});

			} else if (action == -1) {
				break;
			} else {
				// action is copied to a final local because the anonymous Runnable can only
				// capture final variables.
				final int actionStatus = action;
				getDisplay().syncExec(new Runnable() {
					public void run() {
						action = EventModifyHelper.actionDelWithMode(myEvent
								.getEventId(), myEvent.start, myEvent.end,
								actionStatus);
					}
				});
			}
			// count starts at 1, so the progress reads 1/3, 2/3 and 3/3 for three events.
			op.sendSyncMsg(LanguageManager.DELETE_OP + " " + count + "/"
					+ maxCount);
			op.worked(count);
			count++;
		}
		op.opEnd();
		getDisplay().syncExec(new Runnable() {
			public void run() {
				refresh(mStartTime);
			}
		});

	}

	public void deselectAll() {

	}

	/**
	 * Maps selected row indices onto mEvents; indices at or past its length are skipped, and a
	 * missing array gives an empty list.
	 */
	public List<IEvent> getSelection() {
		List<IEvent> result = new ArrayList<IEvent>();
		int[] indices = viewer.getTable().getSelectionIndices();
		if (indices != null && mEvents != null) {
			for (int i : indices) {
				if (i < mEvents.length) {
					result.add(mEvents[i]);
				}
			}
		}
		return result;
	}

	public void refresh(long start) {
		loadData(start);
	}

	public void release() {
		this.dispose();
	}

	public void selectAll() {

	}

	public void setListener(IViewEventsListener listener) {
		this.listener = listener;

	}

	public Long getSelectedEnd() {
		return null;
	}

	public Long getSelectedStart() {
		return null;
	}

	public void mouseDoubleClick(MouseEvent e) {

	}

	/**
	 * Handles clicks on a row's check icon. The column loop tests each column's image bounds
	 * against the click. Only a hit in column 0 toggles the icon; unchecking also deselects that
	 * row. The selection is then rebuilt from every row that shows the checked icon.
	 */
	public void mouseDown(MouseEvent e) {
		if (e.widget == this.viewer.getTable()) {
			Table table = this.viewer.getTable();
			Point pt = new Point(e.x, e.y);
			TableItem item = table.getItem(pt);
			if (item == null) {
				return;
			}
			Image checked = Res.image("icon_checked.png");
			Image unchecked = Res.image("icon_uncheck.png");
			Rectangle checkRect;
			for (int i = 0; i < table.getColumnCount(); i++) {
				checkRect = item.getImageBounds(i);
				if (checkRect.contains(pt)) {
					int index = table.indexOf(item);
					if (i == 0) {
						// Icons are compared by reference, so this works only while Res.image
						// hands back the same Image object each time.
						if (item.getImage(0) == checked) {
							item.setImage(0, unchecked);
							table.deselect(index);
						} else {
							item.setImage(0, checked);
						}
						TableItem[] allItem = table.getItems();
						List<Integer> checkListTmp = new ArrayList<Integer>();
						for (int j = 0; j < allItem.length; j++) {
							if (allItem[j].getImage(0) == checked) {
								checkListTmp.add(j);
							}
						}
						int[] selectArray = new int[checkListTmp.size()];
						for (int s = 0; s < selectArray.length; s++) {
							selectArray[s] = checkListTmp.get(s);
						}
						// Table.select(int[]) adds to the current selection, so checked rows
						// become selected without clearing other selected rows.
						table.select(selectArray);
					}
				}
				// Runs on every pass of the column loop, so the header image is refreshed even
				// when the click misses every icon.
				setCheckColumnImage();
			}
		}
	}

	public void mouseUp(MouseEvent e) {
	}

	/**
	 * Checks and selects every row and shows the row count as a multi-selection. Focus moves to
	 * the table so the Delete key reaches keyReleased.
	 */
	private void handleSelectAll() {
		Image checkPic = Res.image("icon_checked.png");
		Table table = viewer.getTable();
		TableItem[] item = table.getItems();
		for (TableItem i : item) {
			i.setImage(0, checkPic);
		}
		table.selectAll();
		table.setFocus();
		showMultiText(table.getItemCount());
	}

	/**
	 * Unchecks and deselects every row and clears the details; the header image is left to the
	 * caller.
	 */
	private void handleSelectNone() {
		Image uncheckPic = Res.image("icon_uncheck.png");
		Table table = viewer.getTable();
		TableItem[] item = table.getItems();
		for (TableItem i : item) {
			i.setImage(0, uncheckPic);
		}
		table.deselectAll();
		this.eventDetails.setText("");
	}

	/**
	 * An empty table gets checkNone even though 0 of 0 rows are selected, so the header never
	 * offers select-none on an empty list.
	 */
	private void setCheckColumnImage() {
		Table table = viewer.getTable();
		int selectCount = table.getSelectionCount();
		int totalCount = table.getItemCount();
		if (selectCount == totalCount && totalCount != 0) {
			checkLabel.setImage(checkAll);
		} else {
			checkLabel.setImage(checkNone);
		}
	}

	private void showMultiText(int selectCount) {
		eventDetails.setText(selectCount + " "
				+ LanguageManager.NOTE_MULTI_SELECTION_DESC);
		setTextFont();
	}

	/**
	 * Creates the details font lazily at 5/4 of the text widget's current font height, using
	 * integer arithmetic. For example, 8 gives 10 and 9 gives 45/4 = 11. The font is disposed with
	 * the details widget.
	 */
	private Font getDetailsFont() {
		if (detailsFont == null) {
			FontData fontData = eventDetails.getFont().getFontData()[0];
			detailsFont = new Font(eventDetails.getDisplay(), fontData.getName(),
					fontData.getHeight() * 5 / 4, fontData.getStyle());
			eventDetails.addListener(SWT.Dispose, new Listener() {
				public void handleEvent(Event event) {
					detailsFont.dispose();
				}
			});
		}
		return detailsFont;
	}

	/**
	 * Applies the details font to the whole current text; it must run after setText, since the
	 * range length is read from the text.
	 */
	private void setTextFont() {
		Font font = getDetailsFont();
		StyleRange[] ranges = new StyleRange[1];
		ranges[0] = new StyleRange();
		ranges[0].font = font;
		ranges[0].fontStyle = SWT.NORMAL;
		int[] range = { 0, eventDetails.getText().length() };
		eventDetails.setStyleRanges(range, ranges);
	}

}
