/*
 * Builds the main window for the CMCC and Dell layouts in the start's order: resources from the
 * layout's drawable folder, a MainFrame on a MyShell, the stored language applied, then init and
 * open. checkWindow then asserts the title, the disconnected status text, the progress widgets,
 * the seven sync source buttons, the right panel and the three top menu buttons. The database and
 * user data go to a temporary folder shared by both tests.
 */
package oms.ods.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import oms.ods.GlobalSettings;
import oms.ods.OdsUtil;
import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.staus.OdsStatus;
import oms.ods.syncml.StorePath;
import oms.ods.ui.layout.MainFrameLayout;
import oms.ods.ui.layout.cmcc.CmccMainFrameLayout;
import oms.ods.ui.layout.dell.DellMainFrameLayout;
import oms.ods.ui.preferences.PreferenceOperator;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Builds the main window as Main does, for each layout, with bin/ as the working directory.
 */
public class MainFrameStartTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static Display display;
	private Shell shell;

	@BeforeClass
	public static void setUpClass() {
		// Derby's log goes into the temporary folder, which is removed after the class.
		System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
		// the start creates the database schema; no disk syncs for a throwaway database
		System.setProperty("derby.system.durability", "test");
		// The user data path is given as a "data_path=" setting ending in a separator.
		StorePath.setUserDataPath("data_path=" + tmp.getRoot().getAbsolutePath() + File.separator);
		display = Display.getDefault();
	}

	@After
	public void tearDown() {
		if (shell != null && !shell.isDisposed())
			shell.dispose();
	}

	private MainFrame start(MainFrameLayout layout, String respath) {
		shell = new MyShell(display, 3296);
		Res.initial(display, OdsUtil.getOdsPath() + respath);
		MainFrame ui = new MainFrame(layout, shell, new String[0]);
		// The stored "default.Language" preference is applied after MainFrame is built and before
		// init, as in the start.
		GlobalSettings.setLanguage(PreferenceOperator.getInstance().getPreferenceStore().getString("default.Language"));
		ui.init();
		shell.open();
		// Dispatches every pending event so layout and open events have run before the checks; the
		// loop ends when none is left.
		while (display.readAndDispatch()) {
		}
		return ui;
	}

	private void checkWindow(MainFrame ui) {
		assertTrue(shell.getText(), shell.getText().startsWith(LanguageManager.CONTACT + " - "));
		assertEquals(LanguageManager.DISCONNECTED, ui.mLabelStatus.getText());
		assertNotNull(ui.cd.driverLink);
		assertNotNull(ui.progressBar);
		assertNotNull(ui.progressLabel);
		ODSButton[] sources = { ui.syncSourceButtons.mContactsButton, ui.syncSourceButtons.mCalendarButton,
				ui.syncSourceButtons.mTasksButton, ui.syncSourceButtons.mMsgButton, ui.syncSourceButtons.mNotesButton,
				ui.syncSourceButtons.mEmailButton, ui.syncSourceButtons.mBookmarkButton };
		for (ODSButton b : sources)
			assertNotNull(b);
		assertTrue(MainFrame.getRightPanel().getChildren().length > 0);
		assertNotNull(ui.topPanel.deviceMenuButton);
		assertNotNull(ui.topPanel.toolsMenuButton);
		assertNotNull(ui.topPanel.helpMenuButton);
	}

	@Test
	public void startsDefaultLayout() {
		GlobalSettings.setFontStyle(1);
		MainFrame ui = start(new CmccMainFrameLayout(), "res/drawable/");
		checkWindow(ui);
		// the e-mail view no longer follows the phone once the window is closed
		ui.selectSource(Constant.SYNC_SORUCE_EMAIL, null);
		// Toggling the connection after the shell is disposed makes the test fail if a status
		// listener still works on the disposed widgets.
		shell.dispose();
		OdsStatus.setDeviceConnected(true);
		OdsStatus.setDeviceConnected(false);
	}

	@Test
	public void startsDellLayout() {
		GlobalSettings.setFontStyle(0);
		GlobalSettings.setNameOrder(0);
		checkWindow(start(new DellMainFrameLayout(), "res_dell/drawable/"));
	}
}
