/*
 * Shows a notes label beside a multi-line, wrapping, vertically scrolling text field in a
 * two-column grid, with input capped at 1024 characters. The field's text can be read and
 * replaced, and it can be tested for emptiness.
 */
package oms.ods.ui.contacts.editor;

import oms.ods.language.LanguageManager;
import oms.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NotesArea extends Composite {
	private Label notesLabel;
	private Text notesText;

	public NotesArea(Composite paraent, int style) {
		super(paraent, style);
		initialize();
	}

	private void initialize() {
		GridLayout layout = new GridLayout();
		layout.marginLeft = 50;
		layout.horizontalSpacing = 90;
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		
		setLayout(layout);
		
		notesLabel = new Label(this, SWT.LEFT);
		notesLabel.setText(LanguageManager.CONTACT_EDITOR_NOTE);
		notesText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 30;
		data.widthHint = 175;
		notesText.setLayoutData(data);
		notesText.setTextLimit(1024);
	}
	
	/**
	 * Returns the text untrimmed. isNullNote checks the trimmed text, so a note of only whitespace
	 * counts as empty there but is still returned here.
	 */
	public String getTextNotes(){
		return notesText.getText();
	}
	
	public void setTextNotes(String notes){
		notesText.setText(notes);
	}

	public boolean isNullNote(){
	    return  StringUtil.isNullOrEmpty(notesText.getText().trim());
	}
}
