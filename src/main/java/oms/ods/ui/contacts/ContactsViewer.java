/*
 * Shows the contact store as an SWT table with a check-image column, a details pane and a toolbar.
 * The constructor wires the panels and loads each contact's id, name, first phone and first e-mail
 * into mContacts, which becomes the viewer input. Row selection is kept in two forms, the table
 * selection and the column-0 check images. Every handler brings these back in line and then
 * updates the header label and toolbar. Toolbar codes reach action(int); delete, export and import
 * run on worker threads with an OperationProgress and return to the UI thread through asyncExec or
 * syncExec. ChangeListener callbacks edit the viewer's input list directly, and forbiddenRefresh
 * makes addOperation ignore adds during sync and import.
 */
package oms.ods.ui.contacts;

import com.glaforge.i18n.io.CharsetToolkit;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.Contacts;
import oms.android.vdata.card.VcardOperator;
import oms.ods.OdsUtil;
import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.syncml.SyncEndResult;
import oms.ods.syncml.datastore.ChangeListener;
import oms.ods.syncml.datastore.contacts.ContactsOperator;
import oms.ods.syncml.datastore.contacts.VCardOperator;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.ui.ContactData;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ISyncOperatorListener;
import oms.ods.ui.ODSMessageDialog;
import oms.ods.ui.OperationProgress;
import oms.ods.ui.SyncLogDialog;
import oms.ods.ui.SyncLogsData;
import oms.ods.ui.SyncOperationUI;
import oms.ods.ui.contacts.editor.ContactEditor;
import oms.ods.ui.messages.ChatDialog;
import oms.util.StringUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ContactsViewer implements SelectionListener, ISearchProvider,
		ISourceToolBarListener, KeyListener, ChangeListener {

	private static final String TAG = "ContactsViewer";

	private TableViewer viewer;

	/**
	 * Full list read from the database; search results reuse these same ContactData objects,
	 * matched by id, so edits to one show in both.
	 */
	List<ContactData> mContacts = new ArrayList<ContactData>();

	/**
	 * Set while a search filter is shown, so an empty search string restores the full list only
	 * when a filter is actually active.
	 */
	private boolean isSearch = false;

	private String searchPattern;

	private StyledText mSearchBar;

	private StyledText mContactDetails;

	private ContactsTopPanel mTopPanel;

	private ContactsMiddlePanel mMiddlePanel;

	private ContactsBottomPanel mBottonPanel;

	private CLabel checkLabel;

	private Table table;

	/**
	 * Volatile because worker threads and UI callbacks both write it, while addOperation reads it
	 * to drop adds during sync and import.
	 */
	private volatile boolean forbiddenRefresh = false;

	private SyncLogsData mSyncLog;

	/**
	 * Holds the font made by the last setTextFont call so the next call can dispose it once the
	 * new style range is applied.
	 */
	private Font mDetailsFont;

	public ContactsViewer(Table table, ContactsTopPanel mTopPanel,
			ContactsBottomPanel mBottonPanel, ContactsTableHeader header) {
		this.mContactDetails = mBottonPanel.getDetails();
		this.mSearchBar = mTopPanel.getSearchText();

		// The order below matters: the viewer must exist before loadData calls setInput, and
		// checkLabel and mMiddlePanel must be set before loadData and updateToolBarStatus use
		// them.
		this.table = table;
		this.viewer = buildAndLayoutTable(table);
		this.attachContentProvider(viewer);
		this.attachLabelProvider(viewer);

		this.table.addSelectionListener(this);
		this.table.addKeyListener(this);

		this.mTopPanel = mTopPanel;
		this.mMiddlePanel = mBottonPanel.getMiddlePanel();
		this.mBottonPanel = mBottonPanel;

		mTopPanel.setListener(this);
		this.mMiddlePanel.setListener(this);
		// Sets checkLabel; it must come before loadData, which ends with setCheckColumnImage and
		// needs the label.
		setHeaderListener(header);

		loadData();
		setTableListeners(viewer);
		updateToolBarStatus();
	}

	/**
	 * Clicking the header label toggles between select-all and select-none. The current image is
	 * compared with the check-all image to decide which way to go. The action fires only when the
	 * mouse is released inside the label's client area, so a press that is dragged off the label
	 * does nothing.
	 */
	private void setHeaderListener(ContactsTableHeader header) {
		this.checkLabel = header.checkLabel;
		final Image check_all = Res.image("column_check_all.png");
		final Image check_none = Res.image("column_check_none.png");
		checkLabel.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				Point p = new Point(e.x, e.y);
				if (checkLabel.getClientArea().contains(p)) {
					if (checkLabel.getImage().equals(check_all)) {
						checkLabel.setImage(check_none);
						handleSelectNone();
					} else {
						checkLabel.setImage(check_all);
						handleSelectAll();
					}
				}
			}
		});
	}

	/**
	 * Fixes every row at 24 pixels high. A mouse-down handler lets a click on the column-0 image
	 * toggle that row's check without affecting other rows.
	 */
	private void setTableListeners(final TableViewer viewer) {
		table.addListener(SWT.MeasureItem, new Listener() {

			public void handleEvent(Event event) {
				event.height = 24;
			}
		});

		table.addListener(SWT.MouseDown, new Listener() {

			public void handleEvent(Event event) {
				// Only a hit on an image's bounds counts. The loop visits every column, but only
				// column 0 changes anything, and a click elsewhere on the row leaves the checks
				// alone.
				if (event.widget == table) {
					Point pt = new Point(event.x, event.y);
					TableItem item = table.getItem(pt);
					if (null == item)
						return;

					Image check = Res.image("icon_checked.png");
					Image uncheck = Res.image("icon_uncheck.png");
					for (int i = 0; i < table.getColumnCount(); i++) {
						if (item.getImageBounds(i).contains(pt)) {
							int index = table.indexOf(item);
							if (i == 0) {
								// Images are compared with ==, so the toggle depends on Res.image
								// returning the same Image instance for the same name.
								if (item.getImage(0) == check) {
									// An unchecked row is deselected explicitly here, because the
									// select(int[]) call below only adds rows to the selection and
									// never removes them.
									table.deselect(index);
									item.setImage(0, uncheck);
								} else {
									item.setImage(0, check);
								}

								// keep the table selection in line with the checked rows
								TableItem[] all = table.getItems();
								List<Integer> temp = new ArrayList<Integer>();
								for (int m = 0; m < all.length; m++)
									if (all[m].getImage(0) == check)
										temp.add(m);

								int[] ret = new int[temp.size()];
								for (int m = 0; m < ret.length; m++)
									ret[m] = temp.get(m);

								// Example: rows 0 and 3 checked gives ret = {0, 3}, and both rows
								// are added to the selection.
								table.select(ret);
							}
						}
					}
					// Runs after any click on a row, so the header image tracks selections made
					// with or without the check images.
					setCheckColumnImage();
				}
			}
		});
	}

	/**
	 * Rebuilds mContacts from the database, fills in each contact's phone and e-mail, and hands
	 * the list to the viewer. It then clears the details pane and resets the header image. An
	 * SQLException is printed and the list is left as it stood when the error occurred.
	 */
	private void loadData() {
		Connection conn = DatabaseOperator.instance().getConn();
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			statement = conn
					.prepareStatement("SELECT ID ,NAME FROM CONTACTS_PEOPLE ORDER BY NAME");
			rs = statement.executeQuery();
			mContacts.clear();
			while (rs.next()) {
				int id = rs.getInt(1);
				String name = rs.getString(2);
				ContactData data = new ContactData(id, name);
				mContacts.add(data);
			}
			// These explicit closes run before loadDetails. The finally block closes them again,
			// which JDBC treats as a no-op on closed objects.
			rs.close();
			statement.close();

			// Runs before setInput so the phone and e-mail columns are filled when the rows are
			// first drawn.
			loadDetails();

			// The input is mContacts itself, so the ChangeListener callbacks that edit
			// viewer.getInput() change this same list unless a search has swapped the input.
			viewer.setInput(mContacts);

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Any earlier details or photo may belong to a contact that no longer matches, so the pane
		// is emptied after each reload.
		clearText();
		setCheckColumnImage();
	}

	/**
	 * Runs two queries per contact, one for the phone and one for the e-mail. An empty or null
	 * list is skipped.
	 */
	private void loadDetails() {
		Connection conn = DatabaseOperator.instance().getConn();
		if (this.mContacts != null && this.mContacts.size() > 0) {
			for (ContactData data : mContacts) {
				setPhone(conn, data);
				setEmail(conn, data);
			}
		}
	}

	/**
	 * Takes only the first row returned. With no ORDER BY, which number is shown for a contact
	 * with several phones depends on the database. A contact with no phones keeps a null phone.
	 */
	private void setPhone(Connection conn, ContactData data) {
		try {
			PreparedStatement statement = conn
					.prepareStatement("SELECT NUMBER FROM CONTACTS_PHONES WHERE PERSON=?");
			statement.setInt(1, data.id);
			ResultSet set = statement.executeQuery();
			if (set.next()) {
				data.phone = set.getString(1);
			}
			set.close();
			statement.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * KIND=1 matches the contact-method kind that ShowDetailInfo handles as e-mail. Only the first
	 * matching row is stored.
	 */
	private void setEmail(Connection conn, ContactData data) {
		try {
			PreparedStatement statement = conn
					.prepareStatement("SELECT DATA FROM CONTACTS_METHODS WHERE PERSON=? and KIND=1");
			statement.setInt(1, data.id);
			ResultSet set = statement.executeQuery();
			if (set.next()) {
				data.email = set.getString(1);
			}
			set.close();
			statement.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a ContactData row to the four columns built in buildAndLayoutTable.
	 */
	private void attachLabelProvider(TableViewer viewer2) {
		viewer2.setLabelProvider(new ITableLabelProvider() {
			public Image getColumnImage(Object element, int columnIndex) {
				Image result = null;
				// Column 0 always starts unchecked. Any viewer refresh redraws rows with this
				// image, which is why refresh() puts the check back on selected rows afterwards.
				if (columnIndex == 0) {
					result = Res.image("icon_uncheck.png");
				}
				return result;
			}

			public String getColumnText(Object element, int columnIndex) {
				switch (columnIndex) {
				case 0:
					// A null text leaves column 0 showing only the check image.
					return null;
				case 1:
					return ((ContactData) element).name;
				case 2:
					return ((ContactData) element).phone;
				case 3:
					return ((ContactData) element).email;
				default:
					return "Invalid column: " + columnIndex;
				}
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
	 * The header shows check-all only when the table's selection count equals the size of
	 * mContacts and that size is non-zero. During a search the count is compared with the full
	 * list, so selecting all 3 of 3 matches out of 10 contacts still shows check-none.
	 */
	private void setCheckColumnImage() {
		Image check_all = Res.image("column_check_all.png");
		Image check_none = Res.image("column_check_none.png");
		int count = table.getSelectionCount();
		int itemCount = 0;
		if (mContacts != null)
			itemCount = mContacts.size();
		if (count == itemCount && itemCount != 0)
			checkLabel.setImage(check_all);
		else
			checkLabel.setImage(check_none);
	}

	private void attachContentProvider(TableViewer viewer) {
		viewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				// A List input is copied into an array. Any other input gives an empty table.
				if (inputElement instanceof List) {
					return ((List<?>) inputElement).toArray();
				} else {
					return new Object[0];
				}
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
		});
	}

	/**
	 * Expects non-null names, since equals is called on str1. Unequal strings are ordered by a
	 * collator for the China locale, which is fetched on every call.
	 */
	private int compareStrings(String str1, String str2) {
		if (str1.equals(str2))
			return 0;

		return Collator.getInstance(Locale.CHINA).compare(str1, str2);
	}

	private TableViewer buildAndLayoutTable(Table table) {
		TableViewer viewer = new TableViewer(table);

		// Column order (check image, name, phone, e-mail) must match the indices used by the label
		// provider.
		new TableColumn(table, SWT.CENTER);
		new TableColumn(table, SWT.LEFT);
		new TableColumn(table, SWT.LEFT);
		new TableColumn(table, SWT.LEFT);

		viewer.setSorter(new ViewerSorter() {
			public int compare(Viewer viewer, Object e1, Object e2) {
				ContactData l = (ContactData) e1;
				ContactData r = (ContactData) e2;
				return compareStrings(l.name, r.name);
			}
		});
		return viewer;
	}

	/**
	 * Clears forbiddenRefresh first so that add callbacks for the new contact reach the list.
	 * After the editor's open call returns, it empties the search bar and redisplays details for
	 * the current selection.
	 */
	private void handleCreate() {
		this.forbiddenRefresh = false;
		ContactEditor.createContact(table.getShell()).open();
		this.mSearchBar.setText("");
		refreshDetails(6);
	}

	/**
	 * Asks for confirmation in a custom yes/no dialog, then deletes the selected contacts on a
	 * worker thread behind a progress dialog.
	 */
	private void handleDeleteOperation() {
		final Dialog inputDialog = new Dialog(
				this.table.getShell()) {

			protected void createButtonsForButtonBar(Composite parent) {
				createButton(parent, IDialogConstants.OK_ID,
						LanguageManager.CONTACT_DELETE_YES, true);
				createButton(parent, IDialogConstants.CANCEL_ID,
						LanguageManager.CONTACT_DELETE_NO, false);
			}

			@Override
			protected void configureShell(Shell shell) {
				super.configureShell(shell);
				shell.setText(LanguageManager.CONTACT_DELETE_CONFIRM);
			}

			@Override
			protected Control createDialogArea(Composite parent) {
				Composite composite = (Composite) super
						.createDialogArea(parent);
				composite.setLayout(new GridLayout(1, false));

				Label messageLabel = new Label(composite, SWT.NONE);
				messageLabel
						.setText(LanguageManager.CONTACT_DELETE_CONFIRM_TEXT);
				return composite;
			}
		};

		// JFace returns 0 for the OK button, so cancelling or closing the dialog ends the
		// operation here.
		if (0 != inputDialog.open())
			return;

		// Ids are read on the UI thread before the worker starts, because the worker cannot touch
		// table widgets.
		final int[] selectedIndices = getSelectedIds();
		final OperationProgress op = new OperationProgress(
				LanguageManager.DELETE_OP);
		op.createWidgets(this.viewer.getTable().getShell());
		op.open();

		new Thread(new Runnable() {
			public void run() {
				deleteItems(selectedIndices, op);
			}
		}).start();

		// Clears the details pane right away, without waiting for the worker to finish.
		this.refreshDetails(4);
	}

	/**
	 * Buffers ids in groups of 50 and sends each full group to ContactsOperator.delete. The
	 * remainder is copied into an array of exact length. Example: 120 ids delete at i = 49 and 99,
	 * and the last 20 go in a final call. On cancel, the current id has already been written to
	 * temp[m] but is not counted, so only ids seen earlier are deleted. Cancel at i = 30 deletes
	 * ids 0 to 29. An SQLException stops all later batches. opEnd in the finally block closes the
	 * progress dialog in every case.
	 */
	private void deleteItems(int[] ids, OperationProgress op) {
		int itemCount = ids.length;
		// contacts are deleted in batches of 50
		int[] temp = new int[50];
		int i = 0, current = 1, m = 0;
		op.setMaxProgressBar(ids.length);
		op.worked(0);
		try {
			for (i = 0; i < ids.length; i++) {
				temp[m] = ids[i];
				if (op.isCancel())
					break;
				op.sendSyncMsgAndNumber(LanguageManager.DELETE_OP + " "
						+ (current) + "/" + itemCount, current);
				current++;
				if (m == 49) {
					m = 0;
					ContactsOperator.instance().delete(temp);
				} else
					m++;
			}

			if (m > 0) {
				int[] e = new int[m];
				for (i = 0; i < m; i++)
					e[i] = temp[i];

				ContactsOperator.instance().delete(e);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			op.opEnd();
		}
	}

	/**
	 * Opens the editor only for the first selected row. updateToolBarStatus enables this action
	 * (code 5) only when exactly one row is selected.
	 */
	private void handleEditOperation() {
		int[] indices = this.table.getSelectionIndices();
		if (indices == null || indices.length == 0)
			return;

		// The index is the row's position in the sorted viewer, so getElementAt returns the
		// contact that is actually shown there.
		ContactData contactData = (ContactData) this.viewer
				.getElementAt(indices[0]);
		if (indices.length > 0)
			ContactEditor.editContact(this.table.getShell(), contactData.id)
					.open();

		refreshDetails(5);
	}

	/**
	 * Codes match action(): 5 is edit, 4 is delete, 7 is export and 12 is send. With one row
	 * selected all four are on. With none all are off. With several, only edit is off.
	 */
	private void updateToolBarStatus() {
		int[] indices = this.table.getSelectionIndices();
		if (indices.length == 1) {
			this.mMiddlePanel.enable(5);
			this.mMiddlePanel.enable(4);
			this.mMiddlePanel.enable(7);
			this.mMiddlePanel.enable(12);
		} else if (indices.length == 0) {
			this.mMiddlePanel.disable(5);
			this.mMiddlePanel.disable(4);
			this.mMiddlePanel.disable(7);
			this.mMiddlePanel.disable(12);
		} else {
			this.mMiddlePanel.disable(5);
			this.mMiddlePanel.enable(4);
			this.mMiddlePanel.enable(7);
			this.mMiddlePanel.enable(12);
		}

	}

	/**
	 * Default selection, such as a double-click or Enter, takes the same path as a normal
	 * selection.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	/**
	 * Rebuilds the check images from the table selection by unchecking every row and then checking
	 * the selected ones. One selected row shows that contact's full details; several show a count.
	 * An empty selection goes to handleSelectNone, which updates the toolbar itself before
	 * returning.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() instanceof Table) {
			int count = table.getSelectionCount();
			if (count <= 0) {
				handleSelectNone();
				return;
			}

			Image check = Res.image("icon_checked.png");
			Image uncheck = Res.image("icon_uncheck.png");

			TableItem[] items = table.getItems();
			for (TableItem item : items)
				item.setImage(0, uncheck);

			if (count == 1) {
				int index = table.getSelectionIndex();
				// getSelectionIndex returns -1 when nothing is selected, so this guards a
				// selection that emptied between the two calls.
				if (index < 0)
					return;
				table.getItem(index).setImage(0, check);

				showSingleItem(index);

			} else {
				TableItem[] selection = table.getSelection();
				for (TableItem item : selection)
					item.setImage(0, check);

				showMultiItems(count);

				mBottonPanel.setContactPicture(null);
			}
			setCheckColumnImage();
		}

		updateToolBarStatus();
	}

	/**
	 * Loads the full record by the id of the row shown at this sorted index and renders it. An
	 * SQLException is printed and the pane stays as it was.
	 */
	private void showSingleItem(int index) {
		ContactData data = (ContactData) this.viewer.getElementAt(index);
		try {
			ShowDetailInfo(ContactsOperator.instance().load(data.id));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the pane, then appends lines in a fixed order: name, phonetic name, nickname, blocked
	 * marker, phones, contact methods, organisations, birthday, ringtone and notes. It then
	 * enlarges the font over all the text and shows the photo. Empty or null fields add no line,
	 * and a null contact leaves the pane empty.
	 */
	private void ShowDetailInfo(ContactStruct contact) {
		this.clearText();
		if (null == contact)
			return;
		if (!StringUtil.isNullOrEmpty(contact.getName())){
			// No trailing newline is written here; the next section starts with its own "\n".
			mContactDetails.append(LanguageManager.CONTACT_EDITOR_NAME + ": " + contact.getName());
		}

		String lastname = contact.namePhoneticLast;
		String middlename = contact.namePhoneticMiddle;
		String firstname = contact.namePhoneticFirst;
		String nickname = contact.nickName;

		if (!StringUtil.isNullOrEmpty(lastname)
				|| !StringUtil.isNullOrEmpty(middlename)
				|| !StringUtil.isNullOrEmpty(firstname)) {
			// Null parts become empty strings, and trim removes spaces only at the ends. Last
			// "Li", no middle, first "Ming" gives "Li  Ming" with two spaces inside.
			String phonetic = (lastname == null ? "" : lastname) + " "
					+ (middlename == null ? "" : middlename) + " "
					+ (firstname == null ? "" : firstname);
			phonetic = phonetic.trim();
			mContactDetails.append("\n" + LanguageManager.CONTACT_NAME_PHONETIC + ": " + phonetic);
		}

		if (!StringUtil.isNullOrEmpty(nickname)) {
			mContactDetails.append("\n" + LanguageManager.CONTACT_NICK_NAME + ": " + nickname);
		}
		// A non-blocked contact gets " \n" here, which ends the name block before the phone lines.
		mContactDetails.append(contact.isBlocked() ? LanguageManager.CONTACT_DETAIL_BLOCKED : " \n");

		String phonenumber_home = "";
		String phonenumber_mobile = "";
		String phonenumber_work = "";
		String phonenumber_fax_work = "";
		String phonenumber_fax_home = "";
		String phonenumber_fax_other = "";
		String phonenumber_pager = "";
		String phonenumber_work_pager = "";
		String phonenumber_other = "";
		String phonenumber_car = "";
		String phonenumber_company_main = "";
		String phonenumber_isdn = "";
		String phonenumber_main = "";
		String phonenumber_radio = "";
		String phonenumber_telex = "";
		String phonenumber_tty_tdd = "";
		String phonenumber_work_mobile = "";
		String phonenumber_work_pager2 = "";
		String phonenumber_assistant = "";
		String phonenumber_mms = "";
		String phonenumber_callback = "";
		String phonenumber_home_mobile = "";

		List<ContactStruct.PhoneData> mPhoneList = contact.getPhoneList();
		if (mPhoneList != null && mPhoneList.size() > 0) {

			for (ContactStruct.PhoneData phoneData : mPhoneList) {
				// Each phone type from 0 to 21 has its own label constant. Types 0 and 9 prefer
				// the entry's own label when it is set. Any other type value adds no line, since
				// there is no default case.
				switch (phoneData.getType()) {
				case 0: {
					String temp = phoneData.getData();
					String label = phoneData.getLabel();
					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append((StringUtil.isNullOrEmpty(label)
								? LanguageManager.CONTACT_EDITOR_CUSTOM_PHONE : label) + ": "
								+ temp + "\n");
					}
				}
					break;
				case 1: {
					String temp = phoneData.getData();
					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append(LanguageManager.CONTACT_EDITOR_HOME_PHONE + ": "
								+ temp + "\n");
					}
				}
					break;
				case 2: {
					String temp = phoneData.getData();
					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append(LanguageManager.CONTACT_EDITOR_MOBILE_PHONE + ": "
								+ temp + "\n");
					}
				}
					break;

				case 3: {
					String temp = phoneData.getData();
					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append(LanguageManager.CONTACT_EDITOR_WORK_PHONE + ": "
								+ temp + "\n");
					}
				}
					break;

				case 4: {
					String temp = phoneData.getData();

					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append(LanguageManager.CONTACT_EDITOR_WORK_FAX + ": "
								+ temp + "\n");
					}
				}
					break;

				case 5: {
					String temp = phoneData.getData();

					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append(LanguageManager.CONTACT_EDITOR_HOME_FAX + ": "
								+ temp + "\n");
					}
				}
					break;

				case 6: {
					String temp = phoneData.getData();

					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append(LanguageManager.CONTACT_EDITOR_FAX_OTHER + ": "
								+ temp + "\n");
					}
				}
					break;

				case 7: {
					String temp = phoneData.getData();

					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append(LanguageManager.CONTACT_EDITOR_PAGGER + ": "
								+ temp + "\n");
					}
				}
					break;

				case 8: {
					String temp = phoneData.getData();

					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append(LanguageManager.CONTACT_EDITOR_WORK_PAGER + ": "
								+ temp + "\n");
					}
				}
					break;

				case 9: {
					String temp = phoneData.getData();
					String label = phoneData.getLabel();

					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append((StringUtil.isNullOrEmpty(label)
								? LanguageManager.CONTACT_EDITOR_OTHER_PHONE : label) + ": "
								+ temp + "\n");
					}
				}
					break;

				case 10: {
					String temp = phoneData.getData();

					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append(LanguageManager.CONTACT_EDITOR_CALLBACK + ": "
								+ temp + "\n");
					}
				}
					break;

				case 11: {
					String temp = phoneData.getData();

					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append(LanguageManager.CONTACT_EDITOR_CAR + ": " + temp
								+ "\n");
					}
				}
					break;

				case 12: {
					String temp = phoneData.getData();

					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append(LanguageManager.CONTACT_EDITOR_COMPANY_MAIN + ": "
								+ temp + "\n");
					}
				}
					break;

				case 13: {
					String temp = phoneData.getData();

					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append(LanguageManager.CONTACT_EDITOR_ISDN + ": " + temp
								+ "\n");
					}
				}
					break;

				case 14: {
					String temp = phoneData.getData();

					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append(LanguageManager.CONTACT_EDITOR_MAIN + ": " + temp
								+ "\n");
					}
				}
					break;

				case 15: {
					String temp = phoneData.getData();

					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append(LanguageManager.CONTACT_EDITOR_RADIO + ": " + temp
								+ "\n");
					}

				}
					break;

				case 16: {
					String temp = phoneData.getData();

					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append(LanguageManager.CONTACT_EDITOR_TELEX + ": " + temp
								+ "\n");
					}
				}
					break;

				case 17: {
					String temp = phoneData.getData();

					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append(LanguageManager.CONTACT_EDITOR_TTY_TDD + ": "
								+ temp + "\n");
					}
				}
					break;

				case 18: {
					String temp = phoneData.getData();

					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append(LanguageManager.CONTACT_EDITOR_ASSISTANT + ": "
								+ temp + "\n");
					}
				}
					break;

				case 19: {
					String temp = phoneData.getData();

					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append(LanguageManager.CONTACT_EDITOR_MMS + ": " + temp
								+ "\n");
					}
				}
					break;

				case 20: {
					String temp = phoneData.getData();

					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append(LanguageManager.CONTACT_EDITOR_WORK_MOBILE + ": "
								+ temp + "\n");
					}
				}
					break;

				case 21: {
					String temp = phoneData.getData();

					if (!StringUtil.isNullOrEmpty(temp)) {
						mContactDetails.append(LanguageManager.CONTACT_EDITOR_HOME_MOBILE + ": "
								+ temp + "\n");
					}
				}
					break;
				}
			}
		}

		String address_home_street = "";
		String address_home_city = "";
		String address_home_region = "";
		String address_home_postcode = "";
		String address_home_country = "";

		String address_work_street = "";
		String address_work_city = "";
		String address_work_region = "";
		String address_work_postcode = "";
		String address_work_country = "";

		String address_other_street = "";
		String address_other_city = "";
		String address_other_region = "";
		String address_other_postcode = "";
		String address_other_country = "";

		String im_aim = "";
		String im_msn = "";
		String im_yahoo = "";
		String im_skype = "";
		String im_qq = "";
		String im_google_talk = "";
		String im_icq = "";
		String im_jaber = "";

		String email_home = "";
		String email_work = "";
		String email_other = "";

		String web_home = "";
		String web_work = "";
		String web_other = "";

		List<ContactStruct.ContactMethod> mContactmethodList = contact
				.getContactmethodList();
		if (mContactmethodList != null && mContactmethodList.size() > 0) {
			for (ContactStruct.ContactMethod m : mContactmethodList) {
				int kind = m.getKind();
				// Only kinds 1, 2, 3, 6 and 7 are shown. Within a kind, a type with no case adds
				// nothing, except for websites, whose default case uses the other-web label.
				switch (kind) {
				case 1: // e-mail
					switch (m.getType()) {
					case 1: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_HOME_EMAIL
									+ ": " + temp + "\n");
						}
					}
						break;

					case 2: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_WORK_EMAIL + ": "
									+ temp + "\n");
						}
					}
						break;

					case 3: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_OTHER_EMAIL
									+ ": " + temp + "\n");
						}
					}
						break;

					case 0: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_CUSTOM_EMAIL + ": "
									+ temp + "\n");
						}
					}
						break;

					}
					break;
				case 2: // address
					switch (m.getType()) {
					case 1: {
						// Address data is passed through AddressDisplayUtil for display and not
						// shown raw.
						String temp = AddressDisplayUtil.getDisplayString(m
								.getData());
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_HOME_ADDRESS + ": "
									+ temp + "\n");
						}
					}
						break;

					case 2: {
						String temp = AddressDisplayUtil.getDisplayString(m
								.getData());
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_WORK_ADDRESS + ": "
									+ temp + "\n");
						}
					}
						break;

					case 3: {
						String temp = AddressDisplayUtil.getDisplayString(m
								.getData());
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_OTHER_ADDRESS + ": "
									+ temp + "\n");
						}
					}
						break;

					}
					break;

				case 3: // instant messaging
					// For instant messaging, the protocol comes from the auxiliary data rather
					// than getType.
					Object typeobj = Contacts.ContactMethods.decodeImProtocol(m
							.getAuxData());
					// The instanceof test also rejects null. Any protocol that does not decode to
					// a Number is skipped.
					if (typeobj == null || !(typeobj instanceof Number))
						break;
					int type = ((Number) typeobj).intValue();

					switch (type) {
					case 1: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_MSN + ": "
									+ temp + "\n");
						}
					}
						break;

					case 4: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_QQ + ": " + temp
									+ "\n");
						}
					}
						break;

					case 0: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_AIM + ": " + temp
									+ "\n");
						}
					}
						break;

					case 5: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_GTALK + ": "
									+ temp + "\n");
						}
					}
						break;

					case 6: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_ICQ + ": " + temp
									+ "\n");
						}
					}

						break;

					case 7: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_JABBER + ": "
									+ temp + "\n");
						}
					}
						break;

					case 3: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_SKYPE + ": "
									+ temp + "\n");
						}
					}
						break;

					case 2: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_YAHOO + ": "
									+ temp + "\n");
						}
					}
						break;

					case 8: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_FETION + ": "
									+ temp + "\n");
						}
					}
						break;

					// -1 is the custom-protocol case and is shown with the custom-IM label.
					case -1: {
						String data = m.getData();
						if (!StringUtil.isNullOrEmpty(data))
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_CUSTOM_IM + ": "
									+ data + "\n");
					}
						break;
					case 9: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_NETMEETING + ": "
									+ temp + "\n");
						}
					}
						break;
					}
					break;
				case 6: // website
					switch (m.getType()) {
					case 0: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_CUSTOMWEB + ": "
									+ temp + "\n");
						}
					}

						break;

					case 1: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_HOMEWEB + ": "
									+ temp + "\n");
						}
					}
						break;

					case 2: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_WORKWEB + ": "
									+ temp + "\n");
						}
					}
						break;

					case 3: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_OTHERWEB + ": "
									+ temp + "\n");
						}
					}
						break;

					case 4: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_HOMEPAGE + ": "
									+ temp + "\n");
						}
					}
						break;

					case 5: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_BLOG + ": "
									+ temp + "\n");
						}
					}
						break;
					case 6: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_FTP + ": " + temp
									+ "\n");
						}
					}
						break;

					case 7: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_PROFILE + ": "
									+ temp + "\n");
						}
					}
						break;

					default:
						String data = m.getData();
						if (!StringUtil.isNullOrEmpty(data))
							mContactDetails.append(LanguageManager.CONTACT_EDITOR_OTHERWEB + ": "
									+ data + "\n");
						break;
					}
					break;
				case 7:
					switch (m.getType()) {
					case 1: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_METHOD_HOME_POSTAL + ": "
									+ temp + "\n");
						}
					}
						break;

					case 2: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_METHOD_WORK_POSTAL + ": "
									+ temp + "\n");
						}
					}
						break;

					case 3: {
						String temp = m.getData();
						if (!StringUtil.isNullOrEmpty(temp)) {
							mContactDetails.append(LanguageManager.CONTACT_METHOD_OTHER_POSTAL + ": "
									+ temp + "\n");
						}
					}
						break;
					}
					break;
				}
			}
		}

		List<ContactStruct.OrganizationData> organizationList = contact
				.getOrganizationList();
		if (null != organizationList && organizationList.size() > 0) {
			for (ContactStruct.OrganizationData org : organizationList) {
				String company = "";
				String title = "";

				// Each organisation is preceded by a blank line, even when both its company and
				// its title are empty.
				mContactDetails.append("\n");
				company = org.getCompany();
				title = org.getTitle();

				if (!StringUtil.isNullOrEmpty(company))
					mContactDetails.append(LanguageManager.CONTACT_EDITOR_COMPANY + ": "
							+ company + "\n");

				if (!StringUtil.isNullOrEmpty(title))
					mContactDetails.append(LanguageManager.CONTACT_EDITOR_TITLE + ": " + title
							+ "\n");
			}
		}

		if (!StringUtil.isNullOrEmpty(contact.getBirthdayString()))
			mContactDetails.append(LanguageManager.CONTACT_EDITOR_BIRTHDAY + ": "
					+ contact.getBirthdayString() + "\n");

		if (!StringUtil.isNullOrEmpty(contact.getRingtoneFile()))
			mContactDetails.append(LanguageManager.CONTACT_RINGTONE + ": "
					+ contact.getRingtoneFile() + "\n");

		if (!StringUtil.isNullOrEmpty(contact.getNotes()))
			mContactDetails.append(LanguageManager.CONTACT_EDITOR_NOTE + ": " + contact.getNotes()
					+ "\n");

		// Must run after every append, because the style range covers only the text length at the
		// time of the call.
		this.setTextFont();

		if (contact.getPhotoBytes() != null) {
			ByteArrayInputStream is = new ByteArrayInputStream(contact.getPhotoBytes());
			// A null device makes SWT use the current display. The decoded image is passed
			// straight to the bottom panel.
			Image img = new Image(null, is);
			this.mBottonPanel.setContactPicture(img);
		} else {
			mBottonPanel.setContactPicture(null);
		}
	}

	/**
	 * Draws the whole details text at 5/4 of the widget's base font height, using integer
	 * arithmetic. A 9-point base gives 9*5/4 = 11. The style range runs from 0 to the current text
	 * length.
	 */
	private void setTextFont() {
		FontData fontData = mContactDetails.getFont().getFontData()[0];
		Font font = new Font(mContactDetails.getDisplay(), fontData.getName(),
				fontData.getHeight() * 5 / 4, fontData.getStyle());
		StyleRange[] range = new StyleRange[1];
		range[0] = new StyleRange();
		range[0].font = font;
		range[0].fontStyle = SWT.NONE;
		int[] ranges = new int[] { 0, mContactDetails.getText().length() };
		mContactDetails.setStyleRanges(ranges, range);
		// The old font is disposed only after the new range is set, so the widget no longer refers
		// to it.
		if (mDetailsFont != null && !mDetailsFont.isDisposed())
			mDetailsFont.dispose();
		mDetailsFont = font;
	}

	private void clearText() {
		mContactDetails.setText("");
		this.mBottonPanel.setContactPicture(null);
	}

	/**
	 * Replaces the text with the count and a description, for example "3 " followed by the
	 * multi-selection text.
	 */
	private void showMultiItems(int count) {
		mContactDetails.setText(count + " "
				+ LanguageManager.CONTACT_MULTI_SELECTION_DESC);
		this.setTextFont();
	}

	/**
	 * Overwrites the selection-index array in place with contact ids. Indices {0, 2} become the
	 * ids of the first and third rows as they are sorted in the viewer.
	 */
	private int[] getSelectedIds() {
		int[] indices = this.table.getSelectionIndices();
		int size = indices.length;
		for (int i = 0; i < size; i++) {
			ContactData data = (ContactData) this.viewer
					.getElementAt(indices[i]);
			indices[i] = data.id;
		}
		return indices;
	}

	/**
	 * Writes the import or export report to contacts_ie.log in the odslog folder under the user's
	 * home directory. Each write replaces the previous file, since FileWriter is opened without
	 * append. If the folder does not exist, FileWriter throws and the report is only printed as a
	 * stack trace.
	 */
	private void writeLogfile(StringBuilder buffer) {
		String path = System.getProperty("user.home");
		File logFile = new File(path + File.separator + "odslog"
				+ File.separator + "contacts_ie.log");
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(logFile));
			out.write(buffer.toString());
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A non-empty text filters the table. An empty text restores the full list only if a filter is
	 * active; otherwise nothing happens.
	 */
	@Override
	public void search(String text) {
		if (!StringUtil.isNullOrEmpty(text)) {
			this.searchPattern = text;
			isSearch = true;
			this.searchByKeys(this.searchPattern);
		} else {
			if (isSearch) {
				showAll();
			}
		}
	}

	/**
	 * Clears the filter and the search bar, deselects every row, and reloads everything from the
	 * database. loadData then resets the details pane and the header image.
	 */
	@Override
	public void showAll() {
		this.isSearch = false;
		try {
			mSearchBar.setText("");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		this.table.deselectAll();
		this.loadData();
	}

	/**
	 * Finds ids that match by name, phone number or contact-method data using a UNION, which also
	 * removes duplicate ids. Name matching ignores case because both sides are upper-cased; the
	 * other two comparisons use the key as typed. Key "li" gives the name pattern "%LI%" and the
	 * other patterns "%li%". Any % or _ in the key acts as a wildcard.
	 */
	private void searchByKeys(String key) {
		Connection conn = DatabaseOperator.instance().getConn();
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT ID FROM CONTACTS_PEOPLE WHERE (UCASE(NAME) LIKE ?)")
					.append(" UNION ")
					.append("SELECT PERSON FROM CONTACTS_PHONES WHERE (NUMBER LIKE ?)")
					.append(" UNION ")
					.append("SELECT PERSON FROM CONTACTS_METHODS WHERE (DATA LIKE ?)");

			PreparedStatement statement = conn.prepareStatement(sql.toString());
			statement.setString(1, "%" + key.toUpperCase() + "%");
			statement.setString(2, "%" + key + "%");
			statement.setString(3, "%" + key + "%");
			ResultSet rs = statement.executeQuery();
			List<ContactData> temp = new ArrayList<ContactData>();

			while (rs.next()) {
				int id = rs.getInt(1);
				// Matching ids are mapped back to the objects already in mContacts. Ids not
				// present there are dropped, and the viewer's sorter orders the result by name.
				for (ContactData data : mContacts) {
					if (data.id == id) {
						temp.add(data);
						break;
					}
				}
			}
			rs.close();
			statement.close();
			// The viewer input is now this filtered list, so later ChangeListener edits change it
			// and not mContacts.
			viewer.setInput(temp);
			this.setCheckColumnImage();
			this.clearText();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the log gathered by the last sync and then drops it, so each sync log is shown through
	 * this path once.
	 */
	private void handleSyncLog() {
		new SyncLogDialog(this.table.getShell(), mSyncLog).open();
		this.mSyncLog = null;
	}

	/**
	 * Starts a sync with a fresh log and with forbiddenRefresh set, so add callbacks during the
	 * sync are ignored. When the sync ends, the UI thread reloads from the database to pick up the
	 * skipped adds. It records the first log id, if there is one, then redisplays details, shows
	 * the log and clears the flag.
	 */
	private void sync() {
		this.mSyncLog = new SyncLogsData();
		this.forbiddenRefresh = true;
		new SyncOperationUI(7).sync(viewer
				.getTable().getShell(), new String[] { "./contacts" },
				new ISyncOperatorListener() {
					@Override
					public void syncEnd(final boolean abort, final int type,
							final List<SyncEndResult> logIds) {
						table.getDisplay().asyncExec(new Runnable() {
							public void run() {
								loadData();
								updateToolBarStatus();
								if (abort)
									mSyncLog.abort = abort;
								if (logIds.size() > 0) {
									SyncLogsData.Item syncItem = new SyncLogsData.Item();
									syncItem.name = LanguageManager.CONTACT;
									syncItem.logId = logIds.get(0).logId;
									syncItem.selectedType = type;
									mSyncLog.items.add(syncItem);
								}
								refreshDetails(1);
								handleSyncLog();
								forbiddenRefresh = false;
							}
						});
					}

					@Override
					public void releaseRefreshForbidden() {
						forbiddenRefresh = false;
					}
				});
	}

	/**
	 * Dispatches toolbar codes. 6 create, 4 delete, 5 edit, 1 sync, 3 search with the bar's text,
	 * 9 show all, 10 sync log, 7 export, 8 import, 12 send. Unknown codes are ignored.
	 */
	@Override
	public void action(int op) {
		switch (op) {
		case 6:
			handleCreate();
			break;

		case 4:
			this.handleDeleteOperation();
			break;

		case 5:
			this.handleEditOperation();
			break;

		case 1:
			this.sync();
			break;

		case 3:
			this.search(this.mSearchBar.getText());
			break;

		case 9:
			this.showAll();
			break;

		case 10:
			this.handleSyncLog();
			break;

		case 7:
			new ContactExporter().open();
			break;

		case 8:
			new ContactImporter().open();
			break;

		case 12:
			this.handleSend();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds one "name(number);" entry for each phone of each selected contact and opens a chat
	 * dialog with it. Two numbers for Ann give "Ann(111);Ann(222);". The loop variable holds a row
	 * index, not a contact id. A failed load skips that contact.
	 */
	private void handleSend() {
		int[] ids = this.table.getSelectionIndices();
		StringBuffer sb = new StringBuffer();

		for (int id : ids) {
			ContactData data = (ContactData) this.viewer.getElementAt(id);
			try {
				ContactStruct contact = ContactsOperator.instance().load(
						data.id);
				String name = contact.getName();
				List<ContactStruct.PhoneData> phoneList = contact.getPhoneList();
				if (phoneList != null) {
					int size = phoneList.size();
					for (int i = 0; i < size; i++) {
						sb.append(name);
						sb.append("(" + phoneList.get(i).getData() + ")" + ";");
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		new ChatDialog(sb.toString()).open();
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		// Keys do nothing without a selection. Key code 127 opens the same confirmed delete as the
		// toolbar.
		if (table.getSelectionCount() <= 0)
			return;
		if (e.keyCode == 127) {
			this.handleDeleteOperation();
		}
	}

	/**
	 * Checks every row and selects them all. It focuses the table and updates the toolbar, then
	 * shows the multi-selection count for all rows.
	 */
	private void handleSelectAll() {
		Image check = Res.image("icon_checked.png");
		TableItem[] items = table.getItems();
		for (TableItem item : items)
			item.setImage(0, check);
		table.selectAll();
		table.setFocus();
		updateToolBarStatus();

		this.showMultiItems(this.table.getItemCount());
		mBottonPanel.setContactPicture(null);
	}

	/**
	 * Unchecks and deselects every row, updates the toolbar, and empties the details pane and the
	 * photo.
	 */
	private void handleSelectNone() {
		Image uncheck = Res.image("icon_uncheck.png");
		TableItem[] items = table.getItems();
		for (TableItem item : items)
			item.setImage(0, uncheck);
		table.deselectAll();
		updateToolBarStatus();
		this.clearText();
		mBottonPanel.setContactPicture(null);
	}

	/**
	 * Exports the selected contacts as one .vcf file each into a chosen directory. The work runs
	 * on a worker thread, and each file's outcome is collected for a final report.
	 */
	class ContactExporter {
		/**
		 * Row indices captured when open runs; the worker reads the rows at these indices later.
		 */
		int[] items;
		private List<ResultReport> resultSet;

		public ContactExporter() {
			resultSet = new ArrayList<ResultReport>();
		}

		/**
		 * With nothing selected no dialog opens. Otherwise the user picks a directory, and
		 * cancelling that dialog also ends the export.
		 */
		public void open() {
			items = table.getSelectionIndices();
			if (items.length == 0)
				return;

			if (items.length > 0) {
				this.handleMultiple();
			}
		}

		private void handleMultiple() {
			DirectoryDialog dialog = new DirectoryDialog(ContactsViewer.this.table.getShell());
			dialog.setMessage(LanguageManager.CONTACT_CHOOSE_DIR);
			final String saveTarget = dialog.open();
			if (null != saveTarget) {
				final OperationProgress op = new OperationProgress(LanguageManager.CONTACT_EXPORT_OP);
				op.createWidgets(table.getShell());
				op.open();
				new Thread(new Runnable() {
					public void run() {
						export(saveTarget, op);
					}
				}).start();
			}
		}

		/**
		 * For each captured row this loads the full record and writes its vCard bytes, recording
		 * success or failure. A file's progress counts only on success. Cancel stops before the
		 * next contact. After opEnd, the header refresh and report are posted to the UI thread.
		 */
		private void export(String path, OperationProgress op) {
			int count = items.length;
			int i = 0;
			op.setMaxProgressBar(count);
			op.worked(0);
			for (i = 0; i < count; i++) {
				if (op.isCancel())
					break;
				ContactData data = getDataFromViewer(items[i]);
				String filename = path + File.separator + legalizeFileName(data.name) + ".vcf";
				// append a number until the file name is free
				int m = 0;
				while (true) {
					File file = new File(filename);
					if (file.exists()) {
						filename = filename.replace(filename, path
								+ File.separator + legalizeFileName(data.name)
								+ ++m + ".vcf");
					} else
						break;
				}

				try {
					ContactStruct contact = ContactsOperator.instance().load(data.id);
					byte[] bytes = new VCardOperator(OdsUtil.getAsciiCodepage()).compose(contact);
					FileOutputStream out = new FileOutputStream(filename);
					try {
						out.write(bytes);
					} finally {
						out.close();
					}
					resultSet.add(new ResultReport(filename, true));
					op.sendSyncMsg(LanguageManager.CONTACT_EXPORT_OP + " " + (i + 1) + "/" + count);
					op.worked(i + 1);
				} catch (IOException e) {
					resultSet.add(new ResultReport(filename, false));
					e.printStackTrace();
				} catch (SQLException e) {
					resultSet.add(new ResultReport(filename, false));
					e.printStackTrace();
				}
			}

			op.opEnd();
			table.getDisplay().asyncExec(new Runnable() {
				public void run() {
					setCheckColumnImage();
					reportResult();
				}
			});
		}

		/**
		 * Runs on the UI thread through syncExec, because the worker may not touch the viewer. It
		 * copies the row's fields into a new ContactData that the worker can keep.
		 */
		private ContactData getDataFromViewer(final int index) {
			final ContactData contact = new ContactData();
			ContactsViewer.this.viewer.getTable().getDisplay()
					.syncExec(new Runnable() {
						public void run() {
							ContactData data = (ContactData) ContactsViewer.this.viewer
									.getElementAt(index);
							contact.email = data.email;
							contact.id = data.id;
							contact.name = data.name;
							contact.phone = data.phone;
						}
					});
			return contact;
		}

		/**
		 * Replaces line breaks, tabs and path-reserved characters with "_". A null name becomes
		 * "_". Names longer than 32 characters are cut to their first 31, so a 40-character name
		 * gives 31 and a 32-character name stays whole.
		 */
		private String legalizeFileName(String name) {
			if (name == null)
				return "_";
			String fn = name;
			fn = fn.replace("\r", "_");
			fn = fn.replace("\n", "_");
			fn = fn.replace("\t", "_");
			fn = fn.replace("/", "_");
			fn = fn.replace("\\", "_");
			fn = fn.replace(":", "_");
			fn = fn.replace("*", "_");
			fn = fn.replace("?", "_");
			fn = fn.replace("\"", "_");
			fn = fn.replace("<", "_");
			fn = fn.replace(">", "_");
			fn = fn.replace("|", "_");

			if (fn.length() > 32)
				fn = fn.substring(0, 31);
			return fn;
		}

		/**
		 * Writes a per-file success or failure log line, adding the contact name when one is
		 * stored. It then shows a total and success summary with singular or plural wording. With
		 * no results it does nothing.
		 */
		private void reportResult() {
			StringBuilder report = new StringBuilder();
			int length = resultSet.size();
			if (length == 0)
				return;
			int success = 0;
			for (ResultReport rr : resultSet) {
				if (rr.getSuccess()) {
					success++;
					report.append(LanguageManager.CONTACT_SUCCEED);
					report.append("->").append(rr.fileName);
					if (rr.getContact() != null)
						report.append("->").append(rr.getContact().getName());
					report.append("\r\n");
				} else {
					report.append(LanguageManager.CONTACT_FAILED);
					report.append("->").append(rr.fileName);
					if (rr.getContact() != null)
						report.append("->").append(rr.getContact().getName());
					report.append("\r\n");
				}
			}
			writeLogfile(report);

			StringBuilder result = new StringBuilder();
			result.append(LanguageManager.CONTACT_TOTALCOUNT);
			result.append(" " + length + " ");
			if (length == 1)
				result.append(LanguageManager.CONTACT_ITEM);
			else
				result.append(LanguageManager.CONTACT_ITEMS);

			result.append(", " + success + " ");
			if (success == 1)
				result.append(LanguageManager.CONTACT_ITEM + "");
			else
				result.append(LanguageManager.CONTACT_ITEMS + "");

			result.append(LanguageManager.CONTACT_EXPORT_DONE);

			new ContactResultDialog(ContactsViewer.this.viewer.getTable().getShell(), result.toString(), LanguageManager.CONTACT_EXPORT_RESULT).open();
		}
	}

	/**
	 * One outcome line for the report. The two-argument constructor leaves contact null, so that
	 * line shows no name. success is a Boolean and is unboxed where it is tested.
	 */
	class ResultReport {
		private String fileName;
		private ContactStruct contact;
		private Boolean success;

		public String getFileName() {
			return fileName;
		}

		public ContactStruct getContact() {
			return contact;
		}

		public Boolean getSuccess() {
			return success;
		}

		public ResultReport(String fileName, ContactStruct contact,
				Boolean success) {
			this.fileName = fileName;
			this.contact = contact;
			this.success = success;
		}

		public ResultReport(String fileName, Boolean success) {
			this.fileName = fileName;
			this.success = success;
		}
	}

	/**
	 * Imports vCard files picked in a multi-select dialog, adding each parsed contact on a worker
	 * thread and reporting the results.
	 */
	class ContactImporter {
		private FileDialog fileDialog;
		private String[] fileList;
		private List<ResultReport> resultSet;

		public ContactImporter() {
			fileDialog = new FileDialog(ContactsViewer.this.table.getShell(),
					SWT.MULTI);
			fileDialog.setFilterNames(new String[] {
					LanguageManager.CONTACT_VCARD_FILE,
					LanguageManager.CONTACT_ALL_FILE });
			fileDialog.setFilterExtensions(new String[] { "*.vcf", "*.*" });
			resultSet = new ArrayList<ResultReport>();
		}

		/**
		 * path must already end with a separator. The first missing file shows a warning and stops
		 * the check, returning false.
		 */
		public boolean validateFiles(String path, String[] files) {
			for (String filename : files) {
				File file = new File(path + filename);
				if (!file.exists()) {
					String message = MessageFormat.format(
							LanguageManager.CONTACT_IMPORT_FILENOTEXISTS,
							filename);
					new ODSMessageDialog(ContactsViewer.this.table.getShell(),
							LanguageManager.Info, null, message,
							MessageDialog.WARNING, new String[] { LanguageManager.LABEL_OK }, 0).open();
					return false;
				}
			}
			return true;
		}

		/**
		 * Returns false when the file dialog is cancelled. When a picked file is missing, the
		 * dialog reopens and the result of that nested call is used.
		 */
		public boolean open() {
			if (fileDialog.open() != null) {
				fileList = fileDialog.getFileNames();
				if (fileList != null && fileList.length > 0) {
					final String path = fileDialog.getFilterPath() + File.separator;
					boolean valid = this.validateFiles(path, fileList);
					if (!valid) {
						// the new selection starts its own import
						if (this.open() == false)
							return false;
					} else {
						final OperationProgress op = new OperationProgress(
								LanguageManager.CONTACT_IMPORT_OP, true);
						op.createWidgets(table.getShell());
						op.open();

						// Set before the worker starts, so add callbacks during the import are
						// ignored; importFiles reloads the table at the end.
						forbiddenRefresh = true;

						new Thread(new Runnable() {
							public void run() {
								importFiles(path, op);
							}
						}).start();
					}
				}
				return true;
			}
			return false;
		}

		/**
		 * For each file, this guesses the charset and reads the whole file. It parses the file
		 * into contacts and adds each one, recording an outcome per contact. A file that cannot be
		 * read, or that parses to nothing, gets one failure record. At the end it clears
		 * forbiddenRefresh and posts a reload and report to the UI thread.
		 */
		private void importFiles(String path, OperationProgress op) {
			int count = fileList.length;
			op.setMaxProgressBar(count);
			op.worked(0);
			for (int i = 0; i < count; i++) {
				if (op.isCancel())
					break;
				try {
					String fileTip = fileList[i];
					// Shortens long names for the progress text. "family_contacts.vcf" has 19
					// characters and shows as "family_con...".
					if (fileTip.length() > 15) {
						fileTip = fileTip.substring(0, 10) + "...";
					}
					op.sendSyncMsg(MessageFormat.format(LanguageManager.CONTACT_IMPORT_FILES_TIP,
							fileTip, (i + 1), count));
					String filePath = path + fileList[i];
					// The charset is guessed from the first 4096 bytes. UTF-8 is used when no
					// guess is returned.
					Charset charset = CharsetToolkit.guessEncoding(
							new File(filePath), 4096);
					if (charset == null)
						charset = Charset.forName("UTF-8");

					FileInputStream fis = new FileInputStream(filePath);
					byte[] bytes;
					try {
						bytes = new byte[fis.available()];
						fis.read(bytes);
					} finally {
						fis.close();
					}
					List<ContactStruct> contacts = VcardOperator.parseList(
							bytes, 3, charset.name());

					if (contacts == null || contacts.size() == 0) {
						resultSet.add(new ResultReport(fileList[i], false));
					} else {
						int size = contacts.size();
						int item = 0;
						op.setSubMaxProgressBar(size);
						op.subWorked(0);
						for (ContactStruct contact : contacts) {
							item++;
							op.subWorked(item);
							op.sendSubMsg(MessageFormat.format(
									LanguageManager.CONTACT_IMPORT_ITEMS_TIP,
									fileTip, (i + 1), count));
							try {
								ContactsOperator.instance().add(contact);
								resultSet.add(new ResultReport(fileList[i],
										contact, true));
							} catch (Exception e) {
								resultSet.add(new ResultReport(fileList[i],
										contact, false));
								e.printStackTrace();
							}
						}
					}
					op.worked(i + 1);
				} catch (IOException e) {
					e.printStackTrace();
					resultSet.add(new ResultReport(fileList[i], false));
				}
			}
			op.worked(count);
			op.opEnd();

			forbiddenRefresh = false;

			ContactsViewer.this.table.getDisplay().asyncExec(new Runnable() {
				public void run() {
					loadData();
					updateToolBarStatus();
					reportResult();
				}
			});
		}

		/**
		 * Same report format as the exporter's, but with the import-done wording and dialog title.
		 */
		private void reportResult() {
			StringBuilder report = new StringBuilder();
			int length = resultSet.size();
			if (resultSet.size() == 0)
				return;
			int success = 0;
			for (ResultReport rr : resultSet) {
				if (rr.getSuccess()) {
					success++;
					report.append(LanguageManager.CONTACT_SUCCEED);
					report.append("->").append(rr.fileName);
					if (rr.getContact() != null)
						report.append("->").append(rr.getContact().getName());
					report.append("\r\n");
				} else {
					report.append(LanguageManager.CONTACT_FAILED);
					report.append("->").append(rr.fileName);
					if (rr.getContact() != null)
						report.append("->").append(rr.getContact().getName());
					report.append("\r\n");
				}
			}
			writeLogfile(report);

			StringBuilder result = new StringBuilder();
			result.append(LanguageManager.CONTACT_TOTALCOUNT);
			result.append(" " + length + " ");
			if (length == 1)
				result.append(LanguageManager.CONTACT_ITEM);
			else
				result.append(LanguageManager.CONTACT_ITEMS);

			result.append(", " + success + " ");
			if (success == 1)
				result.append(LanguageManager.CONTACT_ITEM + "");
			else
				result.append(LanguageManager.CONTACT_ITEMS + "");

			result.append(LanguageManager.CONTACT_IMPORT_DONE);

			new ContactResultDialog(ContactsViewer.this.viewer.getTable().getShell(), result.toString(), LanguageManager.CONTACT_IMPORT_RESULT).open();
		}
	}

	/**
	 * Ignored while a sync or import holds forbiddenRefresh. Otherwise it stamps the id onto the
	 * data and appends it to the current input list, which may be a search result. The viewer is
	 * updated through syncExec, so the sorter places the new row by name.
	 */
	@Override
	public void addOperation(final int id, Object data) {
		if (this.forbiddenRefresh)
			return;
		final ContactData cd = (ContactData) data;
		cd.id = id;
		List<ContactData> dataList = (List<ContactData>) this.viewer.getInput();
		if (dataList != null) {
			dataList.add(cd);
			this.viewer.getTable().getDisplay().syncExec(new Runnable() {
				public void run() {
					viewer.add(cd);
					setCheckColumnImage();
				}
			});
		}
	}

	/**
	 * Finds the first row with this id in the current input and copies its name, phone and e-mail.
	 * It needs an input to be set, and redraw is done by the posted refresh.
	 */
	@Override
	public void modifyOperation(int id, Object data) {
		List<ContactData> input = (List<ContactData>) this.viewer.getInput();
		int size = input.size();
		ContactData temp = null;
		for (int i = 0; i < size; i++) {
			temp = input.get(i);
			if (temp.id == id) {
				temp.name = ((ContactData) data).name;
				temp.phone = ((ContactData) data).phone;
				temp.email = ((ContactData) data).email;
				break;
			}
		}
		this.refresh();
	}

	/**
	 * Removes the first row with this id from the current input. If the id is not there, only a
	 * refresh happens.
	 */
	@Override
	public void deleteOperation(int id) {
		List<ContactData> contacts = (List<ContactData>) viewer.getInput();
		int size = contacts.size();
		for (int i = 0; i < size; i++) {
			ContactData cd = contacts.get(i);
			if (cd.id == id) {
				contacts.remove(i);
				break;
			}
		}
		this.refresh();
	}

	/**
	 * Scans the input once per id and removes the first match. Ids that are not found are skipped,
	 * and an empty or null input returns without refreshing.
	 */
	@Override
	public void deleteOperation(final int[] ids) {
		List<ContactData> input = ((List<ContactData>) this.viewer.getInput());
		if (input == null || input.size() <= 0)
			return;
		for (int id : ids) {
			int size = input.size();
			ContactData cd = null;
			for (int i = 0; i < size; i++) {
				cd = input.get(i);
				if (cd.id == id) {
					input.remove(cd);
					break;
				}
			}
		}
		this.refresh();
	}

	/**
	 * Clears the current input list, which is mContacts itself unless a search is showing.
	 */
	@Override
	public void deleteAllOperation() {
		List<ContactData> input = (List<ContactData>) this.viewer.getInput();
		input.clear();
		this.refresh();
	}

	/**
	 * synchronized covers only posting the job; the body runs later on the UI thread and is
	 * skipped if the table has been disposed. viewer.refresh resets column-0 images to unchecked,
	 * so the selected rows get their check back before the header and toolbar update.
	 */
	private synchronized void refresh() {

		this.table.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (viewer.getTable().isDisposed())
					return;

				viewer.refresh();

				Image check = Res.image("icon_checked.png");
				int[] selected = table.getSelectionIndices();
				if (selected.length == 0) {
				} else if (selected.length == 1) {
					int index = selected[0];
					if (index < 0)
						return;
					table.getItem(index).setImage(0, check);

				} else if (selected.length > 1) {
					TableItem[] selection = table.getSelection();
					for (TableItem item : selection)
						item.setImage(0, check);
				}
				setCheckColumnImage();
				updateToolBarStatus();
			}
		});
	}

	/**
	 * Codes 5, 6 and 1 redisplay details for the current selection, which may be none, one or
	 * several rows. Code 4 clears the pane. Any other code changes nothing.
	 */
	private void refreshDetails(int option) {

		switch (option) {
		case 5:
		case 6:
		case 1: {
			int[] selected = table.getSelectionIndices();
			if (selected.length == 0) {
				mContactDetails.setText("");
				mBottonPanel.setContactPicture(null);

			} else if (selected.length == 1) {
				int index = selected[0];
				if (index < 0)
					return;

				showSingleItem(index);

			} else if (selected.length > 1) {

				showMultiItems(selected.length);
				mBottonPanel.setContactPicture(null);
			}
			break;
		}

		case 4:
			mContactDetails.setText("");
			mBottonPanel.setContactPicture(null);
			break;
		}
	}

}
