/*
 * Background thread that reads a character stream line by line and hands each non-empty line to a
 * StreamReaderHandler. The loop ends at end of stream or at the first exception, whose message is
 * printed; in either case a quit line naming the thread is printed afterwards. Constructors take
 * either a raw InputStream, decoded with the platform default charset, or a Reader, and wrap each
 * in a BufferedReader.
 */
package oms.common.util.cmd;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class ProcessStreamReader extends Thread {
	/**
	 * Stays null when a constructor without a name is used, so the quit message then reads "Thread
	 * null quit.".
	 */
	private String threadName;
	private BufferedReader reader = null;
	private StreamReaderHandler handler;

	public ProcessStreamReader(InputStream is, StreamReaderHandler handler) {
		this.reader = new BufferedReader(new InputStreamReader(is));
		this.handler = handler;
	}

	public ProcessStreamReader(String threadName, InputStream is,
			StreamReaderHandler handler) {
		this.threadName = threadName;
		this.reader = new BufferedReader(new InputStreamReader(is));
		this.handler = handler;
	}

	public ProcessStreamReader(Reader reader, StreamReaderHandler handler) {
		this.reader = new BufferedReader(reader);
		this.handler = handler;
	}

	public ProcessStreamReader(String threadName, Reader reader,
			StreamReaderHandler handler) {
		this.threadName = threadName;
		this.reader = new BufferedReader(reader);
		this.handler = handler;
	}

	public void run() {
		String line = null;
		try {
			while (null != (line = reader.readLine())) {
				// Empty lines are skipped, and with a null handler the stream is still read to its
				// end.
				if (handler != null && line != null && line.length() > 0) {
					handler.process(line);
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		System.out.println("Thread " + threadName + " quit.");
	}

}
