/*
 * Builds the task screen as a vertical FormLayout stack: an action panel at the top, the column
 * header, a multi-select table, a horizontal sash held 200 pixels above the bottom, a 44-pixel
 * middle panel, a detail caption, and a read-only wrapping text area that fills the rest. Once the
 * widgets exist, a TasksViewer is constructed with the table, detail text, action, middle and
 * header panels, and then two sync actions are prepared. registerDBListener clears change
 * listeners on the other data operators and attaches the viewer to TasksOperator.
 */
package oms.ods.ui.tasks;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.staus.OdsStatus;
import oms.ods.syncml.datastore.calendar.EventOperator;
import oms.ods.syncml.datastore.contacts.ContactsOperator;
import oms.ods.syncml.datastore.email.EmailOperator;
import oms.ods.syncml.datastore.mms.MmsOperator;
import oms.ods.syncml.datastore.notes.NotesOperator;
import oms.ods.syncml.datastore.sms.SmsOperator;
import oms.ods.syncml.datastore.tasks.TasksOperator;
import oms.ods.ui.ODSButton;
import oms.ods.ui.SashSelectionListener;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Table;

public class TasksPanel extends Composite {
	private TaskTableHeader header = null;
	private Sash sash = null;
	private Table listPanel = null;
	private CLabel label_details = null;
	private TaskMiddlePanel middlePanel = null;
	private StyledText details = null;
	private TaskActionPanel actionPanel = null;

	private ActionContributionItem phoneSyncItem;
	private DeviceSyncAction phoneSyncAction;
	private ActionContributionItem outlookSyncItem;
	private OutlookSyncAction outlookSyncAction;
	
	/**
	 * Created in createListPanel from widgets built earlier; registerDBListener passes it to
	 * TasksOperator as the change listener.
	 */
	private TasksViewer mViewer;

	public TasksPanel(Composite parent, int style, MainFrameLayout mainLayout) {
		super(parent, style);
		initialize(mainLayout);
		createActions();
	}

	/**
	 * This method initializes this
	 */
	private void initialize(MainFrameLayout mainLayout) {
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 2;
		formLayout.marginLeft = 2;
		formLayout.marginRight = 0;
		this.setLayout(formLayout);
		// Creation order follows the attachments. The sash comes first because the middle panel
		// and table attach to it, and the middle panel comes before the caption that sits under
		// it. The action panel comes before the header, and the table comes last because it
		// attaches to the header and sash, while TasksViewer needs details, actionPanel,
		// middlePanel and header to be non-null.
		createSash();
		createMiddlePanel();
		createText();
		createActionPanel();
		createHeader(mainLayout);
		createListPanel(mainLayout);
	}
	
	private void createActionPanel() {
		actionPanel = new TaskActionPanel(this, SWT.NONE);
		FormData fd_actionPanel=new FormData();
		fd_actionPanel.left=new FormAttachment(0, -1);
		fd_actionPanel.right=new FormAttachment(100, 0);
		fd_actionPanel.top=new FormAttachment(0, 0);
		// A fixed 40-pixel strip pinned to the top; the header below it hangs off its bottom edge.
		fd_actionPanel.height=40;
		actionPanel.setLayoutData(fd_actionPanel);
	}

	private void createSash() {
		sash = new Sash(this, SWT.HORIZONTAL | SWT.SMOOTH);
		FormData fd_sash = new FormData();
		fd_sash.left = new FormAttachment(0, -1);
		fd_sash.right = new FormAttachment(100, 0);
		// The sash's bottom sits 200 pixels above the bottom, where the details text also ends.
		// Below the sash, 44 pixels go to the middle panel and the remaining 156 are shared by the
		// caption and the details text.
		fd_sash.bottom = new FormAttachment(100, -200);
		fd_sash.height = 2;
		sash.setLayoutData(fd_sash);
		
		// Drag handling is delegated to SashSelectionListener, which receives this panel as well
		// as the sash.
		SashSelectionListener listener = new SashSelectionListener(sash, this, false);
		sash.addSelectionListener(listener);
	}

	private void createHeader(MainFrameLayout mainLayout) {
		header = new TaskTableHeader(this, SWT.NONE, mainLayout);
		FormData fd_header = new FormData();
		fd_header.left = new FormAttachment(0, -1);
		fd_header.right = new FormAttachment(100, 0);
		// The -1 offset overlaps the header by one pixel with the action panel's bottom edge.
		fd_header.top = new FormAttachment(actionPanel, -1);
		header.setLayoutData(fd_header);
	}

