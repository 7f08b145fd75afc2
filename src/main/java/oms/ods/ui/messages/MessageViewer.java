package oms.ods.ui.messages;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import oms.ods.devinf.DeviceInfOperator;
import oms.ods.language.LanguageManager;
import oms.ods.protocol.TextUtils;
import oms.ods.protocol.message.MmsStruct;
import oms.ods.protocol.message.MsgFolderStruct;
import oms.ods.protocol.message.SmsStruct;
import oms.ods.res.Res;
import oms.ods.syncml.SyncEndResult;
import oms.ods.syncml.datastore.ChangeListener;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.MessageTables;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ISyncOperatorListener;
import oms.ods.ui.OperationProgress;
import oms.ods.ui.SyncDeviceSelectDialog;
import oms.ods.ui.SyncLogDialog;
import oms.ods.ui.SyncLogsData;
import oms.ods.ui.SyncOperationUI;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class is responsible for controlling the viewer associate with the 
 * messages data.
 */

public class MessageViewer implements SelectionListener, ISourceToolBarListener,
                        KeyListener, ChangeListener{
	private CLabel checkLabel;
	private List mFolderList;
	private MessagingDetailsComposite messageDetails;
	private MessageActionPanel mActionPanel;
	private MessageMiddlePanel mMiddlePanel;
	
	private ListViewer folderViewer;
	private TableViewer tableViewer;
	
	/** Table column id. */
    private static final int COLUMN_CHECK = 0;
    private static final int COLUMN_CONTACT = 1;
    private static final int COLUMN_SUMMARY = 2;
    private static final int COLUMN_DATE = 3;
    
    /** The log pre fix. */
    private static final String TAG = "MessageViewer";
    /** The current folder */
    private int mFolderId;
    private java.util.List<MsgFolderStruct> mLstFolders; // all folders
    private Object[] mMessageData;
    private MsgFolderStruct[] mFolderData;
	
    /** The log data cache of synchronize operation */
    private SyncLogsData mSyncLog;
    
    /**
     * Changing the folder always reloads its messages, so mFolderId and mMessageData stay in step.
     */
    private void setFolderId(int folderId){
    	mFolderId = folderId;
    	loadMessages();
    }
    
	/**
	 * Order matters: the folder viewer must exist before loadFolders fills it, and the table
	 * viewer must exist before updateToolBarStatus reads its selection.
	 */
	MessageViewer(List folderList,Table messageTable,
			MessagingDetailsComposite messagePanel,MessageActionPanel actionPanel,
			MessageMiddlePanel middlePanel,
			MessageTableHeader header){
		mFolderList = folderList;
		messageDetails = messagePanel;
		mActionPanel = actionPanel;
		mActionPanel.setListener(this);
		mMiddlePanel = middlePanel;
		mMiddlePanel.setListener(this);
		createFolderViewer();
		folderList.addSelectionListener(this);
		tableViewer = buildAndLayoutTable(messageTable);
		setTableListeners(tableViewer);
		attachContentProvider(tableViewer);
		attachLabelProvider(tableViewer);
		messageTable.addKeyListener(this);
		messageTable.addSelectionListener(this);
		setHeaderListener(header);
		loadFolders();
		this.updateToolBarStatus();
	}
	
	/**
	 * The header label's image is the only record of the "check all" state. Clicking it flips
	 * between all checked and none checked.
	 */
	private void setHeaderListener(MessageTableHeader header){
		checkLabel = header.checkLabel;
		final Image checkAll = Res.image("column_check_all.png");
		final Image checkNone = Res.image("column_check_none.png");
		checkLabel.addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                Point pt = new Point(e.x, e.y);
                // Only a release inside the label's client area counts, so a press that is dragged
                // off the label does nothing.
                if (checkLabel.getClientArea().contains(pt)) {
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
	
	private void setTableListeners(TableViewer tableViewer){
		final Table table = tableViewer.getTable();
		// Every row is drawn 24 pixels high, whatever its content.
		table.addListener(SWT.MeasureItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
				event.height = 24;
			}
		});
		//check or uncheck all the item when click the left check box
		//(using mouse down event instead of mouse up)
		//(if the table lost focus, mouse up event will not trigger, so your
		// check items will be inaccurate).
		table.addListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (event.widget == tableViewer.getTable()) {
					Table table = tableViewer.getTable();
					Point pt = new Point(event.x, event.y);
					TableItem item = table.getItem(pt);
					if (item == null)
						return;
					final Image checkImg = Res.image("icon_checked.png");
					final Image uncheckImg = Res.image("icon_uncheck.png");
					// Only a hit on the image in the check column changes anything. Hits on images
					// in other columns are ignored.
					for(int i = 0; i < table.getColumnCount(); i++) {
						Rectangle rect = item.getImageBounds(i);
						if (rect.contains(pt)) {
							int index = table.indexOf(item);
							if(i == COLUMN_CHECK){
								// The checked state lives only in the check column's image and is
								// tested by reference. An item counts as checked only if it holds
								// the same Image object as the one returned here.
								if (item.getImage(COLUMN_CHECK) == checkImg) {
									// Unchecking also drops the row from the selection, so the
									// rebuild below does not keep it.
									table.deselect(index);
									item.setImage(COLUMN_CHECK, uncheckImg);
								} else {
									item.setImage(COLUMN_CHECK, checkImg);
								}
								// Rebuild the table selection from the check marks, so the
								// selection always mirrors the checked rows. Example: rows 0 and 2
								// checked gives select([0, 2]).
								TableItem[] items = table.getItems();
								java.util.List<Integer> checkedLinesList = new ArrayList<Integer>();
								for (int ii = 0; ii < items.length; ii++)
								{
									if (items[ii].getImage(COLUMN_CHECK) == checkImg)
										checkedLinesList.add(ii);
								}
								int n = checkedLinesList.size();
								int[] checkedLines = new int[n];
								for (int i1 = 0; i1 < n; i1++)
								{
									checkedLines[i1] = checkedLinesList.get(i1);
								}
								table.select(checkedLines);
							}
						}
					}
					// Runs on any press over an item, so the header image is recomputed even when
					// no box was hit.
					setCheckColumnImage();
				}
			}
		});
	}
	
	public void widgetSelected(SelectionEvent event) {
		int index;
		// A click in the folder list resets the header to "check none", because the new folder
		// starts with nothing checked.
		if(event.getSource() instanceof List){
			final Image uncheckImag = Res.image("column_check_none.png");
			checkLabel.setImage(uncheckImag);
			index = ((List)event.getSource()).getSelectionIndex();
			// An index of -1 means nothing is selected in the list.
			if(index >= 0 ){// skip when nothing is selected
				// The list's selection index is used directly as an index into mFolderData.
				setFolderId(mFolderData[index].id);
				messageDetails.reloadDetailsPanel(); // reset the details panel
				tableViewer.getTable().deselectAll();
			}
		}else if(event.getSource() instanceof Table){
			Table table = tableViewer.getTable();
			int selectionCount = table.getSelectionCount();
			if(selectionCount <= 0){
				handleSelectNone();
				return;
			}
			
			// For table clicks the selection drives the check marks: clear every mark, then mark
			// only the selected rows.
			final Image checkImg = Res.image("icon_checked.png");
			final Image uncheckImg = Res.image("icon_uncheck.png");
			TableItem[] AllItems = table.getItems();
			for(TableItem item : AllItems){
				item.setImage(COLUMN_CHECK, uncheckImg); // uncheck all the items first
			}
			
			if(selectionCount == 1){
				index = table.getSelectionIndex();
				if (index < 0) {
					return;
				}
				table.getItem(index).setImage(COLUMN_CHECK, checkImg);// check the selected item
				try {
					// Any element that is not an SmsStruct is treated as an MmsStruct. Details are
					// reloaded from the database by id rather than taken from the table's copy.
					if(mMessageData[index] instanceof SmsStruct){
						showSmsDetails(MessageTables.Sms.load(((SmsStruct)mMessageData[index]).id,DatabaseOperator.instance().getConn()));
					}else{
						showMmsDetails(MessageTables.Mms.load(((MmsStruct)mMessageData[index]).id,DatabaseOperator.instance().getConn()));
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}else{
				TableItem[] items = table.getSelection();
				for(TableItem item : items){
					item.setImage(COLUMN_CHECK, checkImg);
				}
				// With several rows selected, the details panel shows only the count.
				messageDetails.showMultiItems(selectionCount);
			}
			setCheckColumnImage();
		}
		this.updateToolBarStatus();
	}

	//modify panel check column header "check all" "uncheck none" image
    private void setCheckColumnImage(){
    	Table table = tableViewer.getTable();
    	final Image selectAllImag = Res.image("column_check_all.png");
    	final Image uncheckImag = Res.image("column_check_none.png");
		int selectCount = table.getSelectionCount();
		int itemCount = table.getItemCount();
		// An empty table never shows "check all", even though 0 selected equals 0 items.
		if(selectCount == itemCount && itemCount != 0){ // an empty table never shows "check all"
			checkLabel.setImage(selectAllImag);
		}else{
			checkLabel.setImage(uncheckImag);
		}
    }

    private void attachLabelProvider(TableViewer tableViewer) {
        
        tableViewer.setLabelProvider(new ITableLabelProvider() {
            
            public void addListener(ILabelProviderListener arg0) {}
            
            public void dispose() {}
            
            public boolean isLabelProperty(Object arg0, String arg1) {
                return false;
            }
            
            public void removeListener(ILabelProviderListener arg0) {}
            
            // Every freshly loaded row is drawn unchecked, so setInput clears all check marks.
            public Image getColumnImage(Object arg0, int column) {
            	switch(column){
                case COLUMN_CHECK:
                	return Res.image("icon_uncheck.png");
                default:
                    return null;
            	}
            }

            // As in the table selection handler, any element that is not an SmsStruct is read as
            // an MmsStruct.
            public String getColumnText(Object element, int index) {
            	if(element instanceof SmsStruct){
            		SmsStruct sms = (SmsStruct) element;
            		switch(index){
            		case COLUMN_CHECK:
            			return null;
            		case COLUMN_CONTACT:
            			return SmsUtil.getNameByPhoneNumber(sms.address);
            		case COLUMN_SUMMARY:
            			return sms.body;
            		case COLUMN_DATE:
            			return TextUtils.formatDateTime(sms.sentDate);
            		default:
            			return LanguageManager.MESSAGING_INVALID_COLUMN + ": " + index;
            		}
            	}else {
            		MmsStruct mms = (MmsStruct) element;
            		switch(index){
            		case COLUMN_CHECK:
            			return null;
            		case COLUMN_CONTACT:
            			return SmsUtil.getNameByPhoneNumber(mms.from);
            		case COLUMN_SUMMARY:
            			return mms.subject;
            		case COLUMN_DATE:
            			return TextUtils.formatDateTime(mms.date);
            		default:
            			return LanguageManager.MESSAGING_INVALID_COLUMN + ": " + index;
            		}
            	}
            }
        });
    }
    
    /*
     * Load the folder data from the database and updates the table (folderViewer).
     */
    void refresh() {
    	// Keeps the same list position after reloading. Messages are reloaded only if that
    	// position still exists in the new folder array.
    	if(mFolderList != null ){
    		int index = mFolderList.getSelectionIndex();
    		loadFolders();
    		if(index >= 0){
    			mFolderList.setSelection(index);
    			if(index < mFolderData.length)
    			setFolderId(mFolderData[index].id);
    		}
    	}
    }

    /** Load all the folders from data base. */
    private void loadFolders(){
    	try {
			mLstFolders = MessageTables.Folder.loadAll(DatabaseOperator.instance().getConn());
			//set the folder show name withe the count.
			for(int i=0; i < mLstFolders.size(); i++){
				MsgFolderStruct folder = mLstFolders.get(i);
				int count = MessageTables.Folder.getCountByFolder(folder.id,DatabaseOperator.instance().getConn());
				// Folder types 1, 2, 3, 4, 6 and 7 get a localized label. Any other type,
				// including 5, shows its stored name. Example: an inbox holding 12 messages is
				// listed as the inbox label plus " (12)".
				switch(folder.type){
				case 1 : // inbox
					folder.listName = LanguageManager.MESSAGING_FOLDER_INBOX + " (" + count + ")";
					break;
				case 2: // outbox
					folder.listName = LanguageManager.MESSAGING_FOLDER_OUTBOX + " (" + count + ")";
					break;
				case 3 : // sent
					folder.listName = LanguageManager.MESSAGING_FOLDER_SENT + " (" + count + ")";
					break;
				case 4 : // draft
					folder.listName = LanguageManager.MESSAGING_FOLDER_DRAFT + " (" + count + ")";
					break;
				case 6: // blacklist
					folder.listName = LanguageManager.MESSAGING_FOLDER_BLACKLIST + " (" + count + ")";
					break;
				case 7: // security
					folder.listName = LanguageManager.MESSAGING_FOLDER_SECURITY + " (" + count + ")";
					break;
				default:
					folder.listName = folder.name + " (" + count + ")";
					break;
				}
			}
			
			// The list shows folders sorted by id and its indices map into mFolderData, so
			// mFolderData is sorted the same way.
			mFolderData = new MsgFolderStruct[mLstFolders.size()];
			mLstFolders.toArray(mFolderData);
			Arrays.sort(mFolderData, (a, b) -> a.id - b.id);
			folderViewer.setInput(mFolderData);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
   
    /** Load table data according to selected folder */
    private void loadMessages(){
    	try {
			mMessageData = MessageTables.Combine.getMessagesByFolderId(mFolderId,DatabaseOperator.instance().getConn());
			tableViewer.setInput(mMessageData);
			// New input means no rows are selected, so the header image is recomputed.
			setCheckColumnImage();
			messageDetails.reloadDetailsPanel();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    /** Create the viewer of the folder list. */
    private void createFolderViewer(){
    	if(mFolderList != null ){
			folderViewer = new ListViewer(mFolderList);
			
			folderViewer.setLabelProvider(new LabelProvider() {
				public String getText(Object element) {
					return ((MsgFolderStruct)element).listName;
				}
			});
			
			// Folders are listed in ascending id order.
			folderViewer.setSorter(new ViewerSorter() {
				public int compare(Viewer viewer, Object e1, Object e2) {
					return (((MsgFolderStruct)e1).id - ((MsgFolderStruct)e2).id);
				}
			});
			
			folderViewer.setContentProvider(new IStructuredContentProvider() {
				public Object[] getElements(Object inputElement) {
					return (MsgFolderStruct[])inputElement;
				}
				public void dispose() {
				}
				public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				}
			});
    	}
    }
	
    /**
	 * Creates the table
	 */
	private TableViewer buildAndLayoutTable(Table table) {
		TableViewer tableViewer = null;
		if(table != null){
			tableViewer = new TableViewer(table);
			
			// Column order must match the COLUMN_ constants: check, contact, summary, date.
			new TableColumn(table, SWT.CENTER);
			new TableColumn(table, SWT.LEFT);
			new TableColumn(table, SWT.LEFT);
			new TableColumn(table, SWT.LEFT);
		}
		return tableViewer;
	}
	
	private void attachContentProvider(TableViewer tableViewer) {
        
        tableViewer.setContentProvider(new IStructuredContentProvider() {
            public void dispose() {}
            
            public void inputChanged(Viewer arg0, Object arg1, Object arg2) {}
            
            public Object[] getElements(Object arg0) {
                return (Object[]) arg0;
            }
        });
    }
	
	/**
	 * update the actions' status according to the types of selected folder.(like inbox sent and draft)
	 * and the count of selected messages.
	 * called when selection in table change ,or update messages finish.
	 */
	void updateToolBarStatus(){
		// Action flags match action(): 2 delete, 4 reply, 5 forward, 6 resend.
		int [] selectedItems = tableViewer.getTable().getSelectionIndices();
		if(selectedItems.length == 1){
			//enable delete.
			mMiddlePanel.enable(2);
			//enable or disable reply, forward and resend.
			if(mFolderList != null ){
				// Decisions use the raw folder name, not the listName with its count.
				int folderType =  mFolderData[mFolderList.getSelectionIndex()].type;
				// In drafts only resend is offered, and only for SMS, since handleEdit opens SMS
				// only.
				if(folderType == MessageTables.Folder.FOLDER_TYPE_DRAFT){
					mMiddlePanel.disable(4);
					mMiddlePanel.disable(5);
					if(mMessageData[tableViewer.getTable().getSelectionIndex()] instanceof SmsStruct){
						mMiddlePanel.enable(6);
					}else{
						mMiddlePanel.disable(6);
					}
				}else if(folderType == MessageTables.Folder.FOLDER_TYPE_SENT){
					mMiddlePanel.disable(4);
					if(mMessageData[tableViewer.getTable().getSelectionIndex()] instanceof SmsStruct){
						mMiddlePanel.enable(5);
					}else{
						mMiddlePanel.disable(5);
					}
					mMiddlePanel.disable(6);
				}else{
					mMiddlePanel.enable(4);
					if(mMessageData[tableViewer.getTable().getSelectionIndex()] instanceof SmsStruct){
						mMiddlePanel.enable(5);
					}else{
						mMiddlePanel.disable(5);
					}
					mMiddlePanel.disable(6);
				}
			}
		}else if(selectedItems.length == 0){ //none
			mMiddlePanel.disable(2);
			mMiddlePanel.disable(4);
			mMiddlePanel.disable(5);
			mMiddlePanel.disable(6);
		}else{ //multi
			mMiddlePanel.enable(2);
			
			mMiddlePanel.disable(4);
			mMiddlePanel.disable(5);
			mMiddlePanel.disable(6);
		}
	}
	
	/**
	 *	Delete all the selected or checked Message from database.
	 */
	private void handleDelete(){
		Table table = tableViewer.getTable();
		// The indices are captured before the dialog opens. The worker thread deletes exactly
		// these rows of mMessageData.
		final int [] mulSelectItems = table.getSelectionIndices();
		Dialog confirmDialog = new Dialog(table.getShell()) {
			@Override
			protected void createButtonsForButtonBar(Composite parent) {
				createButton(parent, 0, LanguageManager.MESSAGING_DELETE_YES, true);
				createButton(parent, 1, LanguageManager.MESSAGING_DELETE_NO, false);
			}

			@Override
			protected void configureShell(Shell shell) {
				super.configureShell(shell);
				shell.setText(LanguageManager.MESSAGING_DELETE_CONFIRM);
			}

			@Override
			protected Control createDialogArea(Composite parent) {
				Composite area = (Composite) super.createDialogArea(parent);
				area.setLayout(new GridLayout(1, false));
				new Label(area, SWT.NONE).setText(LanguageManager.MESSAGING_DELETE_CONFIRM_TEXT);
				return area;
			}
		};
		// only the "yes" button (id 0) confirms the deletion
		if(confirmDialog.open() != 0)
			return;
		final OperationProgress op = new OperationProgress(LanguageManager.DELETE_OP);
		op.createWidgets(table.getShell());
		op.open();
		// Deletion runs off the UI thread so the progress window stays responsive.
		new Thread(new Runnable(){
			@Override
			public void run() {
				deleteItems(mulSelectItems,op);
			}		
		}).start();
	}

	/**
	 * using by thread to delete all the items.
	 * @param items the selected indices
	 * @param opProgress OperationProgress window.
	 */
	private void deleteItems(final int[] items,final OperationProgress opProgress){
		int count = items.length;
		opProgress.setMaxProgressBar(count);
		// Example: 3 items gives a maximum of 3. The counter starts at 1, so after the first
		// delete the text reads "1/3".
		opProgress.worked(0);
		try {
			int workedCount = 1;
			for(int i : items){
				// Cancelling returns through finally, so the progress window is closed and the
				// view is refreshed for rows already deleted.
				if (opProgress.isCancel()){
					return;
				}
				if(mMessageData[i] instanceof SmsStruct){
					MessageTables.Sms.delete(((SmsStruct)mMessageData[i]).id,DatabaseOperator.instance().getConn());
				}else if(mMessageData[i] instanceof MmsStruct){
					MessageTables.Mms.delete(((MmsStruct)mMessageData[i]).id,DatabaseOperator.instance().getConn());
				}
				opProgress.sendSyncMsg(LanguageManager.DELETE_OP + " " + workedCount +"/" + count);
				opProgress.worked(workedCount++);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			opProgress.opEnd();
			// Widget updates are posted to the display thread because this method runs on the
			// worker thread.
			tableViewer.getTable().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					refresh();// delete finish, refresh all the data.
					tableViewer.getTable().deselectAll(); //deselect all the items, in case of some items are not deleted when error happen.
					updateToolBarStatus();// delete actions's visible according to selection.
				}
			});
		}
	}
	
	/**
	 * Sync all the messages in Message Manger, 
	 * called by the Message Sync button;
	 */
	private void handleSync() {
		SyncDeviceSelectDialog selectDialog = new SyncDeviceSelectDialog(
				tableViewer.getTable().getShell(), 1);
		// A dialog result of 1 or a cancelled mode selection stops the sync before anything
		// starts.
		if (selectDialog.open() == 1
				|| selectDialog.isSelectModeCancel)
			return;
		// create the sync log cache.
		if (mSyncLog == null)
			mSyncLog = new SyncLogsData();
		final int deviceType = selectDialog.syncDevice;
		final int syncMode = selectDialog.syncMode;
		// Sync message folder first
		ISyncOperatorListener msgFolderSyncListener = new ISyncOperatorListener() {

			@Override
			public void releaseRefreshForbidden() { // do nothing
			}

			@Override
			public void syncEnd(boolean abort, int selectedType,
					java.util.List<SyncEndResult> logIds) {
				// abort
				if (abort)
					mSyncLog.abort = abort;
				// Add the sync log to the log cache
				if(logIds.size() > 0){
					SyncLogsData.Item logItem = new SyncLogsData.Item();
					logItem.name = LanguageManager.MESSAGE_FOLDERS;
					logItem.logId = logIds.get(0).logId;
					logItem.selectedType = selectedType;
					mSyncLog.items.add(logItem);
				}
				
				// if abort, show logs directly.
				if (abort) {
					refreshAction();
					handleSyncLog();
				} else { // non-abort,start sync message
					tableViewer.getTable().getDisplay().asyncExec(new Runnable() {
								@Override
								public void run() {
									refresh();
									handleSyncMessage(deviceType, syncMode);
								}
							});
				}
			}
		};
		SyncOperationUI dataSync = new SyncOperationUI(1);
		dataSync.syncSpecific(tableViewer.getTable().getShell(),
				new String[] {"./msg_folders"}, msgFolderSyncListener,
				deviceType, syncMode);
	}
	
	private void handleSyncMessage(final int deviceType, final int syncMode) {

		ISyncOperatorListener messageSyncListener = new ISyncOperatorListener() {
			@Override
			public void releaseRefreshForbidden() { // do nothing
			}

			@Override
			public void syncEnd(boolean abort, int syncMode,
					java.util.List<SyncEndResult> logIds) {
				refreshAction();
				if (abort)
					mSyncLog.abort = abort;
				// One log entry per synced path, named from the path.
				for (SyncEndResult endResult : logIds) {
					SyncLogsData.Item logItem = new SyncLogsData.Item();
					logItem.name = getFolderNameByPath(endResult.path);
					logItem.logId = endResult.logId;
					logItem.selectedType = syncMode;
					mSyncLog.items.add(logItem);
				}
				handleSyncLog();
			}
		};
		// create the sync log cache.
		if (mSyncLog == null)
			mSyncLog = new SyncLogsData();
		SyncOperationUI dataSync = new SyncOperationUI(1);
		dataSync.syncSpecific(tableViewer.getTable().getShell(),
				getMessagePaths(), messageSyncListener, deviceType, syncMode);
	}
	
	/**
	 * Get the folder name by uri
	 * @param path the uri path of the folder, ex: ./sms/1 (may like ./mms/3)
	 * @return the name of folder , (like "Sms	inbox") 
	 */
	private String getFolderNameByPath(String path) {
		int folderId = 0;
		String syncItem = null;
		String folderName = null;
		if (path != null && !path.isEmpty()) {
			String[] pathData = path.split("/");
			if (pathData[pathData.length - 2].equalsIgnoreCase("sms"))
				syncItem = LanguageManager.SYNC_DIALOG_SMS;
			else
				syncItem = LanguageManager.SYNC_DIALOG_MMS;

			String idStr = pathData[pathData.length - 1];
			if (idStr != null && !idStr.isEmpty())
				folderId = Integer.parseInt(idStr);
			try {
				folderName = MessageTables.Folder.getFolderName(folderId,DatabaseOperator.instance().getConn());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Kind and folder name are joined by a tab.
		return syncItem+"\t"+folderName;
	}
	
	/**
	 * when sync finish , refresh all the data in the table.
	 * and update the toolbar status according to all the changes. 
	 */
	private void refreshAction(){
		//refresh the table
		tableViewer.getTable().getDisplay().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				refresh(); // recount to message folder
				updateToolBarStatus(); // update messsage action items
			}
		});
	}
	
	/*
	 * Show a Dialog to present the messages sync log&summary.
	 */
	private void handleSyncLog() {
		tableViewer.getTable().getDisplay().asyncExec(new Runnable() {
			public void run() {
				SyncLogDialog logDialog = new SyncLogDialog(tableViewer
						.getTable().getShell(), mSyncLog);
				logDialog.open();
				// The cache is dropped after the dialog closes, so the next sync starts a fresh
				// log.
				mSyncLog = null; // remove the cache.
			}
		});
	}
	
	/**
	 * Layout is all SMS paths first, then all MMS paths in the same folder order. Example: 3
	 * folders give 6 entries, SMS at 0–2 and MMS at 3–5. Returns null if a path lookup fails.
	 */
	private String[] getMessagePaths() {
		try {
			int count = mLstFolders.size();
			String[] uris = new String[2 * count];
			for (int i = 0; i < count; i++) {
				int folderId = mLstFolders.get(i).id;
				String uri_sms = MessageTables.Sms.getClientSyncPath(DeviceInfOperator
						.getInstance().getDevInfData().getSN(), folderId,DatabaseOperator.instance().getConn());
				String uri_mms = MessageTables.Mms.getClientSyncPath(DeviceInfOperator
						.getInstance().getDevInfData().getSN(), folderId,DatabaseOperator.instance().getConn());
				uris[i] = uri_sms;
				uris[count + i] = uri_mms;
			}
			return uris;

		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Double-click or Enter is handled exactly like a plain selection.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	private void showSmsDetails(SmsStruct sms) {
		messageDetails.showSmsDetails(sms);
	}

	private void showMmsDetails(MmsStruct mms) {
		messageDetails.showMmsDetails(mms);
	}
	
	/*
	 * Handle the click action.
	 */
	@Override
	public void action(int actionFlag) {
		// Flag values are shared with updateToolBarStatus, which enables and disables the same
		// numbers.
		switch(actionFlag){
		case 1: // sync
			handleSync();
			break;
		case 2: // delete
			handleDelete();
			break;
		case 3: // send
			 handleSend();
			break;
		case 4: // reply
			handleReply();
			break;
		case 5: // forward
			handelForward();
			break;
		// "Resend" opens the editor on the selected draft.
		case 6: // resend
			handleEdit();
			break;
		default:
			break;
		}
	}

	/**
	 * The editable session dialog to reply the text. call when select the reply action;
	 */
	private void handleReply() {
		Table table = tableViewer.getTable();
		int selectIndex = table.getSelectionIndex();
		if(selectIndex < 0 ) // there is no selection.
			return;
		if(mMessageData[selectIndex] instanceof SmsStruct){
			SmsStruct smsStruct = (SmsStruct)mMessageData[selectIndex];
			String number = smsStruct.address;
			String name = SmsUtil.getDisplayName(SmsUtil.getNameByPhoneNumber(number),number);
			ChatDialog dialog = new ChatDialog(name, smsStruct.body, smsStruct.sentDate, null, false);
			dialog.open();
		}else{
			MmsStruct mmsStruct = (MmsStruct)mMessageData[selectIndex];
			String number = mmsStruct.from;
			String name = SmsUtil.getDisplayName(SmsUtil.getNameByPhoneNumber(number),number);
			ChatDialog dialog = new ChatDialog(name, mmsStruct.subject, mmsStruct.date, null, false);
			dialog.open();
		}
	}

	/**
	 * Send text to the another user.call when select the forward action;
	 */
	private void handelForward() {
		Table table = tableViewer.getTable();
		int selectIndex = table.getSelectionIndex();
		if(selectIndex < 0 ) // there is no selection.
			return;
		if(mMessageData[selectIndex] instanceof SmsStruct){
			SmsStruct sms = (SmsStruct)mMessageData[selectIndex];
			ChatDialog dialog = new ChatDialog(sms.body, sms.sentDate);
			dialog.open();
		}else{
			MmsStruct mms = (MmsStruct)mMessageData[selectIndex];
			ChatDialog dialog = new ChatDialog(mms.subject, mms.date);
			dialog.open();
		}
		
	}

	/**
	 * The editable session dialog to edit the text. call when select the edit action for draft message;
	 */
	private void handleEdit() {
		Table table = tableViewer.getTable();
		int selectIndex = table.getSelectionIndex();
		if(selectIndex < 0 ) // there is no selection.
			return;
		if(mMessageData[selectIndex] instanceof SmsStruct){
			SmsStruct smsStruct = (SmsStruct)mMessageData[selectIndex];
			String number = smsStruct.address;
			String name = SmsUtil.getDisplayName(SmsUtil.getNameByPhoneNumber(number),number);
			ChatDialog dialog = new ChatDialog(name,null, smsStruct.sentDate,smsStruct.body,true);
			dialog.setSmsId(smsStruct.id);
			dialog.openForEdit();
		}
	}

	/**
	 * Open an empty chat dialog to write a new message. call when select the send action
	 */
	private void handleSend() {
		ChatDialog dialog = new ChatDialog();
		dialog.open();
	}
	
	/** Handle the select all action, call when click the check box behind the check label. */
	private void handleSelectAll(){
		final Image checkedImg = Res.image("icon_checked.png");
		Table table = tableViewer.getTable();
		TableItem[] items = table.getItems();
		for(TableItem item : items){
			item.setImage(COLUMN_CHECK, checkedImg);
		}
		// Selecting every row mirrors the check marks, as everywhere else.
		table.selectAll(); // select all the items
		// Focus moves to the table so a following Delete key reaches keyReleased.
		table.setFocus();  // set the table focus
		
		this.updateToolBarStatus(); // update the tool bar's status, after selction in the table change
		messageDetails.showMultiItems(table.getItemCount());//update details panel
	}
	
	/** Handle the select none action, call when click the uncheck image label. */
	private void handleSelectNone(){
		final Image uncheckImg = Res.image("icon_uncheck.png");
		Table table = tableViewer.getTable();
		TableItem[] items = table.getItems();
		for(TableItem item : items){
			item.setImage(COLUMN_CHECK, uncheckImg);
		}
		table.deselectAll();
		this.updateToolBarStatus(); // update the tool bar's status, after selction in the table change
		// The details panel is cleared, not reloaded, because nothing is selected.
		messageDetails.clearText();
	}

	@Override
	public void keyPressed(KeyEvent arg0) {}

	@Override
	public void keyReleased(KeyEvent arg0) {
		// Delete only acts when at least one row is selected. It goes through the same
		// confirmation as the toolbar button.
		if(tableViewer.getTable().getSelectionCount() > 0){
			if(arg0.keyCode == SWT.DEL){
				handleDelete();
			}
		}
	}
	
	/**
	 * Change notifications are ignored. The view refreshes only after its own delete and sync
	 * actions.
	 */
	@Override
	public void addOperation(int flag, Object node) {}

	@Override
	public void deleteOperation(int flag) {}

	@Override
	public void deleteOperation(int[] indexs) {}

	@Override
	public void modifyOperation(int flag, Object node) {}

	@Override
	public void deleteAllOperation() {}
	
}
