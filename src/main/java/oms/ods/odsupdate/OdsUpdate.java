/*
 * Checks the server for a newer ODS and leads the user through installing it. CheckUpdate queries
 * on a background thread, then on the UI thread either runs doUpdate or, if asked, reports that
 * nothing is available. doUpdate shows the confirm dialog, runs the download dialog, and on
 * success and consent starts the downloaded file through the Windows shell and closes the main
 * shell. LaunchUpdate separately moves the updater executable and jar from an update folder into
 * the install tree and starts the updater with that folder as its argument.
 */
package oms.ods.odsupdate;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.EventListener;

import oms.ods.download.HttpDownloader;
import oms.ods.download.ProxyConfig;
import oms.ods.language.LanguageManager;
import oms.ods.supkupdate.IUpdateListener;
import oms.ods.ui.ODSMessageDialog;
import oms.util.ShellHelper;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.SHELLEXECUTEINFO;
import org.eclipse.swt.internal.win32.TCHAR;
import org.eclipse.swt.widgets.Shell;

public class OdsUpdate {

	private static final String cOdsFileUpdate = "ODSUpdate.exe";
	private static final String cOdsJarUpdate  = "ODSUpgrade.jar";
	protected static final String TAG = "OdsUpdate";
	private Shell mShell;
	protected ODSUpdateListener mListener;
	
	public interface ODSUpdateListener extends EventListener{
	    void onFinished(boolean isUpdate);
	}

	public OdsUpdate(Shell shell, ODSUpdateListener listener){
		mShell = shell;
		mListener = listener;
	}
	
    
	/**
	 * A null list means the query returned nothing, so a network message is shown. A non-null list
	 * that failed the update test gets the no-update message.
	 */
	private void infoNoUpdate(HttpDownloader.ResultItems items){
		ODSMessageDialog msg = null;
		msg = new ODSMessageDialog(mShell, 
		  		  LanguageManager.OdsUpdate_Confirm,
		          null,
		          (null != items)?LanguageManager.OdsUpdate_noavailable : LanguageManager.NetWork_noavailable, 
		           2, new String[] {LanguageManager.LABEL_OK}, 0);
	    msg.open();
	}
	
	private void doUpdate(HttpDownloader.ResultItems items, boolean showInfomation){
    	ODSUpdateConfirmDialog dlg = null;
    	dlg = new ODSUpdateConfirmDialog(mShell, items);
        // The result is the id of the button pressed in ODSUpdateConfirmDialog.
        int ret = dlg.open();
        switch(ret){
        case IDialogConstants.OK_ID:
        	String loadPath = null;
        	    OdsDownloadDlg down = new OdsDownloadDlg(mShell, SWT.NONE);
        	    down.setItems(items);
        	    Object result = down.open();
				// open returns the dialog's boolean result boxed, so equals(true) is true only
				// when the download succeeded.
				if(result.equals(true)){
					ODSMessageDialog msg = null;
					msg = new ODSMessageDialog(mShell, 
			        		  LanguageManager.OdsUpdate_Confirm,
			                  null,
			                  LanguageManager.OdsUpdate_Downloadrestart, 
			                  3, new String[] {LanguageManager.Label_Yes, LanguageManager.Label_No}, 0);
					int res = msg.open();
					// 0 is Yes, meaning restart now.
					if(res == 0){
						try {
							loadPath  = down.getDownFileName();							
							// run the downloaded installer through the Windows shell
							int hHeap = OS.GetProcessHeap();
							TCHAR lpFile = new TCHAR (0, loadPath, true); 
							// The TCHAR was built with its terminator, so this byte count copies
							// the trailing null too.
							int byteCount = lpFile.length() * TCHAR.sizeof;
							int lpFileAddr = OS.HeapAlloc(hHeap, OS.HEAP_ZERO_MEMORY, byteCount);
							OS.MoveMemory(lpFileAddr, lpFile, byteCount);
							
							SHELLEXECUTEINFO info = new SHELLEXECUTEINFO ();
							info.cbSize = SHELLEXECUTEINFO.sizeof;
							info.lpFile = lpFileAddr;
							info.nShow = OS.SW_SHOW;
							boolean doRet = OS.ShellExecuteEx(info);
							// The block is freed right after the call, whether or not it
							// succeeded.
							if (lpFileAddr != 0) OS.HeapFree(hHeap, 0, lpFileAddr);
							if(!doRet)
								throw (new Exception("ShellExecuteEx failed"));					  
					    } catch (Exception ee) {
					    	Log.e(TAG, "run ods update failed.", ee);
					    }
						// The main shell is closed after consent even if starting the installer
						// failed and was only logged.
						mShell.close();
					}
				}
				else{
					// A download the user cancelled ends silently; only a real failure is
					// reported.
					if(!down.isCanceled()){
                         ODSMessageDialog msg = new ODSMessageDialog(mShell,
                                 LanguageManager.OdsUpdate_Confirm, null,
                                 LanguageManager.OdsUpdate_DownloadFailed,
                                 1, new String[] {LanguageManager.LABEL_OK}, 0);
                          msg.open();	
					}
									
				}             
                break;
        case IDialogConstants.CANCEL_ID:
                break;
        default:
                break;
        }       	
	}
	
