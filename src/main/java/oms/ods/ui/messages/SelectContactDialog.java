/*
 * A modal recipient picker. The left table lists database contacts whose first number does not
 * match any current recipient, and the right table lists the recipients. The Add/Delete buttons or
 * a double-click move entries between the two tables. Entries are display strings, either
 * "name(number)" or a bare number. Moves edit the backing lists directly, then refresh both
 * viewers. Typing in the search box swaps the left viewer's input to a filtered list. On OK, the
 * right table's rows are written as names into the caller's address text and handed to the
 * ChatDialog as a number-to-name table.
 */
package oms.ods.ui.messages;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import oms.android.vdata.card.ContactStruct;
import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.syncml.db.ContactsTables;
import oms.ods.syncml.db.DatabaseOperator;
import oms.util.StringUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class SelectContactDialog extends Dialog implements SelectionListener, MouseListener{

	private Table allContactsTable;
	private TableViewer allContactsTableViewer;
	/**
	 * Unselected contacts; this is the left viewer's input whenever no search is active.
	 */
	private List<String> allContacts;
	/**
	 * The caller's own list, edited in place, so additions and removals stay in it even if the
	 * dialog is cancelled.
	 */
	private List<String> selectedContacts;
	/**
	 * Null until the search text first changes after setup. It is read or changed only while a
	 * real query is present.
	 */
	private List<String> searchContacts;
	/**
	 * Caller's field that receives the chosen names when OK is pressed.
	 */
	private StyledText textAddress;
	private CLabel allContactsLabel;
	private CLabel selectedContactsLabel;
	private Table selectedContactsTable;
	private TableViewer selectedContactsTableViewer;
	private Text searchText;
	private Button buttonAdd;
	private Button buttonDelete;
	/**
	 * Receives the address table and a refresh request when OK is pressed.
	 */
	private ChatDialog source;
	
	public SelectContactDialog(Shell parentShell,StyledText addressText,List<String> selectedContacts, ChatDialog source) {
		super(parentShell);
		this.textAddress=addressText;
		this.selectedContacts = selectedContacts;
		this.source = source;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(LanguageManager.MESSAGING_ADD_CONTACTS);
		super.configureShell(newShell);
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(500, 450);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		composite.setLayout(new FormLayout());
		allContactsLabel = new CLabel(composite, SWT.NONE);
		FormData fd_allContactsLabel = new FormData();
		fd_allContactsLabel.left = new FormAttachment(0, 10);
		fd_allContactsLabel.top = new FormAttachment(0, 10);
		fd_allContactsLabel.width = 225;
		allContactsLabel.setLayoutData(fd_allContactsLabel);
		allContactsLabel.setText(LanguageManager.CONTACT);
		
		selectedContactsLabel = new CLabel(composite, SWT.NONE);
		FormData fd_selectedContactsLabel = new FormData();
		fd_selectedContactsLabel.top = new FormAttachment(allContactsLabel, 0, SWT.TOP);
		fd_selectedContactsLabel.width = 180;
		selectedContactsLabel.setLayoutData(fd_selectedContactsLabel);
		selectedContactsLabel.setText(LanguageManager.MESSAGING_SELECT_CONTACTS);
		
		searchText = new Text(composite, SWT.BORDER);
		FormData fd_searchText = new FormData();
		fd_searchText.left = new FormAttachment(0, 10);
		fd_searchText.width = 179;
		fd_searchText.top = new FormAttachment(allContactsLabel);
		searchText.setLayoutData(fd_searchText);
		// The tip text doubles as a placeholder, marked grey. The Modify listener below is added
		// afterwards, so setting the tip here does not trigger a search.
		searchText.setText(LanguageManager.MESSAGING_SEARCH_TIP);
		searchText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		searchText.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				searchContacts = new ArrayList<String>();
				String text = searchText.getText().trim();
				// The placeholder counts as no query. Matching is a case-sensitive substring test
				// on the display string: "ann" matches "Joanna(123)" but not "Ann(123)".
				if(!StringUtil.isNullOrEmpty(text) && !text.equals(LanguageManager.MESSAGING_SEARCH_TIP)){
					for(String contact : allContacts){
						if(contact.contains(text)){
							searchContacts.add(contact);
						}
					}
					allContactsTableViewer.setInput(searchContacts);
					allContactsTableViewer.refresh();
				}else{
					allContactsTableViewer.setInput(allContacts);
					allContactsTableViewer.refresh();
				}
			}
		});
		searchText.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent arg0) {
				// Restores the grey placeholder when the box is left empty. This setText fires
				// Modify, which shows the full list again.
				if(StringUtil.isNullOrEmpty(searchText.getText())){
					searchText.setText(LanguageManager.MESSAGING_SEARCH_TIP);
					searchText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
				}
			}
			@Override
			public void focusGained(FocusEvent arg0) {
				searchText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
				// Clears the placeholder so typing starts from an empty box; the resulting Modify
				// event resets the left list to all contacts.
				if(searchText.getText().equals(LanguageManager.MESSAGING_SEARCH_TIP)){
					searchText.setText("");
				}
			}
		});
		
		allContactsTable = new Table(composite, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		FormData fd_allContactsTable = new FormData();
		fd_allContactsTable.top = new FormAttachment(searchText, 2);
		fd_allContactsTable.left = new FormAttachment(0, 10);
		fd_allContactsTable.bottom = new FormAttachment(100, 0);
		fd_allContactsTable.width = 165;
		allContactsTable.setLayoutData(fd_allContactsTable);
		
		allContactsTableViewer = buildAndLayoutTable(allContactsTable);
		allContactsTable.setFocus();
		attachContentProvider(allContactsTableViewer);
		attachLabelProvider(allContactsTableViewer);
		// A contact is left out of the left table when its first number and any recipient's number
		// contain one another. For example, recipient "+15550001" excludes contact "5550001".
		List<ContactStruct> all = ContactsTables.Peoples.loadBasicContactInfo(DatabaseOperator.instance().getConn());
		allContacts = new ArrayList<String>();
		for(ContactStruct contact : all){
			boolean isSelected = false;
			String num = ((ContactStruct.PhoneData) contact.getPhoneList().get(0)).getData();
			for(String to_addr : selectedContacts){
				String sel_num = SmsUtil.getNumberByAddr(to_addr);
				if(sel_num.contains(num) || num.contains(sel_num)){
					isSelected = true;
					break;
				}
			}
			if(!isSelected){
				// Named contacts appear as "name(number)"; unnamed ones appear as the bare number.
				if(!StringUtil.isNullOrEmpty(contact.name)){
					allContacts.add(contact.name+"("+num+")");
				}else{
					allContacts.add(num);
				}
			}
		}
		allContactsTableViewer.setInput(allContacts);
		
		selectedContactsTable = new Table(composite, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		// The label's left edge can only be tied to the selected table once that table exists, so
		// this attachment is set here rather than with the label's other layout data.
		fd_selectedContactsLabel.left = new FormAttachment(selectedContactsTable, 0, SWT.LEFT);
		FormData fd_selectedContactsTable = new FormData();
		fd_selectedContactsTable.top = new FormAttachment(selectedContactsLabel);
		fd_selectedContactsTable.bottom = new FormAttachment(100);
		fd_selectedContactsTable.right = new FormAttachment(100, -10);
		fd_selectedContactsTable.width = 165;
		selectedContactsTable.setLayoutData(fd_selectedContactsTable);
		
		selectedContactsTableViewer = buildAndLayoutTable(selectedContactsTable);
		attachContentProvider(selectedContactsTableViewer);
		attachLabelProvider(selectedContactsTableViewer);
		// The input is the caller's list itself, so refresh() after editing selectedContacts shows
		// the change without a new setInput.
		selectedContactsTableViewer.setInput(selectedContacts);
		
		buttonAdd = new Button(composite, SWT.NONE);
		FormData fd_buttonAdd = new FormData();
		fd_buttonAdd.left = new FormAttachment(allContactsTable, 10);
		fd_buttonAdd.right = new FormAttachment(selectedContactsTable, -10);
		fd_buttonAdd.top = new FormAttachment(allContactsLabel, 150);
		buttonAdd.setLayoutData(fd_buttonAdd);
		buttonAdd.setText(LanguageManager.MESSAGING_ADD + " >>");
		// Both buttons start disabled; selecting a row in a table enables only the button that
		// acts on that table.
		buttonAdd.setEnabled(false);
		
		buttonDelete = new Button(composite, SWT.NONE);
		FormData fd_buttonDelete = new FormData();
		fd_buttonDelete.left = new FormAttachment(allContactsTable, 10);
		fd_buttonDelete.right = new FormAttachment(selectedContactsTable, -10);
		fd_buttonDelete.top = new FormAttachment(allContactsLabel, 200);
		buttonDelete.setLayoutData(fd_buttonDelete);
		buttonDelete.setText("<< " + LanguageManager.MESSAGING_DELETE);
		buttonDelete.setEnabled(false);
		
		buttonAdd.addSelectionListener(this);
		buttonDelete.addSelectionListener(this);
		allContactsTable.addSelectionListener(this);
		selectedContactsTable.addSelectionListener(this);
		allContactsTable.addMouseListener(this);
		selectedContactsTable.addMouseListener(this);
		return composite;
	}
	
	// build a table
	private TableViewer buildAndLayoutTable(Table table){
		TableViewer viewer = null;
		if(table!=null){
			viewer = new TableViewer(table);
			viewer.setSorter(new ViewerSorter() {
				public int compare(Viewer viewer, Object e1, Object e2) {
					String contact1 = (String) e1;
					String contact2 = (String) e2;
					return contact1.compareTo(contact2);
				}
			});
		}
		return viewer;
	}
	// set content provider for a viewer
	private void attachContentProvider(TableViewer viewer){
		viewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public void dispose()
			{
			}

			@Override
			public void inputChanged(Viewer arg0, Object arg1, Object arg2)
			{
			}

			@Override
			public Object[] getElements(Object input)
			{
				if(input instanceof List<?>){
					return ((List<?>)input).toArray();
				}
				return new Object[0];
			}
		});
	}
	// set label provider for a viewer
	private void attachLabelProvider(TableViewer viewer){
		viewer.setLabelProvider(new ITableLabelProvider() {
			@Override
			public void addListener(ILabelProviderListener arg0)
			{
			}
			@Override
			public void dispose()
			{
			}
			@Override
			public boolean isLabelProperty(Object arg0, String arg1)
			{
				return false;
			}
			@Override
			public void removeListener(ILabelProviderListener arg0)
			{
			}

			@Override
			public Image getColumnImage(Object arg0, int arg1)
			{
				// Every row shows the same icon; the text is the element string itself.
				return Res.image("explore_cmd_device.png");
			}
			@Override
			public String getColumnText(Object element, int idx) {
				return (String) element;
			}
		});
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, LanguageManager.LABEL_OK, true);
		createButton(parent, IDialogConstants.CANCEL_ID, LanguageManager.LABEL_CANCEL, false);
	}
	
	/**
	 * On OK, the recipients are read from the right table's rows, in their sorted order. No rows
	 * writes the grey tip; one row writes its name; several rows write names joined by commas
	 * without spaces, such as "Ann,Bob". The Hashtable is keyed by number, so two rows with the
	 * same number keep the later name. The ChatDialog gets the table, empty if there are no rows,
	 * before super closes the dialog.
	 */
	@Override
	protected void buttonPressed(int buttonId){
		if(IDialogConstants.OK_ID==buttonId){
			Hashtable<String,String> addresses = new Hashtable<String,String>();
			TableItem[] ti = selectedContactsTable.getItems();
			if(ti.length == 0){
				setTextAddressContent(LanguageManager.MESSAGING_ADD_CONTACTS_TIP, Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
			}else if(ti.length == 1){
				String addr = ti[0].getText();
				String name = SmsUtil.getContactNameByAddr(addr);
				String number = SmsUtil.getNumberByAddr(addr);
				setTextAddressContent(name, Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
				addresses.put(number, name);
			}else{
				StringBuffer sb = new StringBuffer();
				for(int i = 0; i < ti.length ; i ++){
					String addr = ti[i].getText();
					String name = SmsUtil.getContactNameByAddr(addr);
					String number = SmsUtil.getNumberByAddr(addr);
					sb.append(name);
					if(i != ti.length-1){
						sb.append(",");
					}
					addresses.put(number, name);
				}
				
				setTextAddressContent(sb.toString(),  Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
			}
			source.setAddr(addresses);
			source.refreshRightComposite();
		}
		super.buttonPressed(buttonId);
	}
	
	private void setTextAddressContent(String content,Color c){
		textAddress.setText(content);
		textAddress.setForeground(c);
	}
	
	/**
	 * Default selection, such as Enter or a double-click on a row, is handled like a plain
	 * selection.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent arg0){
		widgetSelected(arg0);
	}
	
	/**
	 * Selecting in one table clears the other table's selection and enables only the matching
	 * button, so a button press acts on just one side.
	 */
	@Override
	public void widgetSelected(SelectionEvent arg0)
	{
		if(arg0.widget.equals(buttonAdd)){
			addContactsToSelect();
		}else if(arg0.widget.equals(buttonDelete)){
			deleteContactsFromSelect();
		}else if(arg0.widget.equals(allContactsTable)){
			buttonAdd.setEnabled(true);
			buttonDelete.setEnabled(false);
			selectedContactsTable.deselectAll();
		}else if(arg0.widget.equals(selectedContactsTable)){
			buttonAdd.setEnabled(false);
			buttonDelete.setEnabled(true);
			allContactsTable.deselectAll();
		}
	}

	/**
	 * Moves each selected string from allContacts to selectedContacts. While a query is active,
	 * the string is also removed from searchContacts, because that list is what the left viewer
	 * shows then. Add stays enabled while rows remain, even with none selected.
	 */
	private void addContactsToSelect(){
		TableItem[] ti = allContactsTable.getSelection();
		for(TableItem tmp : ti){
			String addr = tmp.getText();
			selectedContacts.add(addr);
			allContacts.remove(addr);
			String text = searchText.getText();
			if(!StringUtil.isNullOrEmpty(text) && !text.equals(LanguageManager.MESSAGING_SEARCH_TIP)){
				searchContacts.remove(addr);
			}
		}
		allContactsTableViewer.refresh();
		selectedContactsTableViewer.refresh();
		buttonAdd.setEnabled(allContactsTable.getItemCount() == 0 ? false: true);
	}
	/**
	 * Moves entries back to allContacts. While a query is active, each entry is also added to
	 * searchContacts, so it appears in the filtered left table.
	 */
	private void deleteContactsFromSelect(){
		TableItem[] ti = selectedContactsTable.getSelection();
		for(TableItem tmp : ti){
			String addr = tmp.getText();
			selectedContacts.remove(addr);
			allContacts.add(addr);
			String text = searchText.getText();
			if(!StringUtil.isNullOrEmpty(text) && !text.equals(LanguageManager.MESSAGING_SEARCH_TIP)){
				searchContacts.add(addr);
			}
		}
		allContactsTableViewer.refresh();
		selectedContactsTableViewer.refresh();
		buttonDelete.setEnabled(selectedContactsTable.getItemCount() == 0 ? false: true);
	}

	/**
	 * A double-click moves the clicked table's current selection, as the matching button would.
	 */
	@Override
	public void mouseDoubleClick(MouseEvent arg0)
	{
		if(arg0.widget.equals(allContactsTable)){
			addContactsToSelect();
		}else if(arg0.widget.equals(selectedContactsTable)){
			deleteContactsFromSelect();
		}
	}
	@Override
	public void mouseDown(MouseEvent arg0)
	{
	}
	@Override
	public void mouseUp(MouseEvent arg0)
	{
	}
}
