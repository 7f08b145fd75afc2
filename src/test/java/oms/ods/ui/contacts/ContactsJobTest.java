/*
 * Checks that the contacts list view follows changes made through ContactsOperator on a temporary
 * database. The panel comes from ContactsContentDisplay with its database listener registered, and
 * its table rows are read after pending UI work has been dispatched. The same panel's search
 * provider then filters the rows.
 */
package oms.ods.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oms.android.vdata.card.ContactStruct;
import oms.ods.GlobalSettings;
import oms.ods.OdsUtil;
import oms.ods.res.Res;
import oms.ods.syncml.StorePath;
import oms.ods.syncml.datastore.contacts.ContactsOperator;
import oms.ods.ui.layout.cmcc.CmccMainFrameLayout;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The contacts view on a temporary database: rows added, changed and deleted through
 * ContactsOperator reach the view's list, and its search matches name, number and e-mail.
 */
public class ContactsJobTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static Shell shell;

	@BeforeClass
	public static void open() throws Exception {
		// Set before Derby first starts, so its log goes to the temporary folder.
		System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
		StorePath.setUserDataPath("data_path=" + tmp.getRoot().getAbsolutePath() + File.separator);
		GlobalSettings.setLanguage("en");
		shell = new Shell(Display.getDefault());
		// Images are loaded for the shell's display before any view is built, since the panel is
		// created on that display.
		Res.initial(shell.getDisplay(), OdsUtil.getOdsPath() + Res.DEFAULT_IMAGE_PATH);
	}

	@AfterClass
	public static void close() {
		shell.dispose();
	}

	@Test
	public void addEditSearchDelete() throws Exception {
		ContactsContentDisplay display = new ContactsContentDisplay();
		Composite panel = display.createContentView(shell, new CmccMainFrameLayout());
		// Without this listener, the adds, updates and deletes below would not reach the table.
		display.registerDBListener();
		Table table = null;
		// The last direct Table child of the panel is used; table stays null if the panel has
		// none.
		for (Control c : panel.getChildren()) {
			if (c instanceof Table) {
				table = (Table) c;
			}
		}
		ContactsOperator op = ContactsOperator.instance();

		ContactStruct ann = new ContactStruct();
		ann.name = "Ann Lee";
		ann.firstName = "Ann";
		ann.lastName = "Lee";
		// Two phones and two e-mails, so the checks show which of each the row lists and whether
		// search reaches the others.
		ann.addPhone("5551234", 2, "", false);
		ann.addPhone("7771111", 1, "", false);
		ann.addContactmethod(1, "ann@x.org", 2, null);
		ann.addContactmethod(1, "lee@y.org", 1, null);
		ann.addContactmethod(2, ";;Main St;Town;;123;", 1, null);
		int annId = op.add(ann);
		ContactStruct bob = new ContactStruct();
		bob.firstName = "Bob";
		bob.lastName = "Ray";
		bob.addPhone("7770000", 2, "", false);
		op.add(bob);
		// Bob has no name field set, yet his row shows "Bob Ray", so the list builds the name from
		// the first and last names.
		assertEquals("[Ann Lee|5551234|ann@x.org, Bob Ray|7770000|]", rows(table));

		ContactStruct loaded = op.load(annId);
		assertEquals(2, loaded.getPhoneList().size());
		assertEquals(3, loaded.getContactmethodList().size());
		// Dropping the first phone changes the number shown in Ann's row to 7771111.
		loaded.getPhoneList().remove(0);
		op.update(annId, loaded);
		assertEquals("[Ann Lee|7771111|ann@x.org, Bob Ray|7770000|]", rows(table));

		ISearchProvider search = ((ContactsPanel) panel).getSearchProvider();
		// "777" is found in both numbers, so both rows stay.
		search.search("777");
		assertEquals(2, table.getItemCount());
		// "lee@" only appears in Ann's second e-mail, so search looks at every address, not only
		// the one shown.
		search.search("lee@");
		assertEquals("[Ann Lee|7771111|ann@x.org]", rows(table));
		// Lowercase "ray" matches Bob Ray, so the match ignores case.
		search.search("ray");
		assertEquals("[Bob Ray|7770000|]", rows(table));
		// An empty query brings back every row.
		search.search("");
		assertEquals(2, table.getItemCount());

		op.delete(new int[] { annId });
		assertEquals("[Bob Ray|7770000|]", rows(table));
		// A deleted id loads as null.
		assertNull(op.load(annId));
		display.dispose();
	}

	/**
	 * Builds one "name|phone|e-mail" string per row, taken from columns 1 to 3.
	 */
	private static String rows(Table table) {
		// Runs queued UI work until none is left, so table updates posted by the database listener
		// are applied before the rows are read.
		while (table.getDisplay().readAndDispatch()) {
		}
		List<String> rows = new ArrayList<String>();
		for (TableItem item : table.getItems()) {
			rows.add(item.getText(1) + "|" + item.getText(2) + "|" + item.getText(3));
		}
		return rows.toString();
	}
}
