/*
 * Exercises the message, e-mail and bookmark tables through one Derby connection on a temporary
 * database. SMS sending goes through an OBEX client to a local phone server whose port is passed
 * in a system property, and the message is then filed by SmsUtil. Rows are not cleared between
 * tests, so a test either deletes its own rows or looks up what it needs.
 */
package oms.ods.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

import oms.android.vdata.bookmark.BookmarkStruct;
import oms.ods.message.MessageXmlBuilder;
import oms.ods.message.ObexClientMessage;
import oms.ods.obex.client.BaseObexClientImp;
import oms.ods.protocol.email.EmailAccountStruct;
import oms.ods.protocol.email.EmailFolderStruct;
import oms.ods.protocol.email.EmailStruct;
import oms.ods.protocol.email.EmailXmlHelp;
import oms.ods.protocol.message.MsgFolderStruct;
import oms.ods.protocol.message.SmsStruct;
import oms.ods.protocol.message.SmsXml;
import oms.ods.syncml.StorePath;
import oms.ods.syncml.datastore.bookmark.BookmarkOperator;
import oms.ods.ui.email.EmailContentParser;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.EmailTables;
import oms.ods.syncml.db.MessageTables;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import phone.PhoneStandIn;

/**
 * The messages view's folder list and send path, the e-mail tree and message, and the bookmark
 * list, on a temporary database;
 * the SMS goes to the phone stand-in as ChatDialog.send hands it on.
 */
