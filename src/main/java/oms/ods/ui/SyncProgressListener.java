/*
 * Shows a modal SWT dialog that tracks one sync run. The sync engine calls the listener callbacks
 * such as setPhase, sendToClient, handlePhone and endSync, and these only store text and a
 * progress value in volatile fields. A UI timer started in createWidgets copies those fields into
 * the progress bar and labels, so the callbacks never touch widgets directly. setSyncType and
 * syncEnd post their widget changes with asyncExec instead. setSyncOperator has to be called
 * before Cancel is pressed, because cancelSync forwards to that operator. Static helpers turn a
 * source path into a readable name, reading folder and account names from the message and email
 * tables.
 */
package oms.ods.ui;

import java.sql.SQLException;
import java.util.Date;

import oms.ods.OdsLog;
import oms.ods.devinf.DeviceInfOperator;
import oms.ods.language.LanguageManager;
import oms.ods.protocol.TextUtils;
import oms.ods.syncml.DefaultSyncListener;
import oms.ods.syncml.ISyncOperator;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.EmailTables;
import oms.ods.syncml.db.MessageTables;
import oms.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class SyncProgressListener extends DefaultSyncListener {
	private int mLocalNumberOfChange = 0;
	/**
	 * Incremented once per sendToClient call and shown as the running count of sent items; nothing
	 * here resets it, so one listener instance covers one sync.
	 */
	private int mLocalCount = 0;
	private int mRemoteNumberOfChange = 0;
	/**
	 * Per-kind counters of received changes, bumped by handlePhone for modes 0, 1, 2 and 3
	 * respectively.
	 */
	private int mReceivedAdded = 0;
	private int mReceivedModified = 0;
	private int mReceivedDeleted = 0;
	private int mReceivedMerged = 0;
	/**
	 * Set on the UI thread by cancelSync and read by the sync side through canceledSync and
	 * endSync, hence volatile.
	 */
	private volatile boolean mCancelSync = false;
	/**
	 * Selects which phases setPhase hides.
	 */
	private int syncMode;
	/**
	 * Progress percentage for each phase, indexed by phase minus 1, so phase 3 shows 15; endSync
	 * always jumps to 100.
	 */
	private int[] mPhaseValue = {0, 5, 15, 20, 55, 90, 95};
	
	/**
	 * Language ids of the phase names, indexed by phase minus 1, taken from one of the three
	 * tables below according to the constructor's sync type.
	 */
	private final String[] mPhaseTextId;
	private static final String[] mPhonePhaseTextId = {
		LanguageManager.SYNC_PHASE_DATA_CONNECTION, LanguageManager.SYNC_PHASE_INITIALIZATION,
		LanguageManager.SYNC_PHASE_DEVICE_PREPARE,LanguageManager.SYNC_PHASE_SYNC_PHONE_TO_SERVER, 
		LanguageManager.SYNC_PHASE_SYNC_SERVER_TO_PHONE, LanguageManager.SYNC_PHASE_MAP_TO_SERVER};
	private static final String[] mOutlookPhaseTextId = {
		LanguageManager.SYNC_PHASE_DATA_CONNECTION, LanguageManager.SYNC_PHASE_INITIALIZATION,
		LanguageManager.SYNC_PHASE_OUTLOOK_PREPARE, LanguageManager.SYNC_PHASE_OUTLOOK_TO_SERVER,
		LanguageManager.SYNC_PHASE_SERVER_TO_OUTLOOK, LanguageManager.SYNC_PHASE_MAP_TO_SERVER};
	private static final String[] mOutlookServerPhaseTextId = {
		LanguageManager.SYNC_PHASE_DATA_CONNECTION, LanguageManager.SYNC_PHASE_INITIALIZATION,
		LanguageManager.SYNC_PHASE_PHONE_PREPARE, LanguageManager.SYNC_PHASE_PHONE_TO_OUTLOOK,
		LanguageManager.SYNC_PHASE_OUTLOOK_TO_PHONE, LanguageManager.SYNC_PHASE_MAP};
    protected static final String TAG = "SyncProgressListener";
    private ProgressBar mSyncProgressBar;
    private Label mMssageLable;
    private Label mTasksLable;
    private Button mCancelButton;    
	private Shell shell;
	/**
	 * Latest status text, task text and progress written by the callbacks and read by the UI
	 * timer; volatile so each poll sees the newest values without locking.
	 */
	private volatile String msg = null;
	private volatile String taskMsg = null;
	private volatile int count = 0;
	private ISyncOperator mSyncOperator;
	/**
	 * True from widget creation until syncEnd's UI runnable runs; while true, closing the window
	 * is refused unless the sync was cancelled.
	 */
	private boolean isRunning = false;

    /**
     * Builds the dialog on the parent's display, stacks the bar, task label and message label from
     * top to bottom with Cancel at the bottom right, centres the dialog and opens it. It also
     * starts the polling timer, so it has to run on the UI thread.
     */
    private void createWidgets(Shell parent) {
    	shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
    	shell.addShellListener(new ShellAdapter() {
    		public void shellClosed(ShellEvent e) {
    			// The dialog can't be closed while a sync runs, unless it was cancelled
    			if (isRunning && !mCancelSync) {
    				e.doit = false;
    			}
    		}
    	});
		FormLayout layout = new FormLayout();
		layout.marginWidth = 3;
		layout.marginHeight = 3;
		layout.spacing = 7;
		shell.setLayout(layout);
		shell.setLayout(layout);
		
		
		mSyncProgressBar = new ProgressBar(shell, SWT.NONE);
		FormData mSyncProgressBarLData = new FormData();
		mSyncProgressBarLData.left = new FormAttachment(0, 0);
		mSyncProgressBarLData.right = new FormAttachment(100, 0);
		mSyncProgressBar.setLayoutData(mSyncProgressBarLData);
		
		mTasksLable = new Label(shell, SWT.NONE);
		FormData mTasksLableLData = new FormData();
		mTasksLableLData.left = new FormAttachment(0, 0);
		mTasksLableLData.right = new FormAttachment(100, 0);
		// Alignment -1 equals SWT.DEFAULT, which attaches this label's top edge to the bottom of
		// the progress bar; the message label below is chained to this one the same way.
		mTasksLableLData.top = new FormAttachment(mSyncProgressBar, 0, -1);
		mTasksLable.setLayoutData(mTasksLableLData);
		
		mMssageLable = new Label(shell, SWT.NONE);
		FormData mMssageLableLData = new FormData();
		mMssageLableLData.left = new FormAttachment(0, 0);
		mMssageLableLData.right = new FormAttachment(100, 0);
		mMssageLableLData.top = new FormAttachment(mTasksLable, 0, -1);
		mMssageLable.setLayoutData(mMssageLableLData);
	    
		mCancelButton = new Button(shell, SWT.PUSH);
		mCancelButton.setText(LanguageManager.SyncProgressListener_CANCEL);
		FormData mCancelButtonLData = new FormData();
		mCancelButtonLData.right = new FormAttachment(100, 0);
		mCancelButtonLData.bottom = new FormAttachment(100, 0);
		mCancelButton.setLayoutData(mCancelButtonLData);
		mCancelButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelSync();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				cancelSync();
			}
		});
		
		
		shell.setSize(350, 142);
		
		Rectangle display = shell.getDisplay().getBounds();
		Rectangle shellBounds = shell.getBounds();
		// Centres the shell: on a 1920x1080 display at 0,0, the 350x142 shell lands at x = (1920 -
		// 350) / 2 = 785 and y = (1080 - 142) / 2 = 469.
		int x = display.x + (display.width - shellBounds.width) / 2;
		int y = display.y + (display.height - shellBounds.height) / 2;
		shell.setLocation(x, y);
		// Set before the shell opens, so the close guard applies from the first frame.
		isRunning = true;
		// Periodically copies the latest progress state into the widgets
		Runnable add = new Runnable() {
			
			@Override
			public void run() {
				// Once the shell is disposed the runnable returns without rescheduling, which ends
				// the polling loop.
				if (shell.isDisposed()) {
					return;
				}
				shell.getDisplay().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						if (shell.isDisposed()) {
						   return;
						}
						// Null or empty text keeps the previous label and a zero count keeps the
						// bar where it is, so polls that run before any callback leave the widgets
						// unchanged.
						if (msg != null && !msg.isEmpty()) {
							mMssageLable.setText(msg);
						}
						if (taskMsg != null && !taskMsg.isEmpty()) {
							mTasksLable.setText(taskMsg);
						}
						if (count > 0) {
							mSyncProgressBar.setSelection(count);
						}
					}
				});
				// Re-arms itself every 800 ms; the first run comes 100 ms after the dialog is
				// built.
				shell.getDisplay().timerExec(800, this);
			}
		};
		shell.getDisplay().timerExec(100, add);
		
		shell.open();
	}
    /**
     * Runs on the UI thread from the Cancel button. The flag is set before the operator is told,
     * so when the engine then reports result 2, endSync treats it as a user interrupt.
     * mSyncOperator must already be set, or the call throws NullPointerException.
     */
    private void cancelSync() {
    	shell.setText(LanguageManager.SYNC_DIALOG_CANCELING);
    	mCancelSync = true;
    	mSyncOperator.cancel();
	}
	public boolean canceledSync() {
		return mCancelSync;
	}

	/**
	 * Opens the dialog first and then picks the phase labels: 1 selects the phone table, 2 the
	 * Outlook table and 4 the third table. Any other value throws IllegalArgumentException.
	 */
	public SyncProgressListener(int syncType, Shell parent, String[] dbPaths, int syncMode) {
	    this.syncMode = syncMode;
		createWidgets(parent);
		switch (syncType) {
		case 1:
			mPhaseTextId = mPhonePhaseTextId;
			break;
		case 2:
			mPhaseTextId = mOutlookPhaseTextId;
			break;
		case 4:
			mPhaseTextId = mOutlookServerPhaseTextId;
			 break;
		default:
			throw new IllegalArgumentException("wrong sync type!");
		}
	}
	  /**
	   * These three setters only write volatile fields; the UI timer shows the new values within
	   * about 800 ms.
	   */
	  private void setTaskName(String taskName) {
		this.taskMsg = taskName;
	}
	private void sendSyncMsg(String msg) {
		this.msg = msg;
	}
	private void worked(int work) {
		this.count = work;
	}

	/**
	 * Maps the result code to a final message: 0 is success, 1 is a user interrupt, and 2 is a
	 * user interrupt if Cancel was pressed or an error otherwise. Any other code keeps the last
	 * message. Progress goes to 100 in every case.
	 */
	public void endSync(int result) {
		switch (result) {
		case 0:
			sendSyncMsg(LanguageManager.SYNC_RESULT_SUCCESSFULLY);
			break;
		case 1:
			sendSyncMsg(LanguageManager.SYNC_RESULT_USER_INTERRUT);
			break;
		case 2:
			if (canceledSync()) {
				sendSyncMsg(LanguageManager.SYNC_RESULT_USER_INTERRUT);
			} else {
				sendSyncMsg(LanguageManager.SYNC_RESULT_ERROR);
			}

			break;
		}
		worked(100);
	}

    public void pleaseWaiting() {
    }

    public void checkingLocalData() {
        sendSyncMsg(LanguageManager.SYNC_CHECKING_LOCAL_DATA);
    }

    /**
     * The third call, for example, shows the send label followed by 3.
     */
    public void sendToClient(int opType) {
        mLocalCount++;
        showTatalProgressMsg(LanguageManager.SyncProgressListener_SEND, mLocalNumberOfChange, mLocalCount);
    }

    /**
     * Modes 0 to 3 count an add, modify, delete or merge and show that kind's running total, so
     * the second delete shows the delete label and 2. Any other mode sends an empty string, which
     * the timer ignores, so the previous message stays.
     */
    public void handlePhone(int handleMode) {
        StringBuilder sb = new StringBuilder();
        switch (handleMode) {
        case 0:
            mReceivedAdded++;
            sb.append(LanguageManager.SyncProgressListener_ADD).append(" ").append(mReceivedAdded);
            break;
        case 1:
            mReceivedModified++;
            sb.append(LanguageManager.SyncProgressListener_MODIFY).append(" ").append(mReceivedModified);
            break;
        case 2:
            mReceivedDeleted++;
            sb.append(LanguageManager.SyncProgressListener_DELETE).append(" ").append(mReceivedDeleted);
            break;
        case 3:
            mReceivedMerged++;
            sb.append(LanguageManager.SyncProgressListener_MERGE).append(" ").append(mReceivedMerged);
            break;
        }
        
        sendSyncMsg(sb.toString());
    }

    public void setLocalNoc(int noc) {
        mLocalNumberOfChange = noc;
    }

    /**
     * Stored here only so that getPhoneNoc can return it.
     */
    public void setPhoneNoc(int noc) {
        mRemoteNumberOfChange = noc;
    }

    public int getPhoneNoc() {
        return mRemoteNumberOfChange;
    }

    int currentPhase = 0;

    /**
     * Phases are 1-based: phase n shows mPhaseTextId[n-1] and mPhaseValue[n-1], so setPhase(3)
     * shows the third label at 15 percent. Phase 0, phase 5 in modes 202, 203, 207 and 208, and
     * phase 4 in modes 204, 205, 209 and 210 return early and leave the display unchanged.
     */
    public void setPhase(int phase) {
        // We ignore phase 0, since our progress bar hasn't
        // listed this phase.
        if (phase == 0) {
            return;
        }

        // These sync modes don't show phase 5.
        if ((syncMode == 202)
                || (syncMode == 203)
                || (syncMode == 207)
                || (syncMode == 208)) {
            if (phase == 5) {
                return;
            }
        }
        // These sync modes don't show phase 4.
        if ((syncMode == 204) || (syncMode == 205)
                || (syncMode == 209)
                || (syncMode == 210)) {
            if (phase == 4) {
                return;
            }
        }
        // currentPhase is reset to 1 whenever phase 1 arrives.
        if (phase == 1) {
            currentPhase = 1;
        } else {
            // A repeated phase moves the display on to the next one.
            if (phase == currentPhase) {
                phase++;
                currentPhase++;
            }
        }

        setTaskName(mPhaseTextId[phase-1]);
        worked(mPhaseValue[phase-1]);
    }
    
    
    public void setCurrentServerSize(int size) {
        
	}
    
    /**
     * Only what and current go into the message; total is accepted but not shown.
     */
    private void showTatalProgressMsg(String what, int total, int current) {
    	StringBuilder message = new StringBuilder();
        message.append(what).append(" ").append(current);
        sendSyncMsg(message.toString());
    }
	
	public void setSyncOperator(ISyncOperator syncOperator) {
		mSyncOperator = syncOperator;
	}

	/**
	 * Can be called from any thread, because the close is posted to the UI thread. Inside that
	 * runnable isRunning is cleared before shell.close(), so the shellClosed guard lets the close
	 * through.
	 */
	public void syncEnd() {
		OdsLog.d("SyncProgressListener", "need to close this precess dialog "
				+ new Date(System.currentTimeMillis()).toLocaleString());
		shell.getDisplay().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				isRunning = false;
				OdsLog.d("SyncProgressListener", "prepare to close this precess dialog "
						+ new Date(System.currentTimeMillis()).toLocaleString());
				shell.close();
				OdsLog.d("SyncProgressListener", "the precess dialog has been closed. "
						+ new Date(System.currentTimeMillis()).toLocaleString());
			}
		});
	}
	
	/**
	 * Exact paths map to fixed names, while the ./sms, ./mms and ./email prefixes add a folder
	 * from the database. Order matters here: ./email_account and ./email_folder are tested before
	 * the broader ./email prefix, which would otherwise match them. Any other path gives the
	 * unknown label.
	 */
	public static String getSyncSourceName(String sourcePath) {
		if ("./contacts".equals(sourcePath)) {
			return LanguageManager.SyncProgressListener_CONTACTS;
		}
		if ("./tasks".equals(sourcePath)) {
			return LanguageManager.SyncProgressListener_TASKS;
		}
		if (sourcePath.startsWith("./sms")) {
			return getSyncSourceNameByPath(LanguageManager.SyncProgressListener_SMS, sourcePath);
		}
		if ("./event".equals(sourcePath)) {
		    return LanguageManager.SyncProgressListener_CALENDAR;
		}
		if (sourcePath.startsWith("./mms")) {
			return getSyncSourceNameByPath(LanguageManager.SyncProgressListener_MMS, sourcePath);
		}
		if ("./msg_folders".equals(sourcePath)) {
			return LanguageManager.SyncProgressListener_MESSAGING_FOLDERS;
		}
		if (sourcePath.startsWith("./email_account")) {
			return LanguageManager.SyncProgressListener_EMAIL_ACCOUNTS;
		}
		if (sourcePath.startsWith("./email_folder")) {
			return LanguageManager.SyncProgressListener_EMAIL_FOLDERS;
		}
		if (sourcePath.startsWith("./email")) {
			return getEMailSyncSourceNameByPath(LanguageManager.SyncProgressListener_EMAIL, sourcePath);
		}
		if ("./bookmark".equals(sourcePath)) {
			return LanguageManager.SyncProgressListener_BOOKMARK;
		}
		if ("./notes".equals(sourcePath)) {
			return LanguageManager.SyncProgressListener_NOTES;
		}
		return LanguageManager.SyncProgressListener_UNKNOWN;
	}
	
	/**
	 * The last two path segments are the account and the folder, so "./email/acc/inbox" gives
	 * "acc" and "inbox". An empty segment returns the path unchanged. A failed id lookup leaves
	 * that id at 0 and carries on. A failure in the later lookups returns type alone.
	 */
	private static String getEMailSyncSourceNameByPath(String type, String sourcePath) {
		// Both ids stay 0 when sourcePath is null or empty, and the type and name lookups below
		// then run with 0 and 0.
		int accountId = 0;
		int folderId = 0;
		if (!StringUtil.isNullOrEmpty(sourcePath)) {
			String[] params = sourcePath.split("/");
			String account = params[params.length - 2];
			String folder = params[params.length - 1];
			if (StringUtil.isNullOrEmpty(account)) {
				return sourcePath;
			}
			try {
				accountId = EmailTables.Folder.getAccountServerId(account, DatabaseOperator.instance().getConn(), DeviceInfOperator.getInstance().getDevInfData().getSN());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (StringUtil.isNullOrEmpty(folder)) {
				return sourcePath;
			}
			try {
				folderId = EmailTables.Folder.getFolderServerId(Integer.toString(accountId), folder, DatabaseOperator.instance().getConn(), DeviceInfOperator.getInstance().getDevInfData().getSN());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		String folderName = null;
		String accountName = null;
		try {
			// Folder types 1 to 5 are standard folders shown by their localized name; any other
			// type uses the folder name stored in the table.
			int folderType = EmailTables.Folder.getTypeById(accountId, folderId, DatabaseOperator.instance().getConn());
			switch (folderType) {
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
					folderName = EmailTables.Folder.getFolderNameById(accountId, folderId, DatabaseOperator.instance().getConn());
			}
			accountName = EmailTables.Account.getAccountNameById(accountId, DatabaseOperator.instance().getConn());
			// Builds the type, a space, then account and folder joined by a slash between the
			// bracket strings, and a trailing space.
			return new StringBuilder().append(type).append(" ").append(LanguageManager.LEFT_BRACKET).append(accountName).append("/").append(folderName).append(LanguageManager.RIGHT_BRACKET).append(" ").toString();
		} catch (SQLException e) {
			e.printStackTrace();
			return type;
		}
	}

	/**
	 * Parses the last path segment as the folder's client id, so "./sms/3" looks up folder 3 for
	 * the device serial number. A non-numeric segment, a database error or an empty name falls
	 * back to the bare type. Otherwise the folder name follows the type in brackets, with no space
	 * between them, unlike the email variant.
	 */
	private static String getSyncSourceNameByPath(String type, String sourcePath) {
		if (sourcePath == null || sourcePath.isEmpty()) {
			return type;
		}
		String[] params = sourcePath.split("/");
		String folderId = params[params.length - 1];
		String folder = null;
		if (folderId == null || folderId.isEmpty()) {
			return type;
		}
		try {
			folder = MessageTables.Folder.getFolderNameByClientId(DeviceInfOperator.getInstance().getDevInfData().getSN(), Integer.parseInt(folderId), DatabaseOperator.instance().getConn());
		} catch(NumberFormatException te) {
			te.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(folder)) {
			return type;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(type).append(LanguageManager.LEFT_BRACKET).append(folder).append(LanguageManager.RIGHT_BRACKET);
		return sb.toString();
	}
	
	/**
	 * mode uses the same codes as the constructor's sync type; other values leave only the source
	 * name. The title is set through asyncExec, so this can be called off the UI thread.
	 */
	public void setSyncType(int mode, String syncSourcePath) {
		StringBuilder text = new StringBuilder();
		text.append(LanguageManager.SyncProgressListener_SYNC).append(" ").append(getSyncSourceName(syncSourcePath));
		switch (mode) {
			case 1:
				text.append(" ").append(LanguageManager.SyncProgressListener_BETWEEN_ODS_AND_PHONE);
				break;
			case 2:
				text.append(" ").append(LanguageManager.SyncProgressListener_BETWEEN_ODS_AND_OUTLOOK);
				break;
			case 4:
				text.append(" ").append(LanguageManager.SyncProgressListener_BETWEEN_OUTLOOK_AND_PHONE);
				break;
		}
		final String show = text.toString();
		shell.getDisplay().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				shell.setText(show);
			}
		});
		
	}
}
