/*
 * Part of the phone stand-in (see PhoneStandIn): the service without Target. GET of
 * x-obex/capability = device information; GET of text/xml = the queued events (3 s poll).
 */
package phone;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

final class DevInfTarget implements ObexTarget {
	private final PhoneStandIn mPhone;

	DevInfTarget(PhoneStandIn phone) {
		mPhone = phone;
	}

	public Reply handle(Request r) throws java.io.IOException {
		if (r.opcode != GET)
			return new Reply(BAD_REQUEST);
		if ("x-obex/capability".equals(r.type))
			return new Reply(OK, capability().getBytes(StandardCharsets.UTF_8));
		if ("text/xml".equals(r.type)) {
			MessageTarget.pickUpIncoming(mPhone);
			List<String> events = mPhone.takeEvents();
			String body = events.isEmpty() ? "" : "<Messages>" + String.join("", events) + "</Messages>";
			return new Reply(OK, body.getBytes(StandardCharsets.UTF_8));
		}
		return new Reply(BAD_REQUEST);
	}

	private String capability() {
		Properties p = mPhone.getDeviceProperties();
		StringBuilder b = new StringBuilder("<Capability Version=\"1.0\"><General>");
		b.append("<Manufacturer>").append(PhoneStandIn.xml(p.getProperty("manufacturer", "OMS"))).append("</Manufacturer>");
		b.append("<Model>").append(PhoneStandIn.xml(p.getProperty("model", "OPhone"))).append("</Model>");
		b.append("<SN>").append(PhoneStandIn.xml(p.getProperty("serial", "PHONE0001"))).append("</SN>");
		b.append("<SW Version=\"").append(PhoneStandIn.xml(p.getProperty("version", "1.0"))).append("\" Date=\"\"/>");
		ext(b, "version", p.getProperty("version", "1.0"));
		ext(b, "patchversion", p.getProperty("patchversion", "0"));
		ext(b, "sdcard", String.valueOf(mPhone.getCardFree()));
		ext(b, "versionCode", p.getProperty("versionCode", "1"));
		ext(b, "versionName", p.getProperty("versionName", "1.0"));
		ext(b, "FILE_EXPLORER_SUPPORTED", "1");
		ext(b, "SMS_SENDING_SUPPORTED", "1");
		for (String key : new String[] { "update_server", "update_config", "release_mark" })
			if (p.getProperty(key) != null)
				ext(b, key, p.getProperty(key));
		return b.append("</General></Capability>").toString();
	}

	private static void ext(StringBuilder b, String name, String value) {
		b.append("<Ext><XNam>").append(name).append("</XNam><XVal>").append(PhoneStandIn.xml(value)).append("</XVal></Ext>");
	}
}
