/*
 * Posts a request and returns its response; shutDown ends the transport.
 */
package oms.syncml.ds.client;

import java.io.IOException;

import oms.syncml.ds.client.imp.DsException;

public interface ITransportAgent {


	IResponse post(IRequest request) throws DsException, IOException;
    

    void shutDown();

}
