/*
 * Notes page of the main window, stacked with FormLayout: a sync bar on top, a column header, a
 * multi-select table, a draggable horizontal sash, the New/Edit/Delete bar, a details caption, and
 * a read-only details box that reaches the bottom. initialize must create the widgets in a fixed
 * order, because each FormAttachment names a widget made earlier and the NotesViewer needs the
 * details box, the table and both bars when it is built. registerDBListener clears the change
 * listeners of the other data stores and registers the viewer with NotesOperator. Two JFace sync
 * actions are also built, and the Outlook one is enabled only when Outlook is reported installed.
 */
package oms.ods.ui.notes;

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
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Table;

public class NotesPanel extends Composite {
	private NotesTableHeader header = null;
	private Sash sash = null;
	private NotesSyncPanel syncPanel = null;
	private NotesMiddlePanel middlePanel = null;
	private Table listPanel = null;
	private StyledText details = null;
	private CLabel label_details = null;
	
	private ActionContributionItem phoneSyncItem;
	private DeviceSyncAction phoneSyncAction;
	private ActionContributionItem outlookSyncItem;
	private OutlookSyncAction outlookSyncAction;

	/**
	 * Links the table, details box and bars; it is also the listener given to NotesOperator.
	 */
	private NotesViewer mViewer = null;
	
	public NotesPanel(Composite parent, int style, MainFrameLayout layout) {
		super(parent, style);
		initialize(layout);
		creatActions();
	}

	private void initialize(MainFrameLayout layout) {
		FormLayout layoutNotes = new FormLayout();
		// Margins of 2 pixels on every side but the right; each child's left attachment of -1 then
		// shifts it one pixel left.
		layoutNotes.marginHeight = 2;
		layoutNotes.marginLeft = 2;
		layoutNotes.marginRight = 0;

		this.setLayout(layoutNotes);
		// Order matters: the middle panel hangs from the sash, the caption from the middle panel,
		// the header from the sync bar, and the list from the header and sash; createText must
		// also come before createListPanel because details goes into the viewer.
		createSash();
		createMiddlePanel();
		createText();
		createSyncPanel();
		createHeader(layout);
		createListPanel(layout);
	}

	private void createSash() {
		sash = new Sash(this, SWT.HORIZONTAL | SWT.SMOOTH);
		final FormData fd_sash = new FormData();
		fd_sash.left = new FormAttachment(0, -1);
		fd_sash.right = new FormAttachment(100, 0);
		// The sash starts 200 pixels above the bottom; dragging is handled by
		// SashSelectionListener.
		fd_sash.bottom = new FormAttachment(100, -200);
		fd_sash.height = 2;
		sash.setLayoutData(fd_sash);

		SashSelectionListener sashSelectionListener = new SashSelectionListener(
				sash, this, false);
		sash.addSelectionListener(sashSelectionListener);
	}

	private void createSyncPanel() {
		syncPanel = new NotesSyncPanel(this, SWT.NONE);
		final FormData fd_actionPanel = new FormData();
		fd_actionPanel.left = new FormAttachment(0, -1);
		fd_actionPanel.right = new FormAttachment(100, 0);
		fd_actionPanel.top = new FormAttachment(0, 0);
		// The sync bar is fixed at 40 pixels at the top; the header attaches beneath it.
		fd_actionPanel.height = 40;
		syncPanel.setLayoutData(fd_actionPanel);
	}

	private void createMiddlePanel() {
		middlePanel = new NotesMiddlePanel(this, SWT.NONE);
		final FormData fd_middlePanel = new FormData();
		// Fixed 44-pixel bar directly under the sash.
		fd_middlePanel.height = 44;
		fd_middlePanel.left = new FormAttachment(0, -1);
		fd_middlePanel.right = new FormAttachment(100, 0);
		fd_middlePanel.top = new FormAttachment(sash, 0);
		middlePanel.setLayoutData(fd_middlePanel);
	}

	private void createHeader(MainFrameLayout layout) {
		header = new NotesTableHeader(this, SWT.NONE, layout);
		final FormData fd_table = new FormData();
		fd_table.left = new FormAttachment(0, -1);
		fd_table.right = new FormAttachment(100, 0);
		// The -1 offset overlaps the header one pixel onto the sync bar, and the list overlaps the
		// header the same way.
		fd_table.top = new FormAttachment(syncPanel, -1);
		header.setLayoutData(fd_table);
	}

