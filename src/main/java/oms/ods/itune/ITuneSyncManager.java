/*
 * Drives one iTunes sync session against the phone through an ObexClientITune. iTuneExisted must
 * run first, because it parses the local library into localPlaylists, which openiTuneDialog hands
 * to the selection dialog. startSynciTune relies on that dialog already existing: it closes it,
 * opens the progress dialog, sends every distinct selected track once with the names of the
 * selected playlists holding it, then runs endTask. syncStatus and isGoing are shared with
 * setCancel and forceDismiss, which can change the status while files are being sent; the send
 * loop checks it before each file, and endTask uses it to pick the closing message.
 */
package oms.ods.itune;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import oms.ods.OdsLog;
import oms.ods.language.LanguageManager;
import oms.ods.ui.ODSMessageDialog;
import oms.util.ShellHelper;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * One manager belongs to one ObexClientITune, and endTask finishes that client, so an instance
 * serves a single sync.
 */
public class ITuneSyncManager {
    private final static String TAG = "ITuneSyncManager";

    private Shell shell;

    private SynciTuneDialog ituneDialog;

    /**
     * All the playlists which was selected.
     */
    private List<Playlist> selectedPlaylists;

    /**
     * The local playlists
     */
    private List<Playlist> localPlaylists;

    private ObexClientITune obexClient; // the local Obex client handle
    private SynciTuneprogressDialog sitd;

    /**
     * Current sync status, used for tracking the current sync status.
     */
    private int syncStatus = NONE;

    /**
     * True only while the progress dialog is set up and startSync runs, which tells forceDismiss
     * whether to interrupt the transfer or just close the selection dialog.
     */
    private boolean isGoing = false;

    public static final int SUCCESS = 0;
    public static final int CANCEL = 1;
    public static final int INTERRUPT = 2;
    public static final int NONE = 3;

    public ITuneSyncManager(Shell shell, ObexClientITune client) {
        this.shell = shell;
        this.obexClient = client;
    }

    /**
     * Returns false without touching localPlaylists when the library XML is not found, so
     * getLocalPlaylists then keeps its earlier value, which is null on a fresh manager.
     */
    public boolean iTuneExisted() {
        ParsePlaylist parser = new ParsePlaylist();
        if (parser.isXMLFileExist()) {
            OdsLog.d(TAG, "Start to parser the local playlist");
            parser.start();
            localPlaylists = parser.getLists();
            return true;
        } else {
            OdsLog.d(TAG, "the XML file does not exsited");
            return false;
        }
    }

    /**
     * Get all the local playlists
     * 
     * @return
     */
    public List<Playlist> getLocalPlaylists() {
        return localPlaylists;
    }

    /**
     * @param playlists the selected playlist need to send
     */
    public void startSynciTune(List<Playlist> playlists) {
        // Kept in a field because getSelectedFiles, getPathById and getSizeById all walk the same
        // selection.
        this.selectedPlaylists = playlists;

        ituneDialog.close();

        isGoing = true;

        setupProcessDialog();

        startSync();
        isGoing = false;

        // Runs after every path through startSync, including an early cancel return, so the
        // progress dialog is always closed and the client always finished.
        endTask();
    }

    /**
     * Open the iTune dialog
     */
    public int openiTuneDialog() {
        // Passes this manager to the selection dialog; the return value is the dialog's open()
        // result.
        ituneDialog = new SynciTuneDialog(shell, this);
        ituneDialog.setData(localPlaylists);

        OdsLog.d(TAG, "Open the itune dialog.");

        return ituneDialog.open();
    }

    private void setupProcessDialog() {
        sitd = new SynciTuneprogressDialog(this);
        sitd.createWidgets(shell, LanguageManager.ITUNE_SYNC_TITLE);
    }

    private boolean sendPlayList(String filepath, Vector<String> playlists) {

        return obexClient.sendPlayList(filepath, playlists);
    }

    /**
     * sendFileSize is the byte total of all distinct tracks to send and sentFileSize the bytes of
     * tracks already handed over; setProcess turns both into a percentage.
     */
    private long sendFileSize = 0;
    private long sentFileSize = 0;

    /**
     * Uses the set's add result to count each track's size once, so a track with id 7 in two
     * selected playlists adds its size to sendFileSize only the first time it is seen.
     */
    private Set<Integer> getSelectedFiles() {
        Set<Integer> fileList = new HashSet<Integer>();

        Iterator<Playlist> itr = selectedPlaylists.iterator();
        while (itr.hasNext()) {
            Playlist playlist = itr.next();

            List<Song> songList = playlist.getPlaylist();

            Iterator<Song> sitr = songList.iterator();
            while (sitr.hasNext()) {
                Song song = sitr.next();

                if (fileList.add(song.getTrackID())) {
                    sendFileSize += song.getSize();
                }
            }
        }

        return fileList;
    }

