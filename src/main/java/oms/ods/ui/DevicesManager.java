/*
 * Process-wide manager that starts the Android debug bridge through ddmlib, listens for device
 * connect, change and disconnect events, and tracks one current device. When a device is chosen it
 * forwards local port 3650 to device port 3490, installs the sync APK if it exists at its relative
 * path, and broadcasts an intent to start the device's local sync service. isConnected reports
 * whether that succeeded. Init must run first; passing false skips the bridge and simply reports
 * connected. Uninit broadcasts the stop intent, removes the listener and disconnects the bridge.
 */
package oms.ods.ui;

import android.util.Log;

import com.android.ddmlib.AdbCommandRejectedException;
import com.android.ddmlib.AndroidDebugBridge;
import com.android.ddmlib.IDevice;
import com.android.ddmlib.IShellOutputReceiver;
import com.android.ddmlib.InstallException;
import com.android.ddmlib.ShellCommandUnresponsiveException;
import com.android.ddmlib.TimeoutException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import oms.ods.OdsUtil;

public class DevicesManager implements AndroidDebugBridge.IDeviceChangeListener {

	private static final String TAG = "DevicesManager";

	private boolean mAdbExists;

	private IDevice mCurDevice;

	/**
	 * Written from the ddmlib listener callbacks and read by isConnected, hence volatile.
	 */
	private volatile boolean mConnStatus = false;

	private AndroidDebugBridge mAdb;

	/**
	 * Eagerly created singleton; the private constructor keeps all access going through the static
	 * methods.
	 */
	private static DevicesManager mDevMng = new DevicesManager();

	private static final String INSTALL_APK_PATH = "LocalSync.apk";
	private static final String START_LOCALSYNC_SERVICE_CMD = "am broadcast -a oms.intent.action.START_LOCAL_SYNC";
	private static final String STOP_LOCALSYNC_SERVICE_CMD = "am broadcast -a oms.intent.action.STOP_LOCAL_SYNC";

	public static void Init(boolean isOpenPC) {
		Log.d(TAG,"Initialize");
		if (isOpenPC) {
			mDevMng.start();
		} else {
			mDevMng.mConnStatus = true;
		}
	}

	public static void Uninit() {				
		mDevMng.release();
		Log.d(TAG,"Finalize");
	}

	public static synchronized boolean isConnected() {

		return mDevMng.mConnStatus;
	}

	private DevicesManager() {

	}
	
	/**
	 * Looks for processName in the OS process list: a tasklist filter on Windows, otherwise ps
	 * -aux, matching any output line that contains the name. Any failure counts as not found.
	 */
	private boolean findProcess(String processName){
		Process pro= null;
	    BufferedReader reader = null;
	    try {
	      Properties props = new Properties(System.getProperties());
	      String line= null;
	      if(props.getProperty("os.name").toLowerCase().indexOf("windows")!=-1){
	    	  pro = Runtime.getRuntime().exec("tasklist /FI \"IMAGENAME eq " + processName + "\"");
	      }else{
	    	  pro= Runtime.getRuntime().exec(new String[] {"ps", "-aux"});
	      }
	      reader= new BufferedReader(new InputStreamReader(
	          pro.getInputStream()));
	      while((line = reader.readLine())!=null) {
	    	  if(line.contains(processName)){
	    		  return true;
	    	  }
	      }
	      return false;
	    } catch (Exception e) {
	      e.printStackTrace();
	      return false;
	    } finally {
	      if (reader != null) {
	        try {
	          reader.close();
	        } catch (Exception e) {
	        }
	      }
	      
	    }
	}

	/**
	 * The listener is registered before the bridge is created, so the first device events are not
	 * missed.
	 */
	private void start() {
		Log.d(TAG,"start adb ...");
		AndroidDebugBridge.addDeviceChangeListener(this);
		mAdbExists = findProcess("adb.exe");
		String adbLocation = System.getProperty("com.android.ddms.bindir");

		// Without the ddms bindir property, the adb binary for the current OS is looked up in the
		// program directory, then in ../drivers; if neither exists, the program-directory path is
		// passed on anyway.
		if (adbLocation == null || adbLocation.length() == 0) {
			String adbCmd = "";
			String curPath = OdsUtil.getCurPath();
			String adbName = "";
			if (OdsUtil.IsWindows())
				adbName = "adb.exe";
			else if (OdsUtil.IsMac())
				adbName = "adb_mac";
			else
				adbName = "adb_linux";
			File f = new File(curPath + adbName);
			if (f.exists()) {
				adbCmd = curPath+adbName;
			}
			else {
				f = new File(curPath + "../drivers/"+ adbName);
				if (f.exists()) {
					adbCmd = curPath+"../drivers/"+adbName;
				}
				else {
					adbCmd = curPath+adbName;
				}
			}
			
			adbLocation = adbCmd;
		} else {
			adbLocation += File.separator + "adb";
		}
		AndroidDebugBridge.init(true /* client support */);
		// An invalid adb location is only logged, leaving mAdb unassigned.
		try { mAdb = AndroidDebugBridge.createBridge(adbLocation, false /* forceNewBridge */); } catch (IllegalArgumentException e) { Log.d(TAG,e.toString()); }
		Log.d(TAG,"start adb OK");
	}

