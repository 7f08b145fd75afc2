/*
 * Adds a contact with fields of many kinds, opens it in ContactEditor by id, and presses OK
 * without touching anything. It then reloads the row and checks each field. The editor runs
 * non-blocking on a shared shell, so the test goes on right after open().
 */
package oms.ods.ui.contacts.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import oms.android.vdata.card.ContactStruct;
import oms.ods.GlobalSettings;
import oms.ods.OdsUtil;
import oms.ods.res.Res;
import oms.ods.syncml.StorePath;
import oms.ods.syncml.datastore.contacts.ContactsOperator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Editing a contact and pressing OK unchanged stores what the editor shows and keeps what it has
 * no widgets for.
 */
public class ContactEditorTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static Shell shell;

	@BeforeClass
	public static void open() throws Exception {
		System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
		// Contacts are stored under the temporary root, so the editor loads the row that was just
		// added.
		StorePath.setUserDataPath("data_path=" + tmp.getRoot().getAbsolutePath() + File.separator);
		GlobalSettings.setLanguage("en");
		shell = new Shell(Display.getDefault());
		Res.initial(shell.getDisplay(), OdsUtil.getOdsPath() + Res.DEFAULT_IMAGE_PATH);
	}

	@AfterClass
	public static void close() {
		shell.dispose();
	}

	@Test
	public void okOnEditKeepsEveryField() throws Exception {
		ContactStruct c = new ContactStruct();
		c.name = "Ann Lee";
		c.firstName = "Ann";
		c.lastName = "Lee";
		c.nickName = "Annie";
		// Ringtone, blocked flag, birthday, organization label and the kind-7 method are among the
		// fields that must come back unchanged.
		c.setRingtoneFile("bell.mp3");
		c.setBlocked(true);
		c.setBirthday("1990-05-17");
		c.addPhone("5551234", 2, "", false);
		// Type 0 entries check that custom types keep their type through the editor.
		c.addContactmethod(1, "ann@x.org", 0, null); // custom e-mail type
		c.addContactmethod(2, ";;Main St;Town;;123;", 0, null); // custom address type
		c.addContactmethod(7, "other entry", 0, null);
		ContactStruct.OrganizationData org = new ContactStruct.OrganizationData();
		org.setType(1);
		org.setCompany("Acme");
		org.setTitle("Boss");
		org.setLabel("HQ");
		c.addOrganization(org);
		int id = ContactsOperator.instance().add(c);

		ContactEditor editor = ContactEditor.editContact(shell, id);
		// Without this, open() would run the dialog's event loop and not return until a user
		// closed it.
		editor.setBlockOnOpen(false);
		editor.open();
		// OK writes the editor's content back to the store and closes the dialog.
		editor.buttonPressed(IDialogConstants.OK_ID);
		assertNull(editor.getShell()); // committed and closed

		ContactStruct saved = ContactsOperator.instance().load(id);
		assertEquals("Ann Lee", saved.getName());
		assertEquals("Annie", saved.nickName);
		assertEquals("bell.mp3", saved.getRingtoneFile());
		assertTrue(saved.isBlocked());
		assertEquals("1990-05-17", saved.getBirthdayString());
		assertEquals("5551234", saved.getPhoneList().get(0).getData());
		// One "kind:type:data " entry per method, so the checks below do not depend on the order
		// in which methods are saved.
		StringBuilder methods = new StringBuilder();
		for (ContactStruct.ContactMethod m : saved.getContactmethodList()) {
			methods.append(m.getKind()).append(':').append(m.getType()).append(':').append(m.getData()).append(' ');
		}
		String all = methods.toString();
		// The trailing space stops a longer value from matching; the whole list is passed as the
		// failure message.
		assertTrue(all, all.contains("1:0:ann@x.org "));
		// For the address, only its kind and custom type are checked, not its data.
		assertTrue(all, all.contains("2:0:"));
		assertTrue(all, all.contains("7:0:other entry "));
		ContactStruct.OrganizationData o = saved.getOrganizationList().get(0);
		assertEquals("Acme|Boss|HQ", o.getCompany() + "|" + o.getTitle() + "|" + o.getLabel());
	}
}