    public void startSync() {
        // Reset here because getSelectedFiles adds to the existing total instead of starting from
        // zero.
        sendFileSize = 0;

        Set<Integer> fileList = getSelectedFiles();

        Iterator<Integer> fitr = fileList.iterator();
        // An empty selection starts as false, so the status stays NONE and endTask shows no
        // message.
        boolean sendResult = !fileList.isEmpty();
        while (fitr.hasNext()) {
            int trackid = fitr.next().intValue();

            // Collects the names of every selected playlist containing this track, so the phone
            // can file one copy of the file under all of them.
            Vector<String> playlistNames = new Vector<String>();
            Iterator<Playlist> itr = selectedPlaylists.iterator();
            while (itr.hasNext()) {
                Playlist playlist = itr.next();
                if (playlist.isContained(trackid)) {
                    playlistNames.add(playlist.getName());
                }
            }

            // Checked before each file rather than after the loop, so a cancel or disconnect stops
            // before the next send and the loop returns without touching the status.
            if (syncStatus == CANCEL || syncStatus == INTERRUPT) {
                return;
            }
            OdsLog.d(TAG, "Send the file: " + getPathById(trackid));
            OdsLog.d(TAG, "PlaylistNames: " + playlistNames);
            // The &= keeps sending the remaining files after a failure, but one failed file is
            // enough to keep the status from becoming SUCCESS.
            sendResult &= sendPlayList(getPathById(trackid), playlistNames);
            sentFileSize += getSizeById(trackid);

        }

        // SUCCESS only when every send succeeded. A cancel or interrupt returns earlier and keeps
        // its status.
        if (sendResult == true) {
            syncStatus = SUCCESS;
        }
    }

    /**
     * @param trackid
     * @return
     */
    private String getPathById(int trackid) {
        // Returns the path of the first song with this id in the selected playlists, or null when
        // none matches.
        String path = null;

        Iterator<Playlist> itr = selectedPlaylists.iterator();
        while (itr.hasNext()) {
            Playlist playlist = itr.next();

            List<Song> songList = playlist.getPlaylist();
            Iterator<Song> sitr = songList.iterator();
            while (sitr.hasNext()) {
                Song song = sitr.next();
                if (song.getTrackID() == trackid) {
                    return song.getPath();
                }
            }
        }
        return path;

    }

    /**
     * Returns 0 when no selected song has this id, so the progress sum is then unchanged.
     */
    private long getSizeById(int trackid) {
        long size = 0;

        Iterator<Playlist> itr = selectedPlaylists.iterator();
        while (itr.hasNext()) {
            Playlist playlist = itr.next();

            List<Song> songList = playlist.getPlaylist();
            Iterator<Song> sitr = songList.iterator();
            while (sitr.hasNext()) {
                Song song = sitr.next();
                if (song.getTrackID() == trackid) {
                    return song.getSize();
                }
            }
        }
        return size;
    }

    /**
     * progress is the byte count of the file now being sent; for example 400 bytes already sent
     * plus 100 of the current file out of a 1000-byte total gives (500 / 1000) * 100 = 50 percent.
     */
    public void setProcess(long progress) {
        float total = (float) (progress + sentFileSize);
        sitd.worked((int) (total / sendFileSize * 100));
    }

    /**
     * End the task, send notify to UI to close the sync progress dialog, then
     * destroy the Obex Client. If current status is not interrupt,pop up a
     * dialog to show the result
     */
    private void endTask() {
        // The progress dialog is closed through an asynchronous call on the shell's UI thread,
        // since this method runs on the same call path as the sending loop.
        ShellHelper.safeAsyncCall(TAG, shell, new Runnable() {
            public void run() {
                sitd.finish();
            }
        });

        // clean up all the occupied net resources.
        obexClient.finish();

        OdsLog.d(TAG, "end task of iTunes sync, status code = " + syncStatus);

        // Only SUCCESS and CANCEL reach the message dialog; an interrupt or a sync that ended with
        // failed sends closes silently.
        if (syncStatus != INTERRUPT && syncStatus != NONE) {
            String message = "";
            if (syncStatus == SUCCESS) {
                message = LanguageManager.ITUNE_SYNC_FINISH;
            } else if (syncStatus == CANCEL) {
                message = LanguageManager.ITUNE_SYNC_CANCEL;
            }

            ODSMessageDialog finishDlg = new ODSMessageDialog(shell,
                    LanguageManager.ITUNE_SYNC_TITLE, null, message,
                    MessageDialog.INFORMATION, new String[] {
                        LanguageManager.LABEL_OK
                    }, 0);
            finishDlg.open();
        }
    }

    public void setSubtaskName(final String name) {
        // Called by the OBEX client before each file, so the progress label shows the fixed
        // sending prefix followed by the file name.
        sitd.setTaskName(LanguageManager.ITUNE_SONG_SENDING + name);
    }

    /**
     * The status is set before the transfer is cancelled so the send loop sees CANCEL before it
     * starts the next file.
     */
    public void setCancel() {
        syncStatus = CANCEL;
        obexClient.cancelSynciTune();
    }

    /**
     * Called when the phone disconnects; during a transfer the status becomes INTERRUPT so no
     * result dialog appears, otherwise only the selection dialog, if one was opened, is closed on
     * the UI thread.
     */
    public void forceDismiss() {
        if (isGoing) {
            syncStatus = INTERRUPT;
            obexClient.cancelSynciTune();
        } else {
            if (ituneDialog != null) {
                ShellHelper.safeAsyncCall(TAG, shell, new Runnable() {
                    public void run() {
                        ituneDialog.close();
                    }
                });
            }
        }
    }

}
