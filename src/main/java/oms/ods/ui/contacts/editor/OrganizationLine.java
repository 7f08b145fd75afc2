/*
 * Builds one editable organization entry: a remove icon, a type combo, and company and job title
 * fields laid out in a three-column grid. The combo's position is translated to and from a stored
 * type value through ContactFieldConstants.ORG_TYPE_INDEXS. Clicking the remove icon asks the
 * owning IEditArea to remove this line. Null company or title values are ignored when setting.
 */
package oms.ods.ui.contacts.editor;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class OrganizationLine extends Composite{
	
	private Combo typeCombo;
	private Text companyText;
	private Text jobTitleText;
	
	private CLabel removeLabel;
	
	private String[] items = null;
	
	private IEditArea mArea;
	
	public OrganizationLine(IEditArea area, Composite parent, int style){
		super(parent, style);
		mArea = area;
		
		// Must run before initialize, which hands items to the combo.
		assignItems();
		
		this.initialize();
	}
	
	protected void assignItems(){
		items = new String[] {
			ContactFieldConstants.OrganizationType.WORK_ORG, 
			ContactFieldConstants.OrganizationType.OTHER_ORG,
			ContactFieldConstants.OrganizationType.CUSTOM_ORG
		};
	}
	
	/**
	 * Combo position i is read as ORG_TYPE_INDEXS[i], so the items array and that array correspond
	 * position by position.
	 */
	public int getOrganizationType(){
		int index = typeCombo.getSelectionIndex();
		
		return ContactFieldConstants.ORG_TYPE_INDEXS[index];
	}
	
	/**
	 * Searches ORG_TYPE_INDEXS for the type value and selects the matching position. A value not
	 * in the array leaves the current selection unchanged, which is position 0 on a new line.
	 */
	public void setOrganizationType(int type){
		for(int i=0; i<ContactFieldConstants.ORG_TYPE_INDEXS.length; i++){
			if(type == ContactFieldConstants.ORG_TYPE_INDEXS[i]){
				typeCombo.select(i);
				break;
			}
		}
	}

	protected void initialize(){
		GridLayout layout = new GridLayout();
		layout.marginLeft = 4;
		layout.horizontalSpacing = 10;
		layout.numColumns = 3;		
		layout.makeColumnsEqualWidth = false;	
		setLayout(layout);
		
		removeLabel = new CLabel(this, SWT.NONE);
		removeLabel.setImage(Res.image("contact_remove_line.png"));
		
		GridData data = new GridData();
		removeLabel.setLayoutData(data);
		removeLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// only remove when the button is released over the label
				Point point = new Point(e.x, e.y);
				if(removeLabel.getClientArea().contains(point)){
					// The area disposes this line and drops it from its list.
					mArea.remove(OrganizationLine.this);
				}
			}
		});
		
		typeCombo = new Combo(this, SWT.READ_ONLY);
		typeCombo.setItems(items);
		typeCombo.select(0);

		GridData data1 = new GridData();
		data1.widthHint = 85;
		typeCombo.setLayoutData(data1);
		
		// Grid cells fill row by row across three columns. The remove icon, the combo and this
		// spacer make row one. The next spacer starts row two, so the company label and field fall
		// under the combo's column. The spacer further down does the same for the job title row.
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Label companyLabel = new Label(this, SWT.RIGHT_TO_LEFT);
		GridData data2 = new GridData();
		data2.widthHint = 98;
		companyLabel.setLayoutData(data2);
		companyLabel.setText(LanguageManager.CONTACT_EDITOR_ORG_COMPANY);
		companyText = new Text(this, SWT.BORDER);
		GridData data3 = new GridData();
		data3.widthHint = 190;
		companyText.setLayoutData(data3);
		
		new Label(this, SWT.NONE);
		
		Label jobTitleLabel = new Label(this, SWT.RIGHT_TO_LEFT);
		GridData data4 = new GridData();
		data4.widthHint = 98;
		jobTitleLabel.setLayoutData(data4);
		jobTitleLabel.setText(LanguageManager.CONTACT_EDITOR_ORG_TITLE);
		jobTitleText = new Text(this, SWT.BORDER);
		GridData data5 = new GridData();
		data5.widthHint = 190;
		jobTitleText.setLayoutData(data5);
		
		companyText.setTextLimit(128);
		jobTitleText.setTextLimit(128);
	}
	
	public String getCompany(){
		return companyText.getText();
	}
	
	public void setCompany(String company){
		// A null company keeps the existing text rather than clearing it.
		if(company != null)
			companyText.setText(company);
	}
	
	public String getJobTitle(){
		return jobTitleText.getText();
	}
	
	public void setJobTitle(String jobTitle){
		if(jobTitle != null)
			jobTitleText.setText(jobTitle);
	}
	
	/**
	 * Takes a raw combo position, unlike setOrganizationType, which takes a type value.
	 */
	public void selectType(int index){
		typeCombo.select(index);
	}
	
	/**
	 * True only when both the company and the job title are blank after trimming.
	 */
	public boolean isNullOrg(){
	    return  StringUtil.isNullOrEmpty(companyText.getText().trim()) &&
	            StringUtil.isNullOrEmpty(jobTitleText.getText().trim()) ;
	}
}
