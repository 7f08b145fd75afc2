/*
 * Assembles the contacts page: a 40 px top panel, a column header under it, the contacts table, a
 * draggable horizontal sash and a bottom panel below the sash. Once all of these are built, a
 * ContactsViewer is given the table, both panels and the header, and it serves as the page's
 * search provider and as the listener registered with ContactsOperator. Three text-forced toolbar
 * actions are built separately and handed out through getToolBarActions.
 */
package oms.ods.ui.contacts;

import java.util.Arrays;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.staus.OdsStatus;
import oms.ods.syncml.datastore.calendar.EventOperator;
import oms.ods.syncml.datastore.contacts.ContactsOperator;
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
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Table;

public class ContactsPanel extends Composite {
	private ContactsTableHeader header;
	private ContactsTopPanel topPanel = null;
	private Table contactsTable = null;
	private ContactsBottomPanel bottomPanel = null;
	private Sash sash = null;
	private ContactsViewer mViewer;

	private ActionContributionItem phoneSyncItem;
	private DeviceSyncAction phoneSyncAction;

	private ActionContributionItem outlookSyncItem;
	private OutlookSyncAction outlookSyncAction;

	private ActionContributionItem syncLogItem;
	private SyncLogAction syncLogAction;

	public ContactsPanel(Composite parent, int style, MainFrameLayout layout) {
		super(parent, style);
		initialize(layout);
		creatActions();
	}

	private void initialize(MainFrameLayout layout) {

		FormLayout formLatout = new FormLayout();
		formLatout.marginHeight = 2;
		formLatout.marginLeft = 2;
		formLatout.marginRight = 0;
		setLayout(formLatout);

		// Order matters because FormAttachments point at siblings that already exist: the table
		// and bottom panel attach to the sash, the header to the top panel and the table to the
		// header, and the viewer built afterwards needs all of them.
		createSash();
		createBottomPanel();
		createTopPanel();
		createHeader(layout);
		createListPanel(layout);

		mViewer = new ContactsViewer(contactsTable, topPanel, bottomPanel,
				header);
	}

	private void createSash() {
		sash = new Sash(this, SWT.HORIZONTAL | SWT.SMOOTH);
		FormData layout = new FormData();
		// The -1 left offset used throughout this class pulls each child one pixel left of the 2
		// px left margin.
		layout.left = new FormAttachment(0, -1);
		layout.right = new FormAttachment(100, 0);
		// The sash's bottom edge sits 200 px above the panel's bottom, so the bottom panel, which
		// runs from the sash to the bottom, starts out 200 px tall; dragging the sash fires the
		// listener attached below.
		layout.bottom = new FormAttachment(100, -200);
		layout.height = 2;
		sash.setLayoutData(layout);
		SashSelectionListener listener = new SashSelectionListener(sash, this,
				false);
		sash.addSelectionListener(listener);
	}

	private void createHeader(MainFrameLayout layout) {
		header = new ContactsTableHeader(this, SWT.NONE, layout);
		FormData clientLayout = new FormData();
		clientLayout.left = new FormAttachment(0, -1);
		clientLayout.right = new FormAttachment(100, 0);
		// Attached to the top panel with offset -1, so the header overlaps it by one pixel.
		clientLayout.top = new FormAttachment(topPanel, -1);
		header.setLayoutData(clientLayout);
	}

	private void createListPanel(MainFrameLayout layout) {
		// MULTI lets several rows be selected at once, and FULL_SELECTION highlights whole rows.
		contactsTable = new Table(this, SWT.MULTI | SWT.FULL_SELECTION);
		FormData clientLayout = new FormData();
		clientLayout.left = new FormAttachment(0, -1);
		clientLayout.right = new FormAttachment(100, 0);
		clientLayout.top = new FormAttachment(header, 0);
		// Alignment -1 is SWT.DEFAULT, which for a bottom attachment means the sash's top edge, so
		// the table fills the space between the header and the sash.
		clientLayout.bottom = new FormAttachment(sash, 0, -1);
		contactsTable.setLayoutData(clientLayout);
		// 4 is the contacts table id in the main frame layout
		layout.setTableLayout(contactsTable, 4);
	}

