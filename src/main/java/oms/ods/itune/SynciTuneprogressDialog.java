/*
 * Shows a modal progress window during a sync: a bar, a task label under it and a cancel button at
 * the bottom right. createWidgets must run first, since the update methods use the widgets it
 * creates. setTaskName and worked update a widget and then drain pending UI events, so the window
 * repaints and a cancel click reaches syncManager.setCancel while the caller keeps working on the
 * UI thread. finish disposes the window.
 */
package oms.ods.itune;

import oms.ods.language.LanguageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class SynciTuneprogressDialog{
	private ProgressBar mSyncProgressBar;
	private Label mTasksLable;
	private Button mCancelButton;
	private Shell shell;
	private ITuneSyncManager syncManager;
	
	public SynciTuneprogressDialog(ITuneSyncManager manger) {
		syncManager = manger;
	}
	
	public void createWidgets(Shell parentShell,String text) {
			
			// APPLICATION_MODAL blocks input to the application's other windows while this one is
			// open.
			shell = new Shell(parentShell,  SWT.BORDER | SWT.TITLE | SWT.APPLICATION_MODAL);
			
			shell.setText(text);
			
			FormLayout formLayout = new FormLayout();
			formLayout.marginWidth = 3;
			formLayout.marginHeight = 2;
			formLayout.spacing = 7;
			
			shell.setLayout(formLayout);
			
			shell.setLayout(formLayout);
			
			mSyncProgressBar = new ProgressBar(shell, SWT.SMOOTH);
			FormData progressbarform = new FormData();
			progressbarform.left = new FormAttachment(0, 0);
			progressbarform.right = new FormAttachment(100, 0);
			mSyncProgressBar.setLayoutData(progressbarform);
			
			mTasksLable = new Label(shell,SWT.NONE);
			FormData  labelform = new FormData();
			labelform.left = new FormAttachment(0,0);
			labelform.right = new FormAttachment(100, 0);
			// With SWT.DEFAULT alignment the label's top attaches to the nearest edge of the bar,
			// its bottom.
			labelform.top = new FormAttachment(mSyncProgressBar,0,SWT.DEFAULT);
			mTasksLable.setLayoutData(labelform);
			
			
			mCancelButton = new Button(shell, SWT.NONE);
			mCancelButton.setText(LanguageManager.ITUNE_CANCEL);
			
			FormData  buttonform = new FormData();
			buttonform.right = new FormAttachment(100,0);
			buttonform.bottom = new FormAttachment(100,0);
			mCancelButton.setLayoutData(buttonform);
			
			// Both a click and a default selection only ask the manager to cancel; stopping the
			// work is left to the manager.
			mCancelButton.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					syncManager.setCancel();
				}
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					syncManager.setCancel();
				}
			});
			
			
			shell.setSize(300,120);
			
			Rectangle parentBound = parentShell.getBounds();
			Rectangle shellBound = shell.getBounds();
			// Centres on the parent, e.g. a parent at x=100, 800 wide, with this 300-wide shell
			// gives x = 100 + 250 = 350.
			shellBound.x = parentBound.x + ((parentBound.width - shellBound.width) / 2);
			shellBound.y = parentBound.y + ((parentBound.height - shellBound.height) / 2);
			shell.setBounds(shellBound);
			shell.open();
		}
	
	public void setTaskName(String tasks){
		mTasksLable.setText(tasks);
		if(!shell.isDisposed()){
			// readAndDispatch returns false once the queue is empty, so this handles all pending
			// events and returns without sleeping.
			while(shell.getDisplay().readAndDispatch()){
				;
			}
		}
	}
	
	public void worked(int work)
	{
		// work is an absolute position, not an increment; with the bar's default 0–100 range, 50
		// shows half.
		mSyncProgressBar.setSelection(work);
		if(!shell.isDisposed()){
			while(shell.getDisplay().readAndDispatch()){
				;
			}
		}
	}

	public void finish(){
		shell.dispose();
	}
}
