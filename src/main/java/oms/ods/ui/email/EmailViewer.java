/*
 * Shows email accounts and their folders in a tree, and the messages of one folder in a table, all
 * read from the database through DatabaseOperator. Picking a tree item runs loadData, which sets
 * accountId and mFolderId and refills the table. Table selection is mirrored into check icons in
 * column 0, into the header check label, and into the details bar. Deletes run on a worker thread
 * behind a progress dialog, then post a UI refresh with asyncExec. Sync runs in three chained
 * stages (accounts, then folders, then messages), each started from the previous stage's syncEnd,
 * and the log items gathered in mSyncLog are shown at the end or on stop.
 */
package oms.ods.ui.email;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import oms.ods.OdsLog;
import oms.ods.devinf.DeviceInfOperator;
import oms.ods.language.LanguageManager;
import oms.ods.protocol.TextUtils;
import oms.ods.protocol.email.EmailAccountStruct;
import oms.ods.protocol.email.EmailFolderStruct;
import oms.ods.protocol.email.EmailStruct;
import oms.ods.res.Res;
import oms.ods.syncml.SyncEndResult;
import oms.ods.syncml.datastore.ChangeListener;
import oms.ods.syncml.datastore.email.account.EmailAccountOperator;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.EmailTables;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ISyncOperatorListener;
import oms.ods.ui.OperationProgress;
import oms.ods.ui.SyncDeviceSelectDialog;
import oms.ods.ui.SyncLogDialog;
import oms.ods.ui.SyncLogsData;
import oms.ods.ui.SyncOperationUI;
import oms.util.StringUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Listens to the tree, the table, the header check label and both tool panels, so one instance
 * receives every user event of the email page; panel buttons arrive through action() as numeric
 * codes.
 */
