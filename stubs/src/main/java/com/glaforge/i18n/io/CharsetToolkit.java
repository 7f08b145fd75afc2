/*
 * Stand-in for the CharsetToolkit encoding guesser (com.glaforge.i18n.io), which no registry
 * serves: only the member the project calls, written from its caller. Guesses a text file's
 * encoding from its first bytes: a byte order mark, else UTF-8 when the bytes are valid UTF-8,
 * else GBK.
 */
package com.glaforge.i18n.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

public class CharsetToolkit {

	public static Charset guessEncoding(File f, int bufferLength) throws IOException {
		byte[] buf;
		InputStream in = new FileInputStream(f);
		try {
			buf = in.readNBytes(bufferLength);
		} finally {
			in.close();
		}
		int n = buf.length;
		if (n >= 3 && (buf[0] & 0xff) == 0xEF && (buf[1] & 0xff) == 0xBB && (buf[2] & 0xff) == 0xBF) {
			return StandardCharsets.UTF_8;
		}
		if (n >= 2 && (buf[0] & 0xff) == 0xFF && (buf[1] & 0xff) == 0xFE) {
			return StandardCharsets.UTF_16LE;
		}
		if (n >= 2 && (buf[0] & 0xff) == 0xFE && (buf[1] & 0xff) == 0xFF) {
			return StandardCharsets.UTF_16BE;
		}
		// The buffer may end inside a multi-byte sequence: drop an incomplete tail before checking.
		int end = n;
		for (int back = 1; n == bufferLength && back <= 3 && n - back >= 0; back++) {
			int b = buf[n - back] & 0xff;
			if (b >= 0xC0) {
				int len = b >= 0xF0 ? 4 : b >= 0xE0 ? 3 : 2;
				if (back < len) {
					end = n - back;
				}
				break;
			}
			if (b < 0x80) {
				break;
			}
		}
		CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT);
		try {
			decoder.decode(ByteBuffer.wrap(buf, 0, end));
			return StandardCharsets.UTF_8;
		} catch (CharacterCodingException e) {
			return Charset.forName("GBK");
		}
	}
}
