/*
 * Checks a server for a phone image (SUPK) or client APK upgrade, asks the user, runs the update
 * wizard and sends the chosen file to the phone with an OBEX PUT. checkUpdate and checkApkUpdate
 * query the server on background threads and pass the results to the UI thread through
 * safeAsyncCallDoUpdate or showNoUpdateDialog. doUpdate asks for confirmation and opens a
 * SupkUpdateWizard that holds this object as its Updater. DoUpdate(filePath, ...) connects, tags
 * the PUT with version and MD5 data from composeTags, and disconnects afterwards. onDisconnect
 * closes any open message dialog and force-cancels the current wizard.
 */
package oms.ods.supkupdate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;

import oms.ods.OdsLog;
import oms.ods.devinf.DevInfData;
import oms.ods.devinf.DeviceInfOperator;
import oms.ods.devinf.IDeviceInfListener;
import oms.ods.devinf.PhoneMessage;
import oms.ods.download.HttpDownloader;
import oms.ods.download.HttpDownloader.ResultItem;
import oms.ods.download.HttpDownloader.ResultItems;
import oms.ods.download.OmsHttpDownloader;
import oms.ods.download.ProxyConfig;
import oms.ods.language.LanguageManager;
import oms.ods.obex.client.BaseObexClientImp;
import oms.ods.ui.ODSMessageDialog;
import oms.util.ShellHelper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class ObexClientSupkUpdate extends BaseObexClientImp implements
		ActionListener, BaseObexClientImp.WorkListener, IDeviceInfListener
{

	private static final String TAG = "ObexClientSupkUpdate";

	/**
	 * MIME OF SUPK CONTENT:APPLICATION/ZIP
	 */
	private static final byte[] MIME = "application/zip".getBytes();
	/**
	 * supk update target UUID
	 */
	private static final byte[] TARGET = "c422fcd3-ea5c-414c-83ed-cde2deb824d6"
			.getBytes();

    /**
     * Result of the last sendPut, also returned by DoUpdate.
     */
    private boolean mRet = false;

    private Shell mShell;

    // type of the upgrade items
    // TYPE_ODS_PHONE : a SUPK upgrade is available for the ODS phone.
    // TYPE_ODS_PHONE_CLIENT : an Android client (LocalSync) upgrade is available
    // for the ODS phone.
    // TYPE_ODS_PCSUITE: an upgrade is available for ODS PCSuite.

    private static final int UPGRADE_TYPE_ODS_PCSUITE = 1;
    /**
     * In doUpdate's switch, any type other than 4, including the PC suite type 1, shows the SUPK
     * message.
     */
    private static final int UPGRADE_TYPE_ODS_PHONE = 2;

    private static final int UPGRADE_TYPE_ODS_PHONE_CLIENT = 4;

    private Thread mUpdateWorker = null;

    private IProgressMonitor mMonitor;

    /**
     * Formats byte counts with locale grouping, for example 1048576 becomes "1,048,576" in an
     * English locale.
     */
    private NumberFormat mNumberFormat = NumberFormat.getNumberInstance();

    /**
     * Non-null only while a wizard opened by DoUpdate() or doUpdate is showing; onDisconnect reads
     * it to cancel that wizard.
     */
    private SupkUpdateWizard mCurWizard;

    public ObexClientSupkUpdate(Shell ashell)
    {
        super(TARGET, MIME);
        mShell = ashell;
    }

    /**
     * Opens the wizard with no item list. open() blocks until the dialog closes, and finally then
     * clears mCurWizard and unregisters the listener even if opening throws.
     */
    public void DoUpdate()
    {
        SupkUpdateWizard wizard = new SupkUpdateWizard();
        mCurWizard = wizard;

        WizardDialog wizardDialog = new UpdateWizardDialog(mShell, wizard);

        wizard.curDlg = wizardDialog;
        wizard.Updater = this;

        // -------------------------------------------------------
        // Add the device info observer
        DeviceInfOperator.getInstance().registerListener(0,
                this);
        try
        {
            // join the two listeners.
            wizardDialog.addPageChangedListener(wizard);
            // The wizard listens for page changes as well as page changing, so it can react both
            // before and after each switch.
            wizardDialog.addPageChangingListener(wizard);

            // open the dialog
            wizardDialog.create();
            wizardDialog.open();
        }
        finally
        {
            mCurWizard = null;
            DeviceInfOperator.getInstance().unregisterListener(this);
        }
        // -------------------------------------------------------

    }

    /**
     * The Current device is up-to-date!
     */
    private ODSMessageDialog omdNoUpdate;
    private ODSMessageDialog omdUpdateAvailable;

    private void infoNoUpdate(ResultItems itemList)
    {
        OdsLog.d(TAG, "infoNoUpdate: itemList=" + itemList);

        // Any earlier no-update dialog that is still open is closed first, so at most one is
        // shown.
        if (omdNoUpdate != null && omdNoUpdate.getShell() != null)
        {
            omdNoUpdate.closeWin();
            omdNoUpdate = null;
        }

        String msg = null;
        // A non-null list, even an empty one, means the server answered with nothing new; null
        // means the check failed, so the network-unavailable text is shown instead.
        if (itemList != null)
        {
            msg = LanguageManager.ObexClientSupkUpdate_noavailable;
        }
        else
        {
            msg = LanguageManager.NetWork_noavailable;
        }

        OdsLog.d(TAG, "message: " + msg);
        omdNoUpdate = new ODSMessageDialog(mShell,
        		LanguageManager.ObexClientSupkUpdate_Confirm,
                null, msg, 2,
                new String[] { LanguageManager.LABEL_OK }, 0);
        omdNoUpdate.open();
    }

    private void doUpdate(ResultItems itemList, int type)
    {
        if (omdUpdateAvailable != null && omdUpdateAvailable.getShell() != null)
        {
            omdUpdateAvailable.closeWin();
            omdUpdateAvailable = null;
        }

        // Same registration and finally cleanup as DoUpdate(), covering both the confirm dialog
        // and the wizard.
        DeviceInfOperator.getInstance().registerListener(0,
                this);
        try
        {
            String msg = LanguageManager.ObexClientSupkUpdate_available;
            switch(type)
            {
                // default shares the phone case, so an unknown type keeps the SUPK message.
                default:
                case UPGRADE_TYPE_ODS_PHONE:
                {
                    break;
                }
                case UPGRADE_TYPE_ODS_PHONE_CLIENT:
                {
                    msg = LanguageManager.ObexClientLocalSyncUpdate_available;
                    break;
                }
            }
            omdUpdateAvailable = new ODSMessageDialog(mShell,
            		LanguageManager.ObexClientSupkUpdate_Confirm,
                    null, msg, 3,
                    new String[] { LanguageManager.Label_Yes, LanguageManager.Label_No }, 0);
            int result = omdUpdateAvailable.open();
            // 0 is the index of the Yes label in the button array; No or closing the dialog skips
            // the wizard.
            if ( result == 0 )
            {
                // This wizard is given the server's item list, unlike the one opened by
                // DoUpdate().
                SupkUpdateWizard wizard = new SupkUpdateWizard(itemList);
                mCurWizard = wizard;

                WizardDialog wizardDialog = new UpdateWizardDialog(mShell, wizard);

                wizard.curDlg = wizardDialog;
                wizard.Updater = this;

                // join the two listeners.
                wizardDialog.addPageChangedListener(wizard);
                wizardDialog.addPageChangingListener(wizard);

                // open the dialog
                wizardDialog.create();
                wizardDialog.open();
            }
        }
        finally
        {
            mCurWizard = null;
            DeviceInfOperator.getInstance().unregisterListener(this);
        }
    }

    Thread apkUpdateThread = null;

    /**
     * Check the New LocalSync, if there is new, the dialog will appear to
     * confirm that whether you want to update the phone.
     *
     * @return false if a check is already running
     */
    public boolean checkApkUpdate()
    {
        // Only one APK check runs at a time; a call made while the previous thread is still alive
        // returns false and starts nothing.
        if (apkUpdateThread != null && apkUpdateThread.isAlive())
        {
            return false;
        }

        apkUpdateThread = new Thread(new Runnable()
        {

			@Override
			public void run() {
				// Manufacturer, model and version code are read from the current device info when
				// the thread runs, not when the check is requested.
				DevInfData devData = DeviceInfOperator.getInstance()
						.getDevInfData();
				String man = devData.getMan();
				String mod = devData.getMod();
				int versionCode = devData.getVersionCode();
				HttpDownloader downloader = HttpDownloader.createDownloader(ProxyConfig.loadConfig());

				// Only OmsHttpDownloader has a service package list; without one there is none.
				ResultItems apkItem = downloader instanceof OmsHttpDownloader
						? ((OmsHttpDownloader)downloader).getApkInfo(man, mod, String.valueOf(versionCode)) : null;
				// Nothing found ends the thread silently; unlike checkUpdate, no no-update dialog
				// is shown.
				if(null == apkItem || 0 == apkItem.size())
					return;

				safeAsyncCallDoUpdate(apkItem, UPGRADE_TYPE_ODS_PHONE_CLIENT);

			}
		});
        apkUpdateThread.start();
        return true;
    }

    private void safeAsyncCallDoUpdate(final ResultItems itemList, final int type)
    {
        // Hands the result to the UI thread, because the confirm dialog and the wizard must be
        // created there.
        ShellHelper.safeAsyncCall("ObexClientSupkUpdate", mShell, new Runnable()
        {
            @Override
            public void run()
            {
                doUpdate(itemList, type);
            }
        });
    }

    private void showNoUpdateDialog(final ResultItems itemList)
    {
        ShellHelper.safeAsyncCall("ObexClientSupkUpdate", mShell, new Runnable()
        {
            @Override
            public void run()
            {
                OdsLog.d(TAG, "showNoUpdateDialog--items:" + itemList);
                infoNoUpdate(itemList);
            }
        });
    }

    Thread phoneUpdateThread = null;

    public boolean checkUpdate(final String man, final String mod, final String buildver,
            final boolean showInfomation,
            final IUpdateListener listener)
    {
        // Like checkApkUpdate, only one phone check may run; an overlapping call returns false.
        if (phoneUpdateThread != null && phoneUpdateThread.isAlive())
        {
            return false;
        }

        phoneUpdateThread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                // onStart runs inside the try, while onFinish runs after the catch, so onFinish
                // still runs when the check throws.
                try
                {
                    if (listener != null)
                    {
                        listener.onStart();
                    }
                    HttpDownloader downloader = HttpDownloader.createDownloader(ProxyConfig.loadConfig());

                    ResultItems itemList = downloader.getImageInfo(man, mod, buildver);

                    OdsLog.d(TAG, "itemList=" + itemList);

                    // An image update counts only when the first item has a name that is not
                    // blank; otherwise the APK is checked next.
                    if(itemList != null && itemList.size() != 0 && itemList.get(0).name != null  &&
                    		itemList.get(0).name.trim().length() != 0)
                    {
                        // there is new update items available
                        OdsLog.d(TAG, String.format(
                                "There is new supk available for %s %s %s", man, mod,
                                buildver));
                        safeAsyncCallDoUpdate(itemList, UPGRADE_TYPE_ODS_PHONE);
                    }
                    else
                    {
                    	// no SUPK update, check for an apk update instead
                    	OdsLog.d(TAG, "No Whole SUPK need to updated. Right now, we will check the LocalSync Apk.");
                      	// The APK check uses the version code from the device info, not the
                      	// buildver passed in.
                      	int versionCode = DeviceInfOperator.getInstance()
								.getDevInfData().getVersionCode();
                        // Without a service package list (only OmsHttpDownloader has one) there is
                        // no service package, or null as the image check gave when it failed.
                        ResultItems apkItem = downloader instanceof OmsHttpDownloader
                                ? ((OmsHttpDownloader)downloader).getApkInfo(man, mod, String.valueOf(versionCode))
                                : (itemList == null ? null : downloader.new ResultItems());

                        OdsLog.d(TAG, "apkItem=" + apkItem);

                        // With showInfomation true, an empty list makes infoNoUpdate show the
                        // no-update text, while null shows the network-unavailable text.
                        if(apkItem != null && apkItem.size() > 0)
                        {
                        	//get apk update
                            safeAsyncCallDoUpdate(apkItem, UPGRADE_TYPE_ODS_PHONE_CLIENT);
                        }
                        else if(showInfomation)
                        {
                            showNoUpdateDialog(apkItem);
                        }
                        // Logged on this path even when an APK update was found.
                        OdsLog.d(TAG, String.format(
                                "No supk available for %s %s %s", man, mod,
                                buildver));
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (listener != null)
                {
                    listener.onFinish();
                }
            }
        });
        phoneUpdateThread.start();
        return true;
    }

    /**
     * put the file to the phone
     * 
     * @param filePath
     *            the patch file path
     * @param listener
     *            work listener
     * @return true:successful, false:failed
     */
    public boolean DoUpdate(String filePath, WorkListener listener, ResultItems itemList)
    {
        // Returns false without opening the file when the connection fails.
        if (!connect("127.0.0.1", 3650))
        {
            return false;
        }

        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(filePath);
            // itemList must be non-null and hold at least one item, since both composeTags and the
            // type check read item 0.
            String extra = composeTags(itemList);
            OdsLog.d(TAG, "tags = " + extra);
            // The PUT type comes from the first item: "apk" when isApk is set, otherwise "supk".
            String type = "supk";
            if(itemList.get(0).isApk)
            {
            	type = "apk";
            }
            mRet = this.sendPut(extra, type, fis, listener);
            return mRet;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            // Runs on every path once connected, disconnecting before the file stream is closed.
            disconnect();

            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * compose tags message: full image "1:targetVersion:MD5",
     * patch image "2:baseVersion:targetVersion:fly|nofly:MD5"
     */
    private String composeTags(ResultItems itemList)
    {
        StringBuffer sb = new StringBuffer();
        ResultItem item = itemList.get(0);
        // For example, a patch from 1.0 to 1.1 with fly and MD5 ab12 gives "2:1.0:1.1:fly:ab12",
        // and a full image 1.1 with MD5 ab12 gives "1:1.1:ab12".
        if (item.patch)
        {
            // patch image
            sb.append("2");
            sb.append(":").append(item.baseVersion);
            sb.append(":").append(item.targetVersion).append(":");
            if (item.fly)
            {
                sb.append("fly");
            }
            else
            {
                sb.append("nofly");
            }
            sb.append(":").append(item.MD5);

        }
        else
        {
            // full image
            sb.append("1").append(":");
            sb.append(item.targetVersion).append(":").append(item.MD5);
        }
        return sb.toString();

    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (null != mUpdateWorker)
        {
            setInterupt();
            mUpdateWorker.interrupt();
            try
            {
                mUpdateWorker.wait();
            }
            catch (InterruptedException e1)
            {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onWork(long current, long total, long increase)
    {
        // With no monitor the progress is ignored. If the monitor was cancelled, setInterupt is
        // called instead of reporting progress.
        if(null != mMonitor){
            if (!mMonitor.isCanceled())
            {
                // For example, current 2048 and total 10240 give "2,048 bytes complete, 10,240
                // bytes total".
                String message = mNumberFormat.format(current) + " bytes complete, "
                        + mNumberFormat.format(total) + " bytes total";
                mMonitor.setTaskName(message);
                mMonitor.worked((int) increase);
            }
            else
            {
                setInterupt();
            }
        }
    }

    @Override
    public void onConnected()
    {
    }

    @Override
    public void onDisconnect()
    {
        // The message dialogs are closed on the UI thread because this callback can arrive from
        // another thread.
        ShellHelper.safeAsyncCall("ObexClientSupkUpdate", mShell, new Runnable()
        {
            @Override
            public void run()
            {
                if (omdNoUpdate != null && omdNoUpdate.getShell() != null)
                {
                    omdNoUpdate.closeWin();
                    omdNoUpdate = null;
                }
                if (omdUpdateAvailable != null && omdUpdateAvailable.getShell() != null)
                {
                    omdUpdateAvailable.closeWin();
                    omdUpdateAvailable = null;
                }
            }
        });

        // mCurWizard is checked here to avoid posting a runnable needlessly, and checked again
        // inside because a finally block may clear it before the runnable runs.
        if (null != mCurWizard)
        {
            ShellHelper.safeAsyncCall("ObexClientSupkUpdate", mShell, new Runnable()
            {
                @Override
                public void run()
                {
                    if (null != mCurWizard)
                    {
                        mCurWizard.forceCancel();
                    }
                }
            });
        }
    }

    @Override
    public void onGetDevInf(DevInfData devInfData)
    {
    }

    @Override
    public void onMessage(List<PhoneMessage> msgList)
    {
    }
}
