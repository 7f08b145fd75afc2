/*
 * Part of the phone stand-in (see PhoneStandIn): one OBEX service of the phone, chosen by the
 * Target of the session's CONNECT. Each session gets its own instance.
 */
package phone;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

interface ObexTarget {
	int PUT = 0x02, GET = 0x03, SETPATH = 0x05;

	/** Answers one whole request (all its packets gathered). */
	Reply handle(Request request) throws IOException;

	/** The session ends (DISCONNECT, then the link closing: may come twice). */
	default void close() {
	}

	/** A request: opcode without the final bit, the headers the services read, the body. */
	final class Request {
		int opcode;
		int flags;
		String name;
		String type;
		Long length;
		byte[] appParams;
		boolean hasBody;
		final ByteArrayOutputStream body = new ByteArrayOutputStream();

		/** The UTF-8 value of application parameter tag (TLVs of one tag are joined), or null. */
		String appParam(int tag) {
			if (appParams == null)
				return null;
			ByteArrayOutputStream v = null;
			for (int i = 0; i + 1 < appParams.length; i += 2 + (appParams[i + 1] & 0xFF)) {
				if ((appParams[i] & 0xFF) != tag)
					continue;
				if (v == null)
					v = new ByteArrayOutputStream();
				v.write(appParams, i + 2, Math.min(appParams[i + 1] & 0xFF, appParams.length - i - 2));
			}
			return v == null ? null : new String(v.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** An answer: final response code and, for a GET, the object. */
	final class Reply {
		final int code;
		final byte[] body;

		Reply(int code, byte[] body) {
			this.code = code;
			this.body = body;
		}

		Reply(int code) {
			this(code, null);
		}
	}

	int OK = 0xA0, CONTINUE = 0x90, BAD_REQUEST = 0xC0, FORBIDDEN = 0xC3, NOT_FOUND = 0xC4,
			INTERNAL_ERROR = 0xD0, UNAVAILABLE = 0xD3, DATABASE_FULL = 0xCD;
}
