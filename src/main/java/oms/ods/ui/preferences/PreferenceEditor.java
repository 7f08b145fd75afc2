/*
 * Builds a preference dialog with basic, sync and proxy pages at the root and opens it on the
 * given shell, backed by the shared preference store.
 */
package oms.ods.ui.preferences;

import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Shell;

public class PreferenceEditor {

	public PreferenceEditor() {
	}

	public void run(Shell shell) {
		// create the page manager and add your pages
		PreferenceManager mgr = new PreferenceManager();
		PreferenceNode node = new PreferenceNode("basic",new BasicPage());
		mgr.addToRoot(node);
		node = new PreferenceNode("sync",new SyncPage());
		mgr.addToRoot(node);
		node = new PreferenceNode("proxy", new ProxyPage());
		mgr.addToRoot(node);

		ODSPreferenceDialog dialog = new ODSPreferenceDialog(shell, mgr); 
		// The pages all use the singleton's store, so values they save go to the same file
		// PreferenceOperator loaded.
		dialog.setPreferenceStore(
				PreferenceOperator.getInstance().getPreferenceStore());
		dialog.open();
	}

}
