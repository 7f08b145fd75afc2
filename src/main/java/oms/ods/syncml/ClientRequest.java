package oms.ods.syncml;

import java.io.InputStream;

import oms.syncml.ds.client.imp.SyncResponse;

/**
 * One SyncML message from the client, read as WBXML the same way the client reads a response.
 */
class ClientRequest extends SyncResponse {

	public ClientRequest(InputStream in) {
		super(in);
	}
}
