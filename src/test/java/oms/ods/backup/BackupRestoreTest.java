/*
 * Drives a full backup and restore over OBEX. Files are written into a phone data folder, listed,
 * backed up, and the resulting set is copied to the PC; a second phone on an empty folder then
 * receives that set and restores it, and every file must come back byte for byte. connect closes
 * any earlier phone, starts a new one on a free port and redirects the client's fixed address to
 * it through the port property, which tearDown clears again.
 */
package oms.ods.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import oms.bru.services.BackupList;
import oms.ods.obex.client.BaseObexClientImp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import phone.PhoneStandIn;

/** Backup to a PC backup set, then restore of that set to a fresh phone, through ObexClientBackup. */
public class BackupRestoreTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private PhoneStandIn phone;

	@After
	public void tearDown() {
		if (phone != null)
			phone.close();
		System.clearProperty(BaseObexClientImp.PORT_PROPERTY);
	}

	private ObexClientBackup connect(File data) throws Exception {
		if (phone != null)
			phone.close();
		phone = new PhoneStandIn(data, 0);
		System.setProperty(BaseObexClientImp.PORT_PROPERTY, String.valueOf(phone.getPort()));
		ObexClientBackup c = new ObexClientBackup(null);
		assertTrue(c.connect("127.0.0.1", 3650));
		return c;
	}

	@Test
	public void backupThenRestoreToAFreshPhone() throws Exception {
		File data = tmp.newFolder("phone");
		new File(data, "data/contacts").mkdirs();
		new File(data, "data/sms").mkdirs();
		Files.write(new File(data, "data/contacts/1.vcf").toPath(), "BEGIN:VCARD\r\nN:A\r\nEND:VCARD\r\n".getBytes());
		Files.write(new File(data, "data/contacts/2.vcf").toPath(), "BEGIN:VCARD\r\nN:B\r\nEND:VCARD\r\n".getBytes());
		Files.write(new File(data, "data/sms/inbox.xml").toPath(), "<sms/>".getBytes());
		ObexClientBackup c = connect(data);
		BackupXmlBuilder xml = new BackupXmlBuilder();

		BackupList list = xml.buildBackupList(c.getBackupList());
		// Two items, one for each data folder, with contacts listed first and holding both vCards.
		assertEquals(2, list.listItem.size());
		assertEquals("contacts", list.listItem.get(0).id);
		assertEquals(2, list.listItem.get(0).listItemEntry.size());
		assertTrue(c.DoBackup(xml.buildBackupListXml(list), null));
		// A repeated backup request is refused, and the client records 211 as its last error.
		assertFalse(c.DoBackup(xml.buildBackupListXml(list), null));
		assertEquals(211, c.getLastError());
		int status;
		// Polls while the status is 2 and expects it to settle at 3; a status that stayed at 2
		// would leave the test looping.
		do
			status = xml.buildBackupStatus(c.GetBackupStatus()).status;
		while (status == 2);
		assertEquals(3, status);
		File set = new File(tmp.getRoot(), "pc/backup.zip");
		assertTrue(c.GetBackupFile(set.getPath(), null));
		c.disconnect();

		File fresh = tmp.newFolder("fresh");
		c = connect(fresh);
		assertTrue(c.DoUploadFile(set.getPath(), null));
		list = xml.buildBackupList(c.getRestoreList());
		assertEquals(2, list.listItem.size());
		assertTrue(c.DoRestore(xml.buildBackupListXml(list), null));
		// The same polling for the restore, waiting while the status is 5 and expecting 6.
		do
			status = xml.buildBackupStatus(c.GetRestoreStatus()).status;
		while (status == 5);
		assertEquals(6, status);
		// Each restored file on the fresh phone must equal the original on the first one.
		for (String f : new String[] { "data/contacts/1.vcf", "data/contacts/2.vcf", "data/sms/inbox.xml" })
			assertArrayEquals(f, Files.readAllBytes(new File(data, f).toPath()), Files.readAllBytes(new File(fresh, f).toPath()));
		c.disconnect();
	}
}
