/*
 * Part of the phone stand-in (see PhoneStandIn): the SMS service, Target "Message-UUID".
 * PUT Name "S_MSG" Type "Message" with a send_sms document = send an SMS: it is appended to the
 * phone's outbox, <data>/sms/outbox/<n>.xml. A message to the phone's own number
 * (device.properties "number") comes back as a received SMS on the next event poll.
 * An incoming SMS is announced by dropping a file <data>/sms/incoming/<from number>.txt holding
 * its text: the next event poll turns it into a ReceiveSMS event and removes the file.
 */
package phone;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

final class MessageTarget implements ObexTarget {
	static final String TARGET = "Message-UUID";

	private final PhoneStandIn mPhone;

	MessageTarget(PhoneStandIn phone) {
		mPhone = phone;
	}

	public Reply handle(Request r) throws IOException {
		if (r.opcode != PUT || !"S_MSG".equals(r.name) || !"Message".equals(r.type))
			return new Reply(BAD_REQUEST);
		byte[] body = r.body.toByteArray();
		String address, content, sentDate;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(body));
			address = text(doc, "Address");
			content = text(doc, "Content");
			sentDate = text(doc, "SentDate");
		} catch (Exception e) {
			return new Reply(BAD_REQUEST);
		}
		if (address.isEmpty())
			return new Reply(BAD_REQUEST);
		File outbox = new File(mPhone.getDataFolder(), "sms/outbox");
		synchronized (MessageTarget.class) {
			outbox.mkdirs();
			String[] sent = outbox.list();
			Files.write(new File(outbox, (sent == null ? 0 : sent.length) + 1 + ".xml").toPath(), body);
		}
		if (address.equals(mPhone.getDeviceProperties().getProperty("number")))
			receive(mPhone, address, content, sentDate);
		return new Reply(OK);
	}

	/** Queues a ReceiveSMS event, as the phone announces an incoming SMS. */
	static void receive(PhoneStandIn phone, String from, String content, String sentDate) {
		phone.postEvent("<Message><id>ReceiveSMS</id>" + param("address", from) + param("body", content)
				+ param("sendTime", sentDate) + param("recvTime", String.valueOf(System.currentTimeMillis()))
				+ "</Message>");
	}

	/** Turns each file dropped in sms/incoming into a ReceiveSMS event. */
	static void pickUpIncoming(PhoneStandIn phone) throws IOException {
		File[] dropped = new File(phone.getDataFolder(), "sms/incoming").listFiles();
		if (dropped == null)
			return;
		for (File f : dropped) {
			String text = new String(Files.readAllBytes(f.toPath()), "UTF-8").trim();
			if (f.getName().endsWith(".txt") && f.delete())
				receive(phone, f.getName().substring(0, f.getName().length() - 4), text,
						String.valueOf(System.currentTimeMillis()));
		}
	}

	private static String param(String name, String value) {
		return "<param><name>" + name + "</name><value>" + PhoneStandIn.xml(value) + "</value></param>";
	}

	private static String text(Document doc, String tag) {
		return doc.getElementsByTagName(tag).getLength() == 0 ? ""
				: doc.getElementsByTagName(tag).item(0).getTextContent();
	}
}
