/*
 * Puts the main shell behind a system tray icon with a pop-up menu holding Restore and Exit.
 * createSysTray builds the tray item, icon, menu and listeners, but only when the display offers a
 * system tray. trayDispose releases the item and the icon. One widgetSelected handler serves the
 * tray icon and both menu items, telling them apart by the event's widget.
 */
package oms.ods.ui.tray;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

public class HookSysTray implements SelectionListener {
	private TrayItem trayItem;
	private Image trayicon;
	private Shell mainShell;
	private Menu trayMenu;
	private MenuItem restoreItem;
	private MenuItem exitItem;

	public TrayItem getTrayItem() {
		return trayItem;
	}

	public HookSysTray(Shell mShell) {
		mainShell = mShell;
	}

	/**
	 * initTrayItem already stores trayItem, and the result is stored again here. On a display
	 * without a tray the field stays null, so no shell listener is added and later null checks
	 * apply.
	 */
	public void createSysTray() {
		trayItem = initTrayItem();
		if (trayItem != null) {
			mainShell.addShellListener(new ShellAdapter() {

				public void shellIconified(ShellEvent e) {
				}
			});
		}
	}

	private TrayItem initTrayItem() {
		Tray tr = mainShell.getDisplay().getSystemTray();
		if (tr == null)
			return null;
		// trayItem must be set before initTrayMenu runs, because that method attaches the
		// menu-detect listener to it.
		trayItem = new TrayItem(tr, SWT.NONE);
		trayicon = Res.image("about.png");
		trayItem.setImage(trayicon);
		initTrayMenu();
		trayItem.setToolTipText(LanguageManager.SYSTEM_TRAY_TIP);
		trayItem.addSelectionListener(this);
		return trayItem;
	}

	private void initTrayMenu() {
		// The menu is parented to the main shell, so it belongs to that shell rather than to the
		// tray item.
		trayMenu = new Menu(mainShell, SWT.POP_UP);
		restoreItem = new MenuItem(trayMenu, SWT.PUSH);
		restoreItem.setText(LanguageManager.SYSTEM_TRAY_RESTORE);
		restoreItem.addSelectionListener(this);
		trayItem.addListener(SWT.MenuDetect, new Listener() {

			public void handleEvent(Event event) {
				trayMenu.setVisible(true);
				// Restore is enabled while the main shell is hidden or minimised.
				restoreItem.setEnabled(!mainShell.isVisible() || mainShell.getMinimized());
			}
		});
		new MenuItem(trayMenu, SWT.SEPARATOR);
		exitItem = new MenuItem(trayMenu, SWT.PUSH);
		exitItem.setText(LanguageManager.ACTION_EXIT);
		exitItem.addSelectionListener(this);
	}

	/**
	 * Both fields stay null when createSysTray found no tray or was never called, so each dispose
	 * is guarded.
	 */
	public void trayDispose() {
		if (trayItem != null)
			trayItem.dispose();
		if (trayicon != null)
			trayicon.dispose();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * The same listener is registered on three widgets, so e.widget picks the branch. Restore only
	 * un-minimises the shell, Exit closes it, and a click on the tray icon also focuses it. Events
	 * from any other widget do nothing.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.widget.equals(restoreItem)) {
			mainShell.setMinimized(false);
		} else if (e.widget.equals(exitItem)) {
			mainShell.close();
		} else if (e.widget.equals(trayItem)) {
			mainShell.setFocus();
			mainShell.setMinimized(false);
		}
	}
}