	private void createListPanel(MainFrameLayout layout) {
		listPanel = new Table(this, SWT.MULTI | SWT.FULL_SELECTION);

		mViewer = new NotesViewer(
				details, listPanel,	syncPanel, middlePanel,header);
		final FormData fd_tableList = new FormData();
		fd_tableList.left = new FormAttachment(0, -1);
		fd_tableList.right = new FormAttachment(100, 0);
		fd_tableList.top = new FormAttachment(header, -1);
		// -1 is the SWT.DEFAULT alignment, which attaches the table's bottom to the sash's near
		// (top) edge, so the table ends where the sash begins.
		fd_tableList.bottom = new FormAttachment(sash, 0, -1);
		listPanel.setLayoutData(fd_tableList);
		listPanel.setBackgroundImage(Res.image("table_bg.png"));
		layout.setTableLayout(listPanel, 4);
	}

	private void createText() {
		label_details = new CLabel(this, SWT.NONE);
		label_details.setBackground(Res.image("detail_label_bg.png"));
		label_details.setText("   " + LanguageManager.NOTE_DETAIL_INFO);

		label_details.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		// The font is created here, so it is disposed together with the caption label below to
		// release the system resource.
		final Font detailsFont = new Font(Display.getCurrent(), "Segoe UI", 10,
				SWT.NORMAL);
		label_details.setFont(detailsFont);
		label_details.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				detailsFont.dispose();
			}
		});
		FormData fd_label_details = new FormData();
		fd_label_details.left = new FormAttachment(0, -1);
		fd_label_details.right = new FormAttachment(100, 0);
		fd_label_details.top = new FormAttachment(middlePanel, 0);
		label_details.setLayoutData(fd_label_details);

		details = new StyledText(this, SWT.MULTI | SWT.WRAP
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		details.setBackground(Res.getColor("detailsBackgroundColor"));
		final FormData fd_styledText = new FormData();
		fd_styledText.height = 220;
		fd_styledText.left = new FormAttachment(0, -1);
		fd_styledText.right = new FormAttachment(100, 0);
		fd_styledText.top = new FormAttachment(label_details, 0);
		fd_styledText.bottom = new FormAttachment(100, 0);
		details.setLayoutData(fd_styledText);
		details.setLeftMargin(10);
		details.setTopMargin(10);
		details.setLineSpacing(2);
	}
	
	private void creatActions() {
		phoneSyncAction = new DeviceSyncAction();
		phoneSyncItem = new ActionContributionItem(phoneSyncAction);
		// MODE_FORCE_TEXT shows the action's label even when an image is present.
		phoneSyncItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		outlookSyncAction = new OutlookSyncAction();
		outlookSyncItem = new ActionContributionItem(outlookSyncAction);
		outlookSyncItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
	
		outlookSyncAction.setEnabled(OdsStatus.isOutlookInstalled());
	}
	
	class OutlookSyncAction extends Action {
		public OutlookSyncAction() {
			super(LanguageManager.NOTE_SYNC_OUTLOOK, Res.imageDescriptor("sync_icon.png") );
			this.setToolTipText(LanguageManager.NOTE_SYNC_OUTLOOK_TOOLTIP);
		}

		public void run() {
		}
	}
	

	class DeviceSyncAction extends Action {
		public DeviceSyncAction() {
			super(LanguageManager.NOTE_SYNC_DEVICE, Res.imageDescriptor("sync_icon.png") );
			this.setToolTipText(LanguageManager.NOTE_SYNC_DEVICE_TOOLTIP);
		}

		public void run() {
		}
	}

	public void registerDBListener() {
		// Six other stores are cleared before the notes viewer is registered.
		ContactsOperator.instance().unRegesterChangeListener();
		TasksOperator.instance().unRegesterChangeListener();
		EventOperator.instance().unRegesterChangeListener();
		SmsOperator.instance().unRegesterChangeListener();
		MmsOperator.instance().unRegesterChangeListener();
		EmailOperator.instance().unRegesterChangeListener();
		
		NotesOperator.instance().regesterChangeListener(mViewer);
	}
	
	/**
	 * Exposes the sync bar's button for NotesContentDisplay.getSyncButton.
	 */
	public ODSButton getSyncButton(){
		return syncPanel.getSyncButton();
	}	
}
