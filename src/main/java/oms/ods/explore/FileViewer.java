/*
 * Shows a remote file tree rooted at /sdcard in an SWT window: a folder tree on the left, a detail
 * table on the right and status labels below. Listing, push, pull, copy, move, rename, delete and
 * new-folder requests are sent through the FileViewListener given to the constructor. Listings are
 * cached per absolute path in mFileHash and evicted before changes. A background worker fills the
 * table and hands each widget change to the UI thread with syncExec. Refreshes asked for during
 * drag and drop wait until it ends. Long operations share the progressDialog field and poll its
 * cancel flag.
 */
package oms.ods.explore;

import android.util.Log;

import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Vector;

import oms.ods.OdsUtil;
import oms.ods.Reflector;
import oms.ods.language.LanguageManager;
import oms.ods.obex.client.BaseObexClientImp;
import oms.ods.res.Res;
import oms.ods.ui.DisplayUtil;
import oms.ods.ui.ODSMessageDialog;
import oms.util.ShellHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 文件浏览视图
 */
public class FileViewer implements FileMonitor.FileMonitorListener {
	
	/**
	 * Set from the shell in open(); the worker thread uses it to reach the UI thread, and
	 * workerStop pumps its events.
	 */
	private Display display;
	/**
	 * Static, so every FileViewer instance in the process shares one window; open() on a second
	 * instance just restores a shell that is not yet disposed.
	 */
	private static Shell shell;
	private ToolBar toolBar;
	private Label numObjectsLabel;
	private Label diskSpaceLabel;

	/**
	 * Folder shown in the table, null until the first selection. handleDeferredRefresh nulls it
	 * briefly so that notifySelectedDirectory reselects the same folder instead of returning
	 * early.
	 */
	private FileStruct currentDirectory = null;
	/**
	 * isDragging and isDropping are true while a drag leaves from, or hovers over, this window;
	 * while either is set, handleDeferredRefresh postpones its work.
	 */
	private boolean isDragging = false;
	private boolean isDropping = false;
	/**
	 * True when the cursor was inside this shell's client area as drag data was requested, so the
	 * drop moves or copies remote items instead of pushing local files.
	 */
	private boolean internalAction;

	/**
	 * Pending refresh: null with the flag set means refresh everything, otherwise only the listed
	 * files count; notifyRefreshFiles appends to this array while a refresh is deferred.
	 */
	private FileStruct[] deferredRefreshFiles = null;
	private boolean deferredRefreshRequested = false;

	/**
	 * The single progress dialog in use. Each long operation creates it, closes it and sets it
	 * back to null, and the transfer callbacks read it to check for cancel.
	 */
	private ProgressDialog progressDialog = null;
	private IconCache iconCache = new IconCache();

	/**
	 * Keys under which tree items keep their FileStruct, their expanded and collapsed icons, and a
	 * marker that is non-null once the item's children have been loaded.
	 */
	private static final String TREEITEMDATA_FILE = LanguageManager.TreeItemfile;
	private static final String TREEITEMDATA_IMAGEEXPANDED = LanguageManager.TreeItemimageExpanded;
	private static final String TREEITEMDATA_IMAGECOLLAPSED = LanguageManager.TreeItemimageCollapsed;
	private static final String TREEITEMDATA_STUB = LanguageManager.TreeItemstub;
	private Tree tree;
	private Label treeScopeLabel;

	/**
	 * Formatter for the Modified column, used only from workerAddFileDetails on the worker thread.
	 */
	private static final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
	private static final String TABLEITEMDATA_FILE = LanguageManager.TableItemfile;
	private static final String TABLEDATA_DIR = LanguageManager.Tabledir;
	/**
	 * Column widths in pixels, matched by index to tableTitles; both arrays, and the strings built
	 * in workerAddFileDetails, hold five entries.
	 */
	private static final int[] tableWidths = { 150, 60, 75, 150, 100 };
	private static final String TAG = "FileViewer";
	private final String[] tableTitles = { getResourceString(LanguageManager.tableNametitle),
			getResourceString(LanguageManager.tableSizetitle), getResourceString(LanguageManager.tableTypetitle),
			getResourceString(LanguageManager.tableModifiedtitle), getResourceString(LanguageManager.tablepermtitle) };
	/**
	 * Permission labels picked in workerAddFileDetails by index: 0 for R, 1 for W and 2 for RW.
	 */
	private final String[] permissions = { LanguageManager.ReadOnly, LanguageManager.WriteOnly,
			LanguageManager.ReadWrite };
	private Table table;
	private Label tableContentsOfLabel;
	/**
	 * workerLock guards the hand-off between the UI thread and the worker. The volatile flags are
	 * also read outside the lock, such as workerCancelled in the row loop of workerExecute.
	 */
	private final Object workerLock = new Object();
	private volatile Thread workerThread = null;
	private volatile boolean workerStopped = false;
	private volatile boolean workerCancelled = false;
	/**
	 * workerStateDir is the folder being listed now, and workerNextDir the one requested most
	 * recently; the worker sleeps only when both are the same object and no cancel is pending.
	 */
	private volatile FileStruct workerStateDir = null;
	private volatile FileStruct workerNextDir = null;
	private FileViewListener mListener;

	/**
	 * mFileHash caches sorted child listings by absolute path. mFileTreeHash maps an absolute path
	 * to its tree item so that a rename can update the tree label.
	 */
	private Hashtable<String, FileStruct[]> mFileHash = new Hashtable<String, FileStruct[]>();
	private Hashtable<String, TreeItem> mFileTreeHash = new Hashtable<String, TreeItem>();

	private boolean mIsDoCopy;// true-copy;false-move

	/**
	 * Items captured by the last doCopy or doCut; doPaste sends them to the current folder, and a
	 * cut paste removes each one as it is moved.
	 */
	private List<FileStruct> mSrcList = new ArrayList<FileStruct>();

	/**
	 * Names to select in the table after the next worker listing. New folder, push and move fill
	 * it, and workerExecute clears it once the selection is applied.
	 */
	private List<String> mFileToBeSelected = new ArrayList<String>();

	/**
	 * 创建一个FileViewer对象
	 */
	public FileViewer() {
	}

	/**
	 * 创建一个FileViewer对象
	 * 
	 * @param listener
	 */
	public FileViewer(FileViewListener listener) {
		mListener = listener;
	}

	/**
	 * 取得对话框
	 * 
	 * @return
	 */
	public Shell getShell() {
		return shell;
	}

