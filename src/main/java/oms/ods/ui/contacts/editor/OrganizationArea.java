/*
 * Stacks OrganizationLine rows vertically and keeps them in a list in the order they were added.
 * Adding a line or removing one both tell the owning IEditContainer that the area's size changed
 * and then re-lay out the parent. Lines call back into remove through the IEditArea interface when
 * their remove icon is clicked.
 */
package oms.ods.ui.contacts.editor;

import java.util.LinkedList;
import java.util.List;

import oms.android.vdata.card.ContactStruct;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

public class OrganizationArea extends Composite implements IEditArea{

	private List<OrganizationLine> orgLineList;

	private IEditContainer mContainer;
	
	public OrganizationArea(IEditContainer container, Composite parent, int style){
		super(parent, style);
		
		mContainer = container;
		
		RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
		setLayout(rowLayout);
		
		this.initialize();
	}
	
	private void initialize(){
		orgLineList = new LinkedList<OrganizationLine>();
	}
	
	public OrganizationLine addLine(){
		OrganizationLine orgLine = new OrganizationLine(this, this, SWT.NONE);
		orgLineList.add(orgLine);
		
		mContainer.areaSizeChanged();
		getParent().layout();
		
		return orgLine;
	}
	
	public List<OrganizationLine> getOrganizationList(){
		// Returns the live list, so callers see lines as they are added and removed.
		return orgLineList;
	}
	
	// the first matching entry fills the initial line, later ones get new lines
	public void addOrganizationDataList(List<ContactStruct.OrganizationData> list){
		// Only types 0, 1 and 2 fill a line; entries of any other type are skipped. Example: types
		// [1, 5, 0] put type 1 into the first line, skip 5, and give 0 a new line, for two lines
		// in total. A list holding only other types still leaves one empty line.
		if(list != null && list.size()>0){
			OrganizationLine oLine = this.addLine();
			
			boolean flag = true;
			
			OrganizationLine newLine;
			
			for(ContactStruct.OrganizationData data: list){
				switch(data.getType()){
					case 0:
						if(flag){
							oLine.setOrganizationType(0);
							oLine.setCompany(data.getCompany());
							oLine.setJobTitle(data.getTitle());
							
							flag = false;
						}else{
							newLine = this.addLine();
							newLine.setOrganizationType(0);
							newLine.setCompany(data.getCompany());
							newLine.setJobTitle(data.getTitle());
						}
						break;
					case 1:
						if(flag){
							oLine.setOrganizationType(1);
							oLine.setCompany(data.getCompany());
							oLine.setJobTitle(data.getTitle());
							
							flag = false;
						}else{
							newLine = this.addLine();
							newLine.setOrganizationType(1);
							newLine.setCompany(data.getCompany());
							newLine.setJobTitle(data.getTitle());
						}
						break;
					case 2:
						if(flag){
							oLine.setOrganizationType(2);
							oLine.setCompany(data.getCompany());
							oLine.setJobTitle(data.getTitle());
							
							flag = false;
						}else{
							newLine = this.addLine();
							newLine.setOrganizationType(2);
							newLine.setCompany(data.getCompany());
							newLine.setJobTitle(data.getTitle());
						}
						break;
				}
			}
		}
	}
	
	@Override
	public void remove(Composite comp) {
		// Disposes the line first, then drops it from the list, so a line that was disposed but
		// not passed through here would stay in the list.
		comp.dispose();
		orgLineList.remove(comp);
		
		mContainer.areaSizeChanged();
		getParent().layout();
	}
	
	public boolean isNullOrg(){
	    // Disposed lines are skipped. With no lines at all, the loop never runs and the method
	    // returns true.
	    for(OrganizationLine orgLine: orgLineList)
	        if(false == orgLine.isDisposed() && false == orgLine.isNullOrg())
	            return false;
	    
	    return true;
	}
}
