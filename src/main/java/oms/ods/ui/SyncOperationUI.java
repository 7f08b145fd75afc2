/*
 * Runs a sync from the UI: a device-selection dialog picks target and mode, auto-sync settings are
 * updated, then syncSpecific does the work. For Outlook targets the configured folders are checked
 * first, which can abort the run or force mode 201. Paths are synced in turn on a background
 * thread by an operator chosen from the sync type, and the caller's listener gets one syncEnd with
 * an error flag and the collected results.
 */
package oms.ods.ui;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oms.mapi.folder.FolderState;
import oms.mapi.folder.MapiSettings;
import oms.ods.OdsLog;
import oms.ods.language.LanguageManager;
import oms.ods.plugin.outlook.OutlookSync;
import oms.ods.syncml.ISyncOperator;
import oms.ods.syncml.ObexClientSyncMLServer;
import oms.ods.syncml.SyncEndResult;
import oms.ods.syncml.server.exception.SyncServerStatusException;
import oms.syncml.ds.imp.tag.TagStatus;
import oms.util.AutoSyncConfig;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.xmlpull.v1.XmlPullParserException;

public class SyncOperationUI {

    // for log info, class name
    protected static final String TAG = "SyncOperationUI";

    // for sync type
    public static final int SYNC_TYPE_DEVICE = 1;
    /**
     * These three values are the only types SyncModeSelectDialog accepts and the only ones the
     * worker thread builds an operator for.
     */
    public static final int SYNC_TYPE_OUTLOOK = 2;
    public static final int SYNC_TYPE_DEVICE_WITH_OUTLOOK = 4;

    private int mSyncType;

    public SyncOperationUI(int syncType) {
        mSyncType = syncType;
    }

    public void sync(Shell shell, String[] paths, ISyncOperatorListener listener) {
        // create select dialog
        SyncDeviceSelectDialog syncSelectDialog = new SyncDeviceSelectDialog(
                shell, mSyncType);
        // Blocks until the dialog closes; either cancel path returns without notifying the
        // listener.
        int open = syncSelectDialog.open();
        if (open == IDialogConstants.CANCEL_ID
                || syncSelectDialog.isSelectModeCancel) {
            return;
        }
        int syncDevice = syncSelectDialog.syncDevice;
        // Auto-sync settings are only updated for device-related targets; a plain Outlook sync
        // leaves them unchanged.
        if (syncDevice != SyncOperationUI.SYNC_TYPE_OUTLOOK) {
            // update auto-sync configuration
            AutoSyncConfig.setDataFlow(syncDevice);
            int autoSync = syncSelectDialog.getAutoSyncStatus();
            // The global auto-sync switch is only written while no content counts as auto-synced;
            // the state for the current source is written every time.
            if (AutoSyncConfig.getAutoSyncContentCount() == 0) {
                AutoSyncConfig.setAutoSync(autoSync);
            }
            AutoSyncConfig.setAutoSyncContentsState(MainFrame.CURRENT_SYNC_SOURCE,
                    autoSync);
        }
        syncSpecific(shell, paths, listener, syncDevice, syncSelectDialog.syncMode);
    }

