/*
 * Builds and runs the main window of a desktop suite for a connected phone: it sizes and centres
 * the shell, builds the top, bottom and content panels, and listens for device connect,
 * disconnect, device-info and message events. Device callbacks may arrive off the UI thread, so
 * widget updates are posted through ShellHelper.safeAsyncCall or Display.syncExec. Content views
 * are swapped through createSource, which replaces the shared right panel. Connection state drives
 * which toolbar actions are enabled, and an auto-sync configuration can start a timed background
 * sync on connect. init must be called after construction, and setTrayItem before any incoming SMS
 * is shown.
 */
package oms.ods.ui;

import android.util.Log;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import oms.mapi.folder.FolderState;
import oms.mapi.folder.MapiSettings;
import oms.ods.OdsUtil;
import oms.ods.devinf.DevInfData;
import oms.ods.devinf.DeviceInfOperator;
import oms.ods.devinf.IDeviceInfListener;
import oms.ods.devinf.PhoneMessage;
import oms.ods.driverinstall.DriverIns;
import oms.ods.language.LanguageManager;
import oms.ods.odsupdate.OdsUpdate;
import oms.ods.res.OdsPropertyConsts;
import oms.ods.ui.preferences.PreferenceOperator;
import oms.ods.res.Res;
import oms.ods.staus.OdsStatus;
import oms.ods.supkupdate.ObexClientSupkUpdate;
import oms.ods.syncml.DefaultSyncListener;
import oms.ods.syncml.ISyncOperator;
import oms.ods.syncml.ObexClientSyncMLServer;
import oms.ods.syncml.server.exception.SyncServerStatusException;
import oms.ods.ui.layout.MainFrameLayout;
import oms.ods.ui.messages.ChatDialog;
import oms.ods.ui.messages.SmsUtil;
import oms.util.AutoSyncConfig;
import oms.util.ShellHelper;
import oms.util.StringUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.TrayItem;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Serves as the listener for sync-source selection, device-info events and update checks, so one
 * instance ties the panels, device operator and updaters together.
 */
