/*
 * Contract that runs a sync over one datastore, failing with sync, I/O or XML parsing errors.
 */
package oms.syncml.ds.client;

import java.io.IOException;

import oms.syncml.ds.client.imp.DsException;

import org.xmlpull.v1.XmlPullParserException;

public interface IDsOperator {
    void sync(IDatastore datastore) throws DsException, IOException, XmlPullParserException;
}
