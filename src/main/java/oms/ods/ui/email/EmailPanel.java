/*
 * Builds the email screen: a sync panel across the top, an account/folder tree and a message table
 * split by a vertical sash, and a details bar below a horizontal sash. The widgets are created in
 * a fixed order because each FormData attaches to controls made before it. EmailViewer then
 * receives the tree, table, details bar, sync panel and header and drives them. The panel also
 * supplies toolbar items, namely its three sync actions followed by the viewer's. It switches
 * database change listening to the email store and, through an observer held for the panel's
 * lifetime, keeps the sync panel's button 3 tied to device connection.
 */
package oms.ods.ui.email;

import java.util.LinkedList;
import java.util.List;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.staus.IDeviceConnectionObserver;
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
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;

public class EmailPanel extends Composite {
	private EmailTableHeader header;

	private Sash sash = null;

	private Table emailTable = null;

	private Tree accFolTree = null;

	private EmailViewer mViewer = null;

	private DetailsBar detailsBar = null;

	private EmailSyncPanel syncPanel = null;

	private Sash verticalSash = null;

	/**
	 * Keeps sync button 3 enabled only while a device is connected. The observer is removed when
	 * the panel is disposed, also with its window, so it does not reach a disposed panel.
	 */
	private IDeviceConnectionObserver mDeviceObserver = new IDeviceConnectionObserver() {

		@Override
		public void changed() {
			setSyncDeivceStatus();
		}
	};

