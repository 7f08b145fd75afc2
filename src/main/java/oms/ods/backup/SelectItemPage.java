/*
 * Shows the service's backup list as a checkbox tree with three levels: an "all" root, the list
 * items, and their entries. It then turns the user's checks back into a pruned BackupList.
 * BuildList fills the tree and stores each model object as its item's data. The selection listener
 * spreads a check downward, recomputes the ancestors' checked and grayed state, and marks the page
 * complete only while the root is checked. GetSelectedList removes unchecked items and entries
 * from the list object kept on the root, so BuildList must run first.
 */
package oms.ods.backup;

import oms.bru.services.BackupList;
import oms.bru.services.BackupListItem;
import oms.bru.services.BackupListItemEntry;
import oms.ods.language.LanguageManager;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class SelectItemPage extends WizardPage {

	private Tree tree;
	private Composite mParent;
	private TreeItem root ;
	/**
	 * Create the wizard page
	 */
	public SelectItemPage() {
		super("wizardPage");
		setTitle(LanguageManager.SelectItemPage_Select);
		setDescription(LanguageManager.WorkingPage_SelectAtleast1);
	}

	/**
	 * Create contents of the wizard
	 * @param parent
	 */
	public void createControl(Composite parent) {
		mParent = parent;
		
		// The page starts incomplete, so Next stays disabled until something is checked.
		setPageComplete(false);
		Composite container = new Composite(parent, SWT.NULL);

		setControl(container);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		tree = new Tree(container, SWT.CHECK);

		TreeColumn tclmnitem = new TreeColumn(tree, SWT.LEFT);
		tclmnitem.setText(LanguageManager.SelectItemPage_Name);
		tclmnitem.setWidth(200);

		tree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Events whose detail is not 32 leave the tree and the page state unchanged.
				if(e.detail == 32){
					TreeItem item = (TreeItem) e.item;
					// The toggled item's check is copied to its children and grandchildren with
					// gray cleared, which covers every level below any node in this three-level
					// tree.
					item.setGrayed(false);
					for(TreeItem it:item.getItems()){
						it.setChecked(item.getChecked());
						it.setGrayed(false);
						for(TreeItem sub:it.getItems()){
							sub.setChecked(it.getChecked());
							sub.setGrayed(false);
						}
					}
					TreeItem parent = item.getParentItem();
					if(null != parent){
						// The parent is checked if any child is checked and grayed unless all are.
						// For example, 2 of 3 checked gives checked and grayed, and 0 of 3 gives
						// unchecked (still grayed).
						int count = 0;
						for(TreeItem child:parent.getItems()){
							if(child.getChecked()) count++;
						}
						
						parent.setChecked(count > 0);
						parent.setGrayed(count < parent.getItems().length);
						
						// In a three-level tree there are at most two ancestors, so the same count
						// is repeated once for the root.
						parent = parent.getParentItem();
						if(null != parent){
							count = 0;
							for(TreeItem child:parent.getItems()){
								if(child.getChecked()) count++;
							}
							
							parent.setChecked(count > 0);
							parent.setGrayed(count < parent.getItems().length);
						}
					}
					setPageComplete(root.getChecked());
				}
			}
		});
		tree.addTreeListener(new TreeListener() {
			
			@Override
			public void treeExpanded(TreeEvent e) {
				
			}
			
			@Override
			public void treeCollapsed(TreeEvent e) {
				
			}
		});
	}
	
	/**
	 * 构造备份列表
	 * @param list
	 */
	public void BuildList(BackupList list){
		if(null == list){
			// With no list, only the description changes and the tree keeps its old contents.
			// Error 211 gets the service-busy text.
			if(211 == ((BackupWizard)getWizard()).Backuper.getLastError()){
				this.setDescription(LanguageManager.WorkingPage_SERVICE_BUSY);
			}else{
				this.setDescription(LanguageManager.SelectItemPage_getbackupListfailed);
			}
			return;
		}
		
		// Old items are removed before rebuilding, so reloading the list does not duplicate rows.
		tree.removeAll();
		tree.clearAll(true);
		
		root = new TreeItem(tree, SWT.NONE, 0);
		root.setText(LanguageManager.SelectItemPage_ALL);
		// The root holds the list object itself, which GetSelectedList later prunes in place.
		root.setData(list);
		
		for(BackupListItem listItem:list.listItem){
			TreeItem item = new TreeItem(root, SWT.NONE);
			item.setText(new String[]{listItem.name});
			item.setData(listItem);
			
			for(BackupListItemEntry entry:listItem.listItemEntry){
				TreeItem subItem = new TreeItem(item, SWT.NONE);
				subItem.setText(new String[]{entry.name});
				subItem.setData(entry);
			}
		}
		
		root.setExpanded(true);
	}
	
	/**
	 * 生成选择列表 
	 * @return
	 */
	public BackupList GetSelectedList(){
		// Null means nothing is selected. The root is checked whenever any child is, so a partial
		// selection still gives a list.
		if(root.getChecked()){
			BackupList list = (BackupList) root.getData();
			
			// The loop walks tree items and removes from the model lists, so it never changes the
			// collection it is iterating.
			for(TreeItem item:root.getItems()){
				
				BackupListItem listItem = (BackupListItem) item.getData();
				if(item.getChecked()){
					for(TreeItem subItem:item.getItems()){
						BackupListItemEntry entry = (BackupListItemEntry) subItem.getData();
						// Inside a checked or grayed item, only the entries left unchecked are
						// removed.
						if(!subItem.getChecked()){
							listItem.listItemEntry.remove(entry);
						}
					}
				}else{
					list.listItem.remove(listItem);
				}
				
			}
			
			return list;
		}
		
		return null;
	}

	@Override 
	public IWizardPage getPreviousPage() {
		// Back navigation is decided by the wizard's page order, not by a previous page stored on
		// this page.
		return getWizard().getPreviousPage(this);
	}
}
