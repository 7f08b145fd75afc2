package oms.ods.backup;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import oms.ods.devinf.DevInfData;
import oms.ods.devinf.DeviceInfOperator;
import oms.ods.devinf.IDeviceInfListener;
import oms.ods.devinf.PhoneMessage;
import oms.ods.obex.client.BaseObexClientImp;
import oms.util.ShellHelper;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class ObexClientBackup extends BaseObexClientImp implements IDeviceInfListener {
	
	private final static String TAG = "ObexClientBackup";
	
	private final static byte[] MIME = "application/zip".getBytes();
	private final static String TYPE = "text/xml";
	private final static byte[] TARGET = "21415b70-2437-4a72-96f0-15350325f4c0".getBytes();
	private Shell mShell;
	private BackupWizard mWizard;
	
	public ObexClientBackup(Shell s){
		super(TARGET,MIME);
		mShell = s;
	}
	public void DoBackup(){
		// The listener is registered before connecting, and the finally block removes it on every
		// exit path, including a failed connect.
		DeviceInfOperator.getInstance().registerListener(0, this);
		try{
			// A failed connect returns before any wizard exists, so mWizard stays null and
			// onDisconnect does nothing.
			if(!connect("127.0.0.1", 3650)) return;
			mWizard = new BackupWizard();
			WizardDialog dialog = new UpdateWizardDialog(mShell, mWizard);
			// Wizard pages reach this client through Backuper and the dialog through curDlg, so
			// both must be set before the dialog is created.
			mWizard.Backuper = this;
			mWizard.curDlg = dialog;
			dialog.addPageChangedListener(mWizard);
			dialog.addPageChangingListener(mWizard);
			dialog.create();
			// A JFace dialog blocks on open by default, so the finally block runs only after the
			// user closes the wizard.
			dialog.open();
		}finally{
			DeviceInfOperator.getInstance().unregisterListener(this);
			// disconnect on a background thread
			if (isConnected()) {
				// The calling thread returns without waiting for disconnect() to finish.
				new Thread (new Runnable() {
					public void run() {
						disconnect();
					}
				}).start();
			}
		}
	}
	
	/**
	 * 获取备份列表
	 * @return
	 */
	public byte[] getBackupList(){
		// Null means the GET failed. A successful GET with an empty body gives a zero-length
		// array, so callers must test for null, not for length.
		byte[] res = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if(sendGet("backup_list",TYPE,baos)){
			res = baos.toByteArray();	
		}
		return res;
	}
	
	/**
	 * 获取恢复列表
	 * @return
	 */
	public byte[] getRestoreList(){
		byte[] res = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if(sendGet("restore_list",TYPE,baos)){
			res = baos.toByteArray();;	
		}
		return res;
	}
	
	/**
	 * 执行备份操作
	 * @param data
	 */
	public boolean DoBackup(byte data[], WorkListener listener){
		// The selection data is streamed as the PUT body, and the listener receives transfer
		// progress.
		return sendPut("do_backup", TYPE, new ByteArrayInputStream(data), listener);
	}
	
	/**
	 * 执行恢复
	 * @param data
	 * @return
	 */
	public boolean DoRestore(byte data[], WorkListener listener){
		return sendPut("do_restore", TYPE, new ByteArrayInputStream(data), listener);
	}
	
	/**
	 * 获取备份进度信息
	 * @return
	 */
	public byte[] GetBackupStatus(){
		// Each status poll first waits half a second, so a loop polling for status issues at most
		// about two requests per second plus request time. An interrupt is only printed, and the
		// poll still goes ahead.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] res = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if(sendGet("backup_status",TYPE,baos)){
			res = baos.toByteArray();
		}
		return res;
	}
	
	/**
	 * 获取恢复进度信息
	 * @return
	 */
	public byte[] GetRestoreStatus(){
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] res = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if(sendGet("restore_status",TYPE,baos)){
			res = baos.toByteArray();
		}
		return res;
	}
	
	/**
	 * 获取取消进度信息
	 * @return
	 */
	public byte[] GetCancelStatus(){
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] res = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if(sendGet("cancel_status",TYPE,baos)){
			res = baos.toByteArray();
		}
		return res;
	}
	
	/**
	 * 执行取消操作 
	 * @return
	 */
	public boolean CancelBackup(){
		// The body is a fixed text, and no progress listener is passed.
		return sendPut("cencel_backup", TYPE, "Cancel Now".getBytes());
	}
	
	/**
	 * 获取备份文件
	 * @param filename
	 * @return
	 */
	public boolean GetBackupFile(String filename, WorkListener listener){
		FileOutputStream fs = null;
		try {
			File dst = new File(filename);
			// Parent directories are created before the file is opened, so a nested destination
			// path can be written.
			dst.getParentFile().mkdirs();
			fs = new FileOutputStream(filename);
			// The GET writes straight into the file. The finally block closes the file after this
			// result is computed, and a close failure returns false in its place.
			return sendGet("do_getfile", TYPE, fs, listener);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			if(null != fs)
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
		}
		return false;
	}
	
	/**
	 * 执行本地文件上传
	 * @param filename
	 * @return
	 */
	public boolean DoUploadFile(String filename, WorkListener listener){
		FileInputStream fi = null;
		try {
			fi = new FileInputStream(filename);
			// The body type here is "zip", not TYPE.
			return sendPut("do_putfile", "zip", fi, listener);
		} catch (FileNotFoundException e) {
			Log.e(TAG, e);
		}finally{
			if(fi != null){
				try {
					fi.close();
				} catch (IOException e) {
					Log.e(TAG, e);
				}
			}
		}
		return false;
	}

	@Override
	public void onMessage(List<PhoneMessage> msgs) {
		
	}

	@Override
	public void onConnected() {
		
	}

	@Override
	public void onDisconnect() {
		// The cancel is wrapped in a Runnable and passed with the shell to
		// ShellHelper.safeAsyncCall, not called directly from this callback.
		if(null != mWizard){
			ShellHelper.safeAsyncCall(TAG, mShell, new Runnable(){
				@Override
				public void run() {
					mWizard.forceCancel();
				}
			});
		}
	}
	@Override
	public void onGetDevInf(DevInfData info) {
		
	}
}
