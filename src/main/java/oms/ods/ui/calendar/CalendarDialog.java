/*
 * Creates a new calendar event, or edits a stored event through one of its instances, in a
 * scrollable SWT form. A static factory sets the mode, times and ids, and createDialogArea then
 * builds the widgets. In edit mode it loads the event and instance from the database, fills the
 * widgets and takes an EditStatus snapshot. On OK, an edit with no changed fields closes without
 * saving. Otherwise operatorCalendar turns the widget text into an EventStruct and either adds it
 * or passes it, with the original event, to RecurrenceOperatorHelp. Reset puts blank fields and a
 * one-hour slot from now back into the form.
 */
package oms.ods.ui.calendar;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct;
import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.CalendarStruct.InstanceStruct;
import oms.android.vdata.calendar.CalendarStruct.Reminder;
import oms.android.vdata.calendar.Dur;
import oms.android.vdata.calendar.EventRecurrence;
import oms.ods.OdsLog;
import oms.ods.language.LanguageManager;
import oms.ods.protocol.TextUtils;
import oms.ods.syncml.datastore.calendar.EventOperator;
import oms.ods.syncml.datastore.calendar.EventRecurrencOperator;
import oms.ods.syncml.datastore.calendar.IRecurIterator;
import oms.ods.syncml.datastore.calendar.InstanceOperator;
import oms.ods.syncml.datastore.calendar.RecurIteratorFactory;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The constructor is protected, so instances come from createCalendar or editCalendar. Those
 * factories fill mState, windowTitle and the time fields, and configureShell and createDialogArea
 * read them when the dialog is opened.
 */
public class CalendarDialog extends Dialog {

	/**
	 * mState holds one of these two values; handleOk, initData, setTimeButton and
	 * handleExceptionEdit branch on it.
	 */
	public static final int STATE_CREATE = 1;
	public static final int STATE_EDIT = 2;
	private int mState;
	/**
	 * Passed to EventOperator.load in initData; read only in edit mode.
	 */
	private int mEventId;
	/**
	 * Stays null in create mode or when the load finds nothing; handleOk then refuses to submit an
	 * edit, and handleExceptionEdit skips its check.
	 */
	private CalendarStruct.EventStruct originalEvent;

	private String windowTitle;

	/**
	 * 界面布局结构：最外层是一个Dialog，使用FillLayout；内部是ScrolledComposite，用来实现滚动; 
	 * ScrolledComposite里面仅有一个Composite，是实际的布局容器，里面实现所有需要的交互
	 */
	private Composite container;

	/**
	 * Custom button id handled in buttonPressed; the JFace base class acts only on OK and Cancel,
	 * so pressing reset leaves the dialog open.
	 */
	private static final int RESET_ID = 22;
	/**
	 * These operType codes are separate from the STATE constants and reverse their numbers
	 * (STATE_EDIT is 2, METHOD_EDIT is 1), so the two sets must not be mixed.
	 */
	public static final int	METHOD_EDIT 							= 1; 			//编辑
	public static final int	METHOD_CREATE 							= 2; 			//创建日程
	
	private static final String TAG = "CalendarDialog";

	/**
	 * 描述
	 */
	private Text descriptionText;
	/**
	 * 主题
	 */
	private Text titleText;

	/**
	 * 地点
	 */
	private Text locationText;

	/**
	 * 开始日期
	 */
	private Button buttonStartDay;

	/**
	 * 开始时间
	 */
	private Button buttonStartTime;

	/**
	 * 结束日期
	 */
	private Button buttonEndDay;

	/**
	 * 结束时间
	 */
	private Button buttonEndTime;

	/**
	 * 全天
	 */
	private Button btnAllDayEvent;

	/**
	 * 提醒区域，包括两个下拉列表，增加一行按钮，内容是动态的
	 */
	private CalendarReminderArea reminderArea;
	/**
	 * Its minimum size is recomputed from compArea here and in areaSizeChanged, which decides when
	 * the vertical scrollbar appears.
	 */
	private ScrolledComposite sc;
	private Composite compArea;

	/**
	 * 重复类型
	 */
	private Combo comboRepeatType;

	/**
	 * Milliseconds given to the factory; used for the initial button texts and for the calendar
	 * behind the repeat labels before any edit data is loaded.
	 */
	private long startTime;
	private long endTime;
	
