/*
 * Runs a SyncML session as the server against the in-process SyncMLClient, passing byte buffers
 * between them instead of using a transport. sync asks SyncMLServer for a server alert and hands
 * it to the client with sendPut, which starts the client's sync thread. It then loops: it takes
 * each client request through sendGet, lets the server answer it, and passes the answer back with
 * sendPut until the server reports it is finished. cancel may be called from another thread and
 * stops the loop at the next round. The listener gets phase 1 before the alert is built, phase 2
 * after it is built, and endSync with the final status.
 */
package oms.ods.plugin.outlook;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import oms.ods.OdsLog;
import oms.ods.syncml.IServerSyncListener;
import oms.ods.syncml.ISyncOperator;
import oms.ods.syncml.SyncEndResult;
import oms.ods.syncml.SyncMLServer;
import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParserException;

public class OutlookSync implements ISyncOperator {
  private static final String TAG = "OutlookSync";

  private SyncMLClient mSyncMLClient;
  /**
   * Volatile so that a cancel() call on another thread is seen by the loop in sync.
   */
  private volatile boolean mCanceled;
  private String mPath;
  private int mSyncMode;
  private boolean printLog = true;
  private SyncMLServer mSyncmlServer;
  private IServerSyncListener mSyncListener;

  public OutlookSync(IServerSyncListener callback) {
    OdsLog.d(TAG, "ObexClientSyncMLServer");
    this.mSyncListener = callback;
    mSyncmlServer = new SyncMLServer(1, mSyncListener);
    mSyncMLClient = new SyncMLClient();
  }

  @Override
  public SyncEndResult sync(String path, int mode) {
    OdsLog.d(TAG, "sync");
    mPath = path;
    mSyncMode = mode;

    mSyncListener.setPhase(1);

    // 0 = successful, 1 = canceled, 2 = error
    int status = 2;
    if (connect()) {
      try {
        // Send server alert.
        ByteArrayOutputStream sendPutXml = new ByteArrayOutputStream();
        mSyncmlServer.sendServerAlert(mPath, mSyncMode, sendPutXml);
        if (printLog) {
          OdsLog.d(TAG, "Send server alert:");
        }
        mSyncListener.setPhase(2);

        sendPut(sendPutXml.toByteArray());
        sendPutXml.close();

        // isConnected always returns true, so the loop ends only when the server finishes, on
        // cancel, or on an exception.
        while (!mSyncmlServer.isFinished() && isConnected()) {
          // Get from the client.
          ByteArrayOutputStream getXml = new ByteArrayOutputStream();
          // Blocks until the client thread posts a request or releases its semaphore without one;
          // in the second case getXml stays empty.
          sendGet(getXml);

          if (printLog) {
            OdsLog.d(TAG, "Get xml:");
            SyncmlXml.printXml(getXml.toByteArray());
          }

          // Handle the request.
          ByteArrayOutputStream outPutStream = new ByteArrayOutputStream();
          mSyncmlServer.handleRequest(new ByteArrayInputStream(getXml
              .toByteArray()), outPutStream);
          getXml.close();

          // Checked after the server has handled the request, so the response built for a canceled
          // round is discarded instead of sent.
          if (mCanceled) {
            status = 1;
            mSyncMLClient.cancelSync();
            outPutStream.close();
            break;
          }

          if (printLog) {
            OdsLog.d(TAG, "Put xml:");
            SyncmlXml.printXml(outPutStream.toByteArray());
          }

          // Send Put to the client.
          sendPut(outPutStream.toByteArray());
          outPutStream.close();
          status = 0;
        }
      } catch (Exception e) {
        e.printStackTrace();
        if (mCanceled) {
          status = 1;
        } else {
          status = 2;
          mSyncmlServer.abortSync();
          // The client thread still waits in post(): wake it so it ends.
          mSyncMLClient.reset();
        }
      } finally {
        mSyncmlServer.syncEnd();
        disconnect();
      }
      mSyncListener.endSync(status);
    }
    return mSyncmlServer.getEndResult();
  }

  private boolean connect() {
    return true;
  }

  private void disconnect() {
  }

  private void sendGet(ByteArrayOutputStream getXml)
      throws InterruptedException, IOException {
    byte[] client_request = mSyncMLClient.getClientRequest();
    if (client_request != null) {
      getXml.write(client_request);
    }
  }

  private boolean isConnected() {
    return true;
  }

  /**
   * Parse errors from the client are printed and dropped; only an IOException reaches the caller.
   */
  private void sendPut(byte[] bs) throws IOException {
    try {
      mSyncMLClient.handleRequest(new ByteArrayInputStream(bs));
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void cancel() {
    mCanceled = true;
    mSyncmlServer.cancelSync();
  }
}
