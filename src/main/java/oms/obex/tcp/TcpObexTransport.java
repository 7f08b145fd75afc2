package oms.obex.tcp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.obex.ObexTransport;

/**
 * OBEX transport over a TCP socket. Closing it closes the socket, so a blocked read fails.
 */
public class TcpObexTransport implements ObexTransport {
	private final Socket mSocket;

	public TcpObexTransport(Socket socket) {
		mSocket = socket;
	}

	public InputStream openInputStream() throws IOException {
		return mSocket.getInputStream();
	}

	public OutputStream openOutputStream() throws IOException {
		return mSocket.getOutputStream();
	}

	public void close() throws IOException {
		mSocket.close();
	}

	@Override
	public String toString() {
		return "TcpObexTransport " + mSocket.getRemoteSocketAddress();
	}
}
