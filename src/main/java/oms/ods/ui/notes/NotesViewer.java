/*
 * Shows the stored notes in a four-column SWT table, with a check-image column, a summary and the
 * created and modified times, and shows the selected note's text in a styled detail pane. The
 * constructor wires the table, the header's check label and the toolbar panels to this object,
 * loads the list from NotesOperator, and registers it as the notes store's only change listener.
 * Toolbar action codes 1 to 4 lead to sync, delete, edit and create. Store changes edit the
 * viewer's input list in place, then post a UI refresh that re-marks selected rows. A volatile
 * flag blocks live additions while a sync runs.
 */
package oms.ods.ui.notes;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oms.android.vdata.note.NoteStructure;
import oms.ods.GlobalSettings;
import oms.ods.OdsLog;
import oms.ods.language.LanguageManager;
import oms.ods.pub.Tools;
import oms.ods.res.Res;
import oms.ods.syncml.SyncEndResult;
import oms.ods.syncml.datastore.ChangeListener;
import oms.ods.syncml.datastore.calendar.EventOperator;
import oms.ods.syncml.datastore.contacts.ContactsOperator;
import oms.ods.syncml.datastore.email.EmailOperator;
import oms.ods.syncml.datastore.mms.MmsOperator;
import oms.ods.syncml.datastore.notes.NotesOperator;
import oms.ods.syncml.datastore.sms.SmsOperator;
import oms.ods.syncml.datastore.tasks.TasksOperator;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ISyncOperatorListener;
import oms.ods.ui.OperationProgress;
import oms.ods.ui.SyncLogDialog;
import oms.ods.ui.SyncLogsData;
import oms.ods.ui.SyncOperationUI;
import oms.util.StringUtil;

import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Handles table selection, key and mouse events and toolbar actions, and receives change callbacks
 * from the notes store, which may arrive off the UI thread.
 */
public class NotesViewer implements SelectionListener, ISourceToolBarListener, KeyListener, MouseListener,ChangeListener{
	/**
	 * Maximum number of characters shown in the summary column before "...." is appended.
	 */
	private static final int TIP_LEN = 100;
	/**
	 * Column indices. They must match the order of the columns created in buildAndLayoutTable.
	 */
	private static final int COLUMN_CHECK = 0;
	private static final int COLUMN_SUMMARY = 1;
	private static final int COLUMN_CREATED_TIME = 2;
	private static final int COLUMN_MODIFIED_TIME = 3;
	
	private TableViewer viewer;
    private StyledText noteDetails = null;
	
	private NotesSyncPanel syncPanel = null;
	private NotesMiddlePanel middlePanel = null;
	private Table table;
	 // forbiddenRefresh indicates whether the list table can be refreshed by changes reported from the notes store.
    // During a sync the table is reloaded once the sync ends, and refreshing it from the change listener
    // at the same time may cause troubles, so such refreshing is forbidden meanwhile.
    private volatile boolean forbiddenRefresh = false;
    private CLabel checkLabel;
    private Font detailFont = null;
    
	// store data in the table
    List<NoteStructure> mNotes = null;
    /**
     * Collects the sync log for one sync run. It is created in handleSync and set to null again
     * once the log dialog has been shown.
     */
    private SyncLogsData mSyncLog ;
    
	public NotesViewer(StyledText noteDetails, Table table, NotesSyncPanel syncPanel, NotesMiddlePanel middlePanel,NotesTableHeader header) 
	{
		this.noteDetails = noteDetails;
		this.syncPanel = syncPanel;
		this.middlePanel = middlePanel;

		this.syncPanel.setListener(this);
		this.middlePanel.setListener(this);
		this.table = table;

		// The viewer and both providers must exist before loadData calls setInput.
		viewer = buildAndLayoutTable(table);

		attachContentProvider(viewer);
		attachLabelProvider(viewer);

		table.addSelectionListener(this);
		table.addKeyListener(this);
		table.addMouseListener(this);
		// The header must be wired before loadData, because loadData calls setCheckColumnImage,
		// which uses checkLabel.
		setHeaderListener(header);
		loadData();
		setTableListeners(viewer);

		// register table db event listener
		registerNoteDBListener();
	}
	
