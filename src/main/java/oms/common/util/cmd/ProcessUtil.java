package oms.common.util.cmd;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Properties;

public class ProcessUtil {
	/**
	 * Returns true at the first output line that contains ps as a substring, so a longer name
	 * containing ps also matches. Any exception yields false.
	 */
	public static boolean findProcess(String ps) {
		BufferedReader reader = null;
		try {
			String cmd = "";
			Properties props = new Properties(System.getProperties());
			if (props.getProperty("os.name").toLowerCase()
					.indexOf("windows") != -1) {
				cmd = "tasklist /FI \"IMAGENAME eq " + ps + "\"";
			} else {
				// exec runs no shell, so the lines are filtered below instead of by grep
				cmd = "ps -aux";
			}
			Process process = Runtime.getRuntime().exec(cmd);
			reader = new BufferedReader(new InputStreamReader(process
					.getInputStream()));
			String line = null;
			while (null != (line = reader.readLine())) {
				if (line.contains(ps)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
					reader = null;
				} catch (Exception e) {
				}
			}
		}
		return false;
	}

	public static void exec(String[] command, StreamReaderHandler handler)
			throws Exception {
		try {
			// The error stream is dropped, so a child that writes much to it does not block.
			Process process = new ProcessBuilder(command)
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			ProcessStreamReader reader = new ProcessStreamReader(process
					.getInputStream(), handler);
			reader.start();
			// Joining the reader before waitFor makes sure the child's output is fully read before
			// the process is waited on and destroyed.
			reader.join();
			process.waitFor();
			process.getInputStream().close();
			process.destroy();
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is logged and then rethrown unchanged to the caller.
			throw e;
		}
	}
}
