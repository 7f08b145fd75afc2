/*
 * Turns a raw email held in a byte array into an HTML page on disk and returns the page's path.
 * parseEmailContent parses the bytes with JavaMail and walks the MIME tree recursively through
 * dumpPart, which fills the shared EmailContent. dumpEnvelope records the sender, recipients, sent
 * date and subject, text/plain parts are appended to the body, and parts with a file name are
 * saved into the email folder. Only after the walk does createHTML render the collected text and
 * the attachment links into email.html in that same folder. Because the page and the attachments
 * share one folder, the page's relative links point at the saved files.
 */
package oms.ods.ui.email;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import oms.ods.OdsLog;
import oms.ods.language.LanguageManager;
import oms.ods.protocol.TextUtils;
import oms.ods.syncml.StorePath;

public class EmailContentParser {

	private static String TAG = "EMAIL HTML";

	/**
	 * Nesting depth of multipart and embedded-message parts, raised before each recursion and
	 * lowered after it.
	 */
	private int level = 0;

	/**
	 * Created once per parser and never cleared, so a second parseEmailContent call on the same
	 * instance adds to the first message's data.
	 */
	private EmailContent content = new EmailContent();

	/**
	 * Returns the written page's path, or null when parsing or walking throws; in that case no
	 * page is written. The session only parses, so it gets the system properties and no
	 * authenticator.
	 */
	public String parseEmailContent(byte[] eml) {
		try {
			InputStream is = new ByteArrayInputStream(eml);
			Session mailSession = Session.getInstance(System.getProperties(),
					null);
			MimeMessage message = new MimeMessage(mailSession,
					new BufferedInputStream(is));
			dumpPart(message);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// content.toString() returns null if decoding fails, and createHTML then writes only the
		// page frame and any attachment links.
		String spath = createHTML(content.toString());
		return spath;

	}

	// Escapes characters that would otherwise be interpreted as HTML markup
	private static String escapeHtml(String text) {
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again; for example a<b becomes a&lt;b, not a&amp;lt;b.
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Replaces any earlier email.html and returns its path even when creating or writing the file
	 * failed, because IO errors are only printed.
	 */
	private String createHTML(String body) {

		String spath;
		File f = new File(StorePath.emailFolderPath());

		if (!f.isDirectory()) {
			f.mkdirs();
		}

		spath = StorePath.emailFolderPath() + File.separator + "email.html";
		f = new File(spath);
		if (f.exists()) {
			f.delete();
			OdsLog.d(TAG, "delete file");
		}
		try {
			f.createNewFile();
			OdsLog.d(TAG, "creat file");
		} catch (IOException e) {

			e.printStackTrace();
		}

		FileOutputStream os = null;
		try {
			os = new FileOutputStream(f, false);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		// Each body line becomes its own escaped fragment ending in <br>, so the plain-text line
		// breaks survive; for example "Hi\nBye" yields two fragments.
		StringBuffer sb = new StringBuffer();
		sb.append("<HTML>\n");
		sb.append("<HEAD><meta http-equiv=\"Content-Type\" "
				+ "content=\"text/html; charset=utf-8\" />"
				+ "<TITLE>email details</TITLE></HEAD>\n");
		sb.append("<BODY>\n");

		if (body != null) {
			String[] bodys = body.split("\n");
			
			for (String line : bodys) {
				sb.append("<font size=4 color=\"black\"><td style="
						+ "\"WORD-BREAK: break-all; WORD-WRAP: break-word\"><SAMP>");
				sb.append(escapeHtml(line) + "</SAMP></td><br>");
			}
		}

		// The heading appears when any part had a file name, but links come only from attachPath,
		// the saved files; an inline named part produces the heading with no link.
		if (!content.attachmentVec.isEmpty()) {
			sb.append("<font size=4 color=\"black\"><td style=\"WORD-BREAK: break-all; WORD-WRAP: break-word\"><SAMP>");
			sb.append(LanguageManager.EMAIL_ATTACHMENT + ":</SAMP></td><br>\n");
			for (int i = 0; i < content.attachPath.size(); i++) {
				sb.append("<a href=\"" + escapeHtml(content.attachPath.get(i)));
				sb.append("\" target=\"_blank\">");
				sb.append(LanguageManager.EMAIL_ATTACH_DOWNLOAD
						+ ": " + escapeHtml(content.attachPath.get(i)) + "</a><br>\n");
			}
		}

		sb.append("</BODY>\n");
		sb.append("</HTML>\n");

		try {
			// Encoded as UTF-8 to match the charset declared in the meta tag.
			byte dest[] = sb.toString().getBytes("UTF-8");
			if (dest != null && os != null) {
				os.write(dest);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}

		}
		return spath;
	}

	// 转化消息内容
	private void dumpPart(Part p) throws Exception {
		// The top-level message, and any nested part that is itself a Message, contributes its
		// envelope first; a nested message's subject therefore replaces the outer one.
		if (p instanceof Message)
			dumpEnvelope((Message) p);
		String filename = p.getFileName();
		// A file name makes the part an attachment whatever its MIME type, so a named text/plain
		// part is never added to the body.
		if (filename != null) {
			content.attachmentVec.add(filename);
			String disposition = p.getDisposition();
			// Parts with no disposition or an attachment disposition are saved; inline parts only
			// have their name recorded in attachmentVec.
			if (disposition == null
					|| disposition.equalsIgnoreCase(Part.ATTACHMENT)) {
				try {
					File f = new File(StorePath.emailFolderPath());
					if (!f.isDirectory()) {
						f.mkdirs();
					}

					OutputStream out = null;
					// Keep only the file name so the attachment cannot be written outside the folder
					String temp = new File(MimeUtility.decodeText(filename)).getName();

					// An existing file with the same decoded name is deleted first, so a later
					// attachment replaces an earlier one and attachPath then lists that name
					// twice.
					File file = new File(f.getAbsolutePath(), temp);
					if (file.exists()) {
						file.delete();
					}

					((MimeBodyPart) p).saveFile(file);
					content.attachPath.add(temp);
				} catch (IOException ex) {
					// Only IO errors while saving are caught here, so one failed attachment is
					// skipped and the walk goes on with the next part.
					System.err.println("Failed to save attachment: " + ex);
					ex.printStackTrace();
				}
			}

		} else if (p.isMimeType("text/plain")) {
			// Plain-text parts are joined in walk order with no separator between them.
			Object o = p.getContent();
			if (o != null) {
				if (content.body == null)
					content.body = (String) o;
				else
					content.body = content.body + ((String) o);
			}

		} else if (p.isMimeType("multipart/*")) {
			// Children are walked depth first in order, so text from earlier parts comes before
			// text from later parts in body.
			Multipart mp = (Multipart) p.getContent();
			level++;
			int count = mp.getCount();
			for (int i = 0; i < count; i++)
				dumpPart(mp.getBodyPart(i));
			level--;

		} else if (p.isMimeType("message/rfc822")) {
			level++;
			dumpPart((Part) p.getContent());
			level--;

		}

	}

	// 转化地址信息
	private void dumpEnvelope(Message m) throws Exception {

		// Headers that are absent return null and are skipped. Addresses are stored via toString
		// and are only decoded later, when EmailContent.toString runs MimeUtility.decodeText.
		Address[] a;
		if ((a = m.getFrom()) != null) {
			for (int i = 0; i < a.length; i++)
				content.fromVec.add(a[i].toString());

		}
		if ((a = m.getRecipients(Message.RecipientType.TO)) != null) {
			for (int i = 0; i < a.length; i++)
				content.toVec.add(a[i].toString());

		}
		if ((a = m.getRecipients(Message.RecipientType.CC)) != null) {
			for (int i = 0; i < a.length; i++)
				content.ccVec.add(a[i].toString());

		}
		if ((a = m.getRecipients(Message.RecipientType.BCC)) != null) {
			for (int i = 0; i < a.length; i++)
				content.bccVec.add(a[i].toString());

		}

		// The date is replaced only when present, so a nested message without one keeps the outer
		// date; the subject is always overwritten, even with null.
		Date d = m.getSentDate();
		if (d != null) {
			content.date = d;
		}

		content.subject = m.getSubject();

	}

	/**
	 * Holds the collected fields; toString joins them into labelled lines, which createHTML splits
	 * on newlines.
	 */
	private static class EmailContent {
		Vector<String> toVec = new Vector<String>();

		Vector<String> fromVec = new Vector<String>();

		Vector<String> ccVec = new Vector<String>();

		Vector<String> bccVec = new Vector<String>();

		Date date;

		String subject;

		String body;

		/**
		 * attachmentVec lists every named part, while attachPath holds only the names of files
		 * actually saved in the email folder.
		 */
		Vector<String> attachmentVec = new Vector<String>();

		Vector<String> attachPath = new Vector<String>();

		/**
		 * Each present field adds a line starting with its label, and each list entry is followed
		 * by "; ". For example, subject "Hi" and one sender x give "<subject>: Hi\n<from>: x; ".
		 * When there is no subject, the text begins with a newline.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			if (subject != null) {
				sb.append(LanguageManager.EMAIL_SUBJECT);
				sb.append(": " + subject);
			}

			if (!fromVec.isEmpty()) {
				sb.append("\n");
				sb.append(LanguageManager.EMAIL_FROM);
				sb.append(": ");
				for (String f : fromVec) {
					sb.append(f + "; ");
				}

			}
			if (!toVec.isEmpty()) {
				sb.append("\n");
				sb.append(LanguageManager.EMAIL_TO);
				sb.append(": ");
				for (String to : toVec) {
					sb.append(to + "; ");
				}
			}
			if (!ccVec.isEmpty()) {
				sb.append("\n");
				sb.append(LanguageManager.EMAIL_CC);
				sb.append(": ");
				for (String cc : ccVec) {
					sb.append(cc + "; ");
				}
			}
			if (!bccVec.isEmpty()) {
				sb.append("\n");
				sb.append(LanguageManager.EMAIL_BCC);
				sb.append(": ");
				for (String f : bccVec) {
					sb.append(f + "; ");
				}
			}
			if (date != null) {
				sb.append("\n");
				sb.append(LanguageManager.EMAIL_RECEIVE_TIME);
				sb.append(": " + TextUtils.formatDateTime(date.getTime()));
			}
			if (body != null) {
				sb.append("\n");
				sb.append(LanguageManager.EMAIL_CONTENT);
				sb.append(": " + body);
			}

			// Decoding runs over the whole assembled text, so encoded words in the subject,
			// addresses and body are all converted. An unsupported charset yields null.
			try {
				return MimeUtility.decodeText(sb.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

}
