/*
 * Runs a backup or restore through the wizard's Backuper and shows its progress on a bar and a
 * label. doWork picks doBackup or doRestore from wizard.IsBackup. Each first submits the items
 * with a progress listener, then polls a status XML until it sees an end state, and calls
 * processMessage between steps so the shell keeps handling events on the same thread. A backup
 * then fetches the file on a worker thread that reads the volatile flags set by stopWork and
 * suspendWork and writes mbGetFile. Results go to the wizard as an error or a message, and then
 * the next page is shown.
 */
package oms.ods.backup;

import oms.bru.services.BackupList;
import oms.bru.services.BackupStatus;
import oms.ods.language.LanguageManager;
import oms.ods.obex.client.BaseObexClientImp;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * 备份还原过程页面
 */
public class WorkingPage extends WizardPage
{
    private ProgressBar mProgressBar;          // 进度条
    private Composite   container;             // 父容器
    private Label       label;                 // 显示提示信息
    /**
     * Set by stopWork and read by the polling loops and by the worker thread's progress callback;
     * volatile makes the write visible across those threads.
     */
    private volatile boolean     mStop;                 // 是否停止备份还原操作

    /**
     * Written by the worker thread with the result of GetBackupFile and read by the UI thread once
     * the wait loop ends.
     */
    private volatile boolean     mbGetFile;             // 判断是否已完成备份文件的获取
    /**
     * While true, the worker's progress callback sleeps in 100 ms steps, so the fetch stalls at
     * its next progress report.
     */
    private volatile boolean     mbSuspend;             // 判断是否暂停备份文件的获取