    public void syncSpecific(Shell shell, String[] paths,
            ISyncOperatorListener listener, int syncDevice, int syncMode) {
        try {

            if (syncDevice == SyncOperationUI.SYNC_TYPE_DEVICE_WITH_OUTLOOK
                    || syncDevice == SyncOperationUI.SYNC_TYPE_OUTLOOK) {
                /** check folders **/
                FolderState result = MapiSettings.checkFolder(paths);
                if (result == FolderState.NotExist || result == FolderState.NotSet) {
                    // A missing or unset folder aborts before any thread starts, so the listener
                    // gets releaseRefreshForbidden instead of syncEnd.
                    listener.releaseRefreshForbidden();
                    return;
                }
                // changed folders force a slow sync
                if (result == FolderState.Changed) {
                    syncMode = 201;
                }
            }

        } catch (Throwable e) {
            throw e;
        }

        /** do sync **/
        final int selectedType = syncDevice;
        final int selectMode = syncMode;
        // One progress listener is shared by every path; setSyncType and setSyncOperator retarget
        // it before each sync.
        final SyncProgressListener syncListener = new SyncProgressListener(syncDevice,
                shell, paths, selectMode);
        new Thread(new Runnable() {
            public void run() {
                List<SyncEndResult> syncEndResults = new ArrayList<SyncEndResult>();
                for (String path : paths) {
                    ISyncOperator syncOperator = null;
                    switch (selectedType) {
                    case SyncOperationUI.SYNC_TYPE_DEVICE:
                        // Both OBEX-based types use ObexClientSyncMLServer and differ only in the
                        // first argument, 1 here and 2 below.
                        syncOperator = new ObexClientSyncMLServer(1,
                                syncListener);
                        break;
                    case SyncOperationUI.SYNC_TYPE_OUTLOOK:
                        syncOperator = new OutlookSync(syncListener);
                        break;
                    case SyncOperationUI.SYNC_TYPE_DEVICE_WITH_OUTLOOK:
                        syncOperator = new ObexClientSyncMLServer(2,
                                syncListener);
                        break;
                    default:
                        // An unknown type throws inside the worker thread, so neither syncEnd call
                        // below is reached.
                        throw new RuntimeException("Wrong sync type");
                    }

                    // method to set sync type and sync name
                    syncListener.setSyncType(selectedType, path);
                    syncListener.setSyncOperator(syncOperator);

                    SyncEndResult sync_result = null;
                    try {
                        sync_result = syncOperator.sync(path, selectMode);
                    } catch (IOException e) {
                        /** print the log for the Exception **/
						e.printStackTrace();
                        // Any handled exception stops the remaining paths. syncEnd still runs with
                        // the results collected so far and the error flag set.
                        break;
                    } catch (SQLException e) {
                        /** print the log for the Exception **/
						e.printStackTrace();
                        break;
                    } catch (XmlPullParserException e) {
                        /** print the log for the Exception **/
						e.printStackTrace();
                        break;
                    } catch (SyncServerStatusException e) {
                        /** print the log for the Exception **/
						e.printStackTrace();
                        handleStatusException(shell, e.getStatus(), selectMode, path);
                        break;
                    } finally {
                        // finally runs before each catch's break, so a result is kept only when
                        // sync returned a non-null value.
                        if (sync_result != null) {
                            OdsLog.d(TAG, "sync result = " + sync_result.result);
                            OdsLog.d(TAG, "sync log id = " + sync_result.logId);
                            OdsLog.d(TAG, "sync path = " + sync_result.path);
                            syncEndResults.add(sync_result);
                        }
                    }

                    try {
                        // A half-second pause follows every path, including the last.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
						e.printStackTrace();
                    }

                }

                // Example: three paths where the second throws IOException leave one result, 1 <
                // 3, so the error flag is true.
                syncListener.syncEnd();
                // notify the client; a path that threw left no result, which counts as an error
                listener.syncEnd(syncListener.canceledSync() || syncEndResults.size() < paths.length,
                        selectedType, syncEndResults);

            }
        }).start();
    }

    private static void handleStatusException(final Shell shell, TagStatus status,
            int syncMode, String path) {
        // Only status 417 on an Alert or Sync command produces a message; any other status ends
        // here after its stack trace is printed.
        if (("Alert".equals(status.getCmd()) || "Sync".equals(status.getCmd()))
                && status.getStatus() == 417) {
            // This runs on the worker thread, so the dialog is posted to the UI thread with
            // asyncExec and the worker continues without waiting.
            shell.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    new ODSMessageDialog(shell, LanguageManager.ERROR, null,
                            LanguageManager.PHONE_BUSY, 1,
                            new String[] { LanguageManager.LABEL_OK }, 0).open();
                }
            });
        }
    }
}