	/**
	 * The style argument is ignored and SWT.NONE is used. initialize must run before creatActions,
	 * because creatActions ends with setSyncDeivceStatus, which reads syncPanel.
	 */
	public EmailPanel(Composite parent, int style, MainFrameLayout layout) {
		super(parent, SWT.NONE);
		initialize(layout);
		creatActions();
		OdsStatus.registerObserver(mDeviceObserver);
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				OdsStatus.unregisterObserver(mDeviceObserver);
			}
		});
	}

	/**
	 * Also called once during construction, so the initial button state matches the connection
	 * status before any change event arrives.
	 */
	private void setSyncDeivceStatus() {
		if (OdsStatus.isDeviceConnected()) {
			syncPanel.enable(3);
			return;
		}
		syncPanel.disable(3);
	}

	/**
	 * The horizontal sash and the sync panel come first because the vertical sash, tree, header
	 * and table attach to them. The vertical sash comes before the tree, header and table, and the
	 * header before the table, which hangs below it.
	 */
	private void initialize(MainFrameLayout layout) {
		FormLayout ruleFormLayout = new FormLayout();
		ruleFormLayout.marginHeight = 2;
		ruleFormLayout.marginLeft = 0;
		ruleFormLayout.marginRight = 0;

		this.setLayout(ruleFormLayout);
		initSash();
		initSyncPanel();
		initVerticalSash();
		initTree();
		initDetailsBar();
		createHeader(layout);
		initTable(layout);
		mViewer = new EmailViewer(accFolTree, emailTable, detailsBar,
				syncPanel, header);

	}

	private void initSyncPanel() {
		syncPanel = new EmailSyncPanel(this, SWT.NONE);
		FormData syncFormData = new FormData();
		// The -1 left offset pushes the panel one pixel past the left edge; its height is fixed at
		// 40.
		syncFormData.left = new FormAttachment(0, -1);
		syncFormData.right = new FormAttachment(100, 0);
		syncFormData.top = new FormAttachment(0, 0);
		syncFormData.height = 40;
		syncPanel.setLayoutData(syncFormData);
	}

	private void initVerticalSash() {
		verticalSash = new Sash(this, SWT.VERTICAL | SWT.SMOOTH);
		FormData sashLayout = new FormData();
		// The divider starts 110 pixels from the left, which sets the tree's initial width; its
		// listener gets true here, while the horizontal sash's listener gets false.
		sashLayout.left = new FormAttachment(0, 110);
		sashLayout.top = new FormAttachment(this.syncPanel, 0);
		sashLayout.bottom = new FormAttachment(sash, 0);

		verticalSash.setLayoutData(sashLayout);
		this.verticalSash
				.setBackground(Res.getColor("emailTreeBackground"));
		SashSelectionListener changeHeight = new SashSelectionListener(
				verticalSash, this, true);

		verticalSash.addSelectionListener(changeHeight);
	}

	private void initTree() {
		// Single selection, so only one account or folder is chosen at a time.
		accFolTree = new Tree(this, SWT.SINGLE | SWT.V_SCROLL);
		FormData sashLayout = new FormData();
		sashLayout.left = new FormAttachment(0, 0);
		sashLayout.right = new FormAttachment(this.verticalSash, 0);
		sashLayout.top = new FormAttachment(this.syncPanel, 0);
		sashLayout.bottom = new FormAttachment(sash, 0);
		accFolTree.setLayoutData(sashLayout);
		this.accFolTree.setBackground(Res.getColor("emailTreeBackground"));
	}

	private void initSash() {
		sash = new Sash(this, SWT.HORIZONTAL | SWT.SMOOTH);
		FormData sashLayout = new FormData();
		sashLayout.left = new FormAttachment(0, -1);
		sashLayout.right = new FormAttachment(100, 0);
		// The -200 offset puts the sash 200 pixels above the bottom, leaving that height for the
		// details bar beneath it.
		sashLayout.bottom = new FormAttachment(100, -100 * 2);
		sashLayout.height = 2;
		sash.setLayoutData(sashLayout);

		SashSelectionListener changeHeight = new SashSelectionListener(sash,
				this, false);

		sash.addSelectionListener(changeHeight);
	}

	private void initDetailsBar() {
		detailsBar = new DetailsBar(this, SWT.NONE);
		FormData sashLayout = new FormData();
		// Spans from the horizontal sash to the bottom, so moving the sash resizes it.
		sashLayout.top = new FormAttachment(this.sash, 0);
		sashLayout.bottom = new FormAttachment(100, 0);
		sashLayout.right = new FormAttachment(100, 0);
		sashLayout.left = new FormAttachment(0, -1);
		detailsBar.setLayoutData(sashLayout);
	}

	private void createHeader(MainFrameLayout layout) {
		header = new EmailTableHeader(this, SWT.NONE, layout);

		FormData headerFormData = new FormData();
		headerFormData.left = new FormAttachment(verticalSash, 0);
		headerFormData.right = new FormAttachment(100, 0);
		// Spans from the vertical sash to the right edge, overlapping the sync panel by one pixel.
		headerFormData.top = new FormAttachment(syncPanel, -1);
		header.setLayoutData(headerFormData);
	}

	private void initTable(MainFrameLayout layout) {
		// Allows several rows to be selected with full-row highlighting; the table is also
		// registered with the shared MainFrameLayout.
		emailTable = new Table(this, SWT.MULTI | SWT.FULL_SELECTION);
		FormData sashLayout = new FormData();
		sashLayout.top = new FormAttachment(header, -1);

		sashLayout.bottom = new FormAttachment(sash, 0);
		sashLayout.right = new FormAttachment(100, 0);
		sashLayout.left = new FormAttachment(verticalSash, 0);
		emailTable.setLayoutData(sashLayout);
		layout.setMessageOrEmailTableLayout(emailTable);
		// Paints a one-pixel line down the table's left edge next to the vertical sash, disposing
		// the colour after each paint.
		emailTable.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle bounds = ((Composite) e.getSource()).getBounds();
				gc.setLineWidth(1);
				Color lineColor = new Color(e.display, 186, 187, 187);
				gc.setForeground(lineColor);
				gc.drawLine(0, 0, 0, bounds.height);
				lineColor.dispose();
			}
		});
	}

	/**
	 *创建执行的命令
	 */
	private Action accountSyncAction;

	private ActionContributionItem accountSyncItem;

	private Action folderSyncAction;

	private ActionContributionItem folderSyncItem;

	private Action emailSyncAction;

	private ActionContributionItem emailSyncItem;

	/**
	 * Each action is wrapped in a contribution item that is forced to show its text.
	 */
	private void creatActions() {
		// 帐户同步-账户和邮箱结构
		accountSyncAction = new AccountSyncAction();
		accountSyncItem = new ActionContributionItem(accountSyncAction);
		accountSyncItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		// 邮箱结构-文件夹和邮件
		folderSyncAction = new FolderSyncAction();
		folderSyncItem = new ActionContributionItem(folderSyncAction);
		folderSyncItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		// 邮件同步
		emailSyncAction = new EmailSyncAction();
		emailSyncItem = new ActionContributionItem(emailSyncAction);
		emailSyncItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		// 设置设备状态
		setSyncDeivceStatus();
	}

	/**
	 * Builds a new list on each call: the three sync items first, then whatever mViewer
	 * contributes, in that order.
	 */
	public Iterable<ActionContributionItem> getToolBarActions() {
		List<ActionContributionItem> actionList = new LinkedList<ActionContributionItem>();
		actionList.add(accountSyncItem);
		actionList.add(folderSyncItem);
		actionList.add(emailSyncItem);

		for (ActionContributionItem action : mViewer.getToolBarActions()) {
			actionList.add(action);
		}
		return actionList;
	}

	/**
	 * Turns off change listening on the contacts, tasks, calendar, SMS, MMS and notes stores
	 * before registering the viewer with the email store.
	 */
	public void registerDBListener() {
		// 解除其他数据同步监听
		ContactsOperator.instance().unRegesterChangeListener();
		TasksOperator.instance().unRegesterChangeListener();
		EventOperator.instance().unRegesterChangeListener();
		SmsOperator.instance().unRegesterChangeListener();
		MmsOperator.instance().unRegesterChangeListener();
		NotesOperator.instance().unRegesterChangeListener();

		// 注册邮箱数据库监听
		EmailOperator.instance().regesterChangeListener(mViewer);
	}

	/**
	 * The three sync actions share sync_icon.png and take their labels and tooltips from
	 * LanguageManager.
	 */
	private class EmailSyncAction extends Action {
		public EmailSyncAction() {
			super(LanguageManager.EMAIL_SYNC_EMAIL, Res
					.imageDescriptor("sync_icon.png"));
			this.setToolTipText(LanguageManager.EMAIL_SYNC_EMAIL_TOOLTIP);
		}

		@Override
		public void run() {
		}
	}

	private class FolderSyncAction extends Action {
		public FolderSyncAction() {
			super(LanguageManager.EMAIL_SYNC_FOLDER, Res
					.imageDescriptor("sync_icon.png"));
			this.setToolTipText(LanguageManager.EMAIL_SYNC_FOLDER_TIP);
		}

		@Override
		public void run() {
		}
	}

	private class AccountSyncAction extends Action {
		public AccountSyncAction() {
			super(LanguageManager.EMAIL_SYNC_ACCOUNT, Res
					.imageDescriptor("sync_icon.png"));
			this.setToolTipText(LanguageManager.EMAIL_SYNC_ACCOUNT_TOOLTIP);
		}

		@Override
		public void run() {
		}
	}

	/**
	 * Delegates to the sync panel's mail sync button, which exists once the constructor has run.
	 */
	public ODSButton getSyncButton() {
		return this.syncPanel.getBtnSyncMail();
	}
}
