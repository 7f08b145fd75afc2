/*
 * An outgoing message: the URL it is sent to and its body bytes.
 */
package oms.syncml.ds.client;

public interface IRequest {
	String getUrl();

	byte[] getBody();
}
