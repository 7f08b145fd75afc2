package oms.common.util.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Looking up a running process and running a command with its output read line by line. */
public class ProcessUtilTest {
	@Test(timeout = 60000)
	public void findsThisJvmAndRunsACommandThatWritesMuchToItsErrorStream() throws Exception {
		assertTrue(ProcessUtil.findProcess("java"));

		final List<String> lines = new ArrayList<String>();
		ProcessUtil.exec(new String[] { "sh", "-c", "head -c 1000000 /dev/zero | tr '\\0' x >&2; echo done" },
				new StreamReaderHandler() {
					public void process(String line) {
						lines.add(line);
					}
				});
		assertEquals(List.of("done"), lines);
	}
}