	/**
	 * 重复规则操作类 
	 */
	private EventRecurrencOperator mEventRecuOp;
	/**
	 * 初始的重复规则临时变量，用于提交修改的时候
	 */
	private EventRecurrence[] originalRecurrenc;
	/**
	 * 初始时的重复规则
	 */	
	private int originalRepeatPositon = 0;
	private int mInstanceId; // The id of instance to be updated.
	private int mEventAction = 0; // The type of event action.
	private long mInstanceStart; // The start time of instance to be updated.
	private long mInstanceEnd; // The end time of instance to be updated.
	/**
	 * Shared calendar that createDialogArea, operatorCalendar and setAllEventTime each reassign.
	 * setRepeatTypeValue builds its labels from whatever value it holds when the combo next gains
	 * focus.
	 */
	private Calendar mCurrentCalendar;
	/**
	 * Only created in edit mode, so in create mode buttonPressed never skips an OK press.
	 */
	private EditStatus editStatus;
	private boolean endDayShifted; // Whether the end date was moved for the all-day display.

	/**
	 * Snapshot of the form's values, taken once right after initData has filled the widgets in
	 * edit mode; dataChanged compares the live widgets against it.
	 */
	class EditStatus{
		String title; // The title of calendar.
		String startDay; // The start date of calendar.
		String startTime; // The start time of calendar.
		String endDay; // The end date of calendar.
		String endTime; // The end time of calendar.
		boolean allDay; // Is this calendar all day event.
		int reminder; // The reminder type of calendar.
		int repeatType; // The repeat type of calendar.
		String location; // The location of calendar.
		String description; // The description of calendar.
		List<Reminder> reminders;

		/**
		 * Reads widgets directly, so it must run after they exist and hold the loaded values;
		 * reminder lines are stored as minute values through the same setReminders conversion used
		 * when saving.
		 */
		void init(){
			title = titleText.getText();
			startDay = buttonStartDay.getText();
			startTime = buttonStartTime.getText();
			endDay = buttonEndDay.getText();
			endTime = buttonEndTime.getText();
			allDay = btnAllDayEvent.getSelection();
			repeatType = comboRepeatType.getSelectionIndex();
			location = locationText.getText();
			description = descriptionText.getText();

			reminders = new ArrayList<Reminder>();
			List<CalendarReminderLine> list = reminderArea.getReminderLineList();
			setReminders(list,reminders);
		}

		/**
		 * Returns true at the first field that differs and false only when every compared field
		 * matches.
		 */
		boolean dataChanged(){

			if(!title.equals(titleText.getText())){
				return true;
			}
			if(!startDay.equals(buttonStartDay.getText())){
				return true;
			}
			if(!startTime.equals(buttonStartTime.getText())){
				return true;
			}
			if(!endDay.equals(buttonEndDay.getText())){
				return true;
			}
			if(!endTime.equals(buttonEndTime.getText())){
				return true;
			}
			if(allDay != btnAllDayEvent.getSelection()){  
				return true;
			}
			// The live reminder lines are converted the same way as in init, so both lists hold
			// Reminder objects built from minute values.
			List<Reminder> rlist = new ArrayList<Reminder>();
			List<CalendarReminderLine> _list = reminderArea.getReminderLineList();
			setReminders(_list,rlist);

			// With equal sizes, a match for every current entry means the two lists hold the same
			// reminders.
			if(rlist.size() != reminders.size()){
				return true;
			}
			// Each current reminder must match and remove one equal entry from the saved list, so
			// order is ignored but duplicates count. Matching goes by Reminder.equals, and
			// a copy of the saved snapshot loses the matched entries.
			List<Reminder> reminders = new ArrayList<Reminder>(this.reminders);
			for(int i=0;i<rlist.size();i++){
				Reminder r = rlist.get(i);
				if(reminders.contains(r)){
					reminders.remove(r);				
				}else{
					return true;
				}
			}

			// The combo's focus listener restores the selected index after rebuilding the list, so
			// this index comparison stays meaningful.
			if(repeatType != comboRepeatType.getSelectionIndex()){
				return true;
			}
			if(!location.equals(locationText.getText())){
				return true;
			}
			if(!description.equals(descriptionText.getText())){
				return true;
			}
			return false;
		}
	}