	private void createBottomPanel() {
		bottomPanel = new ContactsBottomPanel(this, SWT.NONE);
		FormData clientLayout = new FormData();
		clientLayout.top = new FormAttachment(sash, 0);
		clientLayout.left = new FormAttachment(0, -1);
		clientLayout.right = new FormAttachment(100, 0);
		clientLayout.bottom = new FormAttachment(100, 0);
		bottomPanel.setLayoutData(clientLayout);
	}

	private void createTopPanel() {
		topPanel = new ContactsTopPanel(this, SWT.NONE);
		FormData topLayout = new FormData();
		topLayout.left = new FormAttachment(0, -1);
		topLayout.right = new FormAttachment(100, 0);
		topLayout.top = new FormAttachment(0, 0);
		topLayout.height = 40;
		topPanel.setLayoutData(topLayout);
	}

	class DeviceSyncAction extends Action {
		public DeviceSyncAction() {
			super(LanguageManager.CONTACT_SYNC_DEVICE,
					Res.imageDescriptor("sync_icon.png"));
			setToolTipText(LanguageManager.CONTACT_SYNC_DEVICE_TOOLTIP);
		}

		public void run() {

		}
	}

	class OutlookSyncAction extends Action {
		public OutlookSyncAction() {
			super(LanguageManager.CONTACT_SYNC_OUTLOOK,
					Res.imageDescriptor("sync_icon.png"));
			setToolTipText(LanguageManager.CONTACT_SYNC_OUTLOOK_TOOLTIP);
		}

		public void run() {

		}
	}

	class SyncLogAction extends Action {
		public SyncLogAction() {
			super(LanguageManager.CONTACT_SYNC_LOG,
					Res.imageDescriptor("sync_icon.png"));
			setToolTipText(LanguageManager.CONTACT_SYNC_LOG_DES);
		}

		public void run() {

		}
	}

	private void creatActions() {
		phoneSyncAction = new DeviceSyncAction();
		phoneSyncItem = new ActionContributionItem(phoneSyncAction);
		phoneSyncItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		outlookSyncAction = new OutlookSyncAction();
		outlookSyncItem = new ActionContributionItem(outlookSyncAction);
		outlookSyncItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		
		// The enabled state is read from OdsStatus once, when the actions are built, and this
		// class does not update it afterwards.
		outlookSyncAction.setEnabled(OdsStatus.isOutlookInstalled());
		
		syncLogAction = new SyncLogAction();
		syncLogItem = new ActionContributionItem(syncLogAction);
		syncLogItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
	}

	public Iterable<ActionContributionItem> getToolBarActions() {
		// Returns the three items in creation order; the constructor builds them, so the list
		// holds no nulls once construction is done.
		return Arrays.asList(phoneSyncItem, outlookSyncItem, syncLogItem);
	}

	public ISearchProvider getSearchProvider() {
		return mViewer;
	}

	/**
	 * Calls unRegesterChangeListener on the tasks, notes, event, SMS and MMS operators, then
	 * registers this page's viewer with ContactsOperator.
	 */
	public void registerDBListener() {
		TasksOperator.instance().unRegesterChangeListener();
		NotesOperator.instance().unRegesterChangeListener();
		EventOperator.instance().unRegesterChangeListener();
		SmsOperator.instance().unRegesterChangeListener();
		MmsOperator.instance().unRegesterChangeListener();
		ContactsOperator.instance().regesterChangeListener(mViewer);
	}

	public ODSButton getSyncButton()
	{
		// Delegates to the top panel's protected getter, which is visible here because both
		// classes share a package.
		return topPanel.getBtnSyncDevice();
	}
}