	private void release() {
		Log.d(TAG,"stop adb stopDevice...");
		stopDevice();
		Log.d(TAG,"stop adb removeDeviceChangeListener...");
		AndroidDebugBridge.removeDeviceChangeListener(this);
		Log.d(TAG,"stop adb disconnectBridge ...");
		AndroidDebugBridge.disconnectBridge();
		Log.d(TAG,"stop adb OK");
	}

	private void stopDevice() {
		if (mCurDevice != null) {
			commandDeviceService(mCurDevice, STOP_LOCALSYNC_SERVICE_CMD);
		}
	}

	@Override
	public void deviceChanged(IDevice device, int changeMask) {
		// Only a state change that brings a device online while none is current selects it.
		if ((changeMask & IDevice.CHANGE_STATE) != 0 && mCurDevice == null && device.isOnline()) mConnStatus = setCurDevice(device);
	}

	@Override
	public void deviceConnected(IDevice device) {
		Log.d(TAG,"deviceConnected");
		if (mCurDevice == null) {
			mConnStatus = setCurDevice(device);
		}
	}

	@Override
	public void deviceDisconnected(IDevice device) {
		Log.d(TAG,"deviceDisconnected");
		// Reference comparison: only the current device's disconnect matters, after which the
		// remaining devices are rechecked.
		if (mCurDevice == device) {
			removeDevice();
			mConnStatus = false;
			checkDevices();
		}
	}

	private void checkDevices() {
		IDevice[] devices = mAdb.getDevices();
		// A new device is chosen automatically only when exactly one remains; zero or several
		// leave the manager disconnected.
		if (devices.length > 1 || devices.length == 0) {
			// TODO: proc
		}
		else
			mConnStatus = setCurDevice(devices[0]);

	}

	private boolean tryCreateForward() {
		// One attempt, then one retry after three seconds, since retry starts at 1; each failure
		// is logged, not thrown.
		try { mCurDevice.createForward(3650, 3490); return true; } catch (TimeoutException | AdbCommandRejectedException | IOException e) { Log.d(TAG,e.toString()); }
		int retry = 1;
		while (retry-- > 0) {
			Log.d(TAG,"createForward failed.retrying... " + retry);
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.d(TAG,e.toString());
			}
			try { mCurDevice.createForward(3650, 3490); return true; } catch (TimeoutException | AdbCommandRejectedException | IOException e) { Log.d(TAG,e.toString()); }
		}
		return false;
	}

	private boolean setCurDevice(IDevice device) {
		Log.d(TAG,"setCurDevice...");
		// Selecting the same device again returns false without touching it. A failed forward
		// clears mCurDevice so a later event can try again.
		if (mCurDevice != device) {
			mCurDevice = device;
			if (!mCurDevice.isOnline()) {
				Log.d(TAG,"device is not online!");
			}
			boolean created = tryCreateForward();
			if (created) {
				Log.d(TAG,"createForward succeed.");
				checkApk(mCurDevice);
				commandDeviceService(device, START_LOCALSYNC_SERVICE_CMD);
				Log.d(TAG,"setCurDevice ok");
				return true;
			} else {
				Log.d(TAG,"createForward failed.");
				mCurDevice = null;
			}
		}
		Log.d(TAG,"setCurDevice failed");
		return false;
	}

	private void checkApk(IDevice device) {
		try {
			if (new File(INSTALL_APK_PATH).exists()) {
				// The second argument true reinstalls over an existing copy.
				device.installPackage(INSTALL_APK_PATH, true);
			}
		} catch (InstallException e) {
			e.printStackTrace();
		}
	}

	private void commandDeviceService(IDevice device, final String cmd) {
		try {
			device.executeShellCommand(cmd, new IShellOutputReceiver() {
				@Override
				public void addOutput(byte[] data, int offset, int length) {
					Log.d(TAG,"start deivce:"+new String(data));
				}

				@Override
				public void flush() {
					Log.d(TAG,cmd+" OK");
				}

				@Override
				public boolean isCancelled() {
					return false;
				}
			});
		} catch (TimeoutException | AdbCommandRejectedException | ShellCommandUnresponsiveException | IOException e) {
			e.printStackTrace();
		}
	}

	private void removeDevice() {
		mCurDevice = null;
	}
}