	private void createListPanel(MainFrameLayout mainLayout) {
		listPanel = new Table(this, SWT.FULL_SELECTION | SWT.MULTI);
		mViewer = new TasksViewer(details, listPanel, actionPanel, middlePanel, header);
		FormData fd_listPanel = new FormData();
		fd_listPanel.left = new FormAttachment(0, -1);
		fd_listPanel.right = new FormAttachment(100, 0);
		fd_listPanel.top = new FormAttachment(header, -1);
		// The table spans from the header down to the sash, so it takes all the height the sash
		// leaves above it.
		fd_listPanel.bottom = new FormAttachment(sash, 0, -1);
		listPanel.setLayoutData(fd_listPanel);
		// Uses the same column index 4 that TaskTableHeader passes to getColumnWidth; keep the two
		// indexes in step.
		mainLayout.setTableLayout(listPanel, 4);
	}

	private void createMiddlePanel() {
		middlePanel = new TaskMiddlePanel(this, SWT.NONE);
		FormData fd_middlePanel = new FormData();
		fd_middlePanel.height = 44;
		fd_middlePanel.left = new FormAttachment(0, -1);
		fd_middlePanel.right = new FormAttachment(100, 0);
		fd_middlePanel.top = new FormAttachment(sash, 0);
		middlePanel.setLayoutData(fd_middlePanel);
	}

	/**
	 * label and StyledText
	 * @see org.eclipse.swt.custom.StyledText
	 */
	private void createText() {
		label_details = new CLabel(this, SWT.NONE);
		Image bgimg = Res.image("detail_label_bg.png");
		label_details.setBackground(bgimg);
		// Three leading spaces indent the caption text from the left edge of its background image.
		label_details.setText("   " + LanguageManager.TASK_DETAIL_INFO);
		label_details.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		// The caption gets its own 10-point font, released by its dispose listener so the font
		// does not outlive the label.
		final Font labelFont = new Font(Display.getCurrent(), "Segoe UI", 10,
				SWT.NORMAL);
		label_details.setFont(labelFont);
		label_details.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				labelFont.dispose();
			}
		});

		FormData fd_label = new FormData();
		fd_label.left = new FormAttachment(0, -1);
		fd_label.right = new FormAttachment(100, 0);
		fd_label.top = new FormAttachment(middlePanel, 0);
		label_details.setLayoutData(fd_label);

		details = new StyledText(this, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP
				| SWT.V_SCROLL);
		
		details.setBackground(Res.getColor("detailsBackgroundColor"));
		
		FormData fd_details = new FormData();
		fd_details.left = new FormAttachment(0, -1);
		fd_details.right = new FormAttachment(100, 0);
		fd_details.top = new FormAttachment(label_details, 0);
		// The details text fills from the caption down to the bottom margin, taking whatever
		// height the middle panel and caption leave below the sash.
		fd_details.bottom = new FormAttachment(100, 0);
		details.setLayoutData(fd_details);
		// text_details layout margin
		details.setLeftMargin(10);
		details.setTopMargin(10);
		details.setLineSpacing(2);
	}
	
	/**
	 * Wraps both sync actions in contribution items forced to show their label text alongside the
	 * icon.
	 */
	private void createActions(){
		phoneSyncAction = new DeviceSyncAction();
		phoneSyncItem = new ActionContributionItem(phoneSyncAction);
		phoneSyncItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		outlookSyncAction = new OutlookSyncAction();
		outlookSyncItem = new ActionContributionItem(outlookSyncAction);
		outlookSyncItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		// Enablement is decided once, when the panel is built, from
		// OdsStatus.isOutlookInstalled().
		outlookSyncAction.setEnabled(OdsStatus.isOutlookInstalled());
	}
	
	class DeviceSyncAction extends Action {
		public DeviceSyncAction() {
			super(LanguageManager.TASK_SYNC_DEVICE, Res.imageDescriptor("sync_icon.png"));
			setToolTipText(LanguageManager.TASK_SYNC_DEVICE_TOOLTIP);
		}

		@Override
		public void run() {
		}
	}
	class OutlookSyncAction extends Action {
		public OutlookSyncAction() {
			super(LanguageManager.TASK_SYNC_OUTLOOK, Res.imageDescriptor("sync_icon.png"));
			setToolTipText(LanguageManager.TASK_SYNC_OUTLOOK_TOOLTIP);
		}

		@Override
		public void run() {
		}
	}
	
	/**
	 * Calls unRegesterChangeListener on the contacts, notes, event, SMS, MMS and email operators
	 * before registering mViewer with TasksOperator. mViewer is set during construction, so this
	 * can be called on any constructed panel.
	 */
	public void registerDBListener() {
		ContactsOperator.instance().unRegesterChangeListener();
		NotesOperator.instance().unRegesterChangeListener();
		EventOperator.instance().unRegesterChangeListener();
		SmsOperator.instance().unRegesterChangeListener();
		MmsOperator.instance().unRegesterChangeListener();
		EmailOperator.instance().unRegesterChangeListener();
		TasksOperator.instance().regesterChangeListener(mViewer);
	}

	/**
	 * Delegates to the action panel created in initialize.
	 */
	public ODSButton getSyncButton() {
		return actionPanel.getSyncButton();
	}
}