    /**
     * 构造方法
     */
    public WorkingPage()
    {
        super("wizardPage"); //$NON-NLS-1$
        setTitle(LanguageManager.WorkingPage_DoingBackup);
        setDescription(LanguageManager.WorkingPage_Wait);
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    @Override
    public void createControl(Composite parent)
    {

        container = new Composite(parent, SWT.NONE);  // 初始化父容器
        setControl(container);

        mProgressBar = new ProgressBar(container, SWT.NONE);  // 创建一个进度条
        mProgressBar.setBounds(10, 68, 510, 17);

        label = new Label(container, SWT.NONE);  // 提示信息
        label.setBounds(10, 21, 418, 20);

        // Keeps the wizard from advancing until doWork marks the page complete.
        setPageComplete(false); // 初始化备份操作未完成

    }

    /**
     * 处理界面的消息循环；
     * 如果shell已经关闭或不存在，则不处理消息
     */
    private void processMessage(){
        // With no live shell there is no display to pump, so nothing is done.
        if (null == getShell() || getShell().isDisposed()){
            return;
        }

        // readAndDispatch returns false once the queue is empty, so this drains pending events
        // without sleeping and then hands control back to the caller. The shell is checked again
        // on each pass because a dispatched event can close the wizard.
        while(null != getShell() && !getShell().isDisposed()){
            if (getShell().getDisplay().readAndDispatch()){
                continue;
            }else{
                break;
            }
        }
        
    }

    /**
     * 执行实际的备份还原操作
     * @param keyData 加密钥匙
     * @param blist 备份列表（未使用）
     */
    public void doWork(byte[] keyData, final BackupList blist)
    {
    	final BackupWizard wizard = (BackupWizard) this.getWizard();

        try
        {
            setPageComplete(false);
            // Cleared so a cancel from an earlier run does not end this one at once.
            mStop = false;

            getShell().setCursor(getShell().getDisplay().getSystemCursor(SWT.CURSOR_ARROW));

            if (wizard.IsBackup){
                doBackup(keyData, wizard);
            }else{
                doRestore(keyData, wizard);
            }
	    } catch (Throwable e) {
            // A failure gets the same cleanup as a normal finish: a backup the user stopped is
            // cancelled, the page is completed and the next page is shown before the throwable is
            // rethrown.
            if (mStop && wizard.IsBackup){
                // 用户取消备份，通知取消
            	doCancel();
            }

            // Returning here ends the call without rethrowing the caught throwable.
            if (null == getShell() || getShell().isDisposed()){
                // 说明用户已经退出向导，取消未尾同步操作
                return;
            }

            if(mStop){
                wizard.setLastError(LanguageManager.WorkingPage_Usercanceled);
            }

            setPageComplete(true);
            // 跳转到下一页
            this.getWizard().getContainer().showPage(this.getNextPage());
            throw(e);
        }

        // Only a backup is cancelled on the Backuper; a stopped restore just leaves its loop.
        if (mStop && wizard.IsBackup){
            // 用户取消备份，通知取消
        	doCancel();
        }
        
        if (null == getShell() || getShell().isDisposed()){
            // 说明用户已经退出向导，取消未尾同步操作
            return;
        }
        // Set after the work returns, so the cancel message comes after any error the work already
        // recorded.
        if(mStop){
            wizard.setLastError(LanguageManager.WorkingPage_Usercanceled);
        }
        setPageComplete(true);
        this.getWizard().getContainer().showPage(this.getNextPage());
        return;

    }

    /**
     * 执行取消备份/还原操作
     */
    private void doCancel()
    {
        ((BackupWizard)this.getWizard()).Backuper.CancelBackup();
    }

    /**
     * 执行还原操作
     * @param keyData 解密数据
     * @param wizard 向导
     */
    private void doRestore(byte[] keyData, final BackupWizard wizard)
    {
        label.setText(LanguageManager.WorkingPage_Settingrestoreitems);
        // Lets the label repaint before DoRestore blocks this thread.
        processMessage();

        boolean ok;
        // 先设置将要恢复的项目
        ok = wizard.Backuper.DoRestore(keyData, new BaseObexClientImp.WorkListener(){
            public void onWork(long cur, long max, long totalc){
                if (null == WorkingPage.this.getShell() || WorkingPage.this.getShell().isDisposed()){
                    return;
                }
                // For example, cur 40 with max 200 shows the bar one fifth full.
                mProgressBar.setMaximum((int) max);
                mProgressBar.setSelection((int) cur);
                processMessage();
            }
        });

        if (null == getShell() || getShell().isDisposed()){
            // 说明用户已经退出向导，取消未尾同步操作
            return;
        }

        if (!ok){
        	// Backuper error code 211 is shown as service busy; any other failure is shown as
        	// failure to set the restore items.
        	if(211 == wizard.Backuper.getLastError()){
        		((BackupWizard)this.getWizard()).setLastError(LanguageManager.WorkingPage_SERVICE_BUSY);
        	}else{
        		((BackupWizard)this.getWizard()).setLastError(LanguageManager.WorkingPage_Settingrestoreitemsfailed);
        	}
            return;
        }



        // 执行恢复操作，并接收消息
        label.setText(LanguageManager.WorkingPage_getrestorestatus);
        // The bar is switched to a 0 to 100 scale because the status reports percentages.
        mProgressBar.setMaximum(100);
        mProgressBar.setSelection(0);
        processMessage();

        // Polls with no delay other than the event pumping; it leaves only on a closed shell, a
        // stop, a missing status or status 6.
        while(true){
            if (null == getShell() || getShell().isDisposed()){
                // 说明用户已经退出向导，取消未尾同步操作
                return;
            }

            if(mStop){
                return;
            }

            byte[] statusXmlData = wizard.Backuper.GetRestoreStatus();

            if (null == statusXmlData){
                ((BackupWizard)this.getWizard()).setLastError(LanguageManager.WorkingPage_getrestorestatusfailed);
                return;
            }


            BackupStatus status = new BackupXmlBuilder().buildBackupStatus(statusXmlData);

            mProgressBar.setSelection(status.totalPercent);
            // For a restore, status 6 ends the loop as complete. Status 1 records service busy but
            // keeps polling. Any other value shows the current component. The bar follows
            // totalPercent here, while the backup loop uses curComponentPercent.
            if (status.status == 6){
                label.setText(LanguageManager.WorkingPage_restorecomplete);
                return;
            } else if (status.status == 1){
                ((BackupWizard)this.getWizard()).setLastError(LanguageManager.WorkingPage_SERVICE_BUSY);
            }else{
                label.setText(LanguageManager.WorkingPage_restore + status.curComponentId + "..."); //$NON-NLS-1$
            }
            processMessage();
        }
    }

    /**
     * 执行备份操作
     * @param keyData 加密数据
     * @param wizard 向导
     */
    private void doBackup(byte[] keyData, final BackupWizard wizard)
    {
        label.setText(LanguageManager.WorkingPage_Settingbackupitems);
        processMessage();

        boolean ok;
        // 先设置将要备份的项目
        ok = wizard.Backuper.DoBackup(keyData,new BaseObexClientImp.WorkListener(){
            public void onWork(long cur, long max, long totalc){
                if (null == WorkingPage.this.getShell() || WorkingPage.this.getShell().isDisposed()){
                    return;
                }
                mProgressBar.setMaximum((int) max);
                mProgressBar.setSelection((int) cur);
                processMessage();
            }
        });

        if (null == getShell() || getShell().isDisposed()){
            // 说明用户已经退出向导，取消未尾同步操作
            return;
        }

        if (!ok){
        	if(211 == wizard.Backuper.getLastError()){
        		((BackupWizard)this.getWizard()).setLastError(LanguageManager.WorkingPage_SERVICE_BUSY);
        	}else{
        		((BackupWizard)this.getWizard()).setLastError(LanguageManager.WorkingPage_Settingbackupitemsfailed);
        	}
            return;
        }

        // 执行备份操作，并接收消息
        label.setText(LanguageManager.WorkingPage_getbackupstatus);
        mProgressBar.setMaximum(100);
        mProgressBar.setSelection(0);
        processMessage();
        
        // Becomes true on status 3, or when totalPercent reaches 100. For example, a poll that
        // reports 100% and is followed by a null status still sets an error but goes on to fetch
        // the file.
        boolean bCompleted = false;
        while(true){
            if (null == getShell() || getShell().isDisposed()){
                // 说明用户已经退出向导，取消未尾同步操作
                return;
            }
            
            if(mStop){
                return;
            }
            
            byte[] statusXmlData = wizard.Backuper.GetBackupStatus();

            if (null == statusXmlData){
                ((BackupWizard)this.getWizard()).setLastError(LanguageManager.WorkingPage_getbackupstatusfailed);
                break;
            }
            else{
                BackupStatus status = new BackupXmlBuilder().buildBackupStatus(statusXmlData);

                mProgressBar.setSelection(status.curComponentPercent);
                // A backup ends on status 3, not the 6 that a restore uses.
                if (status.status == 3){
                    label.setText(LanguageManager.WorkingPage_backupcomplete);
                    bCompleted = true;
                    break;
                } else if (status.status == 1){
                    ((BackupWizard)this.getWizard()).setLastError(LanguageManager.WorkingPage_SERVICE_BUSY);
                }else{
                    label.setText(LanguageManager.WorkingPage_backup + status.curComponentId + "..." //$NON-NLS-1$
                            + " (" + LanguageManager.WorkingPage_TOTAL + " " + status.totalPercent + "%)"); //$NON-NLS-1$
                    // Reaching 100% does not leave the loop; polling goes on until status 3 or
                    // another exit.
                    if (status.totalPercent == 100){
                    	bCompleted = true;
                    }
                }
                processMessage();
            }//else
        }
        
        // The file is fetched only when completion was seen.
        if(!bCompleted){
        	return;
        }

            
        // 获取备份文件
        label.setText(LanguageManager.WorkingPage_getbackupfile);
        // Cleared so a suspend or result left over from an earlier run does not affect the new fetch.
        mbSuspend = false;
        mbGetFile = false;
        
        // 用一个线程来获取备份文件，界面线程继续处理消息
        Thread bthread = new Thread(new Runnable(){
            // Stores the success flag of the fetch into wizard.FName in mbGetFile for the UI
            // thread to read.
            public void run()
            {
                mbGetFile = wizard.Backuper.GetBackupFile(wizard.FName,new BaseObexClientImp.WorkListener(){
                    public void onWork(long cur, long max, long totalc){
                        // An interrupt is ignored, so the thread keeps waiting until
                        // suspendWork(false) is called.
                        while(mbSuspend){
                            try{
                                Thread.sleep(100);
                            }catch(InterruptedException ex){
                                
                            }
                        }
                        
                        // After a stop or a closed shell, this callback just returns; the fetch
                        // itself is not ended here.
                        if(mStop || null == WorkingPage.this.getShell() || WorkingPage.this.getShell().isDisposed()){
                            return;
                        }
                        // syncExec runs the update on the UI thread and blocks the worker until it
                        // is done; the UI thread serves it from processMessage in the wait loop.
                        WorkingPage.this.getShell().getDisplay().syncExec(new Runnable(){
                            public void run()
                            {
                                mProgressBar.setMaximum((int)max);
                                mProgressBar.setSelection((int)cur);
                            }
                        });
                    }
                });

            }
        }
        ){};
        
        bthread.start();
        
        // Waits in 100 ms steps while pumping events, so the bar updates and a cancel can be
        // handled. On a stop the loop exits without waiting for the worker thread to finish.
        while(!mStop){
            try{
                Thread.sleep(100);
                processMessage();
                if(!bthread.isAlive()){
                    break;
                }
            }catch(InterruptedException ex){
                processMessage();
            }
        }
        
        // After an early stop this reads false unless the worker has already finished.
        boolean bOk = mbGetFile;
        if (null == getShell() || getShell().isDisposed()){
            // 说明用户已经退出向导，取消未尾同步操作
            return;
        }
        
        if (!bOk){
            ((BackupWizard)this.getWizard()).setLastError(LanguageManager.WorkingPage_getbackupfilefailed);
        }
        else{
            ((BackupWizard)this.getWizard()).setLastMessage(LanguageManager.WorkingPage_Backupfinished);
        }

        return;
    }


    /**
     * 停止当前的备份还原工作
     */
    public void stopWork()
    {
        // The flag ends the polling loops, and setInterupt is passed on to the Backuper.
        mStop = true;
        ((BackupWizard)this.getWizard()).Backuper.setInterupt();
    }

    /**
     * @see org.eclipse.jface.wizard.IWizardPage#getPreviousPage()
     */
    public IWizardPage getPreviousPage()
    {
        // Returning null makes the JFace wizard dialog disable Back on this page.
        return null;
    }

    public void suspendWork(boolean bSuspend)
    {
        // Only the progress callback of the file fetch checks this flag; the other phases ignore
        // it.
        mbSuspend = bSuspend;
    }
}
