/*
 * Plays the SyncML client side of a local session on its own thread and trades messages with the
 * server loop through two semaphores instead of a network. The first handleRequest call stores the
 * server alert and starts SyncFunction, which parses the alert, picks a datastore and sync mode,
 * and runs DsOperator.sync. Each later call stores the server's reply and releases
 * mServerResponseSm. When DsOperator posts through ObexTransport, the body is stored and
 * mClientRequestSm is released, so getClientRequest on the server thread can take it while post
 * waits for the next reply. The error and cancel paths also release mClientRequestSm so the server
 * thread is not left waiting.
 */
package oms.ods.plugin.outlook;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.Semaphore;

import oms.ods.OdsLog;
import oms.ods.syncml.SyncMLAlert;
import oms.syncml.ds.client.IDatastore;
import oms.syncml.ds.client.IRequest;
import oms.syncml.ds.client.IResponse;
import oms.syncml.ds.client.ISyncListener;
import oms.syncml.ds.client.ITransportAgent;
import oms.syncml.ds.client.imp.DsException;
import oms.syncml.ds.client.imp.DsOperator;
import oms.syncml.ds.client.imp.SyncResponse;
import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParserException;

class SyncMLClient {
  private static final String TAG = "SyncMLClient";

  /**
   * Shared between threads; each write comes before the start or release that the reader waits on,
   * so the semaphore ordering makes the new value visible.
   */
  private ByteArrayInputStream mServerResponse;
  private Semaphore mServerResponseSm;
  private byte[] mClientRequest;
  private Semaphore mClientRequestSm;
  private Thread mSyncThread;
  private String mServerAlertPath;
  private int mServerAlertMode;
  private LocalSyncProfile mProfile;
  private boolean mFinished = true;
  private String mAccountId;

  public boolean isFinished() {
    return mFinished;
  }

  SyncMLClient() {
    mServerResponseSm = new Semaphore(0);
    mClientRequestSm = new Semaphore(0);
  }

  public void handleRequest(ByteArrayInputStream inputStream)
      throws XmlPullParserException, IOException {
    OdsLog.d(TAG, "handleRequest");
    mServerResponse = inputStream;
    // Only the first call starts the thread, so that call must carry the server alert, which
    // SyncFunction reads from mServerResponse.
    if (mSyncThread == null) {
      mSyncThread = new Thread(new SyncFunction());
      mSyncThread.start();
    } else {
      mServerResponseSm.release();
    }
  }

  private void handleServerAlert(ByteArrayInputStream inputStream)
      throws XmlPullParserException, IOException {
    OdsLog.d(TAG, "handleServerAlert");

    // Get Alert from the SyncMLServer.
    byte[] xml = new byte[inputStream.available()];
    inputStream.read(xml);

    SyncMLAlert.AlertInfo info = SyncMLAlert.parseAlert(xml);
    if (null == info || info.getNum() == 0) {
      // Nothing to sync: wake the server loop waiting in getClientRequest.
      mClientRequestSm.release();
      return;
    }

    // Start a sync client.
    ObexTransport transport = new ObexTransport();

    String serverId = info.Server_ID;

    // Only the first sync item in the alert is used.
    SyncMLAlert.SyncItem itemSync = info.Syncs[0];
    mServerAlertPath = itemSync.Server_URI;
    setAccountId(mServerAlertPath);
    mServerAlertMode = itemSync.getType();
    // A path not listed below keeps 0, the contacts code.
    int datastoreId = 0;
    if (mServerAlertPath.equals("./contacts")) {
      datastoreId = OutlookDefine.SYNC_ITEMS_INT_CONTACTS;
    } else if (mServerAlertPath.equals("./tasks")) {
      datastoreId = OutlookDefine.SYNC_ITEMS_INT_TASK;
    } else if (mServerAlertPath.equals("./event")) {
      datastoreId = OutlookDefine.SYNC_ITEMS_INT_CALENDAR;
    } else if (mServerAlertPath.equals("./notes")) {
      datastoreId = OutlookDefine.SYNC_ITEMS_INT_NOTE;
    }
    // setAccountId must run before this, because the profile passes mAccountId to its superclass
    // when it is constructed.
    mProfile = new LocalSyncProfile(serverId, transport);

    DsOperator ds = new DsOperator(mProfile, datastoreId);
    String remoteUri = null;
    IDatastore datastore = mProfile.getDatastore(datastoreId, mListener);
    // Map the server alert code to the client sync mode.
    int syncMode = 201;
    switch (mServerAlertMode) {
    case 206:
      syncMode = 200;
      break;
    case 207:
      syncMode = 202;
      break;
    case 208:
      syncMode = 203;
      break;
    case 209:
      syncMode = 204;
      break;
    case 210:
      syncMode = 205;
      break;
    default:
      break;
    }
    datastore.setSyncMode(syncMode);

    try {
      ds.sync(datastore);
      if (mProfile.isCanceled()) {
        datastore.syncEnd(1);
      } else {
        datastore.syncEnd(0);
      }
    } catch (Exception e) {
      e.printStackTrace();
      datastore.syncEnd(2);
      // Wakes the server loop even though nothing was posted, so its getClientRequest can return
      // null.
      mClientRequestSm.release();
    }
  }