public class MainFrame implements ISyncSourceSelectListener,
		IDeviceInfListener, OdsUpdate.ODSUpdateListener {

	public Shell mShell;

	public SyncSourceButtons syncSourceButtons = null;
	private static Composite rightPanel = null;
	public TopPanel topPanel = null;
	public Composite bottomPanel = null;
	public CLabel mLabelInfo;
	public CLabel mLabelStatus;
	public CLabel progressLabel;
	public ProgressIndicator progressBar;

	private Image mImageConnected;
	private Image mImageDisconnected;
	private IContentDisplay mCurContentDisplay;
	/**
	 * Kept in step with the connection label so the dialog reflects the current connection state.
	 */
	public ConnectionDialog cd = new ConnectionDialog();
	private String mTitlePerfix;

	protected static final String TAG = "MainFrame";
	private MainFrameLayout mMainFrameLayout;

	/**
	 * Shared across threads; readers lock the list itself before touching it.
	 */
	public static List<ChatDialog> chatDialogs = new ArrayList<ChatDialog>();

	private TrayItem trayItem;

	private ISyncOperator syncOperator;
	/**
	 * Filled by TopPanel with the actions whose enabled state follows the device connection.
	 */
	private List<Action> mChangeStatusList = new ArrayList<Action>();
	/**
	 * Stays -1 until createContents selects source 1, then tracks the last source picked.
	 */
	public static int CURRENT_SYNC_SOURCE = -1;

	private ObexClientSupkUpdate supkupdater;
	private ObexClientSupkUpdate apkUpdate;

	private boolean mIsInfoShowing = false;
	/**
	 * Non-null only while the disconnect dialog is open, which lets repeated disconnect events
	 * skip opening another and lets a connect close it.
	 */
	private MessageDialog mdDisconnectDlg = null;
	
   /**
    * Saved by beginSync so finishSync can restore the button colour after greying it out.
    */
   private Color syncButtonTextColor = null;

	public MainFrame(MainFrameLayout mainFrameLayout, Shell shell, String[] args) {
		super();
		mMainFrameLayout = mainFrameLayout;
		mShell = shell;
		applyArgs(args);
	}


	public void setTrayItem(TrayItem trayItem) {
		this.trayItem = trayItem;
	}

	public static Composite getRightPanel() {
		return rightPanel;
	}

	/**
	 * Centres the shell on the display client area; for example a 1920-wide area at x 0 and a
	 * 960-wide shell give x = 0 + (1920 - 960) / 2 = 480.
	 */
	public void init() {
		// One vendor string picks a different title prefix, window size and skips the driver
		// installer.
		if ("dell".equalsIgnoreCase(OdsUtil.GetVendor())) {
			mTitlePerfix = LanguageManager.DELL_PC_SUITE;
		} else {
			mTitlePerfix = LanguageManager.OPHONE_DESKTOP_SUITE;
		}
		mShell.setText(mTitlePerfix);
		mShell.setImage(Res.image("about.png"));
		setSizeAndPosition(mShell);
		Rectangle area = Display.getCurrent().getClientArea();
		int x = area.x + (area.width - mShell.getSize().x) / 2;
		int y = area.y + (area.height - mShell.getSize().y) / 2;
		mShell.setLocation(x, y);
		Window.setDefaultImage(Res.image("about.png"));
		createContents();
	}

	private void applyArgs(String[] args) {

		// Arguments are joined with no separator, only for the log.
		StringBuilder sb = new StringBuilder();
		for (String arg : args) {
			sb.append(arg);
		}
		Log.d("Command Line", sb.toString());
	}

	private void setViewName(String viewName) {
		mShell.setText(viewName + " - " + mTitlePerfix);
	}

	protected StatusLineManager createStatusLineManager() {
		return new StatusLineManager();
	}

	/**
	 * Order matters: images must exist before the bottom panel sets the disconnected icon, and the
	 * listener and first source are set before the device connection is started so early events
	 * find the widgets ready.
	 */
	private void createContents() {

		topPanel = new TopPanel(mMainFrameLayout, mShell, SWT.NONE,
				mChangeStatusList);

		createImages();

		// The next line in createBottomPanel uses mLabelStatus, so the bottom-panel layout call
		// must have assigned it.
		createBottomPanel();

		syncSourceButtons = new SyncSourceButtons(mShell, SWT.NONE,
				mMainFrameLayout 
				);
		mMainFrameLayout.setMainFrameLayout(this);

		syncSourceButtons.setListener(this);
		CURRENT_SYNC_SOURCE = 1;
		createSource(1, null);

		DeviceInfOperator.getInstance().registerListener(this);

		mLabelStatus.setText(LanguageManager.DISCONNECTED);
		// Actions start disabled until onGetDevInf reports a device.
		setFunctionEnable(false);

		checkOdsUpdate();
		DeviceInfOperator.getInstance().startConnectDevice();

		if (!("dell".equalsIgnoreCase(OdsUtil.GetVendor()))) {
			new DriverIns(mShell, true).start();
		}
	}

	/**
	 * Only runs the update check when the stored setting equals 1; any failure is logged and
	 * ignored.
	 */
	private synchronized void checkOdsUpdate() {
		try {
			Log.d(TAG, "Check ods update");
			PreferenceStore store = PreferenceOperator.getInstance().getPreferenceStore();
			store.load();
			if (store.getInt("default.autoupgrade.pcsuite") == 1) {
				OdsUpdate update = new OdsUpdate(mShell, this);
				update.CheckUpdate("Borqs", "OPhone",
						OdsUtil.getCurOdsVersion(), "ODS", false, null);
			} else {
				Log.d(TAG,
						"default.autoupgrade.pcsuite=false in "
								+ OdsPropertyConsts.OdsPropertiesName);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private boolean getAutoUpdate(String value) {
		PreferenceStore store = new PreferenceStore(
				OdsPropertyConsts.OdsPropertiesName);
		try {
			store.load();
			boolean ret = store.getBoolean(value);
			return ret;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Does nothing without a connected device. With the phone-software setting not equal to 1 it
	 * only checks for an APK update; otherwise, or if the store fails to load, it checks for a
	 * software package, but only when the device reports an SD card.
	 */
	private synchronized void checkImageUpdate() {
		if (!DeviceInfOperator.getInstance().isConnected()) {
			return;
		}
		try {
			PreferenceStore store = PreferenceOperator.getInstance().getPreferenceStore();
			store.load();
			if (store.getInt("default.autoupgrade.phonesoftware") != 1) {
				Log.d(TAG,
						"default.autoupgrade.phonesoftware=false in "
								+ OdsPropertyConsts.OdsPropertiesName);
				checkApkUpdate();
				return;
			}
		} catch (IOException e) {
			Log.e(TAG, "checkImageUpdate: failed to load config information!");
		}
		DevInfData devinf = DeviceInfOperator.getInstance().getDevInfData();
		if (!devinf.getSDcard())
			return;
		String vendor = devinf.getMan();
		String mode = devinf.getMod();
		String buildver = devinf.getBuildVer();
		Log.d(TAG, "Check supk update, vendor = " + vendor);
		Log.d(TAG, "Check supk update, mod = " + mode);
		Log.d(TAG, "Check supk update, buildVer = " + buildver);
		// Updaters are created lazily and reused on later calls.
		if (supkupdater == null)
			supkupdater = new ObexClientSupkUpdate(mShell);
		supkupdater.checkUpdate(vendor, mode, buildver, false, null);
	}

	private synchronized void checkApkUpdate() {
		if (apkUpdate == null)
			apkUpdate = new ObexClientSupkUpdate(mShell);
		apkUpdate.checkApkUpdate();
	}

	private void setSizeAndPosition(Shell shell) {
		if (!("dell".equalsIgnoreCase(OdsUtil.GetVendor()))) {
			shell.setSize(960, 720);
			shell.setMinimumSize(960, 720);
		} else {
			shell.setSize(940, 610);
			shell.setMinimumSize(940, 610);
		}
		DisplayUtil.setShellLocation(shell);
	}

	private void createImages() {
		mImageConnected = Res.image("icon_dot_connect.png");
		mImageDisconnected = Res.image("icon_dot_disconnect.png");
	}

	private void createBottomPanel() {
		bottomPanel = new Composite(mShell, SWT.NONE);
		mMainFrameLayout.setMainFrameBottomPanelLayout(this, bottomPanel);
		mLabelStatus.setImage(mImageDisconnected);
		cd.setConnected(false);

	}

	/**
	 * The old display is disposed first so its view and listeners do not linger; the new right
	 * panel is stored in the static field read by getRightPanel.
	 */
	private void createSource(int sourceType, Object argument) {
		if (mCurContentDisplay != null) {
			mCurContentDisplay.dispose();
			mCurContentDisplay = null;
		}
		mCurContentDisplay = ContentDisplayFactory.createContent(this,
				sourceType, argument);
		setViewName(mCurContentDisplay.getName());
		rightPanel = mCurContentDisplay.createContentView(mShell,
				mMainFrameLayout );

		mMainFrameLayout.setMainFrameRightPanelLayout(this, rightPanel);
		mCurContentDisplay.registerDBListener();

		// Lays out only the new right panel rather than the whole shell.
		mShell.layout(new Control[] { rightPanel });

	}

	@Override
	public void selectSource(int sourceType, Object argument) {
		MainFrame.CURRENT_SYNC_SOURCE = sourceType;
		createSource(sourceType, argument);
	}

	@Override
	public void onConnected() {
		// Widget updates go to the UI thread, while the auto-sync check below runs on the calling
		// thread.
		ShellHelper.safeAsyncCall(TAG, mShell, new Runnable() {
			@Override
			public void run() {
				try {
					showDisconnectInfo(false);
					OdsStatus.setDeviceConnected(true);
					mLabelStatus.setText(LanguageManager.CONNECTED);
					mLabelStatus.setImage(mImageConnected);
					cd.setConnected(true);
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
		});
		String[] paths = AutoSyncConfig.autoSyncEnabled();
		int dataFlow = AutoSyncConfig.getDataFlow();
		// A null path list means auto-sync is off.
		if (paths != null) {
			setAutoSync(dataFlow, paths);
		}

	}

	/**
	 * The file-explore action also needs the device to report file-explorer support; every other
	 * action follows enable alone.
	 */
	private void setFunctionEnable(boolean enable) {
		boolean isfe = DeviceInfOperator.getInstance().getDevInfData()
				.isFileExplorer();
		for (Action item : mChangeStatusList) {
			if (item instanceof TopPanel.FileExploreAction) {
				item.setEnabled(enable && isfe);
			} else {
				item.setEnabled(enable);
			}
		}
	}

	private synchronized void showDisconnectInfo(boolean Show) {
		if (mIsInfoShowing)
			return;
		if (Show) {
			if (null != mdDisconnectDlg) {
				return;
			} else {
				// open() is called with the dialog already stored in the field, so a concurrent
				// call sees it; the field is cleared when open() returns.
				mdDisconnectDlg = new ODSMessageDialog(mShell,
						LanguageManager.INFO, null,
						LanguageManager.PHONE_DISCONNECTED_MESSAGE,
						MessageDialog.INFORMATION, new String[] { LanguageManager.LABEL_OK }, 0);
				mdDisconnectDlg.open();
				mdDisconnectDlg = null;
			}
		} else {
			if (null == mdDisconnectDlg) {
				return;
			}
			mdDisconnectDlg.close();
			mdDisconnectDlg = null;
		}
	}

	@Override
	public void onDisconnect() {
		ShellHelper.safeAsyncCall(TAG, mShell, new Runnable() {
			@Override
			public void run() {
				// The window may have been closed before this task runs.
				if (mShell.isDisposed()) {
					return;
				}
				try {
					OdsStatus.setDeviceConnected(false);
					setFunctionEnable(false);
					mLabelStatus.setImage(mImageDisconnected);
					mLabelStatus.setText(LanguageManager.DISCONNECTED);

					mLabelInfo.setText("");
					cd.setConnected(false);
					showDisconnectInfo(true);
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}

		});
	}

	@Override
	public void onFinished(boolean success) {

	}

	@Override
	public synchronized void onMessage(List<PhoneMessage> msgs) {
		boolean doNeedRegetDevinf = false;
		for (PhoneMessage msg : msgs) {
			if ("ExternalCardChange".equals(msg.Message)) {
				doNeedRegetDevinf = true;
			}
			if ("ReceiveSMS".equals(msg.Message)) {
				final Hashtable<String, String> messageInfo = msg.Params;
				ShellHelper.safeAsyncCall(TAG, mShell, new Runnable() {
					@Override
					public void run() {
						// Read when the task runs, so dialogs opened or closed before then count.
						final int size;
						synchronized (chatDialogs) {
							size = chatDialogs.size();
						}
						if (size != 0) {
							for (int j = 0; j < size; j++) {
								synchronized (chatDialogs) {
									ChatDialog dia = chatDialogs.get(j);
									String number = SmsUtil
											.getNumberByAddr(dia.getAddress());
									if (!StringUtil.isNullOrEmpty(number)) {
										String address = messageInfo
												.get("address");
										// Matches when either number contains the other, so
										// "5551234" in a dialog matches an incoming "+15551234".
										if (number.contains(address)
												|| address.contains(number)) {
											dia.onRecvNewMessage(messageInfo);
											return;
										}
									}
								}
								// Reached on the last dialog only when none matched, so the
								// message then goes to the tray.
								if (j == size - 1) {
									showMessageOnTray(messageInfo);
								}
							}
						} else {
							showMessageOnTray(messageInfo);
						}
					}
				});
				SmsUtil.addMessageToDB(
						SmsUtil.createSmsbyMessageInfo(messageInfo), 1);
			}
		}
		if (doNeedRegetDevinf) {
			DeviceInfOperator.getInstance().RegetDevinfo();
		}
	}

	/**
	 * recvTime must be a decimal number or parseLong throws. The chat dialog is opened minimized,
	 * and clicking the balloon brings it up and restores it.
	 */
	private synchronized void showMessageOnTray(
			Hashtable<String, String> messageInfo) {
		String address = messageInfo.get("address");
		String name = SmsUtil.getNameByPhoneNumber(address);
		String displayName = SmsUtil.getDisplayName(name, address);
		String content = messageInfo.get("body");
		long date = Long.parseLong(messageInfo.get("recvTime"));
		final ToolTip tip = new ToolTip(mShell, SWT.ICON_INFORMATION
				| SWT.BALLOON);
		tip.setText(displayName + ":");
		tip.setMessage(content);
		trayItem.setToolTip(tip);
		tip.setVisible(true);
		final ChatDialog chatDialog = new ChatDialog(displayName, content,
				date, null, false);
		final Shell sh = chatDialog.getShell();
		sh.setMinimized(true);
		chatDialog.open();
		tip.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (sh.isDisposed()) {
					return;
				}
				if (sh != null) {
					sh.setFocus();
					sh.setVisible(true);
					sh.setMinimized(false);
				}
			}
		});
	}

	/**
	 * Runs on a timer thread, so widget changes go through syncExec; the sync button is disabled
	 * and greyed while the progress bar animates.
	 */
	private void beginSync() {
       mShell.getDisplay().syncExec (new Runnable() {
          public void run () {

             syncButtonTextColor =
                   mCurContentDisplay.getSyncButton().getTextColor();
             mCurContentDisplay.getSyncButton().setEnabled(false);
             mCurContentDisplay.getSyncButton().setTextColor(
                   mShell.getDisplay().getSystemColor(SWT.COLOR_GRAY));
             mCurContentDisplay.getSyncButton().redraw();
 
             progressLabel.setText(LanguageManager.SYNC_AUTO_PROGRESS_RUNNING);
             progressLabel.setVisible(true);
             progressBar.setVisible(true);
             progressBar.beginAnimatedTask();
          }
       });
  }

  /**
   * Restores the sync button and shows a finished message, then a one-shot timer clears the label
   * about one second later; cancelling the timer ends its thread.
   */
  private void finishSync() {

    class resetProgressLabelTask extends TimerTask {
       @Override public void run() {
          mShell.getDisplay().syncExec (new Runnable() {
             public void run () {
                progressLabel.setText("");
             }
          });
       }
    }
    
    mShell.getDisplay().syncExec (new Runnable() {
       public void run () {
          progressBar.done();
          progressLabel.setText(LanguageManager.SYNC_AUTO_PROGRESS_FINISHED);
          mCurContentDisplay.getSyncButton().setEnabled(true);
          mCurContentDisplay.getSyncButton().setTextColor(syncButtonTextColor);
          mCurContentDisplay.getSyncButton().redraw();

          final Timer t = new Timer();
          t.schedule(new TimerTask() {
             @Override public void run() {
                t.cancel();
                new resetProgressLabelTask().run();
             }
          }, 1000);
       }
    });
  
 }

	/**
	 * Picks driver 2 for data flow 4 and 1 otherwise, then syncs each path on a timer thread one
	 * second later, with a one-second pause between paths. The finally block always ends the
	 * progress display, re-enables the source buttons and stops the timer, even if a sync throws.
	 */
	private void setAutoSync(int dataFlow, final String[] paths) {
		// data flow 4 syncs through MAPI and needs valid folders
		if (dataFlow == 4 && MapiSettings.checkFolder(paths, false) != FolderState.OK) {
			return;
		}

		int driver = 1;
		if (dataFlow == 4) {
			driver = 2;
		}
		final Timer t = new Timer();

		syncOperator = new ObexClientSyncMLServer(driver, new DefaultSyncListener());
		syncSourceButtons.enableAll(false);
		t.schedule(new TimerTask() {
			public void run() {
				beginSync();
				if(OdsStatus.isOutlookInstalled()){
				}
				try {
					for (String path : paths) {
						syncOperator.sync(path, 200);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (SyncServerStatusException e) {
					e.printStackTrace();
				} finally {
					if(OdsStatus.isOutlookInstalled()){
					}
					finishSync();
					syncSourceButtons.enableAll(true);
					t.cancel();
				}

			}
		}, 1000);
	}

	@Override
	public void onGetDevInf(DevInfData inf) {
		// Values are copied out before posting, so the UI task does not need the data object.
		final String mod = inf.getMod();
		final String sw = inf.getSW();
		ShellHelper.safeAsyncCall(TAG, mShell, new Runnable() {
			@Override
			public void run() {
				try {
					String content = LanguageManager.PHONE_MODEL + mod + " "
							+ LanguageManager.PHONE_VERSION + sw;
					mLabelInfo.setText(content);
					// Device info arriving is what enables the actions and triggers the phone-side
					// update check.
					setFunctionEnable(true);
					checkImageUpdate();
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
		});


	}

	/**
	 * Only stops the device connection; widgets are left to the shell's own disposal.
	 */
	public void close() {
		Log.d(TAG, "on close...");
		DeviceInfOperator.getInstance().stopConnectDevice();
		Log.d(TAG, "on close done");
	}

}
