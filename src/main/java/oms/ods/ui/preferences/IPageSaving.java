package oms.ods.ui.preferences;

/**
 * 
 * preference pages, for ex. sync page, which contain preference informantion that
 * is changed from the value in file should implements this interface,
 * ODSPreferenceDialog will popup saving dialog based on its decision.
 *
 */

public interface IPageSaving {
	/**
	 * True when the page differs from the saved file, so the dialog asks to save on cancel.
	 */
	public boolean needSave();
}