public class MessagesJobTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static Connection conn;

	@BeforeClass
	public static void openDatabase() throws Exception {
		System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
		StorePath.setUserDataPath("data_path=" + tmp.getRoot().getAbsolutePath() + File.separator);
		// One connection for every test; the table helpers all take it as an argument.
		conn = DatabaseOperator.instance().getConn();
	}

	private static int folder(int type, String name) throws Exception {
		MsgFolderStruct f = new MsgFolderStruct();
		f.type = type;
		f.name = name;
		// Returns the id of the new folder, which the counts below are checked against.
		return MessageTables.Folder.add(f, conn);
	}

	@Test
	public void sentSmsReachesThePhoneAndTheSentFolder() throws Exception {
		int inbox = folder(MessageTables.Folder.FOLDER_TYPE_INBOX, "Inbox");
		int drafts = folder(MessageTables.Folder.FOLDER_TYPE_DRAFT, "Drafts");
		int sent = folder(MessageTables.Folder.FOLDER_TYPE_SENT, "Sent");

		File phoneData = tmp.newFolder("phone");
		PhoneStandIn phone = new PhoneStandIn(phoneData, 0);
		// The OBEX client reads this port, so it must be set before the connection opens and
		// cleared so that later code does not use it.
		System.setProperty(BaseObexClientImp.PORT_PROPERTY, String.valueOf(phone.getPort()));
		try {
			SmsStruct sms = new SmsStruct();
			sms.address = "5551234";
			sms.body = "hi @ home";
			sms.sentDate = 1700000000000L;
			ObexClientMessage client = new ObexClientMessage();
			client.initialMessageConnection();
			assertTrue(client.sendMessage(new MessageXmlBuilder().composeMessageXml(sms), null));
			client.disConnect();
			// The phone writes the first received message as sms/outbox/1.xml under its data
			// folder.
			String onPhone = new String(Files.readAllBytes(new File(phoneData, "sms/outbox/1.xml").toPath()), "UTF-8");
			assertTrue(onPhone.contains("<Address>5551234</Address>"));

			// Filing the sent message is a separate step from sending it; here it goes into the
			// Sent folder.
			SmsUtil.addMessageToDB(sms, SmsUtil.TYPE_SEND);
		} finally {
			phone.close();
			System.clearProperty(BaseObexClientImp.PORT_PROPERTY);
		}
		Object[] inSent = MessageTables.Combine.getMessagesByFolderId(sent, conn);
		assertEquals(1, inSent.length);
		assertEquals("hi @ home", ((SmsStruct) inSent[0]).body);
		assertEquals(1, MessageTables.Folder.getCountByFolder(sent, conn));
		assertEquals(0, MessageTables.Folder.getCountByFolder(drafts, conn));
		assertEquals(0, MessageTables.Folder.getCountByFolder(inbox, conn));
		List<MsgFolderStruct> listed = MessageTables.Folder.loadAll(conn);
		// Exactly the three folders made above, so no other test in this class may add message
		// folders.
		assertEquals(3, listed.size());

		// a draft lands in the folder typed as drafts, whatever its name
		SmsStruct draft = new SmsStruct();
		draft.address = "5550000";
		draft.body = "later";
		SmsUtil.addMessageToDB(draft, SmsUtil.TYPE_DRAFT);
		assertEquals(1, MessageTables.Folder.getCountByFolder(drafts, conn));
	}

	@Test
	public void draftSentToTwoNumbersIsFiledForBoth() throws Exception {
		// A result of 0 is taken as no Sent folder found, and 3 is used instead.
		int sent = MessageTables.Folder.loadIdByType(MessageTables.Folder.FOLDER_TYPE_SENT, conn);
		sent = (sent == 0) ? 3 : sent;
		SmsStruct sms = new SmsStruct();
		sms.address = "5551111";
		sms.body = "to both";
		sms.id = MessageTables.Sms.add(sms, 4, conn);
		// The address is changed to two comma-separated numbers after the draft is stored, and the
		// move files one sent copy per number.
		sms.address = "5551111,5552222";
		SmsUtil.moveMsgFromDraftToSent(sms);
		// A TreeSet sorts the numbers so the string compare does not depend on row order.
		TreeSet<String> to = new TreeSet<String>();
		for (Object o : MessageTables.Combine.getMessagesByFolderId(sent, conn)) {
			if (o instanceof SmsStruct && "to both".equals(((SmsStruct) o).body)) {
				to.add(((SmsStruct) o).address);
				// The copies are removed so that the Sent count of 1 in the other test still holds
				// in any test order.
				MessageTables.Sms.delete(((SmsStruct) o).id, conn);
			}
		}
		assertEquals("[5551111, 5552222]", to.toString());
	}

	@Test
	public void smsDateSurvivesTheSyncFormat() throws Exception {
		SmsStruct sms = new SmsStruct();
		sms.address = "1";
		sms.body = "x";
		sms.sentDate = 1700000000000L;
		sms.revDate = 1700000001000L;
		TimeZone zone = TimeZone.getDefault();
		// A zone far from UTC makes the compose and parse steps disagree if they read dates in
		// different zones; both times must come back to the millisecond.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			SmsStruct back = (SmsStruct) SmsXml.parse(SmsXml.compose(sms));
			assertEquals(sms.sentDate, back.sentDate);
			assertEquals(sms.revDate, back.revDate);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void emailTreeMessageAndAccountDelete() throws Exception {
		EmailAccountStruct account = new EmailAccountStruct();
		account.username = "u@x";
		int accountId = EmailTables.Account.add(account, conn);
		EmailFolderStruct inbox = new EmailFolderStruct();
		inbox.name = "INBOX";
		inbox.path = "INBOX";
		int folderId = EmailTables.Folder.add(accountId, inbox, conn);
		EmailStruct mail = new EmailStruct();
		mail.subject = "Lunch";
		mail.from = "a@x";
		// A raw MIME message with CRLF line ends; its body text must appear in the page rendered
		// from it.
		mail.emailBody = "From: a@x\r\nSubject: Lunch\r\nContent-Type: text/plain\r\n\r\nAt noon.\r\n".getBytes("US-ASCII");
		int mailId = EmailTables.Email.add(mail, accountId, folderId, conn);

		assertEquals("u@x", EmailTables.Account.loadAll(conn).get(0).username);
		assertEquals("INBOX", EmailTables.Folder.loadAllByAccId(accountId, conn).get(0).name);
		// parseEmailContent returns the path of the rendered page file, which is read back as
		// UTF-8.
		String page = new EmailContentParser().parseEmailContent(EmailTables.Email.load(mailId, conn).emailBody);
		assertTrue(new String(Files.readAllBytes(new File(page).toPath()), "UTF-8").contains("At noon."));
		// the e-mail as it is synced: its flags and times come back
		mail.forwarded = mail.replied = mail.flagged = 1;
		mail.received = 1000;
		// The sync XML must carry the three flags and the received time through composeEmailXml
		// and parseEmail.
		EmailStruct synced = EmailXmlHelp.parseEmail(EmailXmlHelp.composeEmailXml(mail));
		assertEquals("1 1 1 1000", synced.forwarded + " " + synced.replied + " " + synced.flagged + " " + synced.received);

		// Deleting the account also removes its folders.
		EmailTables.Account.delete(accountId, conn);
		assertTrue(EmailTables.Account.loadAll(conn).isEmpty());
		assertTrue(EmailTables.Folder.loadAllByAccId(accountId, conn).isEmpty());
	}

	@Test
	public void bookmarksListAndDelete() throws Exception {
		BookmarkOperator op = BookmarkOperator.instance();
		BookmarkStruct b = new BookmarkStruct();
		b.setTitle("Example");
		b.setUrl("http://example.org");
		int id = op.add(b);
		List<BookmarkStruct> all = op.loadAll();
		// One row, because no other test adds bookmarks.
		assertEquals(1, all.size());
		assertEquals("http://example.org", all.get(0).getUrl());
		op.delete(id);
		assertEquals(0, op.loadAll().size());
	}
}
