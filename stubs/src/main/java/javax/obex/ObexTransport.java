/*
 * Stand-in for Android's javax.obex (not served by any registry): the link an OBEX client
 * session runs over.
 */
package javax.obex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ObexTransport {
	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;

	void close() throws IOException;
}