	/**
	 * 打开一个FileViewer对象
	 */
	public void open() {
		// If the shared shell still exists it is restored, and this call returns at once instead
		// of running a second event loop.
		if (shell != null && !shell.isDisposed()) {
			shell.setMinimized(false);
		} else {
			shell = new Shell(SWT.BORDER | SWT.RESIZE | SWT.CLOSE | SWT.MIN | SWT.MAX);
			String resPath = null;
			// Res.themeStyle picks the drawable folder under the install path before any icons are
			// initialised.
			switch (Res.themeStyle) {
			case 0:
				resPath = "res/drawable/";
				break;
			case 1:
				resPath = "res_dell/drawable/";
				break;
			default:
				break;
			}
			Res.initial(shell.getDisplay(), OdsUtil.getOdsPath() + resPath);

			display = shell.getDisplay();
			iconCache.initResources(display);

			createShellContents();
			// Requests a full refresh, which builds the tree from getRoots. The table stays empty
			// until a folder is selected, because currentDirectory is still null.
			notifyRefreshFiles(null);

			// Centres the window on the current display, then lets DisplayUtil adjust the
			// position.
			shell.setLocation(Display.getCurrent().getClientArea().width / 2 - shell.getShell().getSize().x / 2, Display.getCurrent().getClientArea().height / 2 - shell.getSize().y / 2);
			DisplayUtil.setShellLocation(shell);
			shell.open();
			shell.layout();
			// Action states are recomputed each time the event queue runs dry, just before
			// sleeping, so buttons follow selection and clipboard changes. When the shell is
			// disposed, close() stops the worker and frees icons.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					updateAction();
					display.sleep();
				}
			}
			close();
		}
	}

	/**
	 * 程序入口
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		new FileViewer().open();
	}

	private ItemAction mActUp;
	private ItemAction mActDelete;
	private ItemAction mActPull;
	private ItemAction mActPush;
	private ItemAction mActRename;
	private ItemAction mActRefresh;
	private ItemAction mActCopy;
	private ItemAction mActCut;
	private ItemAction mActPaste;
	private ItemAction mActNewFolder;

	/**
	 * Skips until createActions has run and a folder is selected. Up is disabled only when the
	 * path equals /sdcard/ exactly. Push, Refresh and New Folder stay enabled, and Paste is
	 * enabled only while mSrcList holds something.
	 */
	private void updateAction() {
		if ((null == mActUp) || (null == currentDirectory)) {
			return;
		}
		mActUp.setEnabled(!"/sdcard/".equals(currentDirectory.getAbsolutePath()));
		// 是否有选择，含一处或多处
		boolean hasSelection = getSelectedFiles().length == 0 ? false : true;

		mActDelete.setEnabled(hasSelection);
		mActPull.setEnabled(hasSelection);
		mActPush.setEnabled(true);
		mActRename.setEnabled(hasSelection);
		mActRefresh.setEnabled(true);
		mActCopy.setEnabled(hasSelection);
		mActCut.setEnabled(hasSelection);
		mActPaste.setEnabled(0 == mSrcList.size() ? false : true);
		mActNewFolder.setEnabled(true);
	}

	/**
	 * Stops the worker first, pumping events until it exits, and only then frees icon images,
	 * because worker rows are built with those images.
	 */
	void close() {
		workerStop();
		iconCache.freeResources();
		if (shell != null && !shell.isDisposed()) {
			shell.close();
		}
	}

	/**
	 * Returns the key itself, so callers display the LanguageManager value directly.
	 */
	static String getResourceString(String key) {
		return key;
	}

	/**
	 * Treats the key as a MessageFormat pattern: a pattern with {0} and args {5} puts 5 in place
	 * of {0}. A NullPointerException yields the key wrapped in exclamation marks.
	 */
	static String getResourceString(String key, Object[] args) {
		try {
			return MessageFormat.format(getResourceString(key), args);
		} catch (MissingResourceException e) {
			return key;
		} catch (NullPointerException e) {
			return '!' + key + '!';
		}
	}

	// 初始化窗口控件
	private void createShellContents() {
		shell.setText(getResourceString(LanguageManager.Title));
		shell.setImage(iconCache.stockImages[0]);

		// Actions must exist before the menus and toolbar, which attach their widgets to them.
		createActions();

		// 菜单条
		Menu topLevelMenu = new Menu(shell, SWT.BAR);
		shell.setMenuBar(topLevelMenu);
		// 文件菜单
		createFileMenu(topLevelMenu);
		// 编辑菜单
		createEditMenu(topLevelMenu);
		// 帮助菜单
		createHelpMenu(topLevelMenu);

		// 整体布局，主要包含工具栏、左面树视图和右面表格视图、状态栏
		GridLayout gridLayout = new GridLayout();
		// Three columns: the toolbar spans two, the sash spans all three, and the two status
		// labels share the last row.
		gridLayout.numColumns = 3;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		shell.setLayout(gridLayout);

		// 工具栏
		GridData gLDF = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gLDF.horizontalSpan = 2;
		createToolBar(shell, gLDF);

		// 左右分割栏
		SashForm sashForm = new SashForm(shell, SWT.NONE);
		sashForm.setOrientation(SWT.HORIZONTAL);
		GridData sashLayoutData = new GridData(GridData.FILL_BOTH);
		sashLayoutData.horizontalSpan = 3;
		sashForm.setLayoutData(sashLayoutData);

		// 左视图：分层的文件结构树视图
		createTreeView(sashForm);
		// 右视图:屏幕中部文件列表视图
		createTableView(sashForm);

		// The tree gets two sevenths of the width and the table five sevenths.
		sashForm.setWeights(new int[] { 2, 5 });

		// 状态栏
		numObjectsLabel = new Label(shell, SWT.LEFT);
		GridData gLD2 = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		gLD2.horizontalIndent = 5;
		// A fixed 16-pixel height keeps the status row from growing with the window.
		gLD2.heightHint = 16;
		numObjectsLabel.setLayoutData(gLD2);
		diskSpaceLabel = new Label(shell, SWT.RIGHT);
		GridData gLD3 = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		gLD3.heightHint = 16;
		diskSpaceLabel.setLayoutData(gLD3);
	}

	// 执行Action
	private void createActions() {
		// Each ItemAction is given its text, tooltip, image and callback once here; menu bar,
		// toolbar and popup widgets are bound to it later. A suffix such as (&C) adds a menu
		// mnemonic.
		mActUp = new ItemAction();
		mActUp.setText(getResourceString(LanguageManager.toolParenttiptext));
		mActUp.setHint(getResourceString(LanguageManager.toolParenttiptext));
		mActUp.setImage(iconCache.stockImages[9]);
		mActUp.setEvent(new ItemAction.ItemEventListener() {
			@Override
			public void OnEvent() {
				doParent();
			}
		});

		mActRefresh = new ItemAction();
		mActRefresh.setText(getResourceString(LanguageManager.toolRefreshtiptext));
		mActRefresh.setHint(getResourceString(LanguageManager.toolRefreshtiptext));
		mActRefresh.setImage(iconCache.stockImages[12]);
		mActRefresh.setEvent(new ItemAction.ItemEventListener() {
			@Override
			public void OnEvent() {
				doRefresh();
			}
		});

		mActCopy = new ItemAction();
		mActCopy.setText(getResourceString(LanguageManager.toolCopytiptext) + "(&C)");
		mActCopy.setHint(getResourceString(LanguageManager.toolCopytiptext));
		mActCopy.setImage(iconCache.stockImages[6]);
		mActCopy.setEvent(new ItemAction.ItemEventListener() {
			@Override
			public void OnEvent() {
				doCopy();
			}
		});

		mActCut = new ItemAction();
		mActCut.setText(getResourceString(LanguageManager.toolCuttiptext) + "(&X)");
		mActCut.setHint(getResourceString(LanguageManager.toolCuttiptext));
		mActCut.setImage(iconCache.stockImages[7]);
		mActCut.setEvent(new ItemAction.ItemEventListener() {
			@Override
			public void OnEvent() {
				doCut();
			}
		});

		mActPaste = new ItemAction();
		mActPaste.setText(getResourceString(LanguageManager.toolPastetiptext) + "(&V)");
		mActPaste.setHint(getResourceString(LanguageManager.toolPastetiptext));
		mActPaste.setImage(iconCache.stockImages[10]);
		mActPaste.setEvent(new ItemAction.ItemEventListener() {
			@Override
			public void OnEvent() {
				doPaste();
			}
		});

		mActPush = new ItemAction();
		mActPush.setText(getResourceString(LanguageManager.toolPushtiptext));
		mActPush.setHint(getResourceString(LanguageManager.toolPushtiptext));
		mActPush.setImage(iconCache.stockImages[21]);
		mActPush.setEvent(new ItemAction.ItemEventListener() {
			@Override
			public void OnEvent() {
				doPush();
			}
		});

		mActPull = new ItemAction();
		mActPull.setText(getResourceString(LanguageManager.toolPulltiptext));
		mActPull.setHint(getResourceString(LanguageManager.toolPulltiptext));
		mActPull.setImage(iconCache.stockImages[20]);
		mActPull.setEvent(new ItemAction.ItemEventListener() {
			@Override
			public void OnEvent() {
				doPull(getSelectedFiles());
			}
		});

		mActRename = new ItemAction();
		mActRename.setText(getResourceString(LanguageManager.toolRenametiptext) + "(&M)");
		mActRename.setHint(getResourceString(LanguageManager.toolRenametiptext));
		mActRename.setImage(iconCache.stockImages[13]);
		mActRename.setEvent(new ItemAction.ItemEventListener() {
			@Override
			public void OnEvent() {
				// Rename works on the table rows directly; doRename edits only the first selected
				// row.
				doRename(table.getSelection());
			}
		});

		mActDelete = new ItemAction();
		mActDelete.setText(getResourceString(LanguageManager.toolDeletetiptext) + "(&D)");
		mActDelete.setHint(getResourceString(LanguageManager.toolDeletetiptext));
		mActDelete.setImage(iconCache.stockImages[8]);
		mActDelete.setEvent(new ItemAction.ItemEventListener() {
			@Override
			public void OnEvent() {
				doDelete(getSelectedFiles());
			}
		});

		mActNewFolder = new ItemAction();
		mActNewFolder.setText(getResourceString(LanguageManager.toolNewFoldertiptext));
		mActNewFolder.setHint(getResourceString(LanguageManager.toolNewFoldertiptext));
		mActNewFolder.setImage(iconCache.stockImages[2]);
		mActNewFolder.setEvent(new ItemAction.ItemEventListener() {
			@Override
			public void OnEvent() {
				doNewFolder();
			}
		});
	}

	// 根据标准命名方式创建文件夹
	protected void doNewFolder() {
		// 创建默认文件夹名的文件夹
		String newFolder = LanguageManager.toolNewFoldertiptext;
		// Names of existing children are gathered, then a number is appended to the base name
		// until the name is unused. If the base name and base1 exist, the loop tries base1, then
		// base2, and stops there with flag at 3.
		Integer flag = 1;

		Map<String, String> nameHash = new HashMap<String, String>();
		for (FileStruct fs : currentDirectory.getChildFiles()) {
			nameHash.put(fs.getName(), fs.getName());
		}

		while (nameHash.containsKey(newFolder)) {
			newFolder = LanguageManager.toolNewFoldertiptext + flag.toString();
			flag++;
		}

		FileStruct folder = new FileStruct(currentDirectory, newFolder, true);
		// The folder is created through setPath with true. On failure nothing is refreshed; on
		// success the name is queued so that the refreshed table selects the new folder.
		if (!mListener.setPath(folder, true)) {
			return;
		}
		mFileToBeSelected.add(newFolder);
		doRefresh();
	}

	// 创建文件菜单
	private void createFileMenu(Menu menuBar) {
		Menu fileMenu = new Menu(menuBar);
		MenuItem fileMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
		fileMenuHeader.setText(getResourceString(LanguageManager.menuFileStructtext) + "(&F)");
		fileMenuHeader.setMenu(fileMenu);

		// 文件菜单项捆绑事件
		MenuItem item = new MenuItem(fileMenu, SWT.PUSH);
		mActPush.setMenuBarItem(item);

		item = new MenuItem(fileMenu, SWT.PUSH);
		mActPull.setMenuBarItem(item);

		new MenuItem(fileMenu, SWT.SEPARATOR);

		item = new MenuItem(fileMenu, SWT.PUSH);
		mActRename.setMenuBarItem(item);

		item = new MenuItem(fileMenu, SWT.PUSH);
		mActDelete.setMenuBarItem(item);

		new MenuItem(fileMenu, SWT.SEPARATOR);

		item = new MenuItem(fileMenu, SWT.PUSH);
		// Close shuts the shell, which ends the loop in open() and runs close().
		item.setText(getResourceString(LanguageManager.menuFileStructClosetext) + "(&C)");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				shell.close();
			}
		});
	}

	// 创建编辑菜单
	private void createEditMenu(Menu menuBar) {
		Menu editMenu = new Menu(menuBar);
		MenuItem editMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
		editMenuHeader.setText(getResourceString(LanguageManager.menuEdittext) + "(&E)");
		editMenuHeader.setMenu(editMenu);
		MenuItem item = new MenuItem(editMenu, SWT.PUSH);
		mActCut.setMenuBarItem(item);

		item = new MenuItem(editMenu, SWT.PUSH);
		mActCopy.setMenuBarItem(item);

		item = new MenuItem(editMenu, SWT.PUSH);
		mActPaste.setMenuBarItem(item);
	}

	// 创建帮助菜单
	private void createHelpMenu(Menu menuBar) {
		Menu helpMenu = new Menu(menuBar);
		MenuItem helpMenuHeader = new MenuItem(menuBar, SWT.CASCADE);
		helpMenuHeader.setText(getResourceString(LanguageManager.menuHelptext) + "(&H)");
		helpMenuHeader.setMenu(helpMenu);

		MenuItem item = new MenuItem(helpMenu, SWT.PUSH);
		item.setText(getResourceString(LanguageManager.menuHelpAbouttext) + "(&A)");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The About text is formatted with the local os.name system property as its
				// argument.
				ODSMessageDialog msgbox = new ODSMessageDialog(shell, getResourceString(LanguageManager.dialogAbouttitle), null, getResourceString(LanguageManager.dialogAboutdescription, new Object[] { System.getProperty("os.name") }),
						SWT.ICON_INFORMATION, new String[] { LanguageManager.LABEL_OK }, 0);
				msgbox.open();
			}
		});
	}

	// 创建工具栏
	private void createToolBar(Shell parent, Object layoutData) {
		toolBar = new ToolBar(parent, SWT.NONE);
		toolBar.setLayoutData(layoutData);

		new ToolItem(toolBar, SWT.SEPARATOR);

		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		mActUp.setToolItem(item);

		item = new ToolItem(toolBar, SWT.PUSH);
		mActRefresh.setToolItem(item);

		new ToolItem(toolBar, SWT.SEPARATOR);

		item = new ToolItem(toolBar, SWT.PUSH);
		mActPush.setToolItem(item);

		item = new ToolItem(toolBar, SWT.PUSH);
		mActPull.setToolItem(item);

		new ToolItem(toolBar, SWT.SEPARATOR);

		item = new ToolItem(toolBar, SWT.PUSH);
		mActCopy.setToolItem(item);

		item = new ToolItem(toolBar, SWT.PUSH);
		mActCut.setToolItem(item);

		item = new ToolItem(toolBar, SWT.PUSH);
		mActPaste.setToolItem(item);

		item = new ToolItem(toolBar, SWT.PUSH);
		mActRename.setToolItem(item);

		item = new ToolItem(toolBar, SWT.PUSH);
		mActDelete.setToolItem(item);
	}

	/**
	 * 执行粘贴操作
	 */
	protected void doPaste() {
		// An empty clipboard list does nothing.
		if (0 == mSrcList.size()) {
			return;
		}
		// 在移动文件前先把源目录缓存清空
		removeFileHash(mSrcList.get(0).getParentFile());

		// Copy or move follows the last doCopy or doCut. The table is refreshed whether or not
		// moveFiles succeeds, and after a full cut paste mSrcList is empty, so Paste turns
		// disabled.
		FileStruct[] srcList = mSrcList.toArray(new FileStruct[mSrcList.size()]);
		if (!moveFiles(srcList, currentDirectory, mIsDoCopy)) {
			doRefresh();
			return;
		}
		doRefresh();
	}

	/**
	 * 执行复制操作，剪切标记清楚，保存选定元素
	 */
	protected void doCopy() {

		// Replaces, rather than extends, the items to paste; with no selection the list ends up
		// empty.
		mIsDoCopy = true;

		FileStruct[] copyList = getSelectedFiles();

		mSrcList.clear();
		for (FileStruct fs : copyList) {
			mSrcList.add(fs);
		}
	}

	/**
	 * 执行剪切操作，保存选定元素
	 */
	protected void doCut() {
		// Same as doCopy but marks the paste as a move.
		mIsDoCopy = false;

		FileStruct[] cutList = getSelectedFiles();

		mSrcList.clear();
		for (FileStruct fs : cutList) {
			mSrcList.add(fs);
		}
	}

	// 文件重命名
	private boolean renameFile(TableItem tableItem, Text text, int i) {
		// Returns true only when the remote move reports success. The destination keeps the parent
		// and the folder or file type and takes the text typed in the edit box.
		final FileStruct file = (FileStruct) tableItem.getData(TABLEITEMDATA_FILE);
		FileStruct destFile = new FileStruct(file.getParentFile(), text.getText(), file.isDirectory());
		boolean bMoveResult = false;

		// 该目标名称未发生改变
		if (file.getName().equals(destFile.getName())) {
			return false;
		}

		// 验证目标文件名知否合法
		if (!isFileNameValid(destFile.getName())) {
			ODSMessageDialog msgbox = new ODSMessageDialog(shell, LanguageManager.Info, null, MessageFormat.format(LanguageManager.RenameFailInfo, file.getName()) + "\n" + LanguageManager.InvalidFileName, SWT.ICON_ERROR,
					new String[] { LanguageManager.LABEL_OK }, 0);
			msgbox.open();
			return false;
		}

		// 判断目标文件夹是否存在同名文件或者文件夹
		for (FileStruct fs : file.getParentFile().getChildFiles()) {
			if (destFile.getName().equals(fs.getName())) {
				String strMsg = MessageFormat.format(LanguageManager.EXPLORE_FILE_EXIST, fs.getName());
				ODSMessageDialog msgbox = new ODSMessageDialog(shell, LanguageManager.Info, null, strMsg, SWT.ICON_INFORMATION, new String[] { LanguageManager.LABEL_OK }, 0);
				if (msgbox.open() != 0) {
					return false;
				}
				return false;
			}
		}

		// A rename is a move with copy false. getMoveStatus is polled until its first byte exceeds
		// 1, where 2 means success and a larger value failure; a null status also fails.
		if (mListener.moveFile(file, destFile, false)) {
			byte[] statue;
			while (true) {
				statue = mListener.getMoveStatus();
				if (null == statue) {
					bMoveResult = false;
					break;
				}
				if (statue[0] > 1) {
					if (2 == statue[0]) {
						bMoveResult = true;
					} else {
						bMoveResult = false;
					}
					break;
				}
			}
		}

		// On success, the table cell in column i, the tree item for the old path and the
		// FileStruct name are updated. The tree map is rekeyed, for example from /sdcard/a to
		// /sdcard/b, so later renames still find the item.
		if (bMoveResult) {
			tableItem.setText(i, text.getText());
			if (mFileTreeHash.containsKey(file.getAbsolutePath())) {
				TreeItem item = mFileTreeHash.get(file.getAbsolutePath());
				item.setText(destFile.getName());
				mFileTreeHash.remove(file.getAbsolutePath());
				mFileTreeHash.put(destFile.getAbsolutePath(), item);
			}
			file.setName(destFile.getName());
		} else {
			ODSMessageDialog msgbox = new ODSMessageDialog(shell, LanguageManager.Info, null, MessageFormat.format(LanguageManager.RenameFailInfo, file.getName()) + "\n" + LanguageManager.RenameSystemFatalError, SWT.ICON_ERROR,
					new String[] { LanguageManager.LABEL_OK }, 0);
			msgbox.open();
		}
		return bMoveResult;
	}

	// 验证文件名合法性
	private static boolean isFileNameValid(String name) {
		if (name.isEmpty()) {
			return false;
		}
		// Rejects names ending in a dot, backslash, quote or angle bracket; other names pass only
		// if java.io.File can build a canonical path for them on this computer.
		if (name.endsWith(".") || name.endsWith("\\") || name.endsWith("\"") || name.endsWith("<") || name.endsWith(">")) {
			return false;
		}
		File f = new File(name);
		try {
			f.getCanonicalPath();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// 执行重命名文件
	protected void doRename(TableItem[] selection) {
		// An empty selection does nothing; only the first selected row is edited, in column 0.
		if (0 == selection.length) {
			return;
		}
		final TableEditor editor = new TableEditor(table);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		final TableItem item = selection[0];
		final Text text = new Text(table, SWT.BORDER);
		// isHandled makes the rename run at most once. Return sets it before renaming, so the
		// focus loss that follows, for example from disposing the text or opening a dialog, is
		// ignored. Escape sets it to drop the edit.
		Listener textListener = new Listener() {
			boolean isHandled = false;

			public void handleEvent(final Event e) {
				switch (e.type) {
				case SWT.FocusOut:
					if (!isHandled) {
						renameFile(item, text, 0);
						isHandled = true;
						text.dispose();
					}
					break;
				case SWT.Traverse:
					switch (e.detail) {
					case SWT.TRAVERSE_RETURN:
						isHandled = true;
						renameFile(item, text, 0);
						text.dispose();
						// doit false keeps the key from also performing its default traversal.
						e.doit = false;
						break;
					case SWT.TRAVERSE_ESCAPE:
						isHandled = true;
						text.dispose();
						e.doit = false;
						break;
					default:
						break;
					}
					break;
				}
			}
		};
		text.addListener(SWT.FocusOut, textListener);
		text.addListener(SWT.Traverse, textListener);
		editor.setEditor(text, item, 0);
		// The box starts with the current name fully selected, so typing replaces it.
		text.setText(item.getText(0));
		text.selectAll();
		text.setFocus();
		editor.dispose();
	}

	protected boolean pushFiles(String[] osFileNames, FileStruct directory) {
		// Clashes are matched by base name, ignoring case: Photo.JPG being pushed clashes with
		// photo.jpg already in the folder. One No answer cancels the whole push.
		String duplicateFileNames = "";
		String osFileName;
		for (FileStruct file : directory.getChildFiles()) {
			for (String name : osFileNames) {
				osFileName = name.substring(name.lastIndexOf(File.separator) + 1);
				if (osFileName.equalsIgnoreCase(file.getName())) {
					duplicateFileNames = duplicateFileNames + "  " + osFileName + "\n";
				}
			}
		}
		if ("" != duplicateFileNames) {
			ODSMessageDialog msgbox = new ODSMessageDialog(shell, LanguageManager.ConfirmInfo, null, LanguageManager.ConfirmInfo_File + "\n" + duplicateFileNames + LanguageManager.ConfirmInfo_Exists, 3,
					new String[] { LanguageManager.Label_Yes, LanguageManager.Label_No }, 0);
			if (msgbox.open() != 0) {
				return false;
			}
		}
		// Counting runs with the dialog open so the user can cancel. LoadFiles returns entry
		// counts and adds file sizes to mPushTotalSize, which is reset first.
		progressDialog = new ProgressDialog(shell, 4);
		progressDialog.open();
		try {
			int count = 0;
			int retVal = 0;
			int totalCount = 0;
			progressDialog.setMessageLabel(LanguageManager.FileViewer_CalcFiles);

			mPushTotalSize = 0;
			for (String s : osFileNames) {
				totalCount += LoadFiles(new File(s), progressDialog);
			}

			// 判断SD卡容量是否足够
			if (mPushTotalSize >= FolderListXmlParser.FreeSpace) {
				ODSMessageDialog msgbox = new ODSMessageDialog(shell, LanguageManager.ConfirmInfo, null, LanguageManager.SDCARD_NOT_AVAILABLE, SWT.ICON_QUESTION, new String[] { LanguageManager.LABEL_OK }, 0);
				msgbox.open();
				return false;
			}

			// A cancel during counting returns true, even though nothing was sent.
			if (progressDialog.isCancelled()) {
				return true;
			}
			// count carries the running number across top-level items, so the label reads values
			// such as 3 / 7. A -1 from pushOne aborts the remaining items.
			for (String fn : osFileNames) {
				retVal = pushOne(progressDialog, fn, directory, count, totalCount, true);
				count = retVal;
				if (-1 == retVal) {
					return false;
				}
			}
			return true;
		} finally {
			// Runs on every return path, including the free-space refusal, so progressDialog is
			// null again afterwards.
			progressDialog.close();
			progressDialog = null;
		}

	}

	/**
	 * Returns the updated running count, or -1 on failure. A local folder is created remotely with
	 * setPath and then recursed into. For a folder with two files, starting at 0, the label shows
	 * 1 / 3 for the folder and then 2 / 3 and 3 / 3, and 3 is returned; this matches LoadFiles
	 * counting one per entry.
	 */
	private int pushOne(ProgressDialog dialog, String osFileName, FileStruct dstFolder, int count, int total, boolean bRootFile) {

		File folder = new File(osFileName);
		int retVal = count;

		if (folder.isDirectory()) {

			String fn = osFileName.substring(osFileName.lastIndexOf(File.separator) + 1);
			FileStruct fs = new FileStruct(dstFolder, fn, true);
			if (!mListener.setPath(fs, true)) {
				return -1;
			}
			progressDialog.setMessageLabel(String.format("%d / %d", ++count, total));
			progressDialog.setDetailFile(fs, 4);
			retVal = count;

			// File.list() returns null on an I/O error, in which case no children are pushed.
			String[] names = folder.list();
			for (String nf : null == names ? new String[0] : names) {
				retVal = pushOne(dialog, osFileName + File.separator + nf, fs, count, total, false);
				count = retVal;
				if (-1 == retVal) {
					break;
				}
			}
			// Only top-level items are queued for selection, since nested ones are not shown in
			// the current folder.
			if (bRootFile) {
				mFileToBeSelected.add(fn);
			}
		} else {
			String fn = osFileName.substring(osFileName.lastIndexOf(File.separator) + 1);
			FileStruct fs = new FileStruct(dstFolder, fn, false);
			progressDialog.setMessageLabel(String.format("%d / %d", ++count, total));
			progressDialog.setDetailFile(fs, 4);
			// pushFile progress feeds the dialog. After the user cancels, each callback asks the
			// listener to cancel the transfer instead.
			if (!mListener.pushFile(dstFolder, osFileName, new BaseObexClientImp.WorkListener() {
				@Override
				public void onWork(long workCompleted, long totalWork, long workdone) {
					if (!progressDialog.isCancelled()) {
						progressDialog.setTotalWorkUnits((int) totalWork);
						progressDialog.setProgress((int) workCompleted);
					} else {
						mListener.cancel();
					}
				}
			})) {
				return -1;
			}
			retVal = count;

			if (bRootFile) {
				mFileToBeSelected.add(fn);
			}
		}
		return retVal;
	}

	/**
	 * Evicts every cached listing whose key starts with the folder's path, so /sdcard/a clears
	 * both /sdcard/a and /sdcard/a/b. Keys are collected first and removed afterwards, rather than
	 * during the enumeration.
	 */
	private void removeFileHash(FileStruct file) {
		if (null == file) {
			return;
		}
		String path = file.getAbsolutePath();

		List<String> keyList = new ArrayList<String>();
		Enumeration<String> enm = mFileHash.keys();
		String key;
		while (enm.hasMoreElements()) {
			key = (String) enm.nextElement();
			if (key.startsWith(path)) {
				keyList.add(key);
			}
		}
		for (String k : keyList) {
			mFileHash.remove(k);
		}
	}

	// PC与手机之间的PUSH功能
	protected void doPush() {
		FileDialog dialog = new FileDialog(shell, SWT.MULTI);
		dialog.setText(LanguageManager.SelectFile);

		if (null == dialog.open()) {
			return;
		}
		// getFileNames returns bare names, so each one is joined to the dialog's folder path with
		// a separator.
		String path = dialog.getFilterPath();
		if (!path.endsWith(File.separator)) {
			path = path + File.separator;
		}
		String[] osFileNames = dialog.getFileNames();
		for (int i = 0; i < osFileNames.length; ++i) {
			osFileNames[i] = path + osFileNames[i];
		}

		// Pushes into the current folder, then refreshes even when the push was cancelled or
		// failed.
		pushFiles(osFileNames, currentDirectory);
		doRefresh();
	}

	/**
	 * Mirrors pushOne in the other direction. A remote folder becomes a local folder made with
	 * mkdirs, its mChildfiles are pulled into that path with a trailing separator, and files go
	 * through pullFile. Returns the running count, or -1 when pullFile gives null or an empty
	 * string.
	 */
	private int pullOne(ProgressDialog progressDialog, FileStruct file, String dstFolder, int count, int total) {

		String fn = null;
		int retVal = count;
		if (file.isDirectory()) {
			fn = file.getName();
			File folder = new File(dstFolder + fn);
			folder.mkdirs();
			folder = new File(folder.getAbsolutePath());
			fn = folder.getAbsolutePath();
			if (!fn.endsWith(File.separator)) {
				fn = fn + File.separator;
			}

			progressDialog.setMessageLabel(String.format("%d / %d", ++count, total));
			progressDialog.setDetailFile(file, 3);
			retVal = count;

			for (FileStruct f : file.mChildfiles) {
				retVal = pullOne(progressDialog, f, fn, count, total);
				count = retVal;
				if (-1 == retVal) {
					break;
				}
			}
		} else {
			progressDialog.setMessageLabel(String.format("%d / %d", ++count, total));
			progressDialog.setDetailFile(file, 3);
			fn = mListener.pullFile(file, dstFolder, new BaseObexClientImp.WorkListener() {
				@Override
				public void onWork(long workCompleted, long totalWork, long workdone) {
					if (!progressDialog.isCancelled()) {
						progressDialog.setTotalWorkUnits((int) totalWork);
						progressDialog.setProgress((int) workCompleted);
					} else {
						mListener.cancel();
					}
				}
			});
			retVal = count;
		}

		if (null == fn || 0 == fn.length()) {
			retVal = -1;
		}

		return retVal;
	}

	/**
	 * Dispatches queued UI events without sleeping, so long loops on the UI thread keep the
	 * progress dialog painting and its cancel button working. Exceptions are swallowed.
	 */
	private void processMessage() {
		try {
			if (null != shell && !shell.isDisposed()) {
				while ((null != shell || shell.isDisposed())) {
					if (!shell.getDisplay().readAndDispatch())
						break;
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Counts the local entry and everything under it, one per file or folder, so a folder with two
	 * files gives 3, and adds file lengths to mPushTotalSize. After a cancel, each remaining
	 * subtree counts 0.
	 */
	private int LoadFiles(File dir, ProgressDialog progressDialog) {
		int retCount = 1;
		processMessage();
		if (progressDialog.isCancelled()) {
			return 0;
		}
		if (dir.isDirectory()) {
			File[] fs = dir.listFiles();
			for (File f : null == fs ? new File[0] : fs) {
				retCount += LoadFiles(f, progressDialog);
			}
		} else {
			mPushTotalSize += dir.length();
		}

		return retCount;
	}

	// 计算总共的大小
	private long mPushTotalSize;

	/**
	 * Adds the remote entry's length to mPushTotalSize and recurses through listings fetched
	 * straight from the listener, not from mFileHash. It does nothing without a listener, and a
	 * cancel stops the descent at the next entry.
	 */
	private void LoadFiles(FileStruct dir, ProgressDialog progressDialog) {
		if (null == mListener) {
			return;
		}
		processMessage();

		if (progressDialog.isCancelled()) {
			return;
		}

		mPushTotalSize += dir.length();

		FileStruct[] fs = mListener.getFiles(dir);
		for (FileStruct f : fs) {
			LoadFiles(f, progressDialog);
		}
	}

	/**
	 * Returns false for an empty source list, a null folder, a declined overwrite or a failed
	 * item; a cancel during counting returns true. With confirm false, as used by drag-out, the
	 * overwrite check is skipped.
	 */
	private boolean pullFiles(FileStruct[] srcs, String dstFolder, boolean confirm) {
		if (0 == srcs.length) {
			return false;
		}
		if (null == dstFolder) {
			return false;
		}
		if (!dstFolder.endsWith(File.separator)) {
			dstFolder = dstFolder + File.separator;
		}

		if (confirm) {
			String duplicateFileNames = "";
			for (FileStruct fs : srcs) {
				// Existing local files or folders with the same name are listed together in one
				// confirmation.
				File file = new File(dstFolder + fs.getName());
				if (file.exists()) {
					duplicateFileNames = duplicateFileNames + "  " + file.getName() + "\n";
				}
			}
			if ("" != duplicateFileNames) {
				ODSMessageDialog msgbox = new ODSMessageDialog(shell, LanguageManager.ConfirmInfo, null, LanguageManager.ConfirmInfo_File + "\n" + duplicateFileNames + LanguageManager.ConfirmInfo_Exists, 3,
						new String[] { LanguageManager.Label_Yes, LanguageManager.Label_No }, 0);
				if (msgbox.open() != 0) {
					return false;
				}
			}
		}

		progressDialog = new ProgressDialog(shell, 3);
		progressDialog.open();
		try {
			int count = 0;
			int retVal = 0;
			int totalCount = 0;
			progressDialog.setMessageLabel(LanguageManager.FileViewer_CalcFiles);
			for (FileStruct fs : srcs) {
				LoadFiles(fs, progressDialog);
				// The total comes from each source's getTotalCount after LoadFiles has walked that
				// source.
				totalCount += fs.getTotalCount();
			}
			if (progressDialog.isCancelled()) {
				return true;
			}
			for (FileStruct fs : srcs) {
				retVal = pullOne(progressDialog, fs, dstFolder, count, totalCount);
				count = retVal;
				if (-1 == retVal) {
					return false;
				}
			}
			return true;
		} finally {
			progressDialog.close();
			progressDialog = null;
		}
	}

	// PAD与PC之间的PULL功能
	protected void doPull(FileStruct[] srcs) {
		// Pulls the selection into a local folder the user picks; a cancelled chooser does
		// nothing, and the remote view is not refreshed.
		if (0 == srcs.length) {
			return;
		}

		DirectoryDialog fileDialog = new DirectoryDialog(shell);
		fileDialog.setText(LanguageManager.SelectFolder);
		String osDirectory = fileDialog.open();

		if (null == osDirectory) {
			return;
		}

		pullFiles(srcs, osDirectory, true);
	}

	protected void doDelete(FileStruct[] srcs) {
		if (0 == srcs.length) {
			return;
		}
		// After one Yes, items are deleted in selection order. The first failure shows that item's
		// name and stops the loop. A cancel also stops it, but is checked only after each delete
		// completes.
		ODSMessageDialog msgbox = new ODSMessageDialog(shell, LanguageManager.ConfirmInfo, null, LanguageManager.DeteleConfirmInfo, 3,
				new String[] { LanguageManager.Label_Yes, LanguageManager.Label_No }, 0);
		if (0 != msgbox.open()) {
			return;
		}
		this.progressDialog = new ProgressDialog(shell, 1);
		this.progressDialog.open();

		int i = 0;
		// The bar counts items, so it reads 2 of 5 after the second of five deletes; the view is
		// refreshed however the loop ends.
		this.progressDialog.setTotalWorkUnits(srcs.length);
		for (FileStruct fs : srcs) {

			this.progressDialog.setMessageLabel(String.format("%d / %d", ++i, srcs.length));
			this.progressDialog.setDetailFile(fs, 1);

			if (!mListener.deleteFile(fs)) {
				ODSMessageDialog errorMsg = new ODSMessageDialog(shell, LanguageManager.Info, null, LanguageManager.DeleteFailInfo + fs.getName(), SWT.ICON_ERROR, new String[] { LanguageManager.LABEL_OK }, 0);
				errorMsg.open();
				break;
			}
			if (this.progressDialog.isCancelled()) {
				break;
			}
			this.progressDialog.setProgress(i);
		}
		this.progressDialog.close();
		this.progressDialog = null;

		doRefresh();
	}

	// 创建树视图
	private void createTreeView(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginWidth = 2;
		gridLayout.marginHeight = 2;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		composite.setLayout(gridLayout);

		treeScopeLabel = new Label(composite, SWT.BORDER);
		treeScopeLabel.setText(getResourceString(LanguageManager.detailsAllFolderstext));
		GridData treeScopeLabelGridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		treeScopeLabel.setLayoutData(treeScopeLabelGridData);

		// Single selection: a click shows the chosen folder in the table, and a double-click
		// expands it and loads its children.
		tree = new Tree(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		GridData treeGridData = new GridData(GridData.FILL_BOTH);
		tree.setLayoutData(treeGridData);
		tree.addSelectionListener(new SelectionListener() {
			public void widgetSelected(final SelectionEvent e) {
				TreeItem[] selection = tree.getSelection();
				if (selection == null || selection.length == 0) {
					return;
				}
				FileStruct fs = (FileStruct) selection[0].getData(TREEITEMDATA_FILE);
				notifySelectedDirectory(fs);
			}

			public void widgetDefaultSelected(final SelectionEvent e) {
				TreeItem[] selection = tree.getSelection();
				if (selection == null || selection.length == 0) {
					return;
				}
				TreeItem ti = selection[0];
				ti.setExpanded(true);

				treeExpandItem(ti);
			}
		});
		// Icons swap to the images stored on the item; expanding also loads the children the first
		// time.
		tree.addTreeListener(new TreeAdapter() {
			public void treeExpanded(TreeEvent e) {
				TreeItem item = (TreeItem) e.item;
				Image icon = (Image) item.getData(TREEITEMDATA_IMAGEEXPANDED);
				if (icon != null) {
					item.setImage(icon);
				}
				treeExpandItem(item);
			}

			public void treeCollapsed(TreeEvent e) {
				TreeItem item = (TreeItem) e.item;
				Image icon = (Image) item.getData(TREEITEMDATA_IMAGECOLLAPSED);
				if (icon != null) {
					item.setImage(icon);
				}
			}
		});

		// Tree drag and drop is set up only on Windows, because its drag source reads win32 state
		// through Reflector.
		if (OdsUtil.IsWindows()) {
			createTreeDragSource(tree);
			createTreeDropTarget(tree);
		}
	}

	// tree中的拖放功能
	private DragSource createTreeDragSource(Tree ctrl) {
		DragSource dragSource = new DragSource(ctrl, DND.DROP_COPY | DND.DROP_MOVE);
		dragSource.setTransfer(new Transfer[] { FileTransfer.getInstance() });
		dragSource.addDragListener(new DragSourceListener() {
			TreeItem[] dndSelection = null;
			String[] sourceNames = null;
			FileStruct[] files = null;
			boolean dataDownloaded = false;
			boolean dataDownloadSucc = false;

			// A drag starts only with a selection. isDragging holds back deferred refreshes and
			// tells dropTargetValidate that the drag began here.
			public void dragStart(DragSourceEvent event) {
				dndSelection = tree.getSelection();
				sourceNames = null;
				event.doit = dndSelection.length > 0;
				isDragging = true;
				dataDownloaded = false;
				dataDownloadSucc = false;
			}

			// When the drag ends the flags reset and any refresh queued during it runs.
			public void dragFinished(DragSourceEvent event) {
				dragSourceHandleDragFinished(event, sourceNames);
				dndSelection = null;
				sourceNames = null;
				isDragging = false;
				handleDeferredRefresh();
			}

			// The transfer work runs once per drag, guarded by dataDownloaded; later calls reuse
			// sourceNames.
			public void dragSetData(DragSourceEvent event) {
				if ((dndSelection == null) || (dndSelection.length == 0))
					return;
				TransferData transferType = event.dataType;
				if (!FileTransfer.getInstance().isSupportedType(transferType)) {
					return;
				}
				// doit is false from here on, so each early return hands no data to the target.
				event.doit = false;

				// 鼠标左键仍按下时不处理
				Short s = (Short) Reflector.CallStaticFunction("org.eclipse.swt.internal.win32.OS", "GetKeyState", new Class[] { int.class }, new Object[] { (int) 1 });
				if ((s.shortValue() & 0x80) > 0)
					return;

				if (!dataDownloaded) {
					// 判断光标是否仍在窗口客户区内
					Object pt = Reflector.newInstance("org.eclipse.swt.internal.win32.POINT");
					Reflector.CallStaticFunction("org.eclipse.swt.internal.win32.OS", "GetCursorPos", new Class[] { Reflector.findClass("org.eclipse.swt.internal.win32.POINT") }, new Object[] { pt });
					// The cursor is mapped into the shell's client coordinates, and a point
					// strictly inside the client area counts as internal. An internal drag hands
					// over names only, and the drop then moves remote files.
					int hWnd = (Integer) Reflector.getFiledValue(shell, "handle");
					Reflector.CallStaticFunction("org.eclipse.swt.internal.win32.OS", "ScreenToClient", new Class[] { int.class, Reflector.findClass("org.eclipse.swt.internal.win32.POINT") }, new Object[] { hWnd, pt });

					Integer pt_x = (Integer) Reflector.getFiledValue(pt, "x");
					Integer pt_y = (Integer) Reflector.getFiledValue(pt, "y");
					internalAction = (pt_x.intValue() > 0) && (pt_x.intValue() < shell.getClientArea().width) && (pt_y.intValue() > 0) && (pt_y.intValue() < shell.getClientArea().height);
					// A drop outside the window pulls the selection into java.io.tmpdir without
					// asking about overwrites and offers the temp paths to the target; doit then
					// reports whether the pull succeeded.
					if (!internalAction) {
						String tmpPath = System.getProperty("java.io.tmpdir");
						files = new FileStruct[dndSelection.length];
						sourceNames = new String[dndSelection.length];
						for (int i = 0; i < dndSelection.length; i++) {
							FileStruct file = (FileStruct) dndSelection[i].getData(TABLEITEMDATA_FILE);
							files[i] = file;
							sourceNames[i] = tmpPath + file.getName();
						}
						dataDownloadSucc = pullFiles(files, tmpPath, false);
						event.data = sourceNames;
						dataDownloaded = true;
					} else {
						sourceNames = new String[dndSelection.length];
						files = new FileStruct[dndSelection.length];
						for (int i = 0; i < dndSelection.length; i++) {
							FileStruct file = (FileStruct) dndSelection[i].getData(TABLEITEMDATA_FILE);
							files[i] = file;
							sourceNames[i] = file.getName();
						}
						dataDownloadSucc = true;
						event.data = sourceNames;
					}
					dataDownloaded = true;
				}
				event.data = sourceNames;

				event.doit = dataDownloadSucc;
			}
		});
		return dragSource;
	}

	// tree中的拖放功能
	private DropTarget createTreeDropTarget(Tree ctrl) {
		DropTarget dropTarget = new DropTarget(ctrl, DND.DROP_COPY | DND.DROP_MOVE);
		dropTarget.setTransfer(new Transfer[] { FileTransfer.getInstance() });
		dropTarget.addDropListener(new DropTargetAdapter() {
			public void dragEnter(DropTargetEvent event) {
				// dragEnter clears internalAction, and only this window's drag sources set it
				// again in dragSetData, so drags from other programs push local files.
				isDropping = true;
				internalAction = false;
			}

			public void dragLeave(DropTargetEvent event) {
				// Leaving ends the drop phase and runs any refresh deferred meanwhile.
				isDropping = false;
				handleDeferredRefresh();
			}

			public void dragOver(DropTargetEvent event) {
				FileStruct file = getTargetFile(event);
				dropTargetValidate(event, file);
				// Adds auto-scroll and auto-expand of the hovered tree item to the feedback.
				event.feedback |= DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
			}

			public void drop(DropTargetEvent event) {
				FileStruct file = getTargetFile(event);
				if (dropTargetValidate(event, file)) {
					dropTargetHandleDrop(event, file);
				}
			}

			private FileStruct getTargetFile(DropTargetEvent event) {
				// Maps display coordinates to the tree and returns the folder under the cursor, or
				// null over empty space, which dropTargetValidate rejects.
				Point position = tree.toControl(new Point(event.x, event.y));
				TreeItem item = tree.getItem(position);
				FileStruct file = null;
				if (item != null) {
					file = (FileStruct) item.getData(TREEITEMDATA_FILE);
				}
				return file;
			}
		});
		return dropTarget;
	}

	private void treeExpandItem(TreeItem item) {
		// 子项尚未加载时才刷新
		if (item.getData(TREEITEMDATA_STUB) == null) {
			treeRefreshItem(item, true);
		}
	}

	/**
	 * Merges the sorted root list into the existing top-level items without rebuilding them. Both
	 * sides follow compareFiles order: a match is refreshed in place, a new file is inserted at j
	 * and the same child is compared again through k--, and an item with no file left is disposed.
	 * Items [a, c] with files [a, b, c] keep a, insert b before c, then keep c.
	 */
	private void treeRefresh(FileStruct[] files) {
		TreeItem[] children = tree.getItems();
		int i = 0; // index into files[]
		int j = 0; // insertion index into the tree's items
		for (int k = 0; k < children.length; k++) {
			TreeItem child = children[k];
			FileStruct file = (FileStruct) child.getData(TREEITEMDATA_FILE);
			if (file == null || i == files.length) {
				// child is a gadget or the previous child treeRefreshed and no
				// corresponding files[] element was found - child's are a super
				// set
				child.dispose();
			} else {
				FileStruct sibling = files[i];
				int compare = compareFiles(sibling, file);
				if (compare == 0) {
					// same file
					treeRefreshItem(child, false);
					i++;
					j++;
				} else if (compare < 0) {
					// sibling is not a duplicate of a child; add in sorted
					// order
					TreeItem newItem = new TreeItem(tree, SWT.NULL, j);
					treeInitVolume(newItem, sibling);
					new TreeItem(newItem, SWT.NULL); // stub item; ensures the
														// item is expanded
														// (rather than selected
														// on expand)
					i++;
					j++;
					k--;
				} else {
					// child has been removed; files are a subset of files[]
					child.dispose();
				}
			}
		}
		// add in any remaining files as top level items
		while (i < files.length) {
			// Files sorting after every remaining item are appended, each with a stub child so
			// that it shows an expander.
			FileStruct sibling = files[i++];
			TreeItem newItem = new TreeItem(tree, SWT.NULL);
			treeInitVolume(newItem, sibling);
			new TreeItem(newItem, SWT.NULL); // stub item; ensures the item is
												// expanded (rather than
												// selected on expand)
		}
	}

	/**
	 * Refreshes one folder item and, recursively, its loaded descendants. A collapsed item in a
	 * call that is not forced is not listed. If it was loaded before, its children are replaced by
	 * one placeholder and the marker is cleared, so the next expansion lists it fresh.
	 */
	private void treeRefreshItem(TreeItem item, boolean force) {
		FileStruct file = (FileStruct) item.getData(TREEITEMDATA_FILE);

		if (!force && !item.getExpanded()) {
			if (item.getData(TREEITEMDATA_STUB) != null) {
				treeItemRemoveAll(item);
				new TreeItem(item, SWT.NULL); // stub item; ensures the item is
												// expanded (rather than
												// selected on expand)
				item.setData(TREEITEMDATA_STUB, null);
			}
			return;
		}
		// Marks the item as loaded before listing, so treeExpandItem will not reload it.
		item.setData(TREEITEMDATA_STUB, this);

		FileStruct[] files = null;
		if (file != null) {
			files = getDirectoryList(file);
		}
		// An empty or unreadable folder loses all children, including the placeholder, and
		// collapses, so it shows no expander.
		if (files == null || files.length == 0) {
			treeItemRemoveAll(item);
			item.setExpanded(false);
		} else {
			TreeItem[] children = item.getItems();
			int i = 0; // index into files[]
			int j = 0; // insertion index into the item's children
			FileStruct sibling = null;
			// Same merge as treeRefresh, except that plain files in the listing are skipped so
			// that only folders become children; sibling holds the next folder not yet placed.
			for (int k = 0; k < children.length; k++) {
				// find a sibling that is a folder, ignore files
				while (sibling == null && i < files.length) {
					sibling = files[i++];
					if (!sibling.isDirectory()) {
						sibling = null;
					}
				}

				// compare the sibling to the current child
				TreeItem child = children[k];
				file = (FileStruct) child.getData(TREEITEMDATA_FILE);
				if (file == null || sibling == null) {
					// child is a gadget or the previous child treeRefreshed and
					// no corresponding files[] element was found - child's are
					// a super set
					child.dispose();
				} else {
					int compare = compareFiles(sibling, file);
					if (compare == 0) {
						// same file
						treeRefreshItem(child, false);
						sibling = null; // find a new sibling
						j++;
					} else if (compare < 0) {
						// sibling is not a duplicate of a child; add in sorted
						// order
						TreeItem newItem = new TreeItem(item, SWT.NULL, j);
						treeInitFolder(newItem, sibling);
						new TreeItem(newItem, SWT.NULL); // stub item; ensures
															// the item is
															// expanded (rather
															// than selected on
															// expand)
						sibling = null; // find a new sibling
						j++;
						k--;
					} else {
						// child has been removed; files are a subset of
						// files[]
						child.dispose();
					}
				}
			}
			// add in any remaining files as top level items
			while (sibling != null || i < files.length) {
				// always consume sibling - we may have not added the sibling
				// from the previous iteration
				if (sibling != null) {
					TreeItem newItem = new TreeItem(item, SWT.NULL);
					treeInitFolder(newItem, sibling);
					new TreeItem(newItem, SWT.NULL); // stub item; ensures the
														// item is expanded
														// (rather than selected
														// on expand)
					if (i == files.length)
						break;
				}
				// find the next sibling that is a folder, ignore files
				sibling = files[i++];
				if (!sibling.isDirectory()) {
					sibling = null;
				}
			}
		}
	}

	private static void treeItemRemoveAll(TreeItem item) {
		// Disposes every child, including placeholder items.
		TreeItem[] children = item.getItems();
		for (int i = 0; i < children.length; i++) {
			children[i].dispose();
		}
	}

	// item 的显示内容
	private void treeInitFolder(TreeItem item, FileStruct file) {
		// Folder items show the bare name, while treeInitVolume shows the path. Both store the
		// FileStruct and the two icons on the item and register it under its absolute path in
		// mFileTreeHash, which renameFile rekeys.
		item.setText(file.getName());
		item.setImage(iconCache.stockImages[2]);
		item.setData(TREEITEMDATA_FILE, file);
		mFileTreeHash.put(file.getAbsolutePath(), item);
		item.setData(TREEITEMDATA_IMAGEEXPANDED, iconCache.stockImages[5]);
		item.setData(TREEITEMDATA_IMAGECOLLAPSED, iconCache.stockImages[2]);
	}

	// item显示内容
	private void treeInitVolume(TreeItem item, FileStruct file) {
		item.setText(file.getPath());
		item.setImage(iconCache.stockImages[1]);
		item.setData(TREEITEMDATA_FILE, file);
		mFileTreeHash.put(file.getAbsolutePath(), item);
		item.setData(TREEITEMDATA_IMAGEEXPANDED, iconCache.stockImages[4]);
		item.setData(TREEITEMDATA_IMAGECOLLAPSED, iconCache.stockImages[1]);
	}

	// 创建表视图
	private void createTableView(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginWidth = 2;
		gridLayout.marginHeight = 2;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		composite.setLayout(gridLayout);

		tableContentsOfLabel = new Label(composite, SWT.BORDER);
		GridData contentsOfLabelGridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		tableContentsOfLabel.setLayoutData(contentsOfLabelGridData);

		// Multiple selection: most actions use every selected row, rename only the first.
		table = new Table(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);

		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Ctrl shortcuts match only when Ctrl is the sole modifier, since stateMask is
				// compared for equality. Delete still asks for confirmation in doDelete.
				if (e.keyCode == SWT.DEL) {
					doDelete(getSelectedFiles());
				} else if (e.keyCode == SWT.F5) {
					doRefresh();
				} else if (e.stateMask == SWT.CTRL) {
					if (e.keyCode == 'c') {
						doCopy();
					} else if (e.keyCode == 'x') {
						doCut();
					} else if (e.keyCode == 'v') {
						doPaste();
					}
				}
			}
		});

		GridData tableGridData = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(tableGridData);
		// One column per title, with widths taken from tableWidths by the same index.
		for (int i = 0, n = tableTitles.length; i < n; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(tableTitles[i]);
			column.setWidth(tableWidths[i]);
		}
		table.setHeaderVisible(true);
		table.addSelectionListener(new SelectionAdapter() {
			// A click updates the status labels and action states at once, without waiting for the
			// idle hook in open().
			public void widgetSelected(SelectionEvent e) {
				notifySelectedFiles(getSelectedFiles());
				updateAction();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// Each selected row's listing is loaded and copied into mChildfiles when that list
				// is null, or when it is empty and a listing exists. Only the first row is then
				// opened by doDefaultFileAction.
				TableItem[] selection = table.getSelection();
				FileStruct[] files = new FileStruct[selection.length];
				for (int i = 0; i < selection.length; i++) {
					files[i] = (FileStruct) selection[i].getData(TABLEITEMDATA_FILE);
					FileStruct[] fs = getDirectoryList(files[i]);
					if (files[i].mChildfiles == null || files[i].mChildfiles.size() == 0 && fs != null) {
						files[i].mChildfiles = new ArrayList<FileStruct>(fs.length);
						for (int j = 0; j < fs.length; j++) {
							files[i].mChildfiles.add(fs[j]);
						}
					}
				}
				doDefaultFileAction(files);
			}
		});

		// Table dragging uses win32 internals too, so it is only created on Windows.
		if (OdsUtil.IsWindows()) {
			createTableDragSource(table);
		}
		// The drop target is created on every platform, so local files can be dropped in and
		// pushed even where dragging out is not set up.
		createTableDropTarget(table);

		// The right-click menu reuses the same actions as the menu bar and toolbar.
		Menu rightItemMenu = new Menu(shell, SWT.POP_UP);
		table.setMenu(rightItemMenu);
		MenuItem item = new MenuItem(rightItemMenu, SWT.PUSH);
		mActNewFolder.setMenuItem(item);

		item = new MenuItem(rightItemMenu, SWT.PUSH);
		mActCopy.setMenuItem(item);

		item = new MenuItem(rightItemMenu, SWT.PUSH);
		mActCut.setMenuItem(item);

		item = new MenuItem(rightItemMenu, SWT.PUSH);
		mActPaste.setMenuItem(item);

		item = new MenuItem(rightItemMenu, SWT.PUSH);
		mActPush.setMenuItem(item);

		item = new MenuItem(rightItemMenu, SWT.PUSH);
		mActPull.setMenuItem(item);

		item = new MenuItem(rightItemMenu, SWT.PUSH);
		mActRename.setMenuItem(item);

		item = new MenuItem(rightItemMenu, SWT.PUSH);
		mActDelete.setMenuItem(item);
	}

	// 获取选定文件列表
	private FileStruct[] getSelectedFiles() {
		// Keeps the table's selection order; with nothing selected it returns an empty array.
		TableItem[] ti = table.getSelection();
		FileStruct[] files = new FileStruct[ti.length];
		for (int i = 0; i < ti.length; i++) {
			files[i] = (FileStruct) ti[i].getData(TABLEITEMDATA_FILE);
		}
		return files;
	}

	private DragSource createTableDragSource(Table ctrl) {
		// Same protocol as the tree drag source, built on table rows.
		DragSource dragSource = new DragSource(ctrl, DND.DROP_COPY | DND.DROP_MOVE);
		dragSource.setTransfer(new Transfer[] { FileTransfer.getInstance() });
		dragSource.addDragListener(new DragSourceListener() {
			TableItem[] dndSelection = null;
			String[] sourceNames = null;
			FileStruct[] files = null;
			boolean dataDownloaded = false;
			boolean dataDownloadSucc = false;

			public void dragStart(DragSourceEvent event) {
				dndSelection = table.getSelection();
				sourceNames = null;
				event.doit = dndSelection.length > 0;
				isDragging = true;
				dataDownloaded = false;
				dataDownloadSucc = true;
			}

			public void dragFinished(DragSourceEvent event) {
				dragSourceHandleDragFinished(event, sourceNames);
				dndSelection = null;
				sourceNames = null;
				isDragging = false;
				handleDeferredRefresh();
			}

			public void dragSetData(DragSourceEvent event) {
				if ((dndSelection == null) || (dndSelection.length == 0))
					return;
				TransferData transferType = event.dataType;
				if (!FileTransfer.getInstance().isSupportedType(transferType)) {
					return;
				}
				event.doit = false;

				// 鼠标左键仍按下时不处理
				Short s = (Short) Reflector.CallStaticFunction("org.eclipse.swt.internal.win32.OS", "GetKeyState", new Class[] { int.class }, new Object[] { (int) 1 });
				if ((s.shortValue() & 0x80) > 0)
					return;

				if (!dataDownloaded) {
					// 判断光标是否仍在窗口客户区内
					Object pt = Reflector.newInstance("org.eclipse.swt.internal.win32.POINT");
					Reflector.CallStaticFunction("org.eclipse.swt.internal.win32.OS", "GetCursorPos", new Class[] { Reflector.findClass("org.eclipse.swt.internal.win32.POINT") }, new Object[] { pt });
					int hWnd = (Integer) Reflector.getFiledValue(shell, "handle");
					Reflector.CallStaticFunction("org.eclipse.swt.internal.win32.OS", "ScreenToClient", new Class[] { int.class, Reflector.findClass("org.eclipse.swt.internal.win32.POINT") }, new Object[] { hWnd, pt });

					Integer pt_x = (Integer) Reflector.getFiledValue(pt, "x");
					Integer pt_y = (Integer) Reflector.getFiledValue(pt, "y");
					internalAction = (pt_x.intValue() > 0) && (pt_x.intValue() < shell.getClientArea().width) && (pt_y.intValue() > 0) && (pt_y.intValue() < shell.getClientArea().height);
					if (!internalAction) {
						String tmpPath = System.getProperty("java.io.tmpdir");
						files = new FileStruct[dndSelection.length];
						sourceNames = new String[dndSelection.length];
						for (int i = 0; i < dndSelection.length; i++) {
							FileStruct file = (FileStruct) dndSelection[i].getData(TABLEITEMDATA_FILE);
							files[i] = file;
							sourceNames[i] = tmpPath + file.getName();
						}
						dataDownloadSucc = pullFiles(files, tmpPath, false);
						event.data = sourceNames;
						dataDownloaded = true;
					} else {
						sourceNames = new String[dndSelection.length];
						files = new FileStruct[dndSelection.length];
						for (int i = 0; i < dndSelection.length; i++) {
							FileStruct file = (FileStruct) dndSelection[i].getData(TABLEITEMDATA_FILE);
							files[i] = file;
							sourceNames[i] = file.getName();
						}
						dataDownloadSucc = true;
						event.data = sourceNames;
					}
					dataDownloaded = true;
				}
				event.data = sourceNames;

				event.doit = dataDownloadSucc;
			}
		});
		return dragSource;
	}

	private DropTarget createTableDropTarget(Table ctrl) {
		DropTarget dropTarget = new DropTarget(ctrl, DND.DROP_COPY | DND.DROP_MOVE);
		dropTarget.setTransfer(new Transfer[] { FileTransfer.getInstance() });
		dropTarget.addDropListener(new DropTargetAdapter() {
			public void dragEnter(DropTargetEvent event) {
				isDropping = true;
				internalAction = false;
			}

			public void dragLeave(DropTargetEvent event) {
				isDropping = false;
				handleDeferredRefresh();
			}

			public void dragOver(DropTargetEvent event) {
				FileStruct file = getTargetFile(event);
				dropTargetValidate(event, file);
				event.feedback |= DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
			}

			public void drop(DropTargetEvent event) {
				FileStruct file = getTargetFile(event);
				if (dropTargetValidate(event, file)) {
					dropTargetHandleDrop(event, file);
				}
			}

			private FileStruct getTargetFile(DropTargetEvent event) {
				// Over empty table space, the target is the folder the table shows, read from the
				// TABLEDATA_DIR value that workerExecute sets.
				Point position = table.toControl(new Point(event.x, event.y));
				TableItem item = table.getItem(position);
				FileStruct file = null;
				if (item == null) {
					file = (FileStruct) table.getData(TABLEDATA_DIR);
				} else {
					file = (FileStruct) item.getData(TABLEITEMDATA_FILE);
				}
				return file;
			}
		});
		return dropTarget;
	}

	// package protected events
	// 选中文件列表目录
	void notifySelectedDirectory(FileStruct directory) {
		// Ignores null and the folder already shown. Otherwise it resets the status labels,
		// retitles the shell, asks the worker to list the folder and syncs the tree.
		if (directory == null)
			return;
		if ((currentDirectory != null) && directory.equals(currentDirectory)) {
			return;
		}

		currentDirectory = directory;
		notifySelectedFiles(null);

		shell.setText(getResourceString(LanguageManager.ShellTitle, new Object[] { currentDirectory.getPath() }));
		workerUpdate(directory, false);

		// Collects the folder and its ancestors, deepest first, then walks them from the root
		// down, matching each level among the children of the previous match.
		Vector<FileStruct> dirs = new Vector<FileStruct>();
		FileStruct fileStruct = directory;
		while (fileStruct != null) {
			dirs.add(fileStruct);
			fileStruct = fileStruct.getParentFile();
		}

		TreeItem[] items = tree.getItems();
		TreeItem selectedTreeItem = null;
		for (int i = dirs.size() - 1; i >= 0; i--) {
			fileStruct = (FileStruct) dirs.elementAt(i);
			int k;
			TreeItem none = null;
			for (k = 0; k < items.length; k++) {
				none = items[k];
				if (none.isDisposed()) {
					continue;
				}
				FileStruct data = (FileStruct) none.getData(TREEITEMDATA_FILE);
				if (data != null) {
					if (data.equals(fileStruct)) {
						break;
					}
				}
			}
			if (k == items.length) {
				none = null;
			}
			// none is null when a level has no matching item, which ends the walk.
			if (none == null) {
				break;
			}
			selectedTreeItem = none;
			// Every matched ancestor except the target itself is loaded and expanded, so the next
			// level's items exist. The deepest match is selected, or nothing when even the root
			// has no item.
			if (i != 0 && !none.getExpanded()) {
				treeExpandItem(none);
				none.setExpanded(true);
			}
			items = none.getItems();
		}
		tree.setSelection(selectedTreeItem != null ? new TreeItem[] { selectedTreeItem } : new TreeItem[0]);
	}

	// package protected events
	// 选中右侧文件列表文件
	void notifySelectedFiles(FileStruct[] fileStructs) {
		// With no selection, shows the current folder's object count and the free space in whole
		// MB by integer division, so 5,767,168 bytes shows 5. With a selection, shows the count
		// and the summed size rounded to the nearest KB: 1536 bytes gives (1536 + 512) / 1024 = 2.
		if (fileStructs == null || fileStructs.length == 0) {
			if (currentDirectory != null) {
				FileStruct[] allFileStructs = getDirectoryList(currentDirectory);
				int nFiles = allFileStructs.length;
				numObjectsLabel.setText(getResourceString(LanguageManager.detailsDirNumberOfObjectstext, new Object[] { new Integer(nFiles) }));
			} else {
				numObjectsLabel.setText("");
			}
			diskSpaceLabel.setText(String.format(LanguageManager.FreeSpaceMB, NumberFormat.getInstance().format(FolderListXmlParser.FreeSpace / (1024 * 1024))));
		} else {
			numObjectsLabel.setText(getResourceString(LanguageManager.detailsNumberOfSelectedFilestext, new Object[] { new Integer(fileStructs.length) }));
			long totalSelectedFileSize = 0;
			for (int i = 0; i < fileStructs.length; i++) {
				totalSelectedFileSize += fileStructs[i].length();
			}
			diskSpaceLabel.setText(getResourceString(LanguageManager.detailsFileSizetext, new Object[] { new Long(new Long(totalSelectedFileSize + 512) / 1024) }));
		}
	}

	// 数据刷新
	void notifyRefreshFiles(FileStruct[] fileStructs) {
		// An empty array is ignored, and null asks for a full refresh. While a partial refresh is
		// pending, new files are appended; otherwise the new request replaces whatever was
		// pending. The refresh then runs at once unless a drag or drop is active.
		if (fileStructs != null && fileStructs.length == 0) {
			return;
		}
		if (deferredRefreshRequested && deferredRefreshFiles != null && fileStructs != null) {
			FileStruct[] as = new FileStruct[deferredRefreshFiles.length + fileStructs.length];
			System.arraycopy(deferredRefreshFiles, 0, as, 0, deferredRefreshFiles.length);
			System.arraycopy(fileStructs, 0, as, deferredRefreshFiles.length, fileStructs.length);
			deferredRefreshFiles = as;
		} else {
			deferredRefreshFiles = fileStructs;
			deferredRefreshRequested = true;
		}
		handleDeferredRefresh();
	}

	void handleDeferredRefresh() {
		// Runs only when no drag or drop is active and a refresh is pending. Any leftover progress
		// dialog is closed first.
		if (isDragging || isDropping || !deferredRefreshRequested) {
			return;
		}
		if (progressDialog != null) {
			progressDialog.close();
			progressDialog = null;
		}
		deferredRefreshRequested = false;
		FileStruct[] files = deferredRefreshFiles;
		deferredRefreshFiles = null;
		FileStruct subdirFile;
		shell.setCursor(iconCache.stockCursors[1]);
		boolean doUpdate = true;
		// With a file list, the table is relisted only if one of the files is the current folder
		// or sits directly in it; a null list always relists.
		if (files != null) {
			doUpdate = false;
			int i = 0;
			while (i < files.length) {
				FileStruct file = files[i];
				if (file.equals(currentDirectory)) {
					doUpdate = true;
					break;
				}
				subdirFile = file.getParentFile();
				if (subdirFile != null && subdirFile.equals(currentDirectory)) {
					doUpdate = true;
					break;
				}
				i++;
			}
		}
		if (doUpdate)
			workerUpdate(currentDirectory, true);
		// The tree is merged from the roots. Then currentDirectory is nulled so that
		// notifySelectedDirectory reselects the folder and re-expands its path instead of
		// returning early.
		treeRefresh(getRoots());
		FileStruct directory = currentDirectory;
		currentDirectory = null;
		notifySelectedDirectory(directory);
		shell.setCursor(iconCache.stockCursors[0]);
	}

	// 双击文件列表执行的操作适合于特定格式的执行文件
	void doDefaultFileAction(FileStruct[] files) {
		// Acts on the first file only. A folder is opened in the views. A file is pulled with a
		// null destination, and the returned local path is opened with the program the OS
		// associates with it. A null path means the download failed, and an empty one launches
		// nothing.
		if (files.length == 0)
			return;
		FileStruct file = files[0];
		if (file.isDirectory()) {
			notifySelectedDirectory(file);
			return;
		} else if (null != mListener) {
			progressDialog = new ProgressDialog(shell, 3);
			progressDialog.setDetailFile(file, 3);
			progressDialog.open();
			String fileName = mListener.pullFile(file, null, new BaseObexClientImp.WorkListener() {
				@Override
				public void onWork(long workCompleted, long totalWork, long workdone) {
					if (!progressDialog.isCancelled()) {
						progressDialog.setTotalWorkUnits((int) totalWork);
						progressDialog.setProgress((int) workCompleted);
					} else {
						mListener.cancel();
					}
				}
			});
			progressDialog.close();
			progressDialog = null;
			if (null == fileName) {
				ODSMessageDialog msgbox = new ODSMessageDialog(shell, shell.getText(), null, getResourceString(LanguageManager.errorDownloadFilemessage, new Object[] { file.getName() }), SWT.ICON_ERROR,
						new String[] { LanguageManager.LABEL_OK }, 0);
				msgbox.open();
			} else {
				if (0 != fileName.length()) {
					if (!Program.launch(fileName)) {
						ODSMessageDialog msgbox = new ODSMessageDialog(shell, shell.getText(), null, getResourceString(LanguageManager.errorFailedLaunchmessage, new Object[] { fileName }), SWT.ICON_ERROR,
								new String[] { LanguageManager.LABEL_OK }, 0);
						msgbox.open();
					}
				}
			}
		}
	}

	// 返回上一级目录
	void doParent() {
		if (currentDirectory == null)
			return;
		// A null parent is ignored by notifySelectedDirectory.
		notifySelectedDirectory(currentDirectory.getParentFile());
	}

	// 刷新当前目录文件列表
	void doRefresh() {
		// Drops only the current folder's cached listing before a full refresh; other cached
		// folders, including those in the tree, are reused.
		if (null != currentDirectory) {
			String path = currentDirectory.getAbsolutePath();
			if (mFileHash.containsKey(path)) {
				mFileHash.remove(path);
			}
		}
		notifyRefreshFiles(null);
	}

	// dnd的拖放是否有效
	private boolean dropTargetValidate(DropTargetEvent event, FileStruct file) {
		// Only folders accept drops. Any operation other than move or copy becomes move, and when
		// no drag from this window is active the operation is forced to copy, since outside files
		// are pushed. The decision is left in event.detail, and the return value says whether a
		// drop is allowed.
		if (file == null || !file.isDirectory()) {
			event.detail = DND.DROP_NONE;
		} else {
			if ((event.detail != DND.DROP_MOVE) && (event.detail != DND.DROP_COPY)) {
				event.detail = DND.DROP_MOVE;
			}
			if (!isDragging)
				event.detail = DND.DROP_COPY;
		}
		return event.detail != DND.DROP_NONE;
	}

	// dnd的拖放处理
	private void dropTargetHandleDrop(DropTargetEvent event, FileStruct file) {
		// Internal drops move or copy the items currently selected in the table if it has focus,
		// otherwise in the tree; the names in event.data are not used for that. External drops
		// push the dropped local paths. Either way the target's cached listings are evicted and
		// the view is refreshed.
		if (!dropTargetValidate(event, file))
			return;

		if (event.data == null) {
			event.detail = DND.DROP_NONE;
		}

		if (event.detail == DND.DROP_NONE)
			return;

		boolean isSuccess = true;
		if (internalAction) {
			String[] sourceNames = (String[]) event.data;
			FileStruct[] files = null;
			if (table.isFocusControl()) {
				TableItem[] ti = table.getSelection();
				files = new FileStruct[ti.length];
				for (int i = 0; i < ti.length; i++) {
					files[i] = (FileStruct) ti[i].getData(TABLEITEMDATA_FILE);
				}
			} else {
				TreeItem[] ti = tree.getSelection();
				files = new FileStruct[ti.length];
				for (int i = 0; i < ti.length; i++) {
					files[i] = (FileStruct) ti[i].getData(TABLEITEMDATA_FILE);
				}
			}
			if (0 < files.length) {
				// 在移动文件前先把源目录缓存清空
				removeFileHash(files[0].getParentFile());
			}
			moveFiles(files, file, event.detail == DND.DROP_COPY);
		} else {
			pushFiles((String[]) event.data, file);
		}
		if (isSuccess) {
			removeFileHash(file);
			doRefresh();
		}
	}

	private boolean moveFiles(FileStruct[] srcs, FileStruct dst, boolean bCopy) {

		// Rejects the whole batch when any source already sits in the target folder (with a
		// message only for copy), or when the target is the source or lies below it. For /sdcard/a
		// the prefix is /sdcard/a/, so /sdcard/a/b/ is refused while /sdcard/ab/ passes.
		for (FileStruct src : srcs) {
			if ((null != src.getParentFile()) && src.getParentFile().getAbsolutePath().equals(dst.getAbsolutePath())) {
				if (bCopy) {
					String strMsg;
					strMsg = MessageFormat.format(LanguageManager.EXPLORE_FILE_EXIST, src.getName());
					ODSMessageDialog msgbox = new ODSMessageDialog(shell, LanguageManager.ConfirmInfo, null, strMsg, SWT.ICON_QUESTION, new String[] { LanguageManager.LABEL_OK }, 0);
					msgbox.open();
				}
				return false;
			}
			// 复制的目标文件夹为源文件夹或其带级子目录
			String srcPath = src.getAbsolutePath();
			if (!srcPath.endsWith("/")) {
				srcPath = srcPath + "/";
			}
			if ((dst.getAbsolutePath() + "/").startsWith(srcPath)) {

				String strMsg;
				strMsg = MessageFormat.format(LanguageManager.EXPLORE_COPY_ERROR, src.getName());
				strMsg += " " + LanguageManager.COPY_DESTDIR_SAME;
				ODSMessageDialog msgbox = new ODSMessageDialog(shell, LanguageManager.ConfirmInfo, null, strMsg, SWT.ICON_QUESTION, new String[] { LanguageManager.LABEL_OK }, 0);
				msgbox.open();
				return false;
			}
		}

		// 是否存在同名文件夹或文件
		String duplicateFileNames = "";
		// Name clashes in the target are matched ignoring case and need one Yes for the whole
		// batch.
		for (FileStruct file : dst.getChildFiles()) {
			for (FileStruct src : srcs) {
				if (src.getName().equalsIgnoreCase(file.getName())) {
					duplicateFileNames = duplicateFileNames + "  " + src.getName() + "\n";
				}
			}
		}
		if ("" != duplicateFileNames) {
			ODSMessageDialog msgbox = new ODSMessageDialog(shell, LanguageManager.ConfirmInfo, null, LanguageManager.ConfirmInfo_File + "\n" + duplicateFileNames + LanguageManager.ConfirmInfo_Exists, 3,
					new String[] { LanguageManager.Label_Yes, LanguageManager.Label_No }, 0);
			if (msgbox.open() != 0) {
				return false;
			}
		}

		// The dialog mode is 0 for copy and 2 for move, the same value moveOne passes to
		// setDetailFile.
		progressDialog = new ProgressDialog(shell, bCopy ? 0 : 2);
		progressDialog.open();
		try {
			int count = 0;
			int retVal = 0;
			int totalCount = 0;
			progressDialog.setMessageLabel(LanguageManager.FileViewer_CalcFiles);
			mPushTotalSize = 0;
			for (FileStruct src : srcs) {
				LoadFiles(src, progressDialog);
				totalCount += src.getTotalCount();
			}

			// Only copies are checked against the free space.
			if (bCopy) {
				// 判断SD卡容量是否足够
				if (mPushTotalSize >= FolderListXmlParser.FreeSpace) {
					ODSMessageDialog msgbox = new ODSMessageDialog(shell, LanguageManager.ConfirmInfo, null, LanguageManager.SDCARD_NOT_AVAILABLE, SWT.ICON_QUESTION, new String[] { LanguageManager.LABEL_OK }, 0);
					msgbox.open();
					return false;
				}
			}
			// Progress runs from 0 to 100 for each item and is fed from the move status.
			progressDialog.setTotalWorkUnits(100);

			if (progressDialog.isCancelled()) {
				return true;
			}
			for (FileStruct src : srcs) {
				// bRootFile is true only when the target is the current folder, so moved names are
				// queued for selection only when they land in view.
				retVal = moveOne(progressDialog, src, dst, count, totalCount, dst == currentDirectory, bCopy);
				count = retVal;
				if (-1 == retVal) {
					return false;
				}
				if (!bCopy) {
					// 如果是剪切，操作完成后删除缓存
					if (mSrcList.size() > 0) {
						mSrcList.remove(0);
					}
				}
			}
			return true;
		} finally {
			progressDialog.close();
			progressDialog = null;
		}
	}

	/**
	 * Returns the new running count, or -1. For a folder, each child is moved first into a
	 * destination named after the folder, and then the folder entry itself; the count rises once
	 * per entry. After moveFile starts the operation, getMoveStatus is polled. A first byte above
	 * 1 ends it, with 2 meaning success; below that, the second byte is shown as progress, and a
	 * cancel calls cancelMove.
	 */
	private int moveOne(ProgressDialog progressDialog, FileStruct src, FileStruct targetParent, int count, int total, boolean bRootFile, boolean bCopy) {
		int retVal = count;

		if (src.isDirectory()) {

			for (FileStruct fs : src.mChildfiles) {
				FileStruct file = new FileStruct(targetParent, src.getName(), src.isDirectory());

				retVal = moveOne(progressDialog, fs, file, count, total, bRootFile, bCopy);
				count = retVal;
				if (-1 == retVal) {
					return -1;
				}
			}
		}

		progressDialog.setMessageLabel(String.format("%d / %d", ++count, total));
		progressDialog.setDetailFile(src, bCopy ? 0 : 2);
		FileStruct destFile = new FileStruct(targetParent, src.getName(), src.isDirectory());
		boolean bMoveResult = false;
		if (mListener.moveFile(src, destFile, bCopy)) {
			byte[] statue;
			while (true) {

				statue = mListener.getMoveStatus();
				if (null == statue) {
					bMoveResult = false;
					break;
				}
				if (statue[0] > 1) {
					if (2 == statue[0]) {
						progressDialog.setProgress(100);
						bMoveResult = true;
					} else {
						bMoveResult = false;
					}
					break;
				} else {
					progressDialog.setProgress(statue[1]);
				}
				if (progressDialog.isCancelled()) {
					mListener.cancelMove();
					bMoveResult = false;
					break;
				}
			}
		}

		if (!bMoveResult) {
			return -1;
		}

		retVal = count;

		if (bRootFile) {
			mFileToBeSelected.add(src.getName());
		}

		return retVal;
	}

	private void dragSourceHandleDragFinished(DragSourceEvent event, String[] sourceNames2) {
		if (sourceNames2 == null)
			return;
		if (event.detail == DND.DROP_NONE)
			return;
		String tmpPath = (String) event.data;
	}

	FileStruct[] getRoots() {
		// Returns one root with no parent, built anew on each call; tree matching compares with
		// equals rather than identity.
		FileStruct root = new FileStruct(null, cRootName, true);
		return new FileStruct[] { root };
	}

	/**
	 * Instance initialisers run before any method is called, so getRoots above can read this
	 * field.
	 */
	private final String cRootName = "/sdcard";

	// 获取一个目录文件列表
	FileStruct[] getDirectoryList(FileStruct directory) {
		// 优先从缓存读取
		String path = directory.getAbsolutePath();
		// A cache hit returns the same array object each time, already sorted; callers should not
		// reorder it.
		if (mFileHash.containsKey(path)) {
			return (FileStruct[]) mFileHash.get(path);
		}
		FileStruct[] files = null;
		if (null != mListener) {
			// Setting the wait cursor touches the shell, so this must run on the UI thread;
			// workerExecute calls it inside syncExec.
			shell.setCursor(iconCache.stockCursors[1]);
			files = mListener.getFiles(directory);
			shell.setCursor(iconCache.stockCursors[0]);
		}
		// A null listing becomes an empty array and is not cached, so the next call asks the
		// listener again.
		if (files == null) {
			return new FileStruct[0];
		}
		sortFiles(files);
		mFileHash.put(path, files);
		return files;
	}

	boolean copyFileStructure(final FileStruct src, FileStruct dst) {
		return true;
	}

	boolean deleteFileStructure(FileStruct file) {
		return true;
	}

	static void sortFiles(FileStruct[] files) {
		// Sorts in place with a merge sort that shares one scratch array; an empty array returns
		// at once.
		sortBlock(files, 0, files.length - 1, new FileStruct[files.length]);
	}

	private static void sortBlock(FileStruct[] files, int p, int r, FileStruct[] temp) {
		int range = r - p + 1;
		// Blocks of fewer than 8 entries are bubble-sorted. Ten entries split at q = 4 into 0..4
		// and 5..9, each bubble-sorted, then merged through temp and copied back from index p.
		if (range < 8) {
			for (int i = r; i > p; i--) {
				for (int j = r; j > p; j--) {
					if (compareFiles(files[j - 1], files[j]) > 0) {
						FileStruct fi = files[j];
						files[j] = files[j - 1];
						files[j - 1] = fi;
					}
				}
			}
			return;
		}

		int q = (p + r) / 2;
		sortBlock(files, p, q, temp);
		sortBlock(files, q + 1, r, temp);
		int i = p;
		int j = q + 1;
		for (int k = 0; k < range; k++) {
			// Taking from the left half on ties keeps equal entries in their original order.
			if (i <= q && (j > r || compareFiles(files[i], files[j]) <= 0)) {
				temp[k] = files[i++];
			} else {
				temp[k] = files[j++];
			}
		}
		for (int k = 0; k < range; k++) {
			files[k + p] = temp[k];
		}
	}

	/**
	 * Folders sort before files. Within each group, names compare ignoring case, and only names
	 * equal ignoring case fall back to case-sensitive order, which puts A before a.
	 */
	private static int compareFiles(FileStruct fs1, FileStruct fs2) {
		boolean isDirectory1 = fs1.isDirectory();
		boolean isDirectory2 = fs2.isDirectory();

		if (isDirectory1 && !isDirectory2)
			return -1;
		if (isDirectory2 && !isDirectory1)
			return 1;

		int n = fs1.getName().compareToIgnoreCase(fs2.getName());
		if (n == 0)
			n = fs1.getName().compareTo(fs2.getName());
		return n;
	}

	void workerStop() {
		if (workerThread == null) {
			return;
		}
		// Sets both flags and wakes the worker, then keeps dispatching events until the worker
		// clears workerThread, since the worker may be blocked in syncExec waiting on this thread.
		synchronized (workerLock) {
			workerCancelled = true;
			workerStopped = true;
			workerLock.notifyAll();
		}
		while (workerThread != null) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * A repeat request for the folder already queued is ignored unless immediateUpdate is set.
	 * Setting workerCancelled stops the row loop of a listing in progress and keeps the worker
	 * from waiting, so the new folder is listed next. The thread is created on first use.
	 */
	void workerUpdate(FileStruct newDirectory, boolean immediateUpdate) {
		if (newDirectory == null) {
			return;
		}
		if ((immediateUpdate == false) && (workerNextDir != null)) {
			if (workerNextDir.equals(newDirectory)) {
				return;
			}
		}
		synchronized (workerLock) {
			workerNextDir = newDirectory;
			workerStopped = false;
			workerCancelled = true;
			workerLock.notifyAll();
		}
		if (workerThread == null) {
			workerThread = new Thread(workerRunnable, "FileViewerUpdateWorker");
			workerThread.start();
		}
	}

	private final Runnable workerRunnable = new Runnable() {
		public void run() {
			// Loops until workerStopped is set: it takes the newest requested folder, lists it,
			// and waits only if no cancel or newer request arrived meanwhile, so a request made
			// during a listing is not lost.
			while (workerStopped == false) {
				synchronized (workerLock) {
					workerCancelled = false;
					workerStateDir = workerNextDir;
				}
				workerExecute(); // 更新表格内容
				synchronized (workerLock) {
					try {
						// wait until interrupted, cancelled, or until
						// signaled to process a new directory
						if (!workerCancelled && workerStateDir == workerNextDir) {
							workerLock.wait();
						}
					} catch (InterruptedException e) {
					}
				}
			}
			// Clearing workerThread and waking the display let workerStop's event loop see the
			// exit.
			workerThread = null;
			display.wake();
		}
	};

	private void workerExecute() {
		try {
			final FileStruct[][] listing = new FileStruct[1][];
			// The table is cleared, tagged with the folder and given its listing on the UI thread
			// before any rows are added.
			display.syncExec(new Runnable() {
				public void run() {
					tableContentsOfLabel.setText(getResourceString(LanguageManager.detailsContentsOftext, new Object[] { workerStateDir.getPath() }));
					table.removeAll();
					table.setData(TABLEDATA_DIR, workerStateDir);
					listing[0] = getDirectoryList(workerStateDir);
				}
			});

			final FileStruct[] files = listing[0];
			final Display fDisplay = display;

			// Rows are added one at a time, each through its own syncExec, until the list ends or
			// a cancel arrives.
			for (int i = 0; workerCancelled == false && i < files.length; i++) {
				workerAddFileDetails(files[i]);
			}
			if (0 == mFileToBeSelected.size()) {
				return;
			}
			// 选中某些元素，在主线程中执行
			fDisplay.syncExec(new Runnable() {
				public void run() {
					TableItem[] tableItems = table.getItems();
					List<FileStruct> selectItems = new ArrayList<FileStruct>();
					List<Integer> selectNum = new ArrayList<Integer>();

					for (int i = 0; i < tableItems.length; ++i) {
						FileStruct tmp = (FileStruct) tableItems[i].getData(TABLEITEMDATA_FILE);
						if (-1 != mFileToBeSelected.indexOf(tmp.getName())) {
							selectItems.add(tmp);
							selectNum.add(i);
						}
					}

					int[] n = new int[selectItems.size()];
					for (int i = 0; i < selectNum.size(); ++i) {
						n[i] = selectNum.get(i);
					}

					table.select(n);
					mFileToBeSelected.clear();
					table.setFocus();
				}
			});

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private void workerAddFileDetails(FileStruct file) {
		// Builds the five column strings on the worker thread and creates the row inside syncExec,
		// skipping it if the shell is gone.
		final String name = file.getName();

		String treateTime;
		SimpleDateFormat formatTime = new SimpleDateFormat("yyyyMMddHHmmss");

		try {
			// lastModified is parsed as a 14-digit year-to-second string and reformatted for the
			// Modified column; unparseable text shows LanguageManager.DateError.
			treateTime = dateFormat.format(formatTime.parse(file.lastModified()));
		} catch (ParseException e) {
			treateTime = LanguageManager.DateError;
		}
		final String time = treateTime;
		String permition = file.getPerm();

		final String[] strings = new String[5];
		Image iconImage;

		if (file.isDirectory()) {
			strings[2] = getResourceString(LanguageManager.filetypeFolder);
			strings[1] = "";
			iconImage = iconCache.stockImages[2];
		} else {
			// Size is rounded to the nearest KB, so 1535 bytes gives 1 and 1536 gives 2.
			long size = new Long((file.length() + 512L) / 1024L + 0);
			strings[1] = getResourceString(LanguageManager.filesizeKB, new Object[] { size });
			int index = name.lastIndexOf('.');
			if (index != -1) {
				// Type name and icon come from the OS program registered for the extension
				// including its dot, such as .txt. Without one, the type shows the extension in
				// upper case with a stock icon.
				String ext = name.substring(index);
				Program program = Program.findProgram(ext);
				if (program != null) {
					strings[2] = program.getName();
					iconImage = iconCache.getIconFromProgram(program);
				} else {
					strings[2] = getResourceString(LanguageManager.filetypeUnknown, new Object[] { ext.toUpperCase() });
					iconImage = iconCache.stockImages[3];
				}
			} else {
				strings[2] = getResourceString(LanguageManager.filetypeNone);
				iconImage = iconCache.stockImages[3];
			}
		}

		String pem2;
		pem2 = "";
		// The three checks ignore case; any other permission string leaves the column blank.
		if (permition.equalsIgnoreCase("R")) {
			pem2 = permissions[0];
		}
		if (permition.equalsIgnoreCase("W")) {
			pem2 = permissions[1];
		}
		if (permition.equalsIgnoreCase("RW")) {
			pem2 = permissions[2];
		}
		strings[0] = name;
		strings[3] = time;
		strings[4] = pem2;

		final Image fImage = iconImage;
		final FileStruct fFile = file;
		display.syncExec(new Runnable() {
			public void run() {
				if (shell.isDisposed()) {
					return;
				}
				TableItem item = new TableItem(table, SWT.NULL);
				item.setText(strings);
				item.setImage(fImage);
				item.setData(TABLEITEMDATA_FILE, fFile);
			}
		});
	}

	@Override
	public void OnFileChanged(final String fileOSName, final FileStruct fs) {
		ShellHelper.safeAsyncCall(TAG, shell, new Runnable() {
			@Override
			public void run() {
				String strFormat = MessageFormat.format(LanguageManager.FileModifyQuery, fs.getName());
				ODSMessageDialog msgBox = new ODSMessageDialog(shell, LanguageManager.ConfirmInfo, null, strFormat, 3,
						new String[] { LanguageManager.Label_Yes, LanguageManager.Label_No }, 0);
				if (0 != msgBox.open()) {
					return;
				}
				if (null != mListener) {
					progressDialog = new ProgressDialog(shell, 4);
					progressDialog.setDetailFile(fs, 4);
					progressDialog.open();
					if (!mListener.pushFile(fs, fileOSName, new BaseObexClientImp.WorkListener() {
						@Override
						public void onWork(long workCompleted, long totalWork, long workdone) {
							if (!progressDialog.isCancelled()) {
								progressDialog.setTotalWorkUnits((int) totalWork);
								progressDialog.setProgress((int) workCompleted);
							} else {
								mListener.cancel();
							}
						}
					})) {
						progressDialog.close();
						progressDialog = null;
						msgBox = new ODSMessageDialog(shell, LanguageManager.Info, null, LanguageManager.SaveFileFailed, SWT.ICON_ERROR, new String[] { LanguageManager.LABEL_OK }, 0);
						msgBox.open();
					} else {
						progressDialog.close();
						progressDialog = null;
					}
				}

			}
		});
	}

}
