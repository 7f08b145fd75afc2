/*
 * Supplies one sync account's credentials, server URL, proxy, device info, transport and
 * datastores. It also stops or cancels a running sync and switches its background mode.
 */
package oms.syncml.ds.client;

import oms.syncml.ds.client.imp.DsException;

public interface IProfile {

    String getUserName();

    String getPassword();

    String getServerUrl();

    ITransportAgent getTransport() throws DsException;

    IDeviceInfo getDeviceInfo();

    long getId();

    void stopSync();

    IDatastore getDatastore(int dsType, ISyncListener callback);

    void cancelSync();

    void setInBackground(boolean qf);

    boolean isCanceled();

    String proxyName();

    int proxyPort();
}
