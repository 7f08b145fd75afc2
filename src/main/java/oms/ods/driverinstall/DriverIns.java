/*
 * On Windows, replaces the shell's window procedure so that device-change messages start a daemon
 * thread, and registers the shell for those notifications through native code. The thread makes
 * sure a driver config file exists, reads the attached devices, and looks up newly seen ones in
 * the config. For the first match it stores vendor, file, version and hardware id in static
 * fields. showWizard later reads those fields, so the dialog shows whatever the latest scan
 * stored. mDevices carries device ids from one scan to the next, so a device only counts as new
 * once.
 */
package oms.ods.driverinstall;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oms.ods.OdsUtil;
import oms.ods.download.HttpDownloader;
import oms.ods.download.ProxyConfig;
import oms.ods.syncml.StorePath;
import oms.util.IniFile;

import org.eclipse.swt.internal.Callback;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Shell;

public class DriverIns {
	private static final String TAG = "DriverIns";

	private Thread mMonitor;
	/**
	 * Device ids from the previous successful scan; checkDevice skips devices listed here.
	 */
	private List<String> mDevices = new ArrayList<String>();

	/**
	 * Static and cleared on every scan; after a scan it holds at most one entry, the matched
	 * hardware id mapped to whether it already has a driver.
	 */
	public static Map<String, Boolean> mDeviceList = new HashMap<String, Boolean> ();
	
	/**
	 * Set and cleared inside the worker thread; windowProc checks it to avoid starting a second
	 * scan while one is running.
	 */
	private boolean mWorking = false;
	
	/**
	 * device window handles
	 */
	private Callback windowCallback;
	private int windowProc;
	private int oldwindowproc;
	private int handle;
	private final int WM_DEVICECHANGE     = 0x0219;

	DriverInstallDlg mProgressDlg;
	/**
	 * On Windows, hooks the window procedure of the shell and registers it for device notifications.
	 * @param shell the parent shell
	 */
	public DriverIns(Shell shell, boolean embedMode) 
	{
		handle = (int) shell.handle;	
		if (OdsUtil.IsWindows()) {
			InstallHook();
			boolean ret = DriverOperator.RegisterDevice(handle);
			Log.d(TAG, "RegisterDevice "+(ret ? "succeed" :"failed"));
		}
	}

    protected void InstallHook() {
        // The callback takes four int arguments, matching windowProc's signature; the field keeps
        // the Callback for the lifetime of the hook.
        windowCallback = new Callback (this, "windowProc", 4);
        windowProc = (int) windowCallback.getAddress();
        // SetWindowLong returns the previous procedure, which windowProc forwards every message
        // to.
        oldwindowproc = OS.SetWindowLong (handle, OS.GWL_WNDPROC, windowProc);
    }

    int windowProc (int hwnd, int msg, int wParam, int lParam) 
    {
		if (hwnd == handle && msg == WM_DEVICECHANGE)
		{
			if (!mWorking)
			{
				start();
			}
		}
        // Every message, including WM_DEVICECHANGE, is passed on to the previous procedure so the
        // shell keeps its normal handling.
        return OS.CallWindowProc (oldwindowproc, hwnd, msg, wParam, lParam);
    }

	public void start() {
		
		mMonitor = new Thread(new Runnable() {
			public void run() {
				mWorking = true;
				try {					
					if (!isComponentOK())
						return;
					if (!updateConfig())
						return;
					checkDevice();
					
					
					Log.i(TAG, "Device thread finished");					
				} catch (Exception e) {
					Log.e(TAG, e);
				}		
				mWorking = false;
			}
		}, TAG);
		mMonitor.setDaemon(true);
		mMonitor.start();
	}
	
	public void stop() {
	}
	
	public static boolean isComponentOK() 
	{
		return true;
		
	}
	
	public static void showWizard(Shell shell) {
		
		// Uses the values stored by the most recent scan; they stay null if no scan has found a
		// match yet.
		DriverInstallDialog dia = new DriverInstallDialog(shell,sVendor,sName,sVersion,sHardwareID);
		dia.open();
	}
	private static String sVendor;
	private static String sName;
	private static String sVersion;
	private static String sHardwareID;

