/*
 * Builds the top strip of a borderless main window: a logo label, window buttons (close, maximize,
 * minimize) and three menu buttons (device, tools, help) that pop up JFace context menus. The
 * constructor creates the children, records the window's starting size and position, and then
 * hands the panel to MainFrameLayout for placement. Device menu actions are also appended to a
 * list the caller owns, so code outside this panel can enable or disable them. Window dragging,
 * full-screen toggling and help-file opening are handled here. Each menu action runs a device task
 * or dialog against the shared shell.
 */
package oms.ods.ui;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import oms.ods.GlobalSettings;
import oms.ods.OdsLog;
import oms.ods.OdsUtil;
import oms.ods.Reflector;
import oms.ods.backup.ObexClientBackup;
import oms.ods.devinf.DevInfData;
import oms.ods.devinf.DeviceInfOperator;
import oms.ods.explore.FileExplorer;
import oms.ods.importdata.ParserTest;
import oms.ods.itune.AboutiTunesDialog;
import oms.ods.itune.ObexClientITune;
import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.supkupdate.IUpdateListener;
import oms.ods.supkupdate.ObexClientSupkUpdate;
import oms.ods.ui.layout.MainFrameLayout;
import oms.ods.ui.preferences.PreferenceEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

public class TopPanel extends Composite {
    private static final String TAG = "TopPanel";

    /**
     * Caller-owned list; initDeviceMenu appends each device action it creates, so the caller can
     * later switch them on or off together.
     */
    private List<Action> mChangeStatusList;

    public Label logoLabel = null;
    
    public ODSButton maxButton = null;
    public ODSButton minButton = null;
    public ODSButton closeButton = null;
    public ODSButton deviceMenuButton = null;
    public ODSButton toolsMenuButton = null;
    public ODSButton helpMenuButton = null;

    private Menu fileMenu = null;
    private Menu deviceMenu = null;
    private Menu toolsMenu = null;
    private Menu helpMenu = null;
    private Menu iTunesMenu = null;

    /**
     * Size and position to restore when leaving full screen; performMax overwrites them just
     * before it enlarges the window.
     */
    private Point mSize;
    private Point mLocation;
    /**
     * Tracks this panel's own full-screen toggle, which is separate from SWT's maximized state;
     * the drag handler checks it to refuse dragging while full screen.
     */
    private boolean isFullScreen = false;

    /**
     * Field initializers run after super(parent, style), so the parent link is already set and
     * getShell() finds the enclosing shell before initLabel and initButtons use mShell.
     */
    private Shell mShell = this.getShell(); 
    
    private FileExplorer explorer;
    
    /**
     * Function used for getting file explorer in the main window.
     * 
     * @return the explorer in the main window.
     */
    public FileExplorer getExplorer() {
    	return explorer;
    }

    public TopPanel(MainFrameLayout ml, Composite parent, int style, List<Action> changeStatusList){
        super(parent, style);
        mChangeStatusList = changeStatusList;
        initLabel();
        initButtons();

        // Starting restore values come from the shell's client area; they matter only if full
        // screen is left before it was ever entered, since entering it saves the real size and
        // location.
        mSize = new Point(mShell.getClientArea().width, mShell.getClientArea().height);
        mLocation = new Point(mShell.getClientArea().x, mShell.getClientArea().y);
        // Layout is attached last because it needs the label and buttons created above.
        ml.setTopPanelLayout(this);
    }

    private void initLabel() {
        logoLabel = new Label(this, SWT.NONE);
    }

    /**
     * The width argument is unused; the maximize icon is chosen only from the shell's maximized
     * flag: the revert icon when not maximized, the max icon when maximized.
     */
    protected void onSizeChanged(int width) {
        if(!mShell.getMaximized()){
            maxButton.setIcon(Res.image("icon_revert.png"));
        }else{
            maxButton.setIcon(Res.image("icon_max.png"));
        }
        maxButton.redraw();
    }