	/**
	 * Unregisters the change listeners of the other data stores and registers this viewer with the
	 * notes store, so that only notes changes reach this object.
	 */
	private void registerNoteDBListener() {
		ContactsOperator.instance().unRegesterChangeListener();
		TasksOperator.instance().unRegesterChangeListener();
		NotesOperator.instance().regesterChangeListener(this);
		EventOperator.instance().unRegesterChangeListener();
		SmsOperator.instance().unRegesterChangeListener();
		MmsOperator.instance().unRegesterChangeListener();
		EmailOperator.instance().unRegesterChangeListener();
	}
	/**
	 * Makes the header check label a select-all / select-none toggle. The image it shows decides
	 * which of the two actions the next click runs.
	 */
	private void setHeaderListener(NotesTableHeader header)
	{
		this.checkLabel = header.checkLabel;
		final Image select_all = Res.image("column_check_all.png");
		final Image select_none = Res.image("column_check_none.png");
        checkLabel.addMouseListener(new MouseAdapter() {

            public void mouseUp(MouseEvent event) {
                Point pt = new Point(event.x, event.y);
                // Acts only when the mouse is released inside the label, so a press that is
                // dragged off the label does nothing.
                if (checkLabel.getClientArea().contains(pt)) {

                	// Execute Select All / None here
                	if(checkLabel.getImage().equals(select_all))
                	{
                		checkLabel.setImage(select_none);
                		handleSelectNone();
                	}
                	else
                	{
                		checkLabel.setImage(select_all);
                		handleSelectAll();
                	}
                }
            }
        });
	}
	/**
	 * Gives every row a fixed height of 24 pixels through the MeasureItem event.
	 */
	private void setTableListeners(TableViewer viewer) {
		table.addListener(SWT.MeasureItem, new Listener() {

			public void handleEvent(Event event) {
				event.height = 24;
			}
		});
	}
	
	/**
	 * Replaces the table contents with a fresh load from the store, resets the header toggle and
	 * the toolbar state, and empties the detail pane. On SQLException the error is only logged.
	 */
	private void loadData() {
		try {
			// The new list is loaded before the old one is cleared. If loadAll throws, mNotes and
			// the viewer keep the old list.
			List<NoteStructure> loaded = NotesOperator.instance().loadAll();
			if(mNotes!=null){
				mNotes.clear();
				mNotes = null;
			}
			mNotes = loaded;
			viewer.setInput(mNotes);
			setCheckColumnImage();

			updateToolBarStatus();

			noteDetails.setText("");
		} catch (SQLException e) {
			e.printStackTrace();
			OdsLog.e(NotesViewer.class.getName(), "failed to load notes!\n"+e.getMessage());
		} 
	}
	/**
	 * Truncates long text. For example, a 120-character string with len 100 becomes its first 100
	 * characters plus "....", which is 104 characters in all.
	 */
	private String substr(String str,int len){
		if (str.length()<=len){
			return str;
		}
		return str.substring(0, len)+"....";
	}
	