	// only remembers the driver to install; the wizard does the actual download
	private boolean downloadAndInstallDriver(String vendor, String name, String version, String hardwareID)
	{
		sVendor = vendor;
		sName = name;
		sVersion = version;
		sHardwareID = hardwareID;
		
		return true;
	}

	
	public boolean copyFile(File srcFile, File dstFile)
	{
		boolean result = true;
		FileInputStream in = null;
		FileOutputStream out = null;
		try
		{
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(dstFile);
			
			byte[] bytes = new byte[1024*8];
			int c;
			 // The loop copies until available() reports nothing left, writing only the count each
			 // read returned.
			 long total = in.available();
			 long value = 0;
			 while(in.available()>0)
			 {
				 c = in.read(bytes);
				 out.write(bytes, 0, c);
				 value += 1024*8;
			 }
			 
			 in.close();
			 out.close();			
		} catch (Exception e)
		{
			Log.d(TAG,e.toString());
			result = false;
			closeQuietly(in);
			closeQuietly(out);
			
			// A partial copy is removed so that a later call does not find a truncated
			// destination.
			if(dstFile.exists())
				dstFile.delete();
		}
		 return result;

	}

	private static void closeQuietly(Closeable c)
	{
		if (c == null)
			return;
		try
		{
			c.close();
		} catch (IOException e)
		{
			Log.d(TAG, e.toString());
		}
	}

	private boolean updateConfig()
	{
		HttpDownloader dld = HttpDownloader.createDriverDownloader(ProxyConfig.loadConfig());
		// Only when this query returns null is the bundled PhoneDriver.cfg copied into the upgrade
		// path, and only if no copy exists there yet.
		if (null == dld.GetODSInfo("Borqs", "OPhone", "", "DriverList"))
		{
			// no driver list from the server: fall back to the bundled config
			String name = StorePath.getUpgradeFilePath() + "PhoneDriver.cfg";
			if (!new File(name).exists())
			{
				String srcName = OdsUtil.getDriverPath() + "PhoneDriver.cfg";
				copyFile(new File(srcName), new File(name));
			}
		}
		return true;
	}
	
	// returns 1 when a known device has its driver, -1 never (a missing driver is
	// queued for the wizard and reported as 1), -2 on device query errors, 0 otherwise
	private synchronized int checkDevice() {
		int state = 0;
		
		mDeviceList.clear();
		List<DeviceItem> InsItems = new ArrayList<DeviceItem>();
		
		try{
			
			String[] strInfo;
			strInfo = DriverOperator.GetDeviceInfo();
			List<String> devices = new ArrayList<String>();
			boolean IsInMem;
			
			for(String info : strInfo)
			{
				// Parses entries such as "1:USB\VID_A&PID_B&REV_C": "1" marks no driver,
				// hardwareID becomes "USB\VID_A&PID_B", and id becomes "VID_A&PID_B". An entry
				// without ':' or '&' throws, and the method returns -2 with mDevices unchanged.
				String[] params = info.split(":");
				
				DeviceItem item = new DeviceItem();
				item.setOK("0".equals(params[0]) ? true : false);
				params = params[1].split("&");
				String hardwareID = params[0] + "&"  +params[1];
				String id = hardwareID.substring(hardwareID.indexOf('\\')+1);
				item.setHardWareID(hardwareID);
				item.setID(id);
				
				IsInMem = false;
				
				for(String dev : mDevices)
				{
					if(dev.equals(id))
					{
						IsInMem = true;
						break;
					}
				}
				
				if(!IsInMem)
					InsItems.add(item);
				
				devices.add(id);
				Log.i(TAG, "GetDeviceInfo,result : " + info);
			}
			
			// Replaced only after every entry has parsed, so the next scan compares against the
			// full current list.
			mDevices.clear();
			mDevices.addAll(devices);			
			
		} catch (Exception e) {
			Log.d(TAG, e);
			return -2;
		} 

		IniFile ini = new IniFile();
		try {
			ini.load(StorePath.getUpgradeFilePath() + "PhoneDriver.cfg");
		} catch (IOException e1) {
			// A load failure is only logged; the lookups below still run on this IniFile object.
			Log.d(TAG, e1);
		} 

		String it = null;
		
		String download_id = null;
		String hardware_id = null;
		
		for (DeviceItem item : InsItems)
		{
			// The "id" section maps a device id to the name of the section holding that driver's
			// vendor, file and version.
			it = ini.get("id", item.getID());
			if (null != it)
			{						
				if(item.isOK())
				{
					state = 1;
				}else{
					state = -1;
				}
				
				download_id = it;
				hardware_id = item.getHardWareID();
				
				mDeviceList.put(hardware_id, item.isOK());
				break;
			}
		}
		
		if(-1 == state)
		{
			boolean downloadSucc = false;
			
			String vendor = ini.get(download_id, "vendor");
			String file = ini.get(download_id, "file");
			String version = ini.get(download_id, "version");
			
			downloadSucc = downloadAndInstallDriver(vendor,file,version,hardware_id);

			if(downloadSucc)
				state = 1;
		}
		
		return state;
		
	}

	public interface DriverInsListener extends EventListener
	{
		public void OnDriverDownload(int state);
	}	
	
}
