/*
 * Builds a flat preference page of four radio groups: interface language, automatic upgrade for
 * two components, and the key that sends an SMS. createFieldEditors adds them in that order, each
 * bound to its own preference key. propertyChange copies each newly picked value into a matching
 * string field, and needSave compares those fields with the preference store and focuses the first
 * group that differs. performOk saves through the superclass and, when the stored language
 * changed, shows an information dialog with one OK button.
 */
package oms.ods.ui.preferences;

import oms.ods.GlobalSettings;
import oms.ods.language.LanguageManager;
import oms.ods.ui.ODSMessageDialog;
import oms.ods.ui.messages.SmsUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;

public class BasicPage extends MyFieldEditorPreferencePage implements
		IPageSaving {
	private RadioGroupFieldEditor langRadios;

	private RadioGroupFieldEditor autoUpgradePCSuite;

	private RadioGroupFieldEditor autoUpgradePhoneSoftware;

	private RadioGroupFieldEditor sentSMSHotKey;

	/**
	 * Last value picked in the language group, as recorded by propertyChange; it and the three
	 * fields below stay null until their group changes, and needSave reads null as nothing
	 * pending.
	 */
	private String lang;

	private String sendHotKey;

	private String pcsuiteAutoUpdate;

	private String phoneSoftwareAutoUpdate;

	public BasicPage() {
		super(FLAT);
		setTitle(LanguageManager.PREFERENCE_BASIC_SETTING);
		setDescription(LanguageManager.PREFERENCE_BASIC_SETTING_DESC);
	}

	@Override
	protected void createFieldEditors() {
		addLanguagesSetting();
		addAutoUpgradeSetting();
		addSendHotKeySetting();
	}

	/**
	 * Each group stores "1" for the Yes row and "0" for No under its own key; numColumns 1 puts
	 * one radio per row and the final true draws the options inside a group box.
	 */
	private void addAutoUpgradeSetting() {
		String[][] selections1 = new String[2][2];
		selections1[0][0] = LanguageManager.Label_Yes;
		selections1[0][1] = "1"; //$NON-NLS-1$
		selections1[1][0] = LanguageManager.Label_No;
		selections1[1][1] = "0"; //$NON-NLS-1$
		autoUpgradePCSuite = new RadioGroupFieldEditor(
				"default.autoupgrade.pcsuite", //$NON-NLS-1$
				LanguageManager.PREFERENCE_UPDATE_AUTO_UPDATE_PCSUITE, 1, selections1,
				getFieldEditorParent(), true);
		addField(autoUpgradePCSuite);

		String[][] selections2 = new String[2][2];
		selections2[0][0] = LanguageManager.Label_Yes;
		selections2[0][1] = "1"; //$NON-NLS-1$
		selections2[1][0] = LanguageManager.Label_No;
		selections2[1][1] = "0"; //$NON-NLS-1$
		autoUpgradePhoneSoftware = new RadioGroupFieldEditor(
				"default.autoupgrade.phonesoftware", //$NON-NLS-1$
				LanguageManager.PREFERENCE_UPDATE_AUTO_UPDATE_PHONESOFTWARE, 1, selections2,
				getFieldEditorParent(), true);
		addField(autoUpgradePhoneSoftware);
	}

	private void addSendHotKeySetting() {
		String[][] selections1 = new String[2][2];
		selections1[0][0] = LanguageManager.PREFERENCE_ENTER;
		selections1[0][1] = "enter"; //$NON-NLS-1$
		selections1[1][0] = LanguageManager.PREFERENCE_CTRL_ENTER;
		selections1[1][1] = "ctrl+enter"; //$NON-NLS-1$
		sentSMSHotKey = new RadioGroupFieldEditor("default.hotKey.sendSMS", //$NON-NLS-1$
				LanguageManager.PREFERENCE_HOT_KEY_DESC, 1, selections1,
				getFieldEditorParent(), true);
		addField(sentSMSHotKey);

		// Overwrites the stored hotkey with the one SmsUtil reports before the field editors load
		// their values, so the radio group shows that key; skipped when no store is attached.
		if (getPreferenceStore() != null){
			getPreferenceStore().setValue("default.hotKey.sendSMS", SmsUtil.getHotKey()); //$NON-NLS-1$
		}
	}

	private void addLanguagesSetting() {
		// Count the supported languages first, then fill one row per language.
		int languagesCount = 0;
		if (GlobalSettings.getCHSupport()) {
			languagesCount++;
		}
		if (GlobalSettings.getENSupport()) {
			languagesCount++;
		}
		if (GlobalSettings.getSPSupport()) {
			languagesCount++;
		}
		if (GlobalSettings.getFRSupport()){
			languagesCount++;
		}
		if (GlobalSettings.getPTSupport()){
			languagesCount++;
		}
		// Both passes test the same five flags, so the array has exactly one row per filled
		// language. Rows go Chinese, English, French, Portuguese, Spanish whatever the counting
		// order: with only English and French supported the count is 2, "en" lands in row 0 and
		// "fr" in row 1. With none supported the group has no radios.
		String[][] languages = new String[languagesCount][2];
		int i = 0;
		if (GlobalSettings.getCHSupport()) {
			languages[i][0] = LanguageManager.PREFERENCES_LANGUAGE_CHINESE;
			languages[i][1] = "zh"; //$NON-NLS-1$
			i++;
		}
		if (GlobalSettings.getENSupport()) {
			languages[i][0] = LanguageManager.PREFERENCES_LANGUAGE_ENGLISH;
			languages[i][1] = "en"; //$NON-NLS-1$
			i++;
		}
		if (GlobalSettings.getFRSupport()){
			languages[i][0] = LanguageManager.PREFERENCES_LANGUAGE_FRENCH;
			languages[i][1] = "fr"; //$NON-NLS-1$
			i++;
		}
		if (GlobalSettings.getPTSupport()){
			languages[i][0] = LanguageManager.PREFERENCES_LANGUAGE_PORTUGUESE;
			languages[i][1] = "pt"; //$NON-NLS-1$
			i++;
		}
		if (GlobalSettings.getSPSupport()) {
			languages[i][0] = LanguageManager.PREFERENCES_LANGUAGE_SPANISH;
			languages[i][1] = "sp"; //$NON-NLS-1$
			i++;
		}
		langRadios = new RadioGroupFieldEditor("default.Language", //$NON-NLS-1$
				LanguageManager.PREFERENCES_LANGUAGE, 1, languages, getFieldEditorParent(),
				true);
		addField(langRadios);
	}

	@Override
	public boolean performOk() {
		// The old language is read before super.performOk writes the editors' values into the
		// store, so the comparison after it sees old against new; without a store the page just
		// delegates and never shows the dialog.
		if (null != getPreferenceStore()) {
			String oldLanguage = getPreferenceStore().getString("default.Language"); //$NON-NLS-1$
			boolean result = super.performOk();
			if (!oldLanguage.equals(getPreferenceStore().getString("default.Language"))) { //$NON-NLS-1$
				new ODSMessageDialog(getShell(), LanguageManager.PREFERENCE_LANGUAGE_CONFIRM_INFO, null,
						LanguageManager.PREFERENCE_LANGUAGE_CONFIRM_MSG,
						MessageDialog.INFORMATION,
						new String[] { LanguageManager.LABEL_OK }, 0).open();
			}
			return result;
		} else {
			return super.performOk();
		}
	}

	@Override
	public boolean needSave() {
		try {
			// Nothing can be pending without a store or before the page's controls exist. The
			// checks then run in fixed order, language, hotkey, pcsuite, phonesoftware, and the
			// first recorded value differing from the store gets focus and yields true; picking
			// "fr" while the store holds "en" focuses the language group.
			if (null == getPreferenceStore() || !isControlCreated()) {
				return false;
			}
			String currentLanguage = getPreferenceStore().getString("default.Language"); //$NON-NLS-1$
			if (null != lang && !currentLanguage.equals(lang)) {
				langRadios.setFocus();
				return true;
			}
			String currentSendHotKey = getPreferenceStore().getString(
					"default.hotKey.sendSMS"); //$NON-NLS-1$
			if (null != sendHotKey
					&& !currentSendHotKey.equals(sendHotKey)) {
				sentSMSHotKey.setFocus();
				return true;
			}
			String currentPcsuiteAutoUpdate = getPreferenceStore().getString(
					"default.autoupgrade.pcsuite"); //$NON-NLS-1$
			if (null != pcsuiteAutoUpdate
					&& !currentPcsuiteAutoUpdate.equals(pcsuiteAutoUpdate)) {
				autoUpgradePCSuite.setFocus();
				return true;
			}
			String currentPhoneSoftwareAutoUpdate = getPreferenceStore()
					.getString("default.autoupgrade.phonesoftware"); //$NON-NLS-1$
			if (null != phoneSoftwareAutoUpdate && !currentPhoneSoftwareAutoUpdate.equals(phoneSoftwareAutoUpdate)) {
				autoUpgradePhoneSoftware.setFocus();
				return true;
			}
			return false;
		} catch (Exception e) {
			// Any exception during the checks is printed and reported as nothing to save.
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		 Object oldValue = event.getOldValue();
		 Object newValue = event.getNewValue();

		 // Equal old and new values record nothing, and non-radio sources are ignored here; the
		 // editor's preference name picks which field to update, and every event still reaches
		 // super.propertyChange so the base page keeps its validity handling.
		 if (oldValue.equals(newValue)) {
		 } else if (event.getSource() instanceof RadioGroupFieldEditor) {
			 RadioGroupFieldEditor sourceObj = (RadioGroupFieldEditor)event.getSource();
			 String preferenceName = sourceObj.getPreferenceName();
			 if (preferenceName.equals("default.Language")) { //$NON-NLS-1$
				 lang = newValue.toString();
			 } else if (preferenceName.equals("default.hotKey.sendSMS")){ //$NON-NLS-1$
				 sendHotKey = newValue.toString();
			 } else if (preferenceName.equals("default.autoupgrade.pcsuite")){ //$NON-NLS-1$
				 pcsuiteAutoUpdate = newValue.toString();
			 } else if (preferenceName.equals("default.autoupgrade.phonesoftware")){ //$NON-NLS-1$
				 phoneSoftwareAutoUpdate = newValue.toString();
			 }
		 }
		 super.propertyChange(event);
	}
}
