/*
 * Builds the name section of the contact editor: a photo, first and last name fields, a read-only
 * display name and a birthday date chooser. Modify listeners on the two name fields rebuild the
 * display name through formatName. The name getters return trimmed text, or null when the field is
 * blank. The name setters turn null into an empty string. The birthday is passed in and out as a
 * yyyy-MM-dd string.
 */
package oms.ods.ui.contacts.editor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import oms.ods.GlobalSettings;
import oms.ods.OdsLog;
import oms.ods.language.LanguageManager;
import oms.util.StringUtil;

import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class NameArea extends Composite {

	private Text lastNameText;
	private Text firstNameText;
	private Text displayNameText;
	private PhotoArea photoArea;
	private BirthdayArea birthdayArea;
	
	private Label birthdayLabel;
	private DateChooserCombo birthdayChooser;
	
	final static String BIRTHDAY_TIP = LanguageManager.CONTACT_EDITOR_BIRTHDAY_TIP;
	
	
	public NameArea(Composite paraent, int style) {
		super(paraent, style);
		
		initialize();
	}

	public PhotoArea getPhotoArea() {
		return photoArea;
	}
	
	/**
	 * Formats the chosen date as a four-digit year, two-digit month and two-digit day. With no
	 * date chosen it returns BIRTHDAY_TIP instead of null, so callers must compare against that
	 * constant to detect an empty birthday.
	 */
	public String getBirthday(){
		if(birthdayChooser.getValue() == null)
			return BIRTHDAY_TIP;
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(birthdayChooser.getValue());
	}
	
	/**
	 * Expects the same yyyy-MM-dd pattern that getBirthday produces. Text that fails to parse is
	 * logged, and the chooser keeps whatever value it already had.
	 */
	public void setBirthday(String birthday){
		try {
			birthdayChooser.setValue(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
		} catch (ParseException e) {
			OdsLog.e(BirthdayArea.class.getName(), "failed to parse birthday format!");
			e.printStackTrace();
		}
	}
	
	private void initialize() {
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		layout.horizontalSpacing = 25;
		setLayout(layout);

		// Empty spacer in column one, 20 pixels wide and spanning four rows. The photo then takes
		// column two for the same four rows, so each later label and field pair fills columns
		// three and four: the two name lines, the display name, then the birthday.
		Label label = new Label(this, SWT.NONE);
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 4);
		data.widthHint = 20;
		label.setLayoutData(data);
		
		createNameArea();

		Label displayNameLabel = new Label(this, SWT.LEFT);
		displayNameLabel.setText(LanguageManager.CONTACT_EDITOR_DISPLAYNAME);
		displayNameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

		displayNameText = new Text(this, SWT.BORDER);
		displayNameText.setEditable(false);

		GridData data1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		data1.widthHint = 150;
		displayNameText.setLayoutData(data1);

		createBirthdayLine();
		
		lastNameText.setTextLimit(64);
		firstNameText.setTextLimit(64);
		displayNameText.setTextLimit(256);
				
		// Runs last because the listener reads all three Text fields, which must already exist.
		createListeners();
	}

	private void createListeners() {
		// keeps the display name in step with the first and last name fields
		Listener listener = new Listener() {

			@Override
			public void handleEvent(Event event) {
				String lastName = lastNameText.getText().trim();
				String firstName = firstNameText.getText().trim();

				// Text.setText also fires SWT.Modify, so setFirstName and setLastName rebuild the
				// display name as well. A value given to setTextName lasts only until the next
				// change to either name field, so it must be set after them.
				displayNameText.setText(formatName(firstName, lastName));
			}
		};

		lastNameText.addListener(SWT.Modify, listener);
		firstNameText.addListener(SWT.Modify, listener);
	}

	/**
	 * Example: first "Ann" and last "Lee" give "Lee Ann" when the language is zh and "Ann Lee"
	 * otherwise. With one part empty, the joining space is trimmed away, so "Ann" and "" give
	 * "Ann". When both are empty it returns an empty string.
	 */
	private String formatName(String firstName, String lastName) {
		String r = "";
		String f = firstName;
		String l = lastName;

		if (StringUtil.isNullOrEmpty(l) && StringUtil.isNullOrEmpty(f)) {
			return r;
		}

		if ("zh".equalsIgnoreCase(GlobalSettings.getLanguage())) {
			r = l + " " + f;
		} else {
			r = f + " " + l;
		}

		return r.trim();
	}

	/**
	 * Trimmed display name, or null when blank; getFirstName and getLastName follow the same rule.
	 */
	public String getTextName() {
		String name = displayNameText.getText().trim();

		if (name.length() == 0)
			return null;
		
		return name;
	}

	public String getFirstName() {
		String name = firstNameText.getText().trim();

		if (name.length() == 0)
			return null;
		
		return name;
	}

	public String getLastName() {
		String name = lastNameText.getText().trim();

		if (name.length() == 0)
			return null;
		
		return name;
	}

	public void setFirstName(String firstName) {
		firstNameText.setText(firstName == null ? "" : firstName);
	}

	public void setLastName(String lastName) {
		lastNameText.setText(lastName == null ? "" : lastName);
	}

	public void setTextName(String textName) {
		displayNameText.setText(textName == null ? "" : textName);
	}

	public boolean checkContent() {
		return true;
	}
	
	/**
	 * Checks only the first and last name fields, not the display name.
	 */
	public boolean isNullName() {
	    return  StringUtil.isNullOrEmpty(firstNameText.getText().trim()) &&
	            StringUtil.isNullOrEmpty(lastNameText.getText().trim()) ;
	}

	private void createFirstNameLine() {
		Label firstNameLabel = new Label(this, SWT.LEFT);
		firstNameLabel.setText(LanguageManager.CONTACT_EDITOR_FIRSTNAME);
		firstNameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		firstNameText = new Text(this, SWT.SINGLE | SWT.BORDER);
		
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		data.widthHint = 150;
		firstNameText.setLayoutData(data);
	}

	private void createLastNameLine() {
		Label lastNameLabel = new Label(this, SWT.NONE);
		lastNameLabel.setText(LanguageManager.CONTACT_EDITOR_LASTNAME);
		lastNameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		lastNameText = new Text(this, SWT.SINGLE | SWT.BORDER);

		GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		data.widthHint = 150;
		lastNameText.setLayoutData(data);
		// Focus goes to the last name field in whichever order the language puts the lines.
		lastNameText.setFocus();
	}

	// the name fields follow the order usual for the current language
	private void createNameArea() {
		createPhotoArea();
			
		if ("zh".equalsIgnoreCase(GlobalSettings.getLanguage())) {
			createLastNameLine();
			createFirstNameLine();
		} else {
			createFirstNameLine();
			createLastNameLine();
		}
	}
	
	private void createBirthdayLine() {
		birthdayLabel = new Label(this, SWT.LEFT);
		birthdayLabel.setText(LanguageManager.CONTACT_EDITOR_BIRTHDAY_LABEL);
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		birthdayLabel.setLayoutData(data);
		
	    birthdayChooser = new DateChooserCombo(this, SWT.BORDER);
	    birthdayChooser.setLocale(new Locale(GlobalSettings.getLanguage()));
	    birthdayChooser.setWeeksVisible(false);
	    // Starts empty, so getBirthday returns BIRTHDAY_TIP until a date is picked or setBirthday
	    // succeeds.
	    birthdayChooser.setValue(null);
	    
	    GridData data1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		birthdayChooser.setLayoutData(data1);
	}
	
	
	private void createPhotoArea() {
		photoArea = new PhotoArea(this, SWT.NONE);

		// Spans four rows to sit beside both name lines, the display name and the birthday line.
		GridData data = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 4);
		data.widthHint = 96;
		data.heightHint = 96;
		photoArea.setLayoutData(data);
	}

}