    /**
     * Toggles between the saved window bounds and a window slightly larger than the display's
     * client area.
     */
    private void performMax() {
        if(isFullScreen){
            mShell.setSize(mSize);
            mShell.setLocation(mLocation);
            isFullScreen = false;
            maxButton.setIcon(Res.image("icon_max.png"));
        }else{
            // Adding 6 pixels and placing the window at (-3, -3) pushes a 3-pixel band off every
            // screen edge. For example, a 1920x1040 client area gives a 1926x1046 window at (-3,
            // -3).
            int width = Display.getCurrent().getClientArea().width+6;
            int height = Display.getCurrent().getClientArea().height+6;
            // Saved before resizing so the next call can restore exactly these bounds.
            mSize = mShell.getSize();
            mLocation = mShell.getLocation();
            mShell.setSize(width, height);
            mShell.setLocation(-3, -3);
            isFullScreen = true;
            maxButton.setIcon(Res.image("icon_revert.png"));
        }
    }

    private void initButtons() {
        closeButton = ODSButtonFactory.createMainFrameButton(this, SWT.NONE, Res.image("icon_close.png"), null);
        maxButton = ODSButtonFactory.createMainFrameButton(this, SWT.NONE, Res.image("icon_max.png"), null);
        minButton = ODSButtonFactory.createMainFrameButton(this, SWT.NONE, Res.image("icon_min.png"), null);

        // On platforms other than Windows the window buttons stay created but hidden, and the drag
        // handler below also does nothing.
        if(!OdsUtil.IsWindows()){
            closeButton.setVisible(false);
            maxButton.setVisible(false);
            minButton.setVisible(false);
        }
        deviceMenuButton = ODSButtonFactory.createMenuButton(this, SWT.NONE, null, LanguageManager.MENU_DEVICE);
        toolsMenuButton = ODSButtonFactory.createMenuButton(this, SWT.NONE, null, LanguageManager.MENU_TOOLS);
        helpMenuButton = ODSButtonFactory.createMenuButton(this, SWT.NONE, null, LanguageManager.MENU_HELP);
        
        // One listener is shared by all three menu buttons; each button finds its own popup
        // through getMenu(), set in the init*Menu methods.
        SelectionAdapter menuSelectionListener = new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) {

                ODSButton mb = (ODSButton)e.getSource();

                Menu menu = mb.getMenu();
                menu.setVisible(true);
                // Maps the click point from shell coordinates to display coordinates, then offsets
                // it by the button's bounds so the popup opens at the button's bottom edge.
                Point curPoint = Display.getCurrent().map(mShell, null, e.x, e.y);
                menu.setLocation(curPoint.x+mb.getBounds().x, curPoint.y+mb.getBounds().y+mb.getBounds().height);
            }
        };

        // These run after the menu buttons exist because each one attaches a menu to its button.
        initDeviceMenu(menuSelectionListener);
        initToolsMenu(menuSelectionListener);
        initHelpMenu(menuSelectionListener);

        // Lets the borderless window be dragged by its top panel on Windows
        MouseAdapter ma = new MouseAdapter(){
            // Win32 constants passed through reflection: top z-order, the non-client
            // left-button-down message, and the caption hit-test code.
            private final int HWND_TOP = 0;
            private final int WM_NCLBUTTONDOWN = 0xA1; 
            private final int HTCAPTION = 2;
            public  void mouseDown(MouseEvent me) {
                if(!OdsUtil.IsWindows())
                    return;
                if(!isFullScreen){
                    
                    // Uses the current size, not a saved restore size, so SetWindowPos below keeps
                    // the window exactly where and as large as it is.
                    mSize = mShell.getSize();
                    
                    // Reads the shell's native handle through reflection; the cast assumes the
                    // field holds an Integer.
                    int hand = (Integer)Reflector.getFiledValue(mShell, "handle");
                    
                    Reflector.CallStaticFunction("org.eclipse.swt.internal.win32.OS", "SetWindowPos", 
                        new Class[]{int.class, int.class, int.class, int.class, int.class, int.class, int.class},
                        new Object[]{hand, HWND_TOP, mShell.getLocation().x, mShell.getLocation().y, 
                        mSize.x, mSize.y, 0});
                    // Releasing the mouse capture and then sending a caption button-down to the
                    // default window procedure makes the system start its own move loop, as if the
                    // title bar had been pressed.
                    Reflector.CallStaticFunction("org.eclipse.swt.internal.win32.OS", "ReleaseCapture",
                            new Class[]{}, new Object[]{}
                    );
                    Reflector.CallStaticFunction("org.eclipse.swt.internal.win32.OS", "DefWindowProc",
                            new Class[]{int.class, int.class, int.class, int.class},
                            new Object[]{hand, WM_NCLBUTTONDOWN, HTCAPTION, 0}
                                );
                }
            }
            
            // Double-clicking the panel or logo toggles full screen, the same as the max button.
            public void mouseDoubleClick(MouseEvent me){
                performMax();
            }
        };
        
        // Registered on both the panel and the logo label, so a press on either one drags the
        // window.
        this.addMouseListener(ma);
        logoLabel.addMouseListener(ma);
        
        closeButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent event){
                mShell.close();
                return;
            }
        });
        minButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent event){
                mShell.setMinimized(true);
                return;
            }
        });

        maxButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent event){
                performMax();
                return;
            }
        });
    } 

    /**
     * Order of items is backup, manual update, then file explorer and sync if enabled in
     * GlobalSettings; each item goes into both the menu and the shared status list.
     */
    private void initDeviceMenu(SelectionListener listener) {
        MenuManager deviceMenuMgr = new MenuManager();

        Action action = new MenuBackupAction(LanguageManager.ACTION_BACKUP_RESTORE, 64);
        mChangeStatusList.add(action);
        deviceMenuMgr.add(action);

        action = new MenuUpdateAction(LanguageManager.ACTION_MANUAL_UPDATE, 64);
        mChangeStatusList.add(action);
        deviceMenuMgr.add(action);

        if(GlobalSettings.getSupportFileExplore()){
            action = new FileExploreAction(LanguageManager.ACTION_EXPLORE, 64);
            mChangeStatusList.add(action);
            deviceMenuMgr.add(action);
        }

        if(GlobalSettings.getSupportiTune()){
            action = new MenuiTuneAction(LanguageManager.SYNC_ITUNE, 64);
            mChangeStatusList.add(action);
            deviceMenuMgr.add(action);
        }
        
        // The context menu is built only after every action has been added, so items added to the
        // manager later would not appear in this menu.
        deviceMenu = deviceMenuMgr.createContextMenu(deviceMenuButton);
        deviceMenuButton.setMenu(deviceMenu);

        deviceMenuButton.addSelectionListener(listener);
    }

    private void initToolsMenu(SelectionListener listener) {
        // Tools actions are not added to the status list, so the caller cannot toggle them.
        MenuManager toolsMenuMgr = new MenuManager(LanguageManager.MENU_TOOLS);
        Action action = new MenuPreferenceAction(LanguageManager.ACTION_PREFERENCE, 64);
        toolsMenuMgr.add(action);
        // The import item appears only when importing is enabled and old-version data is found
        // when the menu is built; it is not rechecked later.
        if(GlobalSettings.getImportOldData() && OdsUtil.oldVersionDataExsited()){
            action = new MenuImportOldData(LanguageManager.ACTION_IMPORT_OLD_DATA, 64);
            toolsMenuMgr.add(action);
        }
        toolsMenu = toolsMenuMgr.createContextMenu(toolsMenuButton);
        toolsMenuButton.setMenu(toolsMenu);

        toolsMenuButton.addSelectionListener(listener);
    }

    private void initHelpMenu(SelectionListener listener) {
        MenuManager helpMenuMgr = new MenuManager(LanguageManager.MENU_HELP);
        Action action = new MenuHelpAction(LanguageManager.ACTION_HELP_CONTENT, 64);
        helpMenuMgr.add(action);
        
        // Font style 0 selects one about label and 1 the other; any other value leaves the title
        // empty.
        String about = "";
        
        switch (GlobalSettings.getFontStyle()) {
        case 0:
            about = LanguageManager.ACTION_ABOUT_DELL;
            break;
            
        case 1:
            about = LanguageManager.ACTION_ABOUT;
            break;
        default:
            break;
        }
        
        action = new MenuAboutAction(about, 64);
        helpMenuMgr.add(action);
        helpMenu = helpMenuMgr.createContextMenu(helpMenuButton);
        helpMenuButton.setMenu(helpMenu);

        // When sync support is on, a third item is added and the context menu is built again from
        // the same manager, so the button's menu is replaced by one holding all three items.
        if(GlobalSettings.getSupportiTune()){
            action = new MenuItunesAboutAction(LanguageManager.ITUNE_ABOUT, 64);
            helpMenuMgr.add(action);
            iTunesMenu = helpMenuMgr.createContextMenu(helpMenuButton);
            helpMenuButton.setMenu(iTunesMenu);
        }
        helpMenuButton.addSelectionListener(listener);
    }
    
    public static void openHelp() {
        String root = OdsUtil.getOdsPath();
        String absolutePath = root;
        String relativePath = "";
        String lang;
        
        try {
            File root_file = new File(root);
            absolutePath = root_file.getCanonicalPath();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        OdsLog.d(TAG, absolutePath);
        
        // Theme 1 uses the five-language help tree and falls back to English for any language code
        // it does not list.
        if (Res.themeStyle == 1) {
            lang = GlobalSettings.getLanguage();
            relativePath = HELP_DELL_EN + HELP_DELL_HELP_EN;
            if (lang.equals("en")) {
                relativePath = HELP_DELL_EN + HELP_DELL_HELP_EN;
            } else if (lang.equals("pt")) {
                relativePath = HELP_DELL_PT + HELP_DELL_HELP_PT;
            } else if (lang.equals("fr")) {
                relativePath = HELP_DELL_FR + HELP_DELL_HELP_FR;
            } else if (lang.equals("sp")) {
                relativePath = HELP_DELL_SP + HELP_DELL_HELP_SP;
            } else if (lang.equals("zh")) {
                relativePath = HELP_DELL_ZH + HELP_DELL_HELP_ZH;
            }
            
            try {
                // Only IOException is caught here, for example when the file is missing or no
                // application is registered to open it.
                java.awt.Desktop.getDesktop().open(new File(absolutePath + File.separator + HELP_DELL_ROOT + relativePath));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            
        } else {
            // Any language other than "en" gets the Chinese page; for example "de" resolves to
            // help/ch/chinese.htm under the ODS path.
            lang = GlobalSettings.getLanguage();
            if (lang.equals("en")) {
                relativePath = HELP_EN + HELP_HELP_EN;
            } else {
                relativePath = HELP_ZH + HELP_HELP_ZH;
            }
            try {
                java.awt.Desktop.getDesktop().open(new File(absolutePath + File.separator + HELP_ROOT + relativePath));
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        
    }
    
    class MenuHelpAction extends Action {
        public MenuHelpAction(String mTitle, int style) {
            super(mTitle, style);
        }

        public void run() {
            openHelp(); 
        }
    }

    class MenuAboutAction extends Action {
        public MenuAboutAction(String mTitle, int style) {
            super(mTitle, style);
        }

        /**
         * Uses the outer panel's shell as the dialog parent.
         */
        public void run() {
            AboutDialog aboutDialog = new AboutDialog(mShell);
            aboutDialog.open();
        }
    }

    class MenuItunesAboutAction extends Action {
        public MenuItunesAboutAction(String mTitle, int style){
            super(mTitle, style);
        }

        public void run(){
            AboutiTunesDialog aboutiTunesDialog = new AboutiTunesDialog(mShell);
            aboutiTunesDialog.open();
        }
    }

    /**
     * Disposes the shell directly; unlike the close button, this does not go through close().
     */
    class MenuExitAction extends Action {
        public MenuExitAction(String mTitle) {
            super(mTitle);
        }

        public void run() {
            mShell.dispose();
        }
    }

    class MenuPreferenceAction extends Action {
        public MenuPreferenceAction(String mTitle, int style) {
            super(mTitle, style);
        }

        public void run() { 
            // A new editor is created on each selection and shown over the main shell.
            PreferenceEditor preferenceEditor = new PreferenceEditor();
            preferenceEditor.run(mShell);
        }
    }

    class MenuiTuneAction extends Action {
        public MenuiTuneAction(String mTitle, int style){
            super(mTitle, style);
        }

        /**
         * Returns without starting a sync when the device reports no SD card; CheckSDcard shows
         * the notice.
         */
        public void run() {
            if (!CheckSDcard(true))
                return;

            ObexClientITune itune = new ObexClientITune(mShell);
            itune.startSynciTune();
        }
    }

    class FileExploreAction extends Action{
        public FileExploreAction(String mTitle, int style){
            super(mTitle, style);
        }

        public void run() {
            // Replaces the stored explorer each time, so getExplorer always reflects the latest
            // window opened.
            explorer = new FileExplorer(); 
            explorer.open();
        }
    }

    /**
     * Passes itself as the update listener, so the menu item stays disabled from onStart until
     * onFinish.
     */
    class MenuUpdateAction extends Action implements IUpdateListener {
        public MenuUpdateAction(String mTitle, int style) {
            super(mTitle, style);
        }

        public void run() {
            if (!CheckSDcard(true))
                return;

            // Vendor, model and build version from the cached device info determine which update
            // the check looks for.
            DevInfData info = DeviceInfOperator.getInstance().getDevInfData();
            String vendor = info.getMan();
            String mod = info.getMod();
            String buildVer = info.getBuildVer();
            Log.d(TAG, "Check supk update, vendor = " + vendor);
            Log.d(TAG, "Check supk update, mod = " + mod);
            Log.d(TAG, "Check supk update, buildVer = " + buildVer);
            ObexClientSupkUpdate supkUpdate = new ObexClientSupkUpdate(mShell);
            supkUpdate.checkUpdate(vendor, mod, buildVer, true, (IUpdateListener) this);
        }

        @Override
        public void onFinish() {
            // The change is posted with asyncExec so setEnabled runs on the UI thread, whichever
            // thread delivers the callback.
            Display display = Display.getDefault();
            if (display != null) {
                display.asyncExec(new Runnable() {
                    public void run() {
                        setEnabled(true);
                    }
                });
            }
        }

        @Override
        public void onStart() {
            Display display = Display.getDefault();
            if (display != null) {
                display.asyncExec(new Runnable() {
                    public void run() {
                        setEnabled(false);
                    }
                });
            }
        }
    }
    
    class MenuBackupAction extends Action{
        public MenuBackupAction(String mTitle, int style){
            super(mTitle, style);
        }

        public void run(){
            // SD card availability is required before a backup can start.
            if (!CheckSDcard(true))
                return;

            ObexClientBackup backupClient = new ObexClientBackup(mShell);
            backupClient.DoBackup();
        }
    }

    class MenuImportOldData extends Action {
        public MenuImportOldData(String mTitle, int style){
            super(mTitle, style);
        }

        public void run() {
            // Starts importing old-version data into the main shell's context; there is no SD card
            // check here, unlike the device actions.
            ParserTest importer = new ParserTest(mShell);
            importer.startImport();
        }
    }

    /**
     * Reads the SD card flag from the cached device info. When the card is absent and showMessage
     * is true, a blocking information dialog is shown before returning false.
     */
    private boolean CheckSDcard(boolean showMessage){
        boolean result = DeviceInfOperator.getInstance().getDevInfData().getSDcard();
        if(!result && showMessage)
            new ODSMessageDialog(mShell, LanguageManager.INFO, null, LanguageManager.SDCARD_NOT_AVAILABLE, SWT.ICON_INFORMATION,
                    new String[]{LanguageManager.LABEL_OK}, 0).open();
        return result;
    }

    /**
     * Standard help tree: the "en" directory with english.htm, and the "ch" directory with
     * chinese.htm.
     */
    private static final String HELP_ROOT = "help" + File.separator;
    private static final String HELP_EN = "en" + File.separator;
    private static final String HELP_ZH = "ch" + File.separator;
    private static final String HELP_HELP_EN = "english.htm";
    private static final String HELP_HELP_ZH = "chinese.htm";
    
    
    /**
     * Help tree used when Res.themeStyle is 1; the Chinese pages also sit in a "ch" directory.
     */
    private static final String HELP_DELL_ROOT = "dell_help" + File.separator;
    private static final String HELP_DELL_EN = "en" + File.separator;
    private static final String HELP_DELL_ZH = "ch" + File.separator;
    private static final String HELP_DELL_PT = "pt" + File.separator;
    private static final String HELP_DELL_FR = "fr" + File.separator;
    private static final String HELP_DELL_SP = "sp" + File.separator;
    private static final String HELP_DELL_HELP_EN = "English.htm";
    private static final String HELP_DELL_HELP_ZH = "Chinese.htm";
    private static final String HELP_DELL_HELP_PT = "Portuguese.htm";
    private static final String HELP_DELL_HELP_FR = "French.htm";
    private static final String HELP_DELL_HELP_SP = "Spanish.htm";

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }
}