	/**
	 * The check column always starts with the unchecked image. That is why refresh and the
	 * selection handlers must re-apply the checked image to selected rows after the viewer
	 * redraws.
	 */
	private void attachLabelProvider(TableViewer viewer) {
		viewer.setLabelProvider(new ITableLabelProvider() {

					public Image getColumnImage(Object element, int columnIndex) {
						switch (columnIndex) {
						case COLUMN_CHECK:
							return Res.image("icon_uncheck.png");
						default:
							break;
						}
						return null;
					}

					public String getColumnText(Object element, int columnIndex) {
						NoteStructure note = (NoteStructure) element;

						switch (columnIndex) {
						case COLUMN_CHECK:// check
							break;
						case COLUMN_SUMMARY:// summary
							// Without title support, summary and body are joined with no separator
							// and then truncated. For example, summary "A" and body "B" give "AB".
							// A null part counts as empty.
							if (!GlobalSettings.isNoteSupportTitle())
								return substr((note.getSummary() == null ? "" : note.getSummary()) + (note.getBody() == null ? "" : note.getBody()),TIP_LEN);	
							else
								return substr(note.getSummary() == null ? "" : note.getSummary(),TIP_LEN);
						case COLUMN_CREATED_TIME:// created
							return Tools.DateTime.getDateTimeByTimeZone((note.getCreated()));
						case COLUMN_MODIFIED_TIME:// modified
							return Tools.DateTime.getDateTimeByTimeZone((note.getModified()));
						default:
							return LanguageManager.NOTE_INVALID_COLUMN + ": "
									+ columnIndex;
						}
						return null;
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
	 * Accepts any List as input and shows its elements in list order. Any other input gives an
	 * empty table.
	 */
	private void attachContentProvider(TableViewer viewer) {
		viewer.setContentProvider(new IStructuredContentProvider() {
					public Object[] getElements(Object inputElement) {
						if (inputElement instanceof List) {
							return ((List) inputElement).toArray();
						}
						return new Object[0];
					}

					public void dispose() {
					}

					public void inputChanged(Viewer viewer, Object oldInput,
							Object newInput) {
					}
				});
	}


	/**
	 * Creates the four columns in the COLUMN_ constant order, with the check column centered. No
	 * widths or header texts are set here.
	 */
	private TableViewer buildAndLayoutTable(Table table) {
		TableViewer viewer = new TableViewer(table);
		TableColumn column;
		column = new TableColumn(table, SWT.CENTER);
		column = new TableColumn(table, SWT.LEFT);
		column = new TableColumn(table, SWT.LEFT);
		column = new TableColumn(table, SWT.LEFT);
		return viewer;
	}



	// tool bar actions: 1 sync, 2 delete, 3 edit, 4 create
	private void updateToolBarStatus() {
		// Delete (2) is enabled for one or more selected rows. Edit (3) is enabled only for
		// exactly one. With no selection, both are disabled.
		int[] indices = table.getSelectionIndices();
		
		if (indices.length == 1)
		{
			middlePanel.enable(2);
			middlePanel.enable(3);
		}
		else if (indices.length == 0)
		{
			middlePanel.disable(2);
			middlePanel.disable(3);
		}
		else
		{
			middlePanel.enable(2);
			middlePanel.disable(3);
		}
	}

	
	/**
	 * Clears the sync flag, opens the create dialog, then redraws the detail pane for the current
	 * selection. The new note reaches the table through addOperation.
	 */
	private void handleCreate() {
		forbiddenRefresh = false;
		EditNoteDlg dlg = EditNoteDlg.createNote(table.getShell());
		dlg.open();
		refreshDetails(4);
	}

	private void handleDelete() {
		// The selected row indices are overwritten in place with the note ids, so after this loop
		// the array holds ids, not indices.
		int[] indices = table.getSelectionIndices();
		
		for (int i = 0; i < indices.length; ++i) {
			NoteStructure note = (NoteStructure) viewer
					.getElementAt(indices[i]);
			indices[i] = note.getId();
		}
		
		int returnCode;
		Dialog dlg = new Dialog(table.getShell()) {
			protected void createButtonsForButtonBar(Composite parent) {
				createButton(parent, 0, LanguageManager.NOTE_DELETE_YES,
						true);
				
				createButton(parent, 1, LanguageManager.NOTE_DELETE_NO,
						false);
				
			}

			protected void configureShell(Shell shell) {
				super.configureShell(shell);
				shell.setText(LanguageManager.NOTE_DELETE_CONFIRM);
			}

			protected Control createDialogArea(Composite parent) {
				Composite composite = (Composite) super.createDialogArea(parent);

				GridLayout layout = new GridLayout(1, false);
				composite.setLayout(layout);

				Label tip = (new Label(composite, SWT.NONE));
				tip.setText(LanguageManager.NOTE_DELETE_CONFIRM_TEXT);

				return composite;
			}
		};
		// Button id 0 is the "yes" button created above. Any other return, including closing the
		// dialog, leaves the notes untouched.
		returnCode = dlg.open();

		if (returnCode == 0) {
			// delete the note items
			refreshDetails(2);
			deleteItems(indices);
		}		
	}
	
	/**
	 * Deletes the given note ids on a background thread while a progress dialog shows the count
	 * and allows cancel. The table itself is updated later, through the store's delete callbacks.
	 */
	private void deleteItems(int[] ids){
		final OperationProgress op = new OperationProgress(
				LanguageManager.DELETE_OP);
		op.createWidgets(table.getShell());
		op.open();
		op.setMaxProgressBar(ids.length);
		op.worked(0);
		final int[] ids0 = ids;

		new Thread(new Runnable() {
			public void run() {

				int current = 0;
				int buffered = 0;
				// Ids are sent to the store in batches of 50. For example, 120 ids give batches of
				// 50 and 50, then the remaining 20 are copied into a right-sized array and deleted
				// below.
				final int BUFFER_LEN = 50;
				int buffer[] = new int[BUFFER_LEN];
				
				try {
					for (int id : ids0) {
						++current;
						if (op.isCancel()) {
							// After a cancel, ids already placed in the buffer are still deleted
							// by the flush that follows the loop.
							break;
						}
						op.sendSyncMsgAndNumber(LanguageManager.DELETE_OP
								+ " " + current + "/" + ids0.length, current);

						buffer[buffered] = id;
						// When the 50th slot is filled, the whole buffer is deleted and the index
						// restarts at 0. Later ids overwrite the old slots.
						if (buffered == (BUFFER_LEN - 1)) {
							buffered = 0;
							NotesOperator.instance().delete(buffer);
						} else {
							++buffered;
						}
					}

					if( buffered > 0){
						int[] buffer2 = new int[buffered];
						for (int i = 0; i < buffered; ++i) {
							buffer2[i] = buffer[i];
						}
						NotesOperator.instance().delete(buffer2);
					}
				}
				catch(Exception e){
					OdsLog.e(NotesViewer.class.getName(), "failed to delete notes items!\n"+e.getMessage());
				}
				finally{
					// Closes the progress dialog whether the deletes succeeded, failed or were
					// cancelled.
					op.opEnd();
				}
			}
		}).start();
	}
	
	/**
	 * Opens the edit dialog for the first selected note's id, then redraws the details. Store
	 * changes reach the list through modifyOperation.
	 */
	private void handleEdit() {
		int[] indices = table.getSelectionIndices();
		if (indices == null||indices.length==0) {
			return;
		}
		NoteStructure note = (NoteStructure) viewer
				.getElementAt(indices[0]);

		if (indices.length > 0) {
			EditNoteDlg dlg = EditNoteDlg
					.editNote(table.getShell(),note.getId());
			dlg.open();
		}
		
		refreshDetails(3);
	}


	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}
	
	/**
	 * Keeps the check images in step with the real table selection. All rows are reset to
	 * unchecked, then the selected rows are marked. One selection shows that note's details, and
	 * several show only a count.
	 */
	public void widgetSelected(SelectionEvent e) {
		Table table;
		int selections;

		if (e.widget != this.table) {
			return;
		}

		table = (Table) e.widget;
		selections = table.getSelectionCount();

		if (selections <= 0) {
			handleSelectNone();
		} else {
			Image select = Res.image("icon_checked.png");
			Image unselect = Res.image("icon_uncheck.png");

			TableItem[] items = table.getItems();

			for (TableItem item : items) {
				item.setImage(COLUMN_CHECK, unselect);
			}

			if (selections == 1) {
				int index = table.getSelectionIndex();
				// getSelectionIndex returns -1 when nothing is selected, so this guards the
				// items[index] access below.
				if (index < 0) {
					return;
				}

				items[index].setImage(COLUMN_CHECK, select);

				NoteStructure note = (NoteStructure) viewer.getElementAt(index);
				showNoteDetails(note);
			} else {
				items = table.getSelection();

				for (TableItem item : items) {
					item.setImage(COLUMN_CHECK, select);
				}

				showMultiText(selections);
			}

			updateToolBarStatus();
			setCheckColumnImage();
		}
	}
	
	/**
	 * Clicking a row's check image in column 0 toggles that row. The table selection is then
	 * rebuilt from every row whose check image is the checked one, so checked rows act as a
	 * multi-selection without modifier keys.
	 */
	public void mouseDown(MouseEvent event) {
		if (event.widget != table) {
			return;
		}

		Point point = new Point(event.x, event.y);
        TableItem item = table.getItem(point);
        if(item == null){
        	return;
        }

		final Image select = Res.image("icon_checked.png");
		final Image unselect = Res.image("icon_uncheck.png");

		for (int i = 0; i < table.getColumnCount(); i++) {
			Rectangle rect = item.getImageBounds(i);
			if (rect.contains(point)) {
				final int index = table.indexOf(item);
				if (i == 0) {
					// Compares by identity with the image fetched just above, not by content.
					if (item.getImage(COLUMN_CHECK) == select) {
						item.setImage(COLUMN_CHECK, unselect);
						// Unchecking also removes the row from the selection, which the select
						// call below would not do alone, because select only adds rows.
						table.deselect(index);
					} else {
						item.setImage(COLUMN_CHECK, select);
					}

					TableItem[] items = table.getItems();
					List<Integer> indexes = new ArrayList<Integer>();

					for (int j = 0; j < items.length; j++) {
						if (items[j].getImage(COLUMN_CHECK) == select) {
							indexes.add(j);
						}
					}

					int[] newIndex = new int[indexes.size()];
					for (int j = 0; j < newIndex.length; j++)
						newIndex[j] = indexes.get(j);

					table.select(newIndex);
				}
			}

			setCheckColumnImage();
		}

	}  

	/**
	 * Shows the select-all image only when every row is selected and the table is not empty. An
	 * empty table always shows select-none.
	 */
	private void setCheckColumnImage()
    {
    	final Image select_all = Res.image("column_check_all.png");
		final Image select_none = Res.image("column_check_none.png");
    	
    	int selections = table.getSelectionCount();
    	int item = table.getItemCount();
    	
    	if (selections == item && item != 0)
    		checkLabel.setImage(select_all);
    	else
    		checkLabel.setImage(select_none);
    }
	
	/**
	 * Marks every row checked and selects them all. Focus is moved to the table so that the Delete
	 * key works on the new selection.
	 */
	private void handleSelectAll() {
		Image select = Res.image("icon_checked.png");
		
		TableItem[] items = table.getItems();

		for (TableItem item : items) {
			item.setImage(COLUMN_CHECK, select);
		}
		
		table.selectAll();
		table.setFocus();
		updateToolBarStatus();
		
		showMultiText(table.getItemCount());
	}
	
	/**
	 * Replaces the detail text with the selected count, for example "3 " followed by the localized
	 * description, and applies the detail font.
	 */
	private void showMultiText(int selctedcount){
		StringBuilder buff = new StringBuilder();
		buff.append(selctedcount);
		buff.append(" ");
		buff.append(LanguageManager.NOTE_MULTI_SELECTION_DESC);
		noteDetails.setText(buff.toString());
		
		setTextFont();
	}

	/**
	 * Clears every check image, the selection and the detail pane, and updates the toolbar.
	 */
	private void handleSelectNone() {
		Image unselect = Res.image("icon_uncheck.png");
		
		TableItem[] items = table.getItems();

		for (TableItem item : items) {
			item.setImage(COLUMN_CHECK, unselect);
		}

		table.deselectAll();

		updateToolBarStatus();
		noteDetails.setText("");
	}
	
	/**
	 * Rebuilds the detail pane from the note: summary and body lines whose text is empty are
	 * skipped, followed by the created and modified times.
	 */
	private void showNoteDetails(NoteStructure note) {
		noteDetails.setText("");

		if (null == note) {
			return;
		}
		
		String summary = note.getSummary ();
		String body = note.getBody ();
		
		// Without title support, summary and body are both shown as the body.
		if (!GlobalSettings.isNoteSupportTitle())
		{
			if (!StringUtil.isNullOrEmpty(summary)  )
			{
				if (!StringUtil.isNullOrEmpty(body) )
					noteDetails.append(LanguageManager.NOTE_BODY + ": " + summary + "\n" + body
							+ "\n");
				else
					noteDetails.append(LanguageManager.NOTE_BODY + ": " + summary
							+ "\n");
			}
			else
			{
				if (!StringUtil.isNullOrEmpty(body))
					noteDetails.append(LanguageManager.NOTE_BODY + ": " + body
							+ "\n");
			}
		}
		else
		{

			if (!StringUtil.isNullOrEmpty(note.getSummary()))
				noteDetails.append(LanguageManager.NOTE_SUMMARY + ": " + note.getSummary()
						+ "\n");
            
			if (!StringUtil.isNullOrEmpty(note.getBody()))
				noteDetails.append(LanguageManager.NOTE_BODY + ": " + note.getBody()
						+ "\n");
		}
		
		// Append Created Time.
		String created_time = Tools.DateTime.getDateTime(note.getCreated().longValue());
		if (!StringUtil.isNullOrEmpty(created_time))
			noteDetails.append(LanguageManager.NOTE_CREATED_TIME + ": " + created_time + "\n");
				
		String last_time = Tools.DateTime.getDateTime(note.getModified().longValue());
		if (!StringUtil.isNullOrEmpty(last_time))
			noteDetails.append(LanguageManager.NOTE_LAST_MODIFIED_TIME + ": " + last_time);
		
		setTextFont();
	}
	
	/**
	 * Draws the whole detail text in a font 5/4 the size of the widget's font. For example, height
	 * 10 becomes 12 through integer division. Only one such font is kept in detailFont. The
	 * previous one is disposed after the new style range is set, so it is never disposed while
	 * still in use.
	 */
	private void setTextFont()
	{
		FontData data = noteDetails.getFont().getFontData()[0];
    	data.setHeight(data.getHeight() * 5 / 4);
    	Font oldFont = detailFont;
    	Font font = new Font(noteDetails.getDisplay(), data.getName(), data
            .getHeight(), data.getStyle());
    	detailFont = font;
    	StyleRange[] styleRange = new StyleRange[1];
    	styleRange[0] = new StyleRange();
    	styleRange[0].font = font;
    	styleRange[0].fontStyle = SWT.NORMAL;
    	int[] ranges = new int[2];
    	ranges[0] = 0;
    	ranges[1] = noteDetails.getText().length();
    	noteDetails
    		.setStyleRanges(ranges,
    				styleRange);
    	if (oldFont != null && !oldFont.isDisposed())
    		oldFont.dispose();
	}

	/**
	 * Receives toolbar actions. Unknown codes are ignored.
	 */
	public void action(int type) {
		switch(type)
		{
		case 1:
			handleSync();
			break;
		case 2:
			handleDelete();
			break;
		case 3:
			handleEdit();
			break;
		case 4:
			handleCreate();
			break;
		} 
	}
	

	/**
	 * Sets the flag that blocks addOperation, then starts a sync of the "./notes" store. When the
	 * sync ends, the list is reloaded on the UI thread, the first result's log id is recorded, the
	 * log dialog is shown, and the flag is cleared.
	 */
	private void handleSync() {
		mSyncLog = new SyncLogsData();
		
		forbiddenRefresh = true;
		new SyncOperationUI(7).sync(table.getShell(),
				new String[]{"./notes"}, 
				new ISyncOperatorListener(){
					@Override
					public void syncEnd(final boolean abort,final int selectedType,final List<SyncEndResult> results) {
						// syncEnd may be called off the UI thread, so all widget work is posted to
						// the display thread.
						table.getDisplay().asyncExec(
								new Runnable() {
									public void run() {
										loadData();
										updateToolBarStatus();
										if (abort)
											mSyncLog.abort = abort;
										
										// Only the first result's log id is recorded, and an empty
										// result list adds no log item.
										if (results.size()> 0)
										{
											SyncLogsData.Item item = new SyncLogsData.Item();
											item.name = LanguageManager.NOTE;
											item.logId = results.get(0).logId;
											item.selectedType = selectedType;
											mSyncLog.items.add(item);
										}
										
										refreshDetails(1);
										handleSyncLog();
										forbiddenRefresh = false;
									}
								}
						);

					}

					// Lets the sync code lift the block without the full end-of-sync reload.
					public void releaseRefreshForbidden() {
						forbiddenRefresh =false;
					}
					});
	}

	private void handleSyncLog() {
		new SyncLogDialog(table.getShell(),mSyncLog).open();
		mSyncLog = null;
	}
	public void keyPressed(KeyEvent e) {
	}


	public void keyReleased(KeyEvent e) {
		// Key code 127 is SWT.DEL, so the Delete key deletes the selection after the same
		// confirmation as the toolbar.
		if ((table.getSelectionCount() > 0) && (e.keyCode == 127)) {
			handleDelete();
		}
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseUp(MouseEvent e) {
	}

	/**
	 * Appends a note added in the store to the shared list and to the viewer. syncExec blocks the
	 * calling thread until the UI has added the row.
	 */
	public void addOperation(int id, Object data) {
		if(forbiddenRefresh)return;
		final NoteStructure note = (NoteStructure)data;
		note.setId(id);
		List<NoteStructure> notes = (List<NoteStructure>) viewer.getInput();
		
		if(notes != null){
			notes.add(note);
			viewer.getTable().getDisplay().syncExec(new Runnable(){
				public void run(){
					viewer.add(note);
					setCheckColumnImage();
				}
			});
		}
	}

	/**
	 * Removes the first note with this id, if any, and posts a refresh.
	 */
	public void deleteOperation(int id) {
		List<NoteStructure> notes = (List<NoteStructure>) viewer.getInput();
		int nlen = notes.size();
		
		
		for(int i=0;i<nlen;i++){
			NoteStructure note = notes.get(i);
			if(note.getId()==id){
				notes.remove(note);
				break;
			}
		}
		refresh();
	}

	/**
	 * Copies the new content into the existing list entry with the same id, so the row object
	 * stays the same. The refresh then redraws the row.
	 */
	public void modifyOperation(int id, Object data) {
		List<NoteStructure> notes = (List<NoteStructure>) viewer.getInput();
		final int nlen = notes.size();
		
		for(int i=0;i<nlen;i++){
			NoteStructure note = notes.get(i);
			if(note.getId()==id){
				note.setId(id);
				note.setContent((NoteStructure)data);
				break;
			}
		}
		refresh();
	}

	/**
	 * Removes, for each id, the first note that matches. Ids not present in the list are skipped.
	 */
	public void deleteOperation(final int[] ids) {
		List<NoteStructure> notes = (List<NoteStructure>) viewer.getInput();
		final int idslen = ids.length;
		
		for(int j =0;j<idslen;j++){
			int id = ids[j];
			
			int nlen = notes.size();
			for(int i=0;i<nlen;i++){
				NoteStructure note = notes.get(i);
				if(note.getId()==id){
					notes.remove(i);
					break;
				}
			}
			
		}
		refresh();
	}

	/**
	 * Empties the shared list in place. The viewer input keeps the same list object.
	 */
	public void deleteAllOperation() {
		List<NoteStructure> notes = (List<NoteStructure>) viewer.getInput();
		notes.clear();
		refresh();
	}
	
	/**
	 * Posts a full viewer refresh to the UI thread. The refresh resets every check image to
	 * unchecked through the label provider, so the selected rows are marked checked again
	 * afterwards, and the header toggle and toolbar are updated.
	 */
	private synchronized void refresh(){
		table.getDisplay().asyncExec(new Runnable(){
			public void run(){
				viewer.refresh();
				final Image select = Res.image("icon_checked.png");
				final int[] indices = table.getSelectionIndices();
				if (indices.length != 0) {
					if (indices.length == 1) {
						int index = indices[0];
						if (index < 0) {
							return;
						}
						table.getItem(index).setImage(COLUMN_CHECK,select);
					}else if(indices.length>1) {
						TableItem[] items = table.getSelection();
						for (TableItem item : items) 
							item.setImage(COLUMN_CHECK, select);
					}
				}
				setCheckColumnImage();
				updateToolBarStatus();
			}
		});
	}
	
	/**
	 * The command values match the toolbar codes. After sync (1), create (4) or edit (3), the pane
	 * is redrawn for the current selection. After delete (2), it is emptied.
	 */
	private void refreshDetails(int command) {
		switch(command)
		{
		case 1:
		case 4:
		case 3:
			
			final int[] indices = table.getSelectionIndices();

			if (indices.length == 0) {
				noteDetails.setText("");
			} else if (indices.length == 1) {
				int index = indices[0];
				if (index < 0)
					return;

				NoteStructure note = (NoteStructure) viewer
						.getElementAt(index);
				showNoteDetails(note);
			} else if (indices.length > 1) {
				showMultiText(indices.length);
			}
	
			break;
		case 2:
			
			noteDetails.setText("");
			break;
		}
	}
	
}
