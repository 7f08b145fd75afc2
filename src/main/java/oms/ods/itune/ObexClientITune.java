/*
 * Sends iTunes tracks to the phone as an OBEX client that targets the "Music-UUID" service with a
 * zip MIME type, and listens for device events through DeviceInfOperator. startSynciTune connects
 * to port 3650 on the local host, registers as a listener, and asks its ITuneSyncManager to parse
 * the library; it then opens the selection dialog, or shows an error and calls finish. The manager
 * calls back into sendPlayList for each file and cancelSynciTune to stop, and it forwards sendPut
 * progress to the progress dialog. A disconnect event is passed on to the manager's forceDismiss,
 * and finish disconnects and unregisters the listener.
 */
package oms.ods.itune;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

import oms.ods.OdsLog;
import oms.ods.devinf.DevInfData;
import oms.ods.devinf.DeviceInfOperator;
import oms.ods.devinf.IDeviceInfListener;
import oms.ods.devinf.PhoneMessage;
import oms.ods.language.LanguageManager;
import oms.ods.obex.client.BaseObexClientImp;
import oms.ods.ui.ODSMessageDialog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class ObexClientITune extends BaseObexClientImp implements
        IDeviceInfListener {
    private static final String TAG = "ObexClientITune";

    private static final byte[] MIME = "application/zip".getBytes();
    private static final byte[] TARGET = "Music-UUID".getBytes();
    private static final String TYPE = "iTune";

    // Shell handle
    private Shell mShell = null;
    private ITuneSyncManager ituneManager = null;

    public ObexClientITune(Shell shell) {
        super(TARGET, MIME);
        mShell = shell;

        // The manager keeps a reference back to this client, so both share one session and the
        // manager's endTask is what finishes it after a sync.
        ituneManager = new ITuneSyncManager(mShell, this);
    }

    public void startSynciTune() {
        // On a failed connect nothing is registered or opened, so no cleanup is needed.
        if (!connect("127.0.0.1", 3650)) {
            OdsLog.d(TAG, "Can not connect the phone");
            return;
        }

        // Send playlists
        DeviceInfOperator.getInstance().registerListener(this);
        if (ituneManager.iTuneExisted()) {
            OdsLog.d(TAG, "open the iTune dialog");
            ituneManager.openiTuneDialog();
        } else {
            OdsLog
                    .d(TAG,
                            "Can not find the iTune, parser the iTune Playlist Error");
            ODSMessageDialog msgDlg = new ODSMessageDialog(mShell,
                    LanguageManager.SYNC_ITUNE, null,
                    LanguageManager.NO_ITUNE_IN_PC, MessageDialog.ERROR,
                    new String[] {
                        LanguageManager.LABEL_OK
                    }, 0);

            msgDlg.open();
            // Dropping the manager makes onDisconnect skip forceDismiss from here on.
            ituneManager = null;
            finish();
        }
    }

    public void cancelSynciTune() {
        setInterupt();
    }

    /**
     * Send file to phone
     * 
     * @param filePath file's absolute path.
     * @param playlistNames the playlists which the file was contain
     * 
     * @return true: send success false : send failed
     */
    public boolean sendPlayList(String filePath, Vector<String> playlistNames) {
        // Takes the part after the last "/", for example "C:/Music/a.mp3" gives "a.mp3", which is
        // what the progress label shows.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        FileInputStream fileInput = null;
        StringBuilder names = new StringBuilder();
        // Every name is followed by a colon, so ["Pop", "Road"] becomes "Pop:Road:" and an empty
        // vector becomes an empty string.
        for (String playlist : playlistNames) {
            names.append(playlist).append(":");
        }

        String playlistNameString = names.toString();

        String fullName = null;
        String playlist = null;
        ituneManager.setSubtaskName(fileName);
        try {

            // Both the full path and the joined names are URL-encoded as UTF-8, so spaces and
            // colons pass through the OBEX header as escaped text.
            fullName = URLEncoder.encode(filePath, "UTF-8");
            playlist = URLEncoder.encode(playlistNameString, "UTF-8");
            fileInput = new FileInputStream(filePath);

            // The result of sendPut is the result of this call; each progress callback reports the
            // bytes sent so far of this file to the manager.
            return sendPut(fullName, playlist, fileInput,
                    new WorkListener() {
                        public void onWork(long progress, long total,
                                long rate) {
                            ituneManager.setProcess(progress);
                        }
                    });

        } catch (FileNotFoundException fne) {
            // A missing file or encoding error is printed and falls through to return false, which
            // makes the manager's overall result fail without stopping the loop.
            fne.printStackTrace();
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        } finally {
            // Runs on both the return and the error paths, so the input stream is closed once
            // sendPut has finished with it.
            if (null != fileInput) {
                try {
                    fileInput.close();
                    fileInput = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Finish running this Obex Client. It will unregister session and
     * disconnect.
     */
    public void finish() {
        // Disconnects first and then unregisters, so the listener is still registered for any
        // disconnect event the disconnect itself raises.
        disconnect();
        OdsLog.d(TAG, "unregister the itune listener");
        DeviceInfOperator.getInstance().unregisterListener(this);
    }

    /*****************************************************
     * For listen to the network change event
     *****************************************************/

    public void onConnected() {

    }

    public void onDisconnect() {
        if (ituneManager != null) {
            ituneManager.forceDismiss();
        }
    }

    public void onGetDevInf(DevInfData data) {

    }

    public void onMessage(List<PhoneMessage> list) {

    }

}
