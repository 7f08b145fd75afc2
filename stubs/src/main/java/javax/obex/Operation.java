/*
 * Stand-in for Android's javax.obex (not served by any registry): a PUT or GET in progress.
 */
package javax.obex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Operation {
	OutputStream openOutputStream() throws IOException;

	InputStream openInputStream() throws IOException;

	int getMaxPacketSize();

	HeaderSet getReceivedHeader() throws IOException;

	int getResponseCode() throws IOException;

	void abort() throws IOException;

	void close() throws IOException;
}
