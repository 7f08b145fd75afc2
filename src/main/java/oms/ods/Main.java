/*
 * Starts the desktop application: it applies theme-dependent settings, builds the main shell and
 * MainFrame, and shows a splash window. The splash window's worker initialises devices, logging
 * and MAPI defaults, then hands ui.init back to the display thread. After adding a tray icon and a
 * close listener that tears everything down under a progress dialog, it runs the SWT event loop
 * until the shell is disposed and exits the JVM.
 */
package oms.ods;

import java.util.logging.Level;

import oms.mapi.folder.MapiSettings;
import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.staus.OdsStatus;
import oms.ods.syncml.StorePath;
import oms.ods.ui.CstmProgressDlg;
import oms.ods.ui.DevicesManager;
import oms.ods.ui.MainFrame;
import oms.ods.ui.MyShell;
import oms.ods.ui.SplashWindow;
import oms.ods.ui.layout.MainFrameLayout;
import oms.ods.ui.layout.cmcc.CmccMainFrameLayout;
import oms.ods.ui.layout.dell.DellMainFrameLayout;
import oms.ods.ui.preferences.PreferenceOperator;
import oms.ods.ui.tray.HookSysTray;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class Main
{

	public static void main(String[] args) {
		MainFrameLayout layout;
		String respath;
		// Theme style 1 selects its own layout, drawable folder and settings; every other value
		// falls to the default branch. Res.initial below needs respath, so this switch must run
		// first.
		switch (Res.themeStyle) {
		case 1:
			layout = new DellMainFrameLayout();
			respath = "res_dell/drawable/";
			GlobalSettings.setNameOrder(0);
			GlobalSettings.setHasBlockName(false);
			GlobalSettings.setFontStyle(0);
			GlobalSettings.setImportOldData(false);
			GlobalSettings.setStorePath("Dell PC Suite");
			
			GlobalSettings.setCHSupport(true);
			GlobalSettings.setENSupport(true);
			GlobalSettings.setFRSupport(true);
			GlobalSettings.setSPSupport(true);
			GlobalSettings.setPTSupport(true);
			GlobalSettings.setSupportiTune(true);
			GlobalSettings.setSupportFileExplore(true);
			GlobalSettings.setSupport_oneway_from_client(false);
			GlobalSettings.setSupport_oneway_from_server(false);
			GlobalSettings.setvTodoEncoding(true);
			GlobalSettings.setNoteSupportTitle(true);
			
			break;
		default:
			layout = new CmccMainFrameLayout();
			respath = "res/drawable/";
			GlobalSettings.setNameOrder(1);
			GlobalSettings.setHasBlockName(true);
			GlobalSettings.setFontStyle(1);
			GlobalSettings.setImportOldData(false);
			GlobalSettings.setStorePath("ODS 2.0");
			
			GlobalSettings.setCHSupport(true);
			GlobalSettings.setENSupport(true);
			GlobalSettings.setFRSupport(false);
			GlobalSettings.setSPSupport(false);
			GlobalSettings.setPTSupport(false);
			GlobalSettings.setSupportiTune(false);
			GlobalSettings.setSupportFileExplore(false);
            GlobalSettings.setSupportAppsMan(true);
			
			GlobalSettings.setSupport_oneway_from_client(true);
			GlobalSettings.setSupport_oneway_from_server(true);
			GlobalSettings.setvTodoEncoding(true);
			GlobalSettings.setNoteSupportTitle(false);
			break;
		}
		// getDataPath passes on the whole matching argument, prefix included, or null when no
		// argument starts with data_path.
		StorePath.setUserDataPath(getDataPath(args));
		Display display = Display.getDefault();
		final Shell shell = new MyShell(display, 3296);
        
		// init Res
		Res.initial(shell.getDisplay(), OdsUtil.getOdsPath()+respath);
		
		// Created before the preference store is read, so GlobalSettings.getLanguage is still null
		// while this constructor runs.
		final MainFrame ui = new MainFrame(layout, shell, args);
		
		final PreferenceStore preferenceStore = PreferenceOperator.getInstance().getPreferenceStore();
		GlobalSettings.setLanguage(preferenceStore.getString("default.Language"));
		
		final SplashWindow sw = new SplashWindow(new Shell(), 0);
		// Inside this runnable every widget change, including ui.init and closing the splash, is
		// posted with asyncExec so it runs on the display thread.
		sw.open(new Runnable() {				
			@Override
			public void run() {
				DevicesManager.Init(true);
				sw.getParent().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						sw.setProgress(60);
					}
				});
				
				// get logger level
				String LoggerLevel = preferenceStore.getString("logger.level");
				// An unset or empty level falls back to INFO and is written back, so the store
				// then holds an explicit value.
				if(null == LoggerLevel || LoggerLevel.equals("")){
					LoggerLevel = "INFO";
					preferenceStore.setValue("logger.level", LoggerLevel);
				}

				// Matching ignores case, "5" is also accepted for VERBOSE, and unrecognised text
				// keeps the INFO default; for example "debug" maps to OdsLog.Debug, which is
				// Level.FINE.
				Level level = OdsLog.Info;
				if(LoggerLevel.toUpperCase().equals("DISABLE")){
					level = OdsLog.Disable;
				}else if(LoggerLevel.toUpperCase().equals("ERROR")){
					level = OdsLog.Error;
				}else if(LoggerLevel.toUpperCase().equals("WARN")){
					level = OdsLog.Warn;
				}else if(LoggerLevel.toUpperCase().equals("INFO")){
					level = OdsLog.Info;
				}else if(LoggerLevel.toUpperCase().equals("DEBUG")){
					level = OdsLog.Debug;
				}else if(LoggerLevel.toUpperCase().equals("VERBOSE") || LoggerLevel.equals("5")){
					level = OdsLog.Verbose;
				}
				// From here on, System.out and System.err are routed into the odslog logger and
				// the file log is active.
				OdsLog.init(level);
				
				OdsStatus.checkOutlook();
				// MAPI defaults are checked only when the preceding check reports an installation.
				if(OdsStatus.isOutlookInstalled()){
					MapiSettings.checkDefault();
				}
				
				sw.getParent().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
				        // ui.init runs only after devices and logging are set up, because this
				        // runnable is posted at the end of the worker.
				        ui.init();
				        sw.setProgress(100);

						sw.getParent().close();
					}
				});
			}
		});
		
        final HookSysTray tray = new HookSysTray(shell);
        tray.createSysTray();
        // The frame receives its tray item only after construction and after the splash has been
        // opened.
        ui.setTrayItem(tray.getTrayItem());
        
        shell.open();
		shell.layout();
        
        shell.addShellListener(new ShellAdapter()
        {
            // Teardown order: the explorer window if one exists, then the frame, then the tray
            // icon, and DevicesManager.Uninit last, after the UI is gone.
            public void shellClosed(ShellEvent event)
            {
                final CstmProgressDlg progress = new CstmProgressDlg(new Shell(), 0);
                progress.setText(LanguageManager.ProgramExiting);
                progress.open(new Runnable() {				
                	@Override
                	public void run() {		
                		progress.setProgress(70);
	
				    	if(ui.topPanel.getExplorer() != null){
	                        ui.topPanel.getExplorer().close();
	                    }
						ui.close();
		                tray.trayDispose();
		                progress.setProgress(100);
		                
		                DevicesManager.Uninit();
                	}
                });
            }
        });

		// Standard SWT loop: dispatch pending events and sleep when none are queued, until the
		// shell is disposed.
		while (!shell.isDisposed()){
			if (!display.readAndDispatch())
				display.sleep();
		}
        
		OdsLog.d("ods", "Bye");
		// System.exit ends the JVM even if other non-daemon threads are still running.
		System.exit(0);
	}
	
    /**
     * Linear scan returning the first argument that starts with data_path; for example, args
     * {"-x", "data_pathX"} yields "data_pathX" unchanged, and no match or an empty array yields
     * null.
     */
    private static String getDataPath(String[] args)
    {
        for(int i = 0; i < args.length; i++)
        {
            if(args[i].startsWith("data_path"))
                return args[i];
        }

        return null;
    }
}