    /**
     * Checks in the background whether a new ODS is available and offers it.
     * @param man vendor, replaced by the vendor reported by the server if any
     * @param mod model
     * @param buildver build version
     * @param name product name
     * @param showInfomation whether to tell the user when no update is available
     * @param listener notified when the check starts and finishes, may be null
     * @return always true
     */
    public boolean CheckUpdate(final String man, final String mod, final String buildver, final String name,
    		                    final boolean showInfomation, final IUpdateListener listener){
    	
    	// Network access runs on a new thread, so the method returns true before the check
    	// completes.
    	new Thread(new Runnable(){
    		@Override
    		public void run(){
                try { 
                    if(listener != null)
                    	listener.onStart();
                	HttpDownloader downloader = HttpDownloader.createODSDownloader(ProxyConfig.loadConfig());
                    final HttpDownloader.ResultItems itemList = 
                    		downloader.GetODSInfo(man, mod, buildver, name);
                    // An update counts only when the first item exists and has a non-blank name.
                    boolean isUpdate = null!=itemList && itemList.size() != 0 && 
                                       null!=itemList.get(0).name && itemList.get(0).name.trim().length() !=0;
                    String vendor = man;
                    // The server's vendor replaces the caller's here, but only for the log
                    // messages.
                    if(null != itemList && null != itemList.Vendor)
                    	vendor = itemList.Vendor;
                    if(isUpdate)
                        Log.d(TAG, String.format("There is new ods available for %s %s %s %s",  vendor, 
                        		                                                                mod, 
                        		                                                                buildver, 
                        		                                                                name));
                    else
                    	Log.d(TAG, String.format("No ods available for %s %s %s %s", vendor, 
                    			                                                         mod, 
                    			                                                         buildver, 
                    			                                                         name));
                    final boolean doUpdate = isUpdate;
                    // Dialogs have to run on the UI thread, so the result is handed over to
                    // mShell's display.
                    ShellHelper.safeAsyncCall(TAG, mShell, new Runnable(){
						@Override
						public void run() {
						  if(doUpdate){
	                          	doUpdate(itemList, showInfomation);
						  }
						  else {
							if(showInfomation){
								infoNoUpdate(itemList);
							}
						  }
						  // onFinished is always called with false, whether or not an update was
						  // installed.
						  if(null != mListener)
					    	  mListener.onFinished(false);
						}
                    });
				} catch (Exception e) {
					// On failure the UI step is skipped and no message is shown, but
					// listener.onFinish below still runs.
					Log.e(TAG, e);
				}
                if(listener != null)
                	listener.onFinish();
    		}
    	}).start();
    	return true;
    }
    
    
    /*
     * Move the updater files into place and start the updater.
     */
    public void LaunchUpdate(String updateFolder, String currentFolder){
    	Log.d(TAG, "filePath="+updateFolder + " curPath=" + currentFolder);
        String workFolder = currentFolder + ".." + File.separator;
    	File odsFileExe = new File(updateFolder + "bin" + File.separator + cOdsFileUpdate);
    	if(odsFileExe.exists()){
    		File oldFile = new File(workFolder + "bin" + File.separator + cOdsFileUpdate);
    	    // The old copy is deleted first so the rename into its place can succeed.
    	    if(oldFile.exists()) oldFile.delete();
    	    odsFileExe.renameTo(oldFile);
    	    Log.d("odsFileExe renameTo", oldFile.toString());
    	}
    	
    	//for libs folder
    	File odsFileJar = new File(updateFolder + "libs" + File.separator + cOdsJarUpdate);
    	Log.d("odsFileJar", odsFileJar.toString());
    	if(odsFileJar.exists()){
    		File jarFile = new File(workFolder + "libs" + File.separator + cOdsJarUpdate);
    		if(jarFile.exists()) jarFile.delete();
    		odsFileJar.renameTo(jarFile);
    		Log.d("odsFileJar renameTo", jarFile.toString());
    	}
    	
    	String NewfilePath = String.format("%s%s \"%s\"", workFolder + "bin" + File.separator, 
                                                          cOdsFileUpdate,
                                                          updateFolder);
        Log.d("OdsUpdate exec", NewfilePath);
        try {
                // The process is started and not waited for; only its object is logged.
                Log.d(TAG, Runtime.getRuntime().exec(NewfilePath).toString());
        } catch (IOException e) {
                Log.e(TAG, "run ods update failed.", e);
        }
    }     
}
