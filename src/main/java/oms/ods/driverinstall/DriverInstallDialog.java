/*
 * Runs a two-step driver install dialog. The first button press downloads the driver package with
 * a progress bar, unzips it, and picks the x86 or x64 installer from DriverSetup.ini. It writes
 * the hardware id into that ini and runs the installer through native code on a worker thread. The
 * worker posts the result back to the UI thread with asyncExec. Any later press closes the dialog.
 * While the installer runs, canClose blocks closing. While a download is in progress, the non-null
 * dld makes close() ask for confirmation first.
 */
package oms.ods.driverinstall;

import android.util.Log;

import java.io.IOException;

import oms.ods.download.HttpDownloader;
import oms.ods.download.ProxyConfig;
import oms.ods.language.LanguageManager;
import oms.ods.syncml.StorePath;
import oms.ods.ui.ODSMessageDialog;
import oms.util.IniFile;
import oms.util.JZip;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class DriverInstallDialog extends Dialog {

	private int exitCode = 0;
	private int step = 0;
	
	private ProgressBar progressBar;
	private Label text;
	private Button button;
	
	private String mVendor;
	private String mName;
	private String mVersion;
	private String mHardwareID;
	
	private HttpDownloader dld;

	/**
	 * False only while the installer thread runs; close() refuses until the asyncExec callback
	 * sets it back to true.
	 */
	private boolean canClose;
	
	public DriverInstallDialog(Shell shell) {
		super(shell);
		this.setShellStyle(SWT.TITLE);
	}
	
	public DriverInstallDialog(Shell shell, String vendor, String name, String version,String hardwareid) {
		super(shell);
		this.mVendor = vendor;
		this.mName = name;
		this.mVersion = version;
		this.mHardwareID = hardwareid;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite container = (Composite) super.createDialogArea(parent);

		// A null layout means every child relies on the absolute bounds below, sized to the
		// 450x217 shell from getInitialSize.
		container.setLayout(null);

		String info = String.format(LanguageManager.DRIVER_INSTALL_INFO, mVendor, mHardwareID);
		
		text = new Label(container, SWT.WRAP);
		text.setBounds(10, 10, 424, 105);
		text.setText(info + LanguageManager.DRIVER_INSTALL_TIP);
		
		progressBar = new ProgressBar(container, SWT.NONE);
		progressBar.setBounds(10, 123, 424, 17);
		
		progressBar.setVisible(false);
	
		this.getShell().setText(LanguageManager.DriverInstallDlg_InstallDriver);
		
		canClose = true;
		
		return container;
	}
	
	private void processMessage() {
		while (null != getShell() && !getShell().isDisposed() && getShell().getDisplay().readAndDispatch());
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		button = createButton(parent, 100,
				LanguageManager.OdsDownloadDlg_Confirm, true);
		button.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e) {
				if(0 == step)
				{	
					
					progressBar.setVisible(true);
					
					downloadAndInstall();
					// Set after downloadAndInstall returns whatever the outcome, so after a
					// failure the next press closes the dialog instead of retrying.
					step = 1;
				}
				else
				{
					close();
				}
			}
		});
	}

	protected void downloadAndInstall()
	{
		button.setEnabled(false);
		
		dld = HttpDownloader.createDriverDownloader(ProxyConfig.loadConfig());

		final String path = StorePath.getUpgradeFilePath();		
		String file = path + "DriverSetup.zip";
		boolean result = dld.downloadODSItem(mVendor, "OPhone", mVersion,
				mName, null, file,
				new HttpDownloader.DownloadListener() {
					@Override
					public void onWork(long done, long total) {
						// Maximum and selection are cast to int, so totals above Integer.MAX_VALUE
						// bytes do not fit.
						progressBar.setMaximum((int) total);
						progressBar.setSelection((int) done);
						processMessage();
					}
		});
		
		if(result)
		{
			try {
				JZip.decompression(file,path);
			} catch (IOException e1) {
				e1.printStackTrace();
				button.setEnabled(true);
				progressBar.setVisible(false);
				text.setText(LanguageManager.DRIVER_INSTALL_FAIL);
				dld = null;
				return;
			}
			IniFile ini = new IniFile();
			final String ini_file = path + "DriverSetup\\DriverSetup.ini";
			try {
				ini.load(ini_file);
			} catch (IOException e1) {
				Log.d("DriverInstallDialog", e1);
				button.setEnabled(true);
				progressBar.setVisible(false);
				text.setText(LanguageManager.DRIVER_INSTALL_FAIL);
				dld = null;
				return;
			}
			
			// Any os.arch other than "x86", for example "amd64", selects the x64 installer.
			String os_num = "x64";
	    	
	    	String os_arch = System.getProperty("os.arch");
	    	
	    	if(os_arch.equalsIgnoreCase("x86"))
	    		os_num = "x86";
	    	final String setupFileName = path + "DriverSetup\\"+ ini.get("installer", os_num);
	    	
	    	// Saved back into DriverSetup.ini before the installer starts; a save failure is only
	    	// logged and installation still goes ahead.
	    	ini.set("installer", "hardwareid", mHardwareID);
	    	
	    	try {
	    		ini.save(ini_file);
			} catch (IOException e) {
				Log.d("DriverInstallDialog", e);
			}
			
			exitCode = 0;
			
			canClose = false;
			
			try{
				
				(new Thread(new Runnable(){
	
					@Override
					public void run() {
						// ExeFile blocks until it returns an exit code, so it runs off the UI
						// thread; 0 is shown as success, any other value as failure.
						exitCode = DriverOperator.ExeFile(setupFileName);
						
						getShell().getDisplay().asyncExec(new Runnable(){
	
									@Override
									public void run() {
										canClose = true;
										
										button.setEnabled(true);
										
										if(0 == exitCode)
										{
											text.setText(LanguageManager.DRIVER_INSTALL_FINISH);
										}
										else
										{
											progressBar.setVisible(false);
											text.setText(LanguageManager.DRIVER_INSTALL_FAIL);
										}
									}
									
								});
					}				
				})).start();
				
				
			} catch (Exception e) {
				Log.d("DriverInstallDialog", e);
			}
		}
		else
		{	
			if(null != button && !button.isDisposed())
				button.setEnabled(true);
			
			if(null != text && !text.isDisposed())
				text.setText(LanguageManager.DRIVER_INSTALL_DOWNLOAD_FAIL);
	
			if(null != progressBar && !progressBar.isDisposed())
				progressBar.setVisible(false);
			
		}
		
		// Cleared so that close() no longer offers to cancel a download.
		dld = null;		
	}
	
	@Override
	public boolean close()
	{
		if (!canClose)
			return false;
		
		boolean close = true;
		if (null != dld)
		{
			ODSMessageDialog md = new ODSMessageDialog(this.getShell(), LanguageManager.SupkUpdateWizard_Confirm,
					null,
					LanguageManager.SupkUpdateWizard_QueryCancel,
					MessageDialog.QUESTION,
					new String[]{LanguageManager.Label_Yes, LanguageManager.Label_No}, 0);
			int opt = md.open();
			// Choice 0 is the first button, Yes: the download is stopped and the dialog closes. No
			// keeps it open.
			if (opt == 0)
				dld.stopDownload();
			else
				close = false;
		}
		return close ? super.close() : false;
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(450, 217);
	}

}