public class EmailViewer implements SelectionListener, ISourceToolBarListener, KeyListener, MouseListener,
		ChangeListener {
	private static final String TAG = "EmailViewer";
	private TableViewer tableViewer;
	private Tree mAccFolTree;
	private DetailsBar mDetailsBar;

	private EmailSyncPanel syncPanel;
	private EmailMiddlePanel middlePanel;

	private CLabel checkLabel;

	/**
	 * Rows now in the table, in the same order as the table items, so a table index selects the
	 * matching element directly; replaced on every loadData.
	 */
	private EmailStruct[] emailStructs;

	/**
	 * Overwritten by every loadFolderData call, so after loadAccountData it holds the folders of
	 * the last account added to the tree.
	 */
	private List<EmailFolderStruct> mFolders;
	private List<EmailAccountStruct> mAccounts;

	/**
	 * These indices must match the order of the four columns created in buildAndLayoutTable.
	 */
	private static final int COLUMN_CHECK = 0;
	private static final int COLUMN_SENDER_OR_RECEIVER = 1;
	private static final int COLUMN_CONTENT = 2;
	private static final int COLUMN_DATE = 3;
	/**
	 * Id of the account that owns the current tree selection; written by loadData and
	 * handleDeleteAccount.
	 */
	private int accountId = 0;

	/**
	 * Folder whose emails the table lists; picking an account row leaves it unchanged, so the
	 * table keeps showing the previous folder.
	 */
	private int mFolderId = 0;
	/**
	 * Action code for sync; action() also handles 4 (delete emails) and 5 (delete account), and
	 * updateToolBarStatus enables and disables the same numbers on the middle panel.
	 */
	public static final int SYNC_EMAIL = 3;

	private ActionContributionItem deleteItem;
	private DeleteAction deleteAction;
	private ActionContributionItem deleteAccountItem;
	private DeleteAccountAction deleteAccountAction;

	/**
	 * Collects log entries across the three sync stages; created lazily and set back to null once
	 * the log dialog has been shown.
	 */
	private SyncLogsData mSyncLog;

	public int getAccountId() {
		return accountId;
	}

	/**
	 * The order of steps matters: the viewer gets its providers before loadData sets input, and
	 * checkLabel is set before loadData calls setCheckColumnImage. The tree is filled before a
	 * default folder is chosen. updateToolBarStatus runs last because it reads the finished tree
	 * and table selection.
	 */
	public EmailViewer(Tree mAccFolTree, Table table, DetailsBar mDetailsBar, EmailSyncPanel syncPanel,
			EmailTableHeader header) {
		this.mDetailsBar = mDetailsBar;
		this.mAccFolTree = mAccFolTree;
		this.mAccFolTree.addSelectionListener(this);
		this.syncPanel = syncPanel;
		middlePanel = mDetailsBar.getMiddlePanel();

		this.syncPanel.setListener(this);
		middlePanel.setListener(this);

		tableViewer = buildAndLayoutTable(table);
		attachContentProvider(tableViewer);
		attachLabelProvider(tableViewer);

		table.addSelectionListener(this);
		table.addKeyListener(this);
		table.addMouseListener(this);

		setHeaderListener(header);

		loadAccountData();
		// With no accounts or no folders, mFolderId stays 0 and the first loadData queries folder
		// 0.
		if (this.mFolders != null && this.mFolders.size() > 0) {
			mFolderId = mFolders.get(0).id;
		}
		createActions();
		loadData();
		setTableListeners(tableViewer);
		updateToolBarStatus();
	}

	/**
	 * The header label's current image is its only state: clicking it while it shows "check all"
	 * clears the selection and shows "check none", and any other image selects every row.
	 */
	private void setHeaderListener(EmailTableHeader header) {
		checkLabel = header.checkLabel;
		final Image checkAll = Res.image("column_check_all.png");
		final Image checkNone = Res.image("column_check_none.png");

		checkLabel.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				Point point = new Point(e.x, e.y);
				// Acts only when the button is released inside the label, so a press dragged off
				// the label does nothing.
				if (checkLabel.getClientArea().contains(point)) {
					if (checkLabel.getImage().equals(checkAll)) {
						checkLabel.setImage(checkNone);
						handleSelectNone();
					} else {
						checkLabel.setImage(checkAll);
						handleSelectAll();
					}
				}
			}
		});
	}

	/**
	 * Gives every row a fixed height of 24 pixels by answering each MeasureItem event.
	 */
	private void setTableListeners(final TableViewer tableViewer) {
		tableViewer.getTable().addListener(SWT.MeasureItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
				event.height = 24;
			}
		});
	}

	/**
	 * Rebuilds the whole tree: one top-level item per account, carrying the EmailAccountStruct as
	 * data and the username as text, with that account's folders as children. A SQLException is
	 * printed and can leave the tree partly built.
	 */
	private void loadAccountData() {
		try {
			if (mAccFolTree.getItemCount() > 0) {
				mAccFolTree.removeAll();
			}
			mAccounts = EmailTables.Account.loadAll(DatabaseOperator.instance().getConn());
			for (EmailAccountStruct account : mAccounts) {
				TreeItem itemAccount = new TreeItem(mAccFolTree, SWT.NONE);
				itemAccount.setData(account);
				itemAccount.setText(account.username);
				// Each call replaces mFolders, which is why the field ends up holding only the
				// last account's folders.
				loadFolderData(itemAccount, account.id);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Folder items carry their EmailFolderStruct as data, which is how loadData and
	 * updateCurrentFolerEmailCount tell folders from accounts.
	 */
	private void loadFolderData(TreeItem itemAccount, int accId) {
		try {
			if (itemAccount.getItemCount() > 0) {
				itemAccount.removeAll();
			}
			mFolders = EmailTables.Folder.loadAllByAccId(accId, DatabaseOperator.instance().getConn());
			for (EmailFolderStruct folder : mFolders) {
				TreeItem itemFolder = new TreeItem(itemAccount, SWT.NONE);
				itemFolder.setData(folder);
				setFolderDisplay(itemFolder, folder);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks just the two tree levels and rewrites each folder label with a fresh count, keeping
	 * the tree structure and selection; used after emails are deleted.
	 */
	private void updateCurrentFolerEmailCount() throws SQLException {
		TreeItem[] treeAccItems = mAccFolTree.getItems();
		TreeItem[] folderItems;
		if (treeAccItems != null && treeAccItems.length > 0) {
			for (TreeItem accItem : treeAccItems) {
				if (accItem.getData() instanceof EmailAccountStruct) {
					folderItems = accItem.getItems();
					if (folderItems != null && folderItems.length > 0) {
						for (TreeItem folderItem : folderItems) {
							if (folderItem.getData() instanceof EmailFolderStruct) {
								EmailFolderStruct folder = (EmailFolderStruct) folderItem.getData();
								setFolderDisplay(folderItem, folder);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Runs one count query per folder. For example, a folder named "Sent Items" holding 7 rows
	 * gets the text EMAIL_FOLDER_SENT + " (7)".
	 */
	private void setFolderDisplay(TreeItem folderItem, EmailFolderStruct folder) throws SQLException {
		int count = loadEmailCountByFolder(folder.id);
		folderItem.setText(getEmailFolderName(folder.name) + " (" + count + ")");
	}

	/**
	 * Case-insensitive substring tests are checked in a fixed order and the first match wins, so
	 * "Drafts" gets the draft label, and a name containing both INBOX and TRASH gets the inbox
	 * label. Names that match none of them are shown unchanged.
	 */
	private String getEmailFolderName(String srcName) {
		if (srcName.toUpperCase().contains("INBOX")) {
			return LanguageManager.EMAIL_FOLDER_INBOX;
		} else if (srcName.toUpperCase().contains("SENT")) {
			return LanguageManager.EMAIL_FOLDER_SENT;
		} else if (srcName.toUpperCase().contains("DRAFT")) {
			return LanguageManager.EMAIL_FOLDER_DRAFT;
		} else if (srcName.toUpperCase().contains("OUTBOX")) {
			return LanguageManager.EMAIL_FOLDER_OUTBOX;
		} else if (srcName.toUpperCase().contains("TRASH")) {
			return LanguageManager.EMAIL_FOLDER_TRASH;
		}
		return srcName;
	}

	/**
	 * Uses the selected tree item, or the first top-level item (an account) when nothing is
	 * selected, then lists the emails of mFolderId.
	 */
	private void loadData() {
		mDetailsBar.clearText();
		List<EmailStruct> struct = null;
		final List<Integer> ids = new ArrayList<Integer>();
		ids.clear();
		try {
			if (mAccFolTree.getItemCount() > 0) {
				TreeItem folderItem = null;
				if (mAccFolTree.getSelectionCount() > 0) {
					folderItem = mAccFolTree.getSelection()[0];
				} else {
					folderItem = mAccFolTree.getItem(0);
				}
				struct = null;
				// An account row updates only accountId; the folder shown stays whatever mFolderId
				// already held.
				if (folderItem.getData() instanceof EmailAccountStruct) {
					EmailAccountStruct account = (EmailAccountStruct) folderItem.getData();
					accountId = account.id;
				} else {
					EmailFolderStruct folder = (EmailFolderStruct) folderItem.getData();
					mFolderId = folder.id;

					// Folder items are always direct children of account items, so the parent's
					// data is the owning account.
					EmailAccountStruct account = (EmailAccountStruct) folderItem.getParentItem().getData();
					accountId = account.id;
				}
				struct = loadEmailByFolAcc(mFolderId);
				// The list becomes an array because the content provider casts its input to
				// Object[], and the array also serves as the index map for emailStructs.
				emailStructs = new EmailStruct[struct.size()];
				struct.toArray(emailStructs);
				tableViewer.setInput(emailStructs);
			} else {
				struct = null;
				// An empty tree leaves the table with null input, so no rows are shown.
				tableViewer.setInput(null);
			}
			// Recomputes the header icon from the table's current selection and row count.
			setCheckColumnImage();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the emails of one folder, newest first. Only id, sender, subject and date are filled
	 * in; the body is loaded separately in showEmailInOutlook.
	 */
	public List<EmailStruct> loadEmailByFolAcc(int folderId) throws SQLException {
		List<EmailStruct> emails = new ArrayList<EmailStruct>();
		PreparedStatement statement = DatabaseOperator.instance().getConn()
				.prepareStatement("SELECT ID,SENDER,SUBJECT,DATE FROM EMAIL WHERE FOLDER_ID =?  ORDER BY DATE DESC");
		statement.setInt(1, folderId);
		ResultSet resultSet = statement.executeQuery();
		while (resultSet.next()) {
			EmailStruct email = new EmailStruct();
			// The running column index j follows the SELECT list, so the order of the reads below
			// must match the order of the columns in the query.
			int j = 1;
			email.id = resultSet.getInt(j++);
			email.from = resultSet.getString(j++);
			email.subject = resultSet.getString(j++);
			email.date = resultSet.getLong(j++);
			emails.add(email);
		}

		resultSet.close();
		statement.close();

		return emails;
	}

	/**
	 * A COUNT query yields a single row, so the loop reads once; count stays 0 only if no row
	 * comes back.
	 */
	private int loadEmailCountByFolder(int folderId) throws SQLException {
		int count = 0;
		PreparedStatement statement = DatabaseOperator.instance().getConn()
				.prepareStatement("select count(id) from email where folder_id =?");
		statement.setInt(1, folderId);
		ResultSet resultSet = statement.executeQuery();
		while (resultSet.next()) {
			count = resultSet.getInt(1);
		}
		resultSet.close();
		statement.close();
		return count;
	}

	/**
	 * The provider always gives the check column the unchecked icon; checked icons are set
	 * directly on TableItems by the selection handlers, so any refresh of labels resets them to
	 * unchecked.
	 */
	private void attachLabelProvider(TableViewer tableViewer) {
		ITableLabelProvider labelProvider = new ITableLabelProvider() {

			@Override
			public void addListener(ILabelProviderListener listener) {

			}

			@Override
			public void dispose() {

			}

			@Override
			public boolean isLabelProperty(Object arg0, String arg1) {
				// Returning false means no property change ever forces a label refresh.
				return false;
			}

			@Override
			public void removeListener(ILabelProviderListener listener) {

			}

			@Override
			public Image getColumnImage(Object arg0, int column) {
				Image image = null;
				switch (column) {
				case COLUMN_CHECK:
					image = Res.image("icon_uncheck.png");
					break;

				default:
					break;
				}
				return image;
			}

			@Override
			public String getColumnText(Object element, int column) {
				EmailStruct struct = (EmailStruct) element;
				if (struct == null) {
					return null;
				}
				String text = null;
				switch (column) {
				case COLUMN_CHECK:
					text = null;
					break;
				case COLUMN_SENDER_OR_RECEIVER:
					text = struct.from;
					break;
				case COLUMN_CONTENT:
					text = struct.subject;
					break;
				case COLUMN_DATE:
					// The date is stored as a long and formatted for display by TextUtils.
					text = TextUtils.formatDateTime(struct.date);
					break;
				default:
					// Any column index beyond the four defined ones shows a localized "invalid
					// column" text followed by the index.
					text = LanguageManager.EMAIL_INVALID_COLUMN + ": " + column;
					break;
				}
				return text;
			}
		};
		tableViewer.setLabelProvider(labelProvider);
	}

	/**
	 * Input must be an Object[] (or null), because getElements casts it and returns it as is.
	 */
	private void attachContentProvider(TableViewer tableViewer) {
		IStructuredContentProvider contentProvider = new IStructuredContentProvider() {

			@Override
			public Object[] getElements(Object arg0) {
				Object[] objs = (Object[]) arg0;
				return objs;
			}

			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
			}
		};
		tableViewer.setContentProvider(contentProvider);

	}

	/**
	 * Creates the four columns in the order the COLUMN_ constants expect: check, sender, subject,
	 * date. No widths are set here.
	 */
	private TableViewer buildAndLayoutTable(Table table) {
		TableViewer tableViewer = new TableViewer(table);
		new TableColumn(table, SWT.CENTER);
		new TableColumn(table, SWT.LEFT);
		new TableColumn(table, SWT.LEFT);
		new TableColumn(table, SWT.LEFT);
		return tableViewer;
	}

	/**
	 * Code 5 (delete account) is enabled only when the selected tree item is an account. Code 4
	 * (delete) is enabled whenever one or more table rows are selected; the one-row and many-row
	 * branches do the same thing.
	 */
	private void updateToolBarStatus() {
		if (mAccFolTree.getItemCount() > 0) {
			if (mAccFolTree.getSelectionCount() > 0) {
				if (mAccFolTree.getSelection()[0].getData() instanceof EmailAccountStruct) {
					middlePanel.enable(5);
				} else {
					middlePanel.disable(5);
				}
			} else {
				middlePanel.disable(5);
			}
		} else {
			middlePanel.disable(5);
		}

		int[] selecteds = tableViewer.getTable().getSelectionIndices();
		if (selecteds.length == 1) {
			middlePanel.enable(4);
		} else if (selecteds.length == 0) {
			middlePanel.disable(4);
		} else {
			middlePanel.enable(4);
		}
	}

	/**
	 * Only SYNC_EMAIL leads anywhere; any other value is ignored.
	 */
	private void syncEmail(int selection) {

		switch (selection) {
		case SYNC_EMAIL:
			syncAllAccount();
			break;
		}
	}

	/**
	 * Queues the tree rebuild and table reload on the display thread, so it can be called from any
	 * thread, including sync callbacks.
	 */
	private void syncExecAction() {
		this.tableViewer.getTable().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				loadAccountData();
				loadData();
			}
		});
	}

	private void handleDelete() {
		// Indices are captured before the dialog opens, so the rows deleted are the ones selected
		// when the delete was requested.
		final int[] selectedList = tableViewer.getTable().getSelectionIndices();
		// Confirmation dialog with a default "yes" (OK_ID) button and a "no" (CANCEL_ID) button;
		// open() returns the id of the pressed button.
		int result = new Dialog(tableViewer.getTable().getShell()) {
			protected void createButtonsForButtonBar(Composite parent) {
				Button okButton = this
						.createButton(parent, IDialogConstants.OK_ID, LanguageManager.EMAIL_DELETE_YES, true);
				Button backButton = this.createButton(parent, IDialogConstants.CANCEL_ID,
						LanguageManager.EMAIL_DELETE_NO, false);
			}

			@Override
			protected void configureShell(Shell shell) {
				super.configureShell(shell);
				shell.setText(LanguageManager.EMAIL_DELETE_CONFIRM);
			}

			@Override
			protected Control createDialogArea(Composite parent) {
				Composite dialogComp = (Composite) super.createDialogArea(parent);
				dialogComp.setLayout(new GridLayout(1, false));

				Label descLable = new Label(dialogComp, SWT.NONE);
				descLable.setText(LanguageManager.EMAIL_DELETE_CONFIRM_TEXT);
				return dialogComp;
			}
		}.open();
		// 0 means click yes
		if (0 == result) {
			// The progress dialog is created and opened on the UI thread; the database deletes run
			// on a separate thread, so the UI keeps responding.
			final OperationProgress op = new OperationProgress(LanguageManager.DELETE_OP);
			op.createWidgets(tableViewer.getTable().getShell());
			op.open();

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					deleteEmail(selectedList, op);
				}
			});
			thread.start();
		}
	}

	/**
	 * Runs on the worker thread. The progress maximum is the number of rows, and n counts rows
	 * done; for example, three selected rows give the messages "1/3", "2/3" and "3/3". Cancel is
	 * checked before each delete, so rows already deleted stay deleted.
	 */
	private void deleteEmail(int[] selectedList, OperationProgress op) {
		int total = selectedList.length;
		op.setMaxProgressBar(total);
		op.worked(0);
		try {
			Connection conn = (DatabaseOperator.instance().getConn());
			int n = 1;
			for (int postion : selectedList) {
				if (op.isCancel()) {
					break;
				}
				// Table indices map to emailStructs because both were filled from the same list in
				// loadData.
				EmailTables.Email.delete(emailStructs[postion].id, conn);
				op.sendSyncMsg(LanguageManager.DELETE_OP + " " + n + "/" + total);
				op.worked(n++);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Runs whether the loop finished, was cancelled or failed, so the progress dialog
			// always ends and the view is always refreshed.
			op.opEnd();
			// Widgets may be touched only on the display thread, so the refresh is posted with
			// asyncExec instead of run on this worker thread.
			tableViewer.getTable().getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					try {
						// Refreshes the folder counts first; the finally block then reloads the
						// table and toolbar even if counting fails.
						updateCurrentFolerEmailCount();
					} catch (SQLException e) {
						e.printStackTrace();
					} finally {
						tableViewer.getTable().setSelection(0);
						loadData();
						updateToolBarStatus();
						mDetailsBar.showEmailDetails(Integer.MAX_VALUE);
					}
				}
			});
		}
	}

	/**
	 * Deletes the account selected in the tree after confirmation. It does nothing unless the
	 * selected tree item is an account, then rebuilds the tree and reloads the table.
	 */
	private void handleDeleteAccount() {
		int result = new Dialog(tableViewer.getTable().getShell()) {
			protected void createButtonsForButtonBar(Composite parent) {
				Button okButton = this
						.createButton(parent, IDialogConstants.OK_ID, LanguageManager.EMAIL_DELETE_YES, true);
				Button backButton = this.createButton(parent, IDialogConstants.CANCEL_ID,
						LanguageManager.EMAIL_DELETE_NO, false);
			}

			@Override
			protected void configureShell(Shell shell) {
				super.configureShell(shell);
				shell.setText(LanguageManager.EMAIL_DELETE_CONFIRM);
			}

			@Override
			protected Control createDialogArea(Composite parent) {
				Composite dialogComp = (Composite) super.createDialogArea(parent);
				dialogComp.setLayout(new GridLayout(1, false));

				Label descLable = new Label(dialogComp, SWT.NONE);
				descLable.setText(LanguageManager.EMAIL_DELETE_CONFIRM_TEXT);
				return dialogComp;
			}
		}.open();
		if (0 == result) {
			if (mAccFolTree.getItemCount() > 0 && mAccFolTree.getSelectionCount() > 0) {
				TreeItem folderItem = null;
				folderItem = mAccFolTree.getSelection()[0];
				if (folderItem.getData() instanceof EmailAccountStruct) {
					EmailAccountStruct account = (EmailAccountStruct) folderItem.getData();
					accountId = account.id;
					EmailAccountOperator accountOperator;
					try {
						accountOperator = new EmailAccountOperator(DatabaseOperator.instance().getConn());
						accountOperator.delete(accountId);
						loadAccountData();
						// Resets the table to the first folder left in mFolders by
						// loadAccountData; if that list is empty, mFolderId keeps its value.
						if (this.mFolders != null && this.mFolders.size() > 0) {
							mFolderId = mFolders.get(0).id;
						}
						loadData();

						// The details pane is cleared only when the email it shows belonged to the
						// deleted account.
						EmailStruct email = mDetailsBar.getCurrenctEmail();
						if (email != null && email.accountId == account.id) {
							mDetailsBar.showEmailDetails(Integer.MAX_VALUE);
						}

					} catch (SQLException e) {
						e.printStackTrace();
					}
					updateToolBarStatus();
				}
			}
		}
	}

	/**
	 * Default selection on a table row (such as a double click or Enter) opens that email in the
	 * system mail program; on the tree it only refreshes the toolbar.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent arg0) {
		OdsLog.d(TAG, "double click");
		if (arg0.getSource() instanceof Table) {
			int index = tableViewer.getTable().getSelectionIndex();
			if (index >= 0) {
				EmailStruct struct = emailStructs[index];
				showEmailInOutlook(struct);
			}
		}
		updateToolBarStatus();
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
		// A new tree selection always starts with the header unchecked and reloads the table for
		// that item.
		if (arg0.getSource() instanceof Tree) {
			Image checkNone = Res.image("column_check_none.png");
			checkLabel.setImage(checkNone);
			loadData();
		} else if (arg0.getSource() instanceof Table) {
			Table table = tableViewer.getTable();
			int total = table.getSelectionCount();
			// An empty selection is handled entirely by handleSelectNone, which also refreshes the
			// toolbar, so the method returns here.
			if (total <= 0) {
				handleSelectNone();
				return;
			}
			Image checked = Res.image("icon_checked.png");
			Image uncheck = Res.image("icon_uncheck.png");

			// Every row is reset to unchecked first and the selected rows are then checked, so
			// after this the icons always match the selection.
			TableItem[] items = table.getItems();
			for (TableItem item : items) {
				item.setImage(COLUMN_CHECK, uncheck);
			}

			// One selected row shows that email's details; two or more show only the number
			// selected.
			if (total == 1) {
				int index = table.getSelectionIndex();
				if (index < 0) {
					return;
				}
				table.getItem(index).setImage(COLUMN_CHECK, checked);
				EmailStruct struct = emailStructs[index];
				mDetailsBar.showEmailDetails(struct.id);
			} else {
				TableItem[] selectedItems = table.getSelection();
				for (TableItem selectedItem : selectedItems) {
					selectedItem.setImage(COLUMN_CHECK, checked);
				}
				mDetailsBar.showMultiText(total);
			}

			setCheckColumnImage();
		}
		updateToolBarStatus();
	}

	/**
	 * Clicking a row's check icon toggles it. The table selection is then rebuilt from every
	 * checked icon, so the icons decide the selection. For example, with rows 0 and 2 checked,
	 * clicking row 1's icon gives the list [0, 1, 2] and selects those rows.
	 */
	@Override
	public void mouseDown(MouseEvent arg0) {
		if (arg0.widget == tableViewer.getTable()) {
			Table table = tableViewer.getTable();
			Point point = new Point(arg0.x, arg0.y);

			TableItem item = table.getItem(point);
			if (item == null) {
				return;
			}
			Image checked = Res.image("icon_checked.png");
			Image uncheck = Res.image("icon_uncheck.png");
			// Looks at the image bounds of every column, but only a hit in the check column has an
			// effect.
			for (int i = 0; i < table.getColumnCount(); i++) {
				Rectangle rect = item.getImageBounds(i);
				if (rect.contains(point)) {
					int index = table.indexOf(item);
					switch (i) {
					case COLUMN_CHECK:
						// Icons are compared by reference with ==, against the images just fetched
						// from Res.image.
						if (item.getImage(COLUMN_CHECK) == checked) {
							item.setImage(COLUMN_CHECK, uncheck);
							// select() below only adds to the selection, so an unchecked row has
							// to be deselected here explicitly.
							table.deselect(index);
						} else {
							item.setImage(COLUMN_CHECK, checked);
						}
						TableItem[] items = table.getItems();
						List<Integer> selectList = new ArrayList<Integer>();
						for (int j = 0; j < items.length; j++) {
							if (items[j].getImage(COLUMN_CHECK) == checked) {
								selectList.add(j);
							}
						}
						int[] selectArray = new int[selectList.size()];
						for (int k = 0; k < selectArray.length; k++) {
							selectArray[k] = selectList.get(k);
						}
						table.select(selectArray);
						break;
					default:
						break;
					}
				}
			}
			setCheckColumnImage();
		}
	}

	/**
	 * Shows the "check all" header only when every row is selected and the table is not empty: 5
	 * of 5 gives "all", while 4 of 5 or 0 of 0 gives "none".
	 */
	private void setCheckColumnImage() {
		Table table = tableViewer.getTable();
		Image checkAll = Res.image("column_check_all.png");
		Image checkNone = Res.image("column_check_none.png");
		int selection = table.getSelectionCount();
		int total = table.getItemCount();
		if (selection == total && total != 0) {
			checkLabel.setImage(checkAll);
		} else {
			checkLabel.setImage(checkNone);
		}
	}

	// Writes the raw message to a temporary .eml file and opens it with the associated program
	private void showEmailInOutlook(EmailStruct struct) {

		EmailStruct email;
		byte[] bodyRaw = null;
		try {
			Connection connection = DatabaseOperator.instance().getConn();
			// The full record is reloaded because table rows carry only four columns and no body.
			email = EmailTables.Email.load(struct.id, connection);
			bodyRaw = email.emailBody;
			try {
				// The temp file name is built from account, folder and email ids; with its two
				// dashes the prefix always meets createTempFile's minimum of three characters.
				File file = File.createTempFile(struct.accountId + "-" + struct.folderId + "-" + struct.id, ".eml");
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(bodyRaw);
				fos.close();
				// Looks up the program the operating system links to .eml files; if there is none,
				// the file is written but nothing opens.
				Program program = Program.findProgram("eml");
				if (program != null) {
					program.execute(file.toString());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void addOperation(int id, Object data) {

	}

	@Override
	public void deleteOperation(int id) {

	}

	@Override
	public void deleteOperation(int[] ids) {

	}

	@Override
	public void modifyOperation(int id, Object data) {

	}

	/**
	 * Builds the two toolbar items, with their text forced visible next to the icon;
	 * getToolBarActions hands them out.
	 */
	private void createActions() {
		deleteAction = new DeleteAction();
		deleteItem = new ActionContributionItem(deleteAction);
		deleteItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		deleteAccountAction = new DeleteAccountAction();
		deleteAccountItem = new ActionContributionItem(deleteAccountAction);
		deleteAccountItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

	}

	/**
	 * Takes the same path as the Delete key and action code 4.
	 */
	class DeleteAction extends Action {
		public DeleteAction() {
			super(LanguageManager.EMAIL_DELETE, Res.imageDescriptor("delete_icon.png"));
			setToolTipText(LanguageManager.EMAIL_DELETE_TOOLTIP);
		}

		public void run() {
			handleDelete();
		}
	}

	/**
	 * Takes the same path as action code 5.
	 */
	class DeleteAccountAction extends Action {
		public DeleteAccountAction() {
			super(LanguageManager.EMAIL_DELETE_ACCOUNT, Res.imageDescriptor("delete_icon.png"));
			setToolTipText(LanguageManager.EMAIL_DELETE_ACCOUNT_DES);
		}

		public void run() {
			handleDeleteAccount();
		}
	}

	/**
	 * Returns a new list on each call, with delete first and delete account second.
	 */
	public Iterable<ActionContributionItem> getToolBarActions() {
		List<ActionContributionItem> ret = new LinkedList<ActionContributionItem>();
		ret.add(deleteItem);
		ret.add(deleteAccountItem);
		return ret;
	}

	/**
	 * Codes come from the sync panel and middle panel; any code other than 3, 4 or 5 is ignored.
	 */
	@Override
	public void action(int selection) {
		switch (selection) {
		case SYNC_EMAIL:
			syncEmail(SYNC_EMAIL);
			break;
		case 4:
			handleDelete();
			break;
		case 5:
			handleDeleteAccount();
			break;
		}
	}

	/**
	 * Checks every icon, selects every row and shows the row count in the details bar; the header
	 * icon is left to the caller.
	 */
	private void handleSelectAll() {
		Image checked = Res.image("icon_checked.png");
		Table table = tableViewer.getTable();
		TableItem[] items = table.getItems();
		for (TableItem item : items) {
			item.setImage(COLUMN_CHECK, checked);
		}
		table.selectAll();
		updateToolBarStatus();
		mDetailsBar.showMultiText(table.getItemCount());
	}

	/**
	 * Reverse of handleSelectAll; it also clears the details bar.
	 */
	private void handleSelectNone() {
		Image uncheck = Res.image("icon_uncheck.png");
		Table table = tableViewer.getTable();
		TableItem[] items = table.getItems();
		for (TableItem item : items) {
			item.setImage(COLUMN_CHECK, uncheck);
		}
		table.deselectAll();
		updateToolBarStatus();
		mDetailsBar.clearText();
	}

	@Override
	public void keyPressed(KeyEvent arg0) {
	}

	/**
	 * Delete acts only when one or more rows are selected, on key release rather than key press.
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		if (tableViewer.getTable().getSelectionCount() > 0) {
			if (e.keyCode == SWT.DEL) {
				handleDelete();
			}
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {

	}

	@Override
	public void mouseUp(MouseEvent e) {

	}

	/**
	 * First sync stage: syncs the account list under "./email_account". Cancelling either the
	 * device dialog or the mode choice stops here. On a normal end, stage two (folders) is queued
	 * with the same device and mode; on a stop, the view is refreshed and the log is shown.
	 */
	private void syncAllAccount() {
		SyncDeviceSelectDialog syncDialog = new SyncDeviceSelectDialog(tableViewer.getTable().getShell(), 1);

		int result = syncDialog.open();

		if (result == Window.CANCEL || syncDialog.isSelectModeCancel) {
			return;
		}

		// Reuses a log that is still pending, or starts a new one.
		if (mSyncLog == null) {
			mSyncLog = new SyncLogsData();
		}

		final int deviceType = syncDialog.syncDevice;
		final int type = syncDialog.syncMode;

		String[] accountPath = { "./email_account" };
		SyncOperationUI ui = new SyncOperationUI(1);
		ISyncOperatorListener listener = new ISyncOperatorListener() {

			@Override
			public void releaseRefreshForbidden() {
			}

			@Override
			public void syncEnd(boolean isStop, int selectType, java.util.List<SyncEndResult> endList) {
				// The abort flag is only ever set to true; mSyncLog is reset to null after the log
				// dialog, so each sync starts without it.
				if (isStop == true) {
					mSyncLog.abort = isStop;
				}
				// One log entry is recorded from the first result's log id; an empty result list
				// records nothing and starts no later stage or log dialog.
				if (endList.size() > 0) {
					SyncLogsData.Item item = new SyncLogsData.Item();
					item.name = LanguageManager.EMAIL_ACCOUNT;
					item.logId = endList.get(0).logId;
					item.selectedType = selectType;
					mSyncLog.items.add(item);
					if (isStop) {
						syncExecAction();
						handleSyncLog();
					} else {
						tableViewer.getTable().getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								syncAllFolder(deviceType, type);
							}
						});
					}
				}
			}
		};

		ui.syncSpecific(this.tableViewer.getTable().getShell(), accountPath, listener, deviceType, type);
	}

	/**
	 * Second sync stage: builds one folder-list sync path per account from the device serial
	 * number, records one log entry per result, and then queues stage three unless the sync was
	 * stopped.
	 */
	private void syncAllFolder(int deviceType, int syncMode) {
		if (mSyncLog == null) {
			mSyncLog = new SyncLogsData();
		}
		List<EmailFolderStruct> folders = null;
		try {
			List<EmailAccountStruct> accounts = EmailTables.Account.loadAll(DatabaseOperator.instance().getConn());
			List<String> accountPaths = new ArrayList<String>();
			for (EmailAccountStruct account : accounts) {
				accountPaths.add(EmailTables.Folder.getClientSyncPath(DeviceInfOperator.getInstance().getDevInfData()
						.getSN(), account.id, DatabaseOperator.instance().getConn()));
			}
			String[] accountPath = accountPaths.toArray(new String[0]);
			SyncOperationUI ui = new SyncOperationUI(1);
			ISyncOperatorListener listener = new ISyncOperatorListener() {

				@Override
				public void releaseRefreshForbidden() {
				}

				@Override
				public void syncEnd(boolean isStop, int selectType, java.util.List<SyncEndResult> endList) {
					if (isStop == true) {
						mSyncLog.abort = isStop;
					}
					for (SyncEndResult result : endList) {
						SyncLogsData.Item item = new SyncLogsData.Item();
						// Each entry is labelled with the account name resolved from the result
						// path plus the localized folder word.
						item.name = getAccountNameByPath(result.path) + "/" + LanguageManager.MSG_FOLDER;
						item.logId = result.logId;
						item.selectedType = selectType;
						mSyncLog.items.add(item);
					}
					if (isStop) {
						syncExecAction();
						handleSyncLog();
					} else {
						tableViewer.getTable().getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								syncAllMail(deviceType, syncMode);
							}
						});
					}
				}
			};
			ui.syncSpecific(this.tableViewer.getTable().getShell(), accountPath, listener, deviceType, syncMode);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Expects the path to end in "email_folder/<accountId>"; for example "a/email_folder/7" splits
	 * into ["a", "email_folder", "7"] and looks up the name of account 7. Any other second-to-last
	 * segment returns the path unchanged, and a null or empty path returns null.
	 */
	private String getAccountNameByPath(String path) {
		String name = null;
		if (!StringUtil.isNullOrEmpty(path)) {
			String[] pathSegs = path.split("/");
			String type = pathSegs[pathSegs.length - 2];
			if (!type.equals("email_folder")) {
				return path;
			}
			String id = pathSegs[pathSegs.length - 1];
			int intId = 0;
			if (!StringUtil.isNullOrEmpty(id)) {
				intId = Integer.valueOf(id);
			}
			try {
				Connection connection = DatabaseOperator.instance().getConn();
				name = EmailTables.Account.getAccountNameById(intId, connection);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return name;
	}

	/**
	 * Last sync stage: collects every folder of every account, asks for each folder's email sync
	 * path, and skips null paths. When it ends, stopped or not, the view is refreshed and the
	 * collected log is shown.
	 */
	private void syncAllMail(int deviceType, int syncMode) {
		if (mSyncLog == null) {
			mSyncLog = new SyncLogsData();
		}
		List<EmailFolderStruct> folders = null;
		try {
			List<EmailAccountStruct> accounts = EmailTables.Account.loadAll(DatabaseOperator.instance().getConn());
			folders = new ArrayList<EmailFolderStruct>();
			for (EmailAccountStruct account : accounts)
				folders.addAll(EmailTables.Folder
						.loadAllByAccId(account.id, DatabaseOperator.instance().getConn()));
			List<String> foldersPaths = new ArrayList<String>();
			for (EmailFolderStruct folder : folders) {
				String path = EmailTables.Email.getClientSyncPath(DeviceInfOperator.getInstance().getDevInfData()
						.getSN(), folder.accountId, folder.id, DatabaseOperator.instance()
						.getConn());
				if (path != null)
					foldersPaths.add(path);
			}
			String[] folderPath = foldersPaths.toArray(new String[0]);
			SyncOperationUI ui = new SyncOperationUI(1);
			ISyncOperatorListener listener = new ISyncOperatorListener() {

				@Override
				public void releaseRefreshForbidden() {
				}

				@Override
				public void syncEnd(boolean isStop, int selectType, java.util.List<SyncEndResult> endList) {
					if (isStop == true) {
						mSyncLog.abort = isStop;
					}
					for (SyncEndResult result : endList) {
						SyncLogsData.Item item = new SyncLogsData.Item();
						item.name = getFolderNameByPath(result.path);
						item.logId = result.logId;
						item.selectedType = selectType;
						mSyncLog.items.add(item);
					}
					syncExecAction();
					handleSyncLog();
				}
			};

			ui.syncSpecific(this.tableViewer.getTable().getShell(), folderPath, listener, deviceType, syncMode);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the last two path segments as account id and folder id; for example "x/3/12" gives
	 * account 3 and folder 12. Folder type codes 1 to 5 map to localized standard names, and any
	 * other type uses the stored folder name. The result has the form "account/folder".
	 */
	protected String getFolderNameByPath(String path) {
		String name = null;
		int accId = 0;
		int folderId = 0;
		if (!StringUtil.isNullOrEmpty(path)) {
			String[] pathSegs = path.split("/");
			String accountId = pathSegs[pathSegs.length - 2];
			String folId = pathSegs[pathSegs.length - 1];
			if (StringUtil.isNullOrEmpty(accountId)) {
				return path;
			} else {
				accId = Integer.valueOf(accountId);
			}
			// An empty last segment, as in a path ending in "/", returns the path unchanged.
			if (StringUtil.isNullOrEmpty(folId)) {
				return path;
			} else {
				folderId = Integer.valueOf(folId);
			}
		}

		Connection connection = null;
		String folderName = "";
		try {
			connection = DatabaseOperator.instance().getConn();
			int type = EmailTables.Folder.getTypeById(accId, folderId, connection);
			switch (type) {
			case 1:
				folderName = LanguageManager.EMAIL_FOLDER_INBOX;
				break;
			case 2:
				folderName = LanguageManager.EMAIL_FOLDER_SENT;
				break;
			case 3:
				folderName = LanguageManager.EMAIL_FOLDER_DRAFT;
				break;
			case 4:
				folderName = LanguageManager.EMAIL_FOLDER_OUTBOX;
				break;
			case 5:
				folderName = LanguageManager.EMAIL_FOLDER_TRASH;
				break;
			default:
				folderName = EmailTables.Folder.getFolderNameById(accId, folderId, connection);
			}
			name = EmailTables.Account.getAccountNameById(accId, connection) + "/" + folderName;
		} catch (SQLException e3) {
			e3.printStackTrace();
		}
		return name;
	}

	/**
	 * Posted to the display thread because it may be called from sync callbacks. Setting mSyncLog
	 * to null after the dialog closes makes the next sync start a new log.
	 */
	private void handleSyncLog() {
		tableViewer.getTable().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				SyncLogDialog logDialog = new SyncLogDialog(tableViewer.getTable().getShell(), mSyncLog);
				logDialog.open();
				mSyncLog = null;
			}
		});
	}

	@Override
	public void deleteAllOperation() {
	}
}
