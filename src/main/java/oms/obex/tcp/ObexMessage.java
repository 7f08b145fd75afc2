package oms.obex.tcp;

/**
 * Event handed to a TcpClientRequestHandler listener: what = event, obj = the task.
 */
public class ObexMessage {
	public int what;
	public Object obj;
}
