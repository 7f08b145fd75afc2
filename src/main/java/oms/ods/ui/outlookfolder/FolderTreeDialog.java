/*
 * Lets the user pick a MAPI folder of one requested type from a tree of all message stores.
 * createDialogArea builds a label and a tree, then initData sets the type-specific label and fills
 * categories with one root Category per store, each holding the folder tree from
 * Category.constructCategory. setTreeViewer binds that list to a JFace TreeViewer. OK is enabled
 * only while the selected node's Type equals folderType. Pressing it records the folder and the
 * EntryId of its top-level store item, which callers read through getSelectedFolder and
 * getSelectedStore after the dialog closes.
 */
package oms.ods.ui.outlookfolder;

import java.util.Vector;

import oms.mapi.MapiOperator;
import oms.mapi.folder.MapiFolderInfo;
import oms.ods.language.LanguageManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class FolderTreeDialog extends Dialog {

	/**
	 * Type code the user must select; it also chooses the label text for codes 4, 5, 7 and 8.
	 */
	private int folderType;

	private Label labelTitle;

	private Tree tree;
	private Button okButton;
	private Composite comp;

	private MapiFolderInfo folder;
	private String store;
	
	/**
	 * Tree input: one store Category per store, filled by initFolders.
	 */
	Vector<Category> categories = new Vector<Category>();
	private String profileKey;
	private MapiOperator mapiOperator;
	
	public FolderTreeDialog(MapiOperator mapiOperator, Shell shell, int folderType, String profileKey) {
		super(shell);
		this.mapiOperator = mapiOperator;
		this.folderType = folderType;
		this.profileKey = profileKey;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(LanguageManager.OUTLOOKFOLDER_DIALOG_TITLE);
	}

	protected int getShellStyle() {
		return super.getShellStyle() | SWT.MAX;
	}

	protected Point getInitialSize() {
		return new Point(310, 400);
	}

	protected Control createDialogArea(Composite parent) {
		comp = (Composite) super.createDialogArea(parent);

		labelTitle = new Label(comp, SWT.NONE);

		tree = new Tree(comp, SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		tree.setLayoutData(data);

		initData();
		this.setTreeViewer();
		
		return comp;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Starts disabled; the tree's selection listener enables it once a folder of the requested
		// type is selected.
		okButton = createButton(parent, IDialogConstants.OK_ID,LanguageManager.OUTLOOKFOLDER_OK, true);
		okButton.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID,LanguageManager.OUTLOOKFOLDER_CANCEL, false);
	}

	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case IDialogConstants.OK_ID:
			// The OK button is enabled only by selecting an item, so the selection is read as
			// non-empty.
			TreeItem ti = this.tree.getSelection()[0];
			this.folder = ((Category)ti.getData()).getInfo();
			TreeItem p = ti.getParentItem();
			
			// walk up to the top-level store item
			while (p.getParentItem() != null) {
				p = p.getParentItem();
			}
			
			// Top-level items are the store nodes made in initFolders, whose EntryId holds the
			// store id.
			Category c = (Category) p.getData();
			this.store = c.getInfo().EntryId;
			
			break;
		case SET_DEFAULT_ID:
			selectDefaultFolder();
			break;
		}
		super.buttonPressed(buttonId);
	}

	private static final int SET_DEFAULT_ID = 100;

	/**
	 * Only the top-level items are scanned; tree.select fires no selection event, so the OK button
	 * is enabled here directly.
	 */
	private void selectDefaultFolder() {
		TreeItem[] items = this.tree.getItems();
		Object o;
		for (TreeItem i : items) {
			o = i.getData();
			if (o instanceof Category) {
				MapiFolderInfo f = ((Category) o).getInfo();
				if (f.Type == this.folderType && f.IsDefault) {
					this.tree.select(i);
					okButton.setEnabled(true);
					return;
				}
			}
		}
	}

	private void initData() {
		String title = "";
		
		switch (this.folderType) {
		case 4:
			title = LanguageManager.OUTLOOKFOLDER_SELECT_CALENDAR;
			break;
		case 5:
			title = LanguageManager.OUTLOOKFOLDER_SELECT_CONTACT;
			break;
		case 7:
			title = LanguageManager.OUTLOOKFOLDER_SELECT_NOTE;
			break;
		case 8:
			title = LanguageManager.OUTLOOKFOLDER_SELECT_TASK;
			break;
		}
		
		labelTitle.setText(title);

		this.initFolders();
	}
	
	private void initFolders(){	
		// store list holds pairs of entry id and name
		String[] storeList = mapiOperator.getStore();
		String storeId;
		String storeName;
		// Entries are read two at a time: [id0, name0, id1, name1] gives two stores, and an odd
		// trailing entry is skipped.
		for (int i = 0; i < storeList.length/2; i++) {
			storeId = storeList[i*2];
			storeName = storeList[i*2+1];
			MapiFolderInfo fi = new MapiFolderInfo();
			fi.Name = storeName;
			fi.EntryId = storeId;

			// Store nodes carry only Name and EntryId and have no parent; they get no children
			// when constructCategory is given null.
			Category c = new Category(fi,null);
			c.setSubCategories(Category.constructCategory(mapiOperator.getFolders(storeId),this.folderType));
			categories.add(c);
		}
	}

	private void setTreeViewer() {
		TreeViewer tv = new TreeViewer(tree);
		tv.setContentProvider(new ITreeContentProvider() {
			public Object[] getChildren(Object element) {
				Vector<Category> subCategories = (Vector<Category>) ((Category)element).getSubCategories();
				if(null == subCategories){
					return new Object[]{};
				}
				return subCategories.toArray();
			}

			public Object getParent(Object element) {
				return ((Category)element).getParent();
			}

			// Any non-null list counts, so a store whose constructCategory result is an empty
			// Vector still shows as expandable.
			public boolean hasChildren(Object element) {
				if (((Category) element).getSubCategories() != null) {
					return true;
				}
				return false;
			}

			// The input is the categories Vector passed to setInput below; any other input yields
			// no roots.
			public Object[] getElements(Object input) {
				if (input != null && input instanceof Vector) {
					return ((Vector<Category>) input).toArray();
				}
				return new Object[] {};
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
		});
		tv.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((Category) element).getInfo().Name;
			}
		});
		tv.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				TreeSelection s = (TreeSelection) event.getSelection();
				Category selected = (Category) s.getFirstElement();
				// Any node whose Type differs, such as a type 10 folder when another type is
				// requested, disables OK.
				if (selected.getInfo().Type == folderType) {
					okButton.setEnabled(true);
				}else{
					okButton.setEnabled(false);
				}
			}
		});
		// Set after the providers, because the viewer builds its items from this input through
		// them.
		tv.setInput(categories);
		tv.expandToLevel(2);
	}

	public MapiFolderInfo getSelectedFolder() {
		return folder;
	}

	public static FolderTreeDialog create(MapiOperator operator, Shell activeShell, int type, String key) {
		return new FolderTreeDialog(operator, activeShell, type, key);
	}

	public String getSelectedStore() {
		return store;
	}
}
