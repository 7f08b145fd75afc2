package oms.common.util.cmd;

/**
 * Receives each line that a ProcessStreamReader reads from a process stream.
 */
public interface StreamReaderHandler {

	void process(String line);
}