  /**
   * Every callback is empty, so progress reported by the datastore is dropped.
   */
  private ISyncListener mListener = new ISyncListener() {

    @Override
    public void checkingLocalData() {
    }

    @Override
    public void pleaseWaiting() {
    }

    @Override
    public void analyzeDeviceItem() {
    }

    @Override
    public void setCurrentDeviceSize(int deviceSize) {
    }

    @Override
    public void setServerNoc(int noc) {
    }

    @Override
    public void setDeleteAllCount(int deleteAllCount) {
    }

    @Override
    public void setLocalNoc(int ADDUpdateCount) {
    }

    @Override
    public void handleLocal() {
    }

    @Override
    public void setPhase(int phase) {
    }

    @Override
    public void handleServer(int status) {
    }

    @Override
    public void deletedOneItemOfAll() {
    }

    @Override
    public void endSync(int status) {
    }
  };

  /**
   * Keeps the text after the last '/', e.g. "./contacts" gives "contacts"; a null URL or one
   * without '/' leaves mAccountId unchanged.
   */
  public void setAccountId(String url) {
    if (url != null) {
      int index = url.lastIndexOf("/");
      if (index != -1) {
        mAccountId = url.substring(index + 1, url.length());
        OdsLog.d(TAG, "account id is " + mAccountId);
      }
    }
  }

  /**
   * Interrupting the thread ends a wait in post, which then returns null.
   */
  public void reset() {
    OdsLog.d(TAG, "reset");
    if (mSyncThread != null) {
      mSyncThread.interrupt();
    }
  }

  /**
   * Returns the pending request and clears it; returns null if no post stored a request since the
   * last call, as after an error, a cancel or an empty alert.
   */
  public byte[] getClientRequest() throws InterruptedException {
    OdsLog.d(TAG, "getClientRequest");
    mClientRequestSm.acquire();
    OdsLog.d("acquire thread id:", " " + Thread.currentThread().getId() + "count"
        + mClientRequestSm.availablePermits());
    byte[] retv = mClientRequest;
    mClientRequest = null;
    return retv;
  }

  class ObexTransport implements ITransportAgent {

    @Override
    public IResponse post(IRequest request) throws DsException, IOException {
      OdsLog.d(TAG, "post");
      // Stored before the release so that the server thread, reading after its acquire, sees this
      // body.
      mClientRequest = request.getBody();
      SyncmlXml.printXml(mClientRequest);
      // Release clientrequest for getting the client request.
      mClientRequestSm.release();
      OdsLog.d(
          "release thread id:",
          " " + Thread.currentThread().getId() + "count"
              + mClientRequestSm.availablePermits());
      // wait for next server response.
      try {
        // Gets one permit per server reply after the alert, each released by handleRequest.
        mServerResponseSm.acquire();
        IResponse response = new SyncResponse(mServerResponse);
        mServerResponse = null;
        return response;
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    public void shutDown() {
    }
  }

  class LocalSyncProfile extends SyncProfile {
    private ITransportAgent mTransport;

    public LocalSyncProfile(String serverId, ITransportAgent transport) {
      super(serverId, mAccountId);
      mTransport = transport;
    }

    @Override
    public ITransportAgent getTransport() throws DsException {
      return mTransport;
    }
  }

  /**
   * Any exception thrown out of the alert handling releases mClientRequestSm so the server loop
   * does not wait forever.
   */
  private class SyncFunction implements Runnable {

    @Override
    public void run() {
      try {
        handleServerAlert(mServerResponse);
      } catch (XmlPullParserException e) {
        e.printStackTrace();
        mClientRequestSm.release();
      } catch (IOException e) {
        e.printStackTrace();
        mClientRequestSm.release();
      } catch (RuntimeException e) {
        e.printStackTrace();
        mClientRequestSm.release();
      }
    }
  }

  public void cancelSync() {
    mProfile.cancelSync();

    // Wakes a server loop blocked in getClientRequest, and the client thread blocked in post.
    mClientRequestSm.release();
    if (mSyncThread != null) {
      reset();
    }
  }
}