	protected CalendarDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(windowTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// FillLayout makes the single scrolled composite take the whole dialog area.
		container = (Composite) super.createDialogArea(parent);
		container.setLayout(new FillLayout(SWT.VERTICAL));
		
		sc = new ScrolledComposite(container, SWT.BORDER|SWT.V_SCROLL); 
		
		// Expanding in both directions, together with setMinSize at the end, makes the content
		// fill the viewport and scroll only once the viewport is smaller than the minimum size.
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		compArea = new Composite(sc, SWT.NONE);
		sc.setContent(compArea);
		
		// Two columns: a label on the left, a control on the right. Rows with an empty label keep
		// the second control in the right column.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.marginTop = 15;
		gridLayout.verticalSpacing = 15;
		gridLayout.marginRight = 20;
		gridLayout.marginLeft = 20;
		compArea.setLayout(gridLayout);

		Label lbl;
		// 主题
		lbl = new Label(compArea, SWT.NONE);
		lbl.setText(LanguageManager.CALENDAR_TITLE);
		titleText = new Text(compArea, SWT.BORDER);
		titleText.setTextLimit(256);
		GridData gd_t = new GridData(GridData.FILL_HORIZONTAL);
		titleText.setLayoutData(gd_t);


		//开始时间
		lbl = new Label(compArea, SWT.NONE);
		lbl.setText(LanguageManager.CALENDAR_START_TIME);
		buttonStartDay = new Button(compArea, SWT.NONE);
		gd_t = new GridData(SWT.FILL,
				SWT.CENTER, false, false, 1, 1);
		buttonStartDay.setLayoutData(gd_t);
		// This blank label fills the left cell so the time button sits under the day button.
		lbl = new Label(compArea, SWT.NONE);
		buttonStartTime = new Button(compArea, SWT.NONE);
		gd_t = new GridData(SWT.FILL,
				SWT.CENTER, false, false, 1, 1);
		buttonStartTime.setLayoutData(gd_t);
		// Factory times give the first texts; in edit mode initData overwrites them with the
		// instance's times.
		buttonStartDay.setText(CalendarUtils.getDayTime(startTime, "yyyy-MM-dd"));
		buttonStartTime.setText(CalendarUtils.getDayTime(startTime, "HH:mm"));

		//结束时间
		lbl = new Label(compArea, SWT.NONE);
		lbl.setText(LanguageManager.CALENDAR_END_TIME);
		buttonEndDay = new Button(compArea, SWT.NONE);
		gd_t = new GridData(SWT.FILL,
				SWT.CENTER, false, false, 1, 1);
		buttonEndDay.setLayoutData(gd_t);
		lbl = new Label(compArea, SWT.NONE);
		buttonEndTime = new Button(compArea, SWT.NONE);
		gd_t = new GridData(SWT.FILL,
				SWT.CENTER, false, false, 1, 1);
		buttonEndTime.setLayoutData(gd_t);
		buttonEndDay.setText(CalendarUtils.getDayTime(endTime, "yyyy-MM-dd"));
		buttonEndTime.setText(CalendarUtils.getDayTime(endTime, "HH:mm"));  

		lbl = new Label(compArea, SWT.NONE);

		btnAllDayEvent = new Button(compArea, SWT.CHECK);
		btnAllDayEvent.setText(LanguageManager.CalendarDialog_ALL_DAY_EVENT);
		btnAllDayEvent.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				setTimeButton();
			}
		});
		
		//重复类型
		lbl = new Label(compArea, SWT.NONE);
		gd_t = new GridData(SWT.LEFT,
				SWT.CENTER, false, false, 0, 1);
		lbl.setLayoutData(gd_t);
		lbl.setText(LanguageManager.CALENDAR_REPEAT_TYPE);
		comboRepeatType = new Combo(compArea, SWT.READ_ONLY);          
		gd_t = new GridData(SWT.FILL,
				SWT.CENTER, true, false, 1, 1);
		comboRepeatType.setLayoutData(gd_t);
		// On focus the list is rebuilt from mCurrentCalendar. If it held more than seven items,
		// the custom entry is added back so index 7 stays valid, and the old selection is
		// restored. For example, with custom selected, index 7 and 8 items become 7 rebuilt items
		// plus custom, and index 7 is selected again.
		comboRepeatType.addFocusListener(new FocusAdapter(){
			@Override
			public void focusGained(FocusEvent e) {
				int index = comboRepeatType.getSelectionIndex();
				boolean custom = comboRepeatType.getItemCount() > 7;
				setRepeatTypeValue();
				if(custom){
					comboRepeatType.add(LanguageManager.CALENDAR_CUSTOMIZE);
				}
				comboRepeatType.select(index);
			}});	
		
		// Must be set before setRepeatTypeValue, which reads weekday, week-in-month, day and month
		// from it.
		mCurrentCalendar = CalendarUtils.getCurrentCalendar(startTime);
		setRepeatTypeValue();

		//地点
		lbl = new Label(compArea, SWT.NONE);
		lbl.setText(LanguageManager.CALENDAR_LOCATION);
		locationText = new Text(compArea, SWT.BORDER);
		locationText.setTextLimit(128);
		gd_t = new GridData(GridData.FILL_HORIZONTAL);
		locationText.setLayoutData(gd_t);

		// 描述
		lbl = new Label(compArea, SWT.NONE);
		lbl.setText(LanguageManager.CALENDAR_DESCRIPTION);
		descriptionText = new Text(compArea, SWT.BORDER | SWT.MULTI
				| SWT.V_SCROLL | SWT.WRAP);
		descriptionText.setTextLimit(10000);
		gd_t = new GridData(GridData.FILL_BOTH);
		gd_t.heightHint = 100;
		descriptionText.setLayoutData(gd_t);

		lbl = new Label(compArea, SWT.NONE);
		initReminderArea();     
		
		// initData writes into the widgets created above, and the snapshot is taken after it so it
		// records the loaded values, not the factory defaults.
		initData();
		if(mState == STATE_EDIT){   
			editStatus = new EditStatus();
			editStatus.init();
		}
		
		// 按钮类型：0开始日期，1结束日期，2开始时间，3结束时间
		buttonStartDay.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				setDateAndTime(0, compArea);
			}
		});

		buttonStartTime.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				setDateAndTime(2, compArea);
			}
		});

		buttonEndDay.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				setDateAndTime(1, compArea);
			}
		});

		buttonEndTime.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				setDateAndTime(3, compArea);
			}
		});
		// A width hint of 128 with -1 (SWT.DEFAULT) for height lets the content's natural height
		// set the scroll limit.
		sc.setMinSize(compArea.computeSize(128, -1));  

		
		// The inner composite, not the container, is returned as the dialog area.
		return compArea;
	}

	/**
	 * Delegates with all four buttons and the shared calendar; buttonType codes are listed above
	 * the listeners in createDialogArea.
	 */
	private void setDateAndTime(int buttonType, Composite comp){
		CalendarUtils.setDateAndTime(buttonStartDay, buttonStartTime, buttonEndDay, buttonEndTime, comp, mCurrentCalendar, buttonType);
	}

	/**
	 *  初始化提醒区域
	 */
	private void initReminderArea(){	
		// Receives this dialog as owner; resetData disposes and recreates it, so the field must
		// always be read fresh.
		reminderArea = new CalendarReminderArea(compArea, SWT.NONE, this);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		reminderArea.setLayoutData(gd);
	}

	/**
	 *  填充重复类型下拉列表
	 */
	private void setRepeatTypeValue(){
		// Builds seven fixed entries, indices 0 to 6; index 7 is reserved for the custom entry
		// added elsewhere. Calendar.DAY_OF_WEEK starts at 1 for Sunday and DAY_OF_WEEK_IN_MONTH at
		// 1, hence the -1 when indexing; Calendar.MONTH is already zero-based. For example, the
		// 10th of a month falling on a Tuesday gives weekDay[2] and dayOfWeekInMonth[1].
		comboRepeatType.removeAll();
		comboRepeatType.add(LanguageManager.CALENDAR_NO_REPEAT);
		comboRepeatType.add(LanguageManager.CALENDAR_EVERY_DAY);
		comboRepeatType.add(LanguageManager.CALENDAR_EVERY_WORKDAY+
        		 "("+
        		 LanguageManager.CALENDAR_MONDAY+"-"+LanguageManager.CALENDAR_FRIDAY+
        		 ")");
		comboRepeatType.add(LanguageManager.CALENDAR_EVERY_WEEK +
				"("+
				CalendarUtils.weekDay[mCurrentCalendar.get(Calendar.DAY_OF_WEEK)-1] +
				")");
		comboRepeatType.add(LanguageManager.CALENDAR_EVERY_MONTH +
				 "("+
				 CalendarUtils.dayOfWeekInMonth[mCurrentCalendar.get(Calendar.DAY_OF_WEEK_IN_MONTH)-1]+
				 " "+
				 CalendarUtils.weekDay[mCurrentCalendar.get(Calendar.DAY_OF_WEEK)-1]+
				 ")");
		comboRepeatType.add(LanguageManager.CALENDAR_EVERY_MONTH +
				 "("+
				 mCurrentCalendar.get(Calendar.DAY_OF_MONTH)+
				 ")");
		comboRepeatType.add(LanguageManager.CALENDAR_EVERY_YEAR +
				 "("+
				 CalendarUtils.month[mCurrentCalendar.get(Calendar.MONTH)]+ " "+
				 mCurrentCalendar.get(Calendar.DAY_OF_MONTH)+
				 ")");	
		// Always resets to the first entry; callers that need another selection select it
		// afterwards.
		comboRepeatType.select(0);
	}      

	/**
	 * 设置对应时间的显示
	 */
	private void setTimeButton() {
		// Hides or shows the time buttons. In edit mode it also converts the end day between timed
		// and all-day display. Create mode never shifts the end day.
		if (btnAllDayEvent.getSelection()) {
			buttonStartTime.setVisible(false);
			buttonEndTime.setVisible(false);
			if(mState == STATE_EDIT){
				/**
				 * 编辑状态下选中‘全天’时，按全天方式调整结束日期
				 */
				endDayShifted = !buttonEndDay.getText().equals(buttonStartDay.getText());
				if(endDayShifted){
					buttonEndDay.setText(CalendarUtils.getAlldayTime(buttonEndDay.getText(), btnAllDayEvent.getSelection()));
				}
			}
		} else {
			buttonStartTime.setVisible(true);
			buttonEndTime.setVisible(true);
			if(mState == STATE_EDIT){
				/**
				 * 编辑状态下取消‘全天’时，还原结束日期
				 */
				if(endDayShifted){
					buttonEndDay.setText(CalendarUtils.getAlldayTime(buttonEndDay.getText(), btnAllDayEvent.getSelection()));
				}
			}
		}
	}

	/**
	 * 重设界面
	 */
	private void resetData(){
		descriptionText.setText("");
		titleText.setText("");
		locationText.setText("");
		//重新生成提醒区域，并将之前的提醒内容删除
		reminderArea.dispose();
		initReminderArea();
		compArea.layout();
		btnAllDayEvent.setSelection(false);
		comboRepeatType.select(0);
		buttonStartTime.setVisible(true);
		buttonEndTime.setVisible(true);

		// The new end is one hour later (3600 * 1000 = 3,600,000 ms). Disabled widgets,
		// endDayShifted and the edit snapshot are left as they are.
		long currentTime = System.currentTimeMillis();
		long endTime = currentTime + 3600*1000;

		buttonStartDay.setText(CalendarUtils.getDayTime(currentTime, "yyyy-MM-dd"));
		buttonStartTime.setText(CalendarUtils.getDayTime(currentTime, "HH:mm"));
		buttonEndDay.setText(CalendarUtils.getDayTime(endTime, "yyyy-MM-dd"));
		buttonEndTime.setText(CalendarUtils.getDayTime(endTime, "HH:mm"));
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button; all three ids go through buttonPressed.
		createButton(parent, IDialogConstants.OK_ID,LanguageManager.CALENDAR_OK , true);
		createButton(parent, IDialogConstants.CANCEL_ID,LanguageManager.CALENDAR_CANCEL, false);
		createButton(parent, RESET_ID,LanguageManager.CALENDAR_RESET_ALL, false);
	}

	/**
	 * A false result keeps the dialog open, because buttonPressed returns before calling the base
	 * class.
	 */
	private boolean handleOk(){
		switch(mState){
		case STATE_CREATE:
			return operatorCalendar(METHOD_CREATE);
		case STATE_EDIT:
			if(originalEvent == null){
				return false;
			}
			return operatorCalendar(METHOD_EDIT);
			default:
				return false;
		}
	}
	
	/**
	 * 创建事务，包括创建，编辑
	 * @param operType 操作类型：METHOD_EDIT 编辑，METHOD_CREATE 创建
	 * @return 是否成功
	 */
	private boolean operatorCalendar(int operType){
		CalendarStruct.EventStruct event = new CalendarStruct.EventStruct();

		
		String title = titleText.getText();
		//日程起始时间、结束时间，单位毫秒数
		long startDateTime = 0;
		long endDateTime = 0;
		// A visible start-time button stands for "not all-day". Timed events parse local date and
		// time and record the default zone. All-day events parse the day buttons as UTC dates,
		// move the end by getNextDay with 1, and use the UTC zone.
		if(buttonStartTime.getVisible()){   
			startDateTime = getTime(buttonStartDay.getText() + " " + buttonStartTime.getText());
			endDateTime = getTime(buttonEndDay.getText() + " " + buttonEndTime.getText());
			event.setTimezone(TimeZone.getDefault().getID()); 
		}else{
			startDateTime = CalendarUtils.parseAllDayToLongUtc(buttonStartDay.getText());
			endDateTime = CalendarUtils.parseAllDayToLongUtc(buttonEndDay.getText());
			
			endDateTime = CalendarUtils.getNextDay(endDateTime, 1);
			event.setTimezone("UTC");
		}

		/**
		 * 描述：比较开始时间与结束时间
		 */
		if (startDateTime > endDateTime){
			MessageDialogStruct d = new MessageDialogStruct();
			d.title = LanguageManager.CALENDAR_TIME_ERROR;
			d.message = LanguageManager.CALENDAR_ERROR_END_TIME;
			d.imageName = "warning.png";
			
			CalendarShowMessageDialog.showMessageDialog(d, container.getShell());

			return false;
		}
		
		// Set before getRecurrenceRule is called below.
		mEventRecuOp.setStartTime(startDateTime);
		mCurrentCalendar = CalendarUtils.getCurrentCalendar(startDateTime);
		Date dtstart = mCurrentCalendar.getTime();
		mCurrentCalendar = CalendarUtils.getCurrentCalendar(endDateTime);   
		Date dtend = mCurrentCalendar.getTime();
		// The duration between the two dates is stored on the event as a string, next to the
		// explicit start and end.
		Dur duration = new Dur(dtstart,dtend);
		boolean allDayEvent = btnAllDayEvent.getSelection();
		//提醒
		List<CalendarReminderLine> list = reminderArea.getReminderLineList();
		List<Reminder> rList = new ArrayList<Reminder>();
		
		setReminders(list,rList);
		event.setReminderList(rList);
		// The alarm flag is set only when at least one reminder line exists.
		event.setHasAlarm(rList.size() > 0);
		
		String location = locationText.getText();
		String description = descriptionText.getText();
		
		event.setTitle(title);
		event.setDtStart(startDateTime);
		event.setDtEnd(endDateTime);
		event.setAllDay(allDayEvent);
		
		int selection = comboRepeatType.getSelectionIndex();
		boolean isRuleChanged = false;
		// A new rule is built only when the selection differs from the original position;
		// otherwise the loaded rules are reused. In create mode the original position is 0 and the
		// rules are null, so "no repeat" passes null.
		if (originalRepeatPositon != selection) {
			EventRecurrence[] rrules = mEventRecuOp.getRecurrenceRule(selection);
			event.setRrules(rrules);
			
			if(operType == METHOD_EDIT &&
					(rrules != null && rrules.length > 0)){

				//检查新的规律是不是合法
				IRecurIterator iter = RecurIteratorFactory.getIterator(originalEvent.getDtStart(), rrules[0], startDateTime);
				if(!iter.isStartTimeLegal()){
					isRuleChanged = true;
					
					event.setDtStart(iter.getNext());
					event.setDtEnd(event.getDtStart() + endDateTime - startDateTime);
				}
			}
		}else{
			event.setRrules(originalRecurrenc);
		}

		event.setLocation(location);
		event.setDescription(description);
		event.setDuration(duration.toString());
		

		// A database failure returns false, which leaves the dialog open.
		try {
			switch(operType){
			case METHOD_CREATE:
				EventOperator.instance().add(event);
				break;
			case METHOD_EDIT:
				// Fields that the form does not show are copied from the stored event, so the
				// update keeps them.
				copyOriginalValue(originalEvent, event);
				
				// 事务操作类型为3且规律未被调整时，沿用原始事务的日期

				if(mEventAction == 3  && !isRuleChanged){
					setAllEventTime(event);
				}
				// The helper receives the original and edited events, the action and the instance
				// start, and performs the database update.
				RecurrenceOperatorHelp updateHelp = new RecurrenceOperatorHelp(originalEvent, event, mEventAction, mInstanceStart);
				updateHelp.updateEvent();
				
				break;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Adds one Reminder per line and never clears rList, so callers pass a fresh list. The line's
	 * selected index picks the minute value from CalendarUtils.reminderMinutes, and the method is
	 * always 1.
	 */
	private void setReminders(List<CalendarReminderLine> list, List<Reminder> rList) {
		for (CalendarReminderLine line : list) {
			int selection = line.getReminderTimeIndex();
			int remindertime = CalendarUtils.reminderMinutes[selection];
			Reminder reminder = new Reminder();
			reminder.setMinutes(remindertime);
			reminder.setMethod(1);
			rList.add(reminder);
		}
	}
	
	/**
	 * 复制原始值
	 * @param source
	 * @param dest
	 */
	private void copyOriginalValue(EventStruct source, EventStruct dest){
		// Copies only these fields; title, times, rules, reminders, location and description come
		// from the form.
		dest.setCalendarId(source.getCalendarId());
		dest.setCategories(source.getCategories());
		dest.setExceptions(source.getExceptions());
		dest.setExceptionStartTime(source.getExceptionStartTime());
		dest.setExdates(source.getExdates());
		dest.setExrules(source.getExrules());
		dest.setMeetingStatus(source.getMeetingStatus());
		dest.setOriginalEventId(source.getOriginalEventId());
		dest.setRdates(source.getRdates());
		dest.setSelfAttendeeStatus(source.getSelfAttendeeStatus());
		dest.setStatus(source.getStatus());
		dest.setSyncId(source.getSyncId());
		dest.setTransparency(source.getTransparency());
		dest.setUid(source.getUid());
		dest.setVisibility(source.getVisibility());
	}
	
	/**
	 * 根据事务操作类型设置各个控件的状态
	 */
	private void setComponentStatus(){
		// Actions 1 and 2 lock the repeat combo, action 3 locks both day buttons, and any other
		// value falls through to handleExceptionEdit.
		switch(mEventAction){
		case 1:
			comboRepeatType.setEnabled(false);			 
			break;
		case 2:
			comboRepeatType.setEnabled(false);
			break;
		case 3:
			buttonStartDay.setEnabled(false);
			buttonEndDay.setEnabled(false);
			break;
		default:
			handleExceptionEdit();
			break;
		}
	}
	
	/**
	 * In edit mode, an event whose originalEventId is above 0 gets the repeat combo locked.
	 */
	private void handleExceptionEdit(){
		if(mState == STATE_EDIT){
			if(originalEvent != null){
				if(originalEvent.getOriginalEventId() > 0){
					comboRepeatType.setEnabled(false);
				}
			}
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch(buttonId){
		case IDialogConstants.OK_ID:
			// An unchanged edit breaks to the base call, which closes the dialog as OK without
			// saving.
			if(editStatus != null && !editStatus.dataChanged()){
				//如果更新界面没有改变，则忽略本次提交；
				break;
			}
			if(!handleOk()){
				return;
			}			
			break;
		case RESET_ID:
			resetData();
			break;
			default:
				break;
		}
		// For OK and Cancel the base class closes the dialog; for the reset id it does nothing.
		super.buttonPressed(buttonId);
	}

	/**
	 * 初始化数据
	 * 如果是编辑状态，则从数据库中读取事务记录；
	 * 如果是创建状态，则初始化各个控件状态
	 */
	private void initData(){
		// A fresh recurrence operator starts from the factory time; in edit mode it is moved to
		// the instance start once that instance is loaded.
		mEventRecuOp = new EventRecurrencOperator();
		mEventRecuOp.setStartTime(startTime);		
		
		switch(mState){
		case STATE_CREATE:
			break;
		case STATE_EDIT:
			try {
				originalEvent = (EventStruct) EventOperator.instance().load(mEventId);
				/**
				 * 读取Instance表
				 */
				InstanceOperator instanceOp = new InstanceOperator();
				// If no instance is found, the method returns early. originalEvent may already be
				// loaded, but the widgets keep their factory values and setComponentStatus is not
				// run.
				InstanceStruct instance = instanceOp.loadInstanceById(mInstanceId);
				if (instance != null){
					mInstanceStart = instance.getBegin();
					mInstanceEnd = instance.getEnd();
				}else{
					return;
				}
				
				if(originalEvent != null){
					mEventRecuOp.setStartTime(mInstanceStart);
					
					String eventTitle = originalEvent.getTitle();
					List<Reminder> rlist = originalEvent.getReminderList();
					reminderArea.addReminderList(rlist);
					
					// Computed before the combo is selected below; operatorCalendar later compares
					// the user's choice against it.
					originalRepeatPositon = mEventRecuOp.getRepeatPosition(originalEvent);
					originalRecurrenc = originalEvent.getRrules();
					
					String eventLocation = originalEvent.getLocation();
					String eventDescription = originalEvent.getDescription();
					titleText.setText(TextUtils.isEmpty(eventTitle) ? "" : eventTitle);
					
					buttonStartDay.setText(CalendarUtils.getDayTime(mInstanceStart, "yyyy-MM-dd"));
					buttonStartTime.setText(CalendarUtils.getDayTime(mInstanceStart, "HH:mm"));   
					buttonEndDay.setText(CalendarUtils.getDayTime(mInstanceEnd, "yyyy-MM-dd"));
					buttonEndTime.setText(CalendarUtils.getDayTime(mInstanceEnd, "HH:mm"));
					
					btnAllDayEvent.setSelection(originalEvent.getAllDay());  
					if(btnAllDayEvent.getSelection()){
						// The flag is set here without comparing days, so unchecking all-day later
						// always reverses the conversion done on the next line.
						endDayShifted = true;
						buttonStartTime.setVisible(false);
						buttonEndTime.setVisible(false); 
						 
						buttonEndDay.setText(CalendarUtils.getAlldayTime(buttonEndDay.getText(), btnAllDayEvent.getSelection())); 
					}
					
					/**
					 * 原始重复类型，7为自定义
					 */
					if(originalRepeatPositon == 7){
						comboRepeatType.add(LanguageManager.CALENDAR_CUSTOMIZE);
					}
					comboRepeatType.select(originalRepeatPositon);  
					
					locationText.setText(TextUtils.isEmpty(eventLocation) ? "" : eventLocation);
					descriptionText.setText(TextUtils.isEmpty(eventDescription) ? "" : eventDescription);  
					
					// Runs only when the event loaded, so the locking rules never apply to an
					// empty form.
					setComponentStatus();
				}
			} catch (SQLException e) {
				// Errors are only printed; the dialog still opens with whatever was filled before
				// the failure.
				e.printStackTrace();
			} 

			break;
			default:
				break;
		}
	}

	/**
	 * Create-mode factory; nothing is read from the database, and the fields only take effect when
	 * the dialog is opened.
	 */
	public static CalendarDialog createCalendar(Shell parentShell, long startTime, long endTime,
			boolean allDayEvent){
		CalendarDialog dialog = new CalendarDialog(parentShell);
		dialog.mState = STATE_CREATE;
		dialog.windowTitle = LanguageManager.CALENDAR_WINDOW_TITLE_NEW;
		dialog.startTime = startTime;
		dialog.endTime = endTime;
		return dialog;
	}

	public static CalendarDialog createCalendar(Shell parentShell, long startTime, long endTime
			){
		CalendarDialog dialog = new CalendarDialog(parentShell);
		dialog.mState = STATE_CREATE;
		dialog.windowTitle = LanguageManager.CALENDAR_WINDOW_TITLE_NEW;
		dialog.startTime = startTime;
		dialog.endTime = endTime;
		return dialog;
	}
	
	/**
	 * Exposes the day buttons to callers outside the dialog; both are null until createDialogArea
	 * has run.
	 */
	public Button getStartButton(){
		return buttonStartDay;
	}
	
	public Button getEndButton(){
		return buttonEndDay;
	}

	/**
	 * Stores ids and the action only; initData does the database reads when the dialog area is
	 * built.
	 */
	public static CalendarDialog editCalendar(Shell parentShell, int eventId, int instanceId,long startTime, long endTime, int eventAction){
		CalendarDialog dialog = new CalendarDialog(parentShell);
		dialog.mState = STATE_EDIT;
		dialog.windowTitle = LanguageManager.CALENDAR_WINDOW_TITLE_EDIT;
		dialog.mEventId = eventId;
		dialog.mInstanceId = instanceId;
		dialog.mEventAction = eventAction;
		dialog.startTime = startTime;
		dialog.endTime = endTime;
		return dialog;
	}

	@Override
	protected Point getInitialSize() {
		
		// A fixed starting size; longer content scrolls inside the ScrolledComposite.
		return new Point(539, 600);
	}  
  
	/**
	 * Parses the "day time" strings built from the button texts into milliseconds.
	 */
	private long getTime(String time) {
		return CalendarUtils.parseDateToLong(time);
	}
	
	/**
	 * @param event
	 * 使用原始事务的开始日期、结束日期，加上当前选择的时间，重新设置事务的开始、结束时间
	 */
	private void setAllEventTime(EventStruct event) {
		String startDayTime = "";
		String endDayTime = "";
		long startDateTime = 0;
		long endDateTime = 0;
		/**
		 * 获取原始事务开始天
		 */
		mCurrentCalendar = CalendarUtils.getCurrentCalendar(originalEvent.getDtStart());
		// Calendar.MONTH is zero-based, hence the +1. Month and day are not zero-padded, so month
		// 3 day 5 gives "-3-5".
		startDayTime = mCurrentCalendar.get(Calendar.YEAR) + "-" + (mCurrentCalendar.get(Calendar.MONTH)+1) + "-" + mCurrentCalendar.get(Calendar.DAY_OF_MONTH);
		
		mCurrentCalendar = CalendarUtils.getCurrentCalendar(originalEvent.getDtEnd());
		endDayTime = mCurrentCalendar.get(Calendar.YEAR) + "-" + (mCurrentCalendar.get(Calendar.MONTH)+1) + "-" + mCurrentCalendar.get(Calendar.DAY_OF_MONTH);
	
		OdsLog.d(TAG, "startDayTime :" + startDayTime);
		OdsLog.d(TAG, "endDayTime :" + endDayTime);
		
		// Unlike operatorCalendar, the all-day branch here does not add a day to the end. The
		// timed branch keeps the zone already set on the event.
		if(buttonStartTime.getVisible()){   
			startDateTime = getTime(startDayTime + " " + buttonStartTime.getText());
			endDateTime = getTime(endDayTime + " " + buttonEndTime.getText());
		}else{
			startDateTime = CalendarUtils.parseAllDayToLongUtc(startDayTime);
			endDateTime = CalendarUtils.parseAllDayToLongUtc(endDayTime);
			
			event.setTimezone("UTC");
		}
		event.setDtStart(startDateTime);
		event.setDtEnd(endDateTime);
	}
	
	/**
	 * 当添加一行提醒时
	 */
	public void areaSizeChanged(){
		// Called when reminder lines change, so the scrollable height follows the new content.
		sc.setMinSize(compArea.computeSize(128, -1));
	}

}
