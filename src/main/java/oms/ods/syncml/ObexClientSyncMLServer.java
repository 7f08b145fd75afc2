/*
 * Runs one SyncML session with a phone over an OBEX client link to the loopback address. It
 * connects, PUTs a server alert built by SyncMLServer, then repeats a GET of the phone's request
 * and a PUT of SyncMLServer's reply. The loop ends when the server reports finished, the link
 * drops, a transfer fails, or a cancel is seen. SyncMLServer keeps the session state and shares
 * the listener, which gets phase changes and the final status.
 */
package oms.ods.syncml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

import oms.ods.OdsLog;
import oms.ods.obex.client.BaseObexClientImp;
import oms.ods.syncml.server.exception.SyncServerStatusException;
import oms.syncml.ds.imp.tag.TagStatus;
import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParserException;

public class ObexClientSyncMLServer extends BaseObexClientImp implements
		ISyncOperator {
	private static final String TAG = "ObexClientSyncMLServer";
	private static final byte[] MIME = "application/vnd.syncml+wbxml".getBytes();
	private static final byte[] TARGET = "SYNCML-SYNC".getBytes();
	
	private String mPath;
	
	private SyncMLServer mSyncmlServer;
	private IServerSyncListener mSyncListener;
	/**
	 * It is volatile so that a write made by cancel on another thread is seen by the sync loop.
	 */
	private volatile boolean mCanceled;
	private boolean printLog = true;

	public ObexClientSyncMLServer(int syncType, IServerSyncListener listener) {
		super(TARGET, MIME);
		OdsLog.d(TAG, "ObexClientSyncMLServer");
		mSyncListener = listener;
		mSyncmlServer = new SyncMLServer(syncType, mSyncListener);
		mSyncmlServer.setSyncWithPhone(true);
	}

	@Override
	public SyncEndResult sync(String path, int syncType) throws IOException, SQLException, XmlPullParserException, SyncServerStatusException 
	{
		OdsLog.d(TAG, "sync");
		mPath = path;
		
		mSyncListener.setPhase(1);
		mSyncListener.pleaseWaiting();
		
		// 0 = success, 1 = canceled, 2 = failure
		int endStatus = 2;
		
		if (connect("127.0.0.1", 3650)) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				mSyncmlServer.sendServerAlert(mPath, syncType, bos);
				if (printLog)
					OdsLog.d(TAG, "Send server alert:");
				
				mSyncListener.setPhase(2);
				
				// 向手机发送sync alert
				if (sendPut(null, null, bos.toByteArray())) {
					bos.close();

					// This is checked before each GET. If the server is already finished right
					// after the alert, no round trip happens and endStatus stays 2.
					while (true) {
						if (mSyncmlServer.isFinished() || !isConnected())
							break;
						bos = new ByteArrayOutputStream();
						if (!sendGet(null, null, bos)) {	// 从手机获取请求
							endStatus = 2;
							mSyncmlServer.abortSync();
							break;
						}
						if(printLog){
							OdsLog.d(TAG, "Get xml:");
							SyncmlXml.printXml(bos.toByteArray());
						}
						ByteArrayOutputStream bodyResponse = new ByteArrayOutputStream();
						mSyncmlServer.handleRequest(new ByteArrayInputStream(bos.toByteArray()), bodyResponse);
						// A cancel is noticed only here, after the request has been handled, so
						// the reply to that request is dropped and not sent.
						if (mCanceled) {
							endStatus = 1;
							bodyResponse.close();
							break;
						}
						if (printLog) {
							OdsLog.d(TAG, "Put xml:");
							SyncmlXml.printXml(bodyResponse.toByteArray());
						}
						if (!sendPut(null, null, bodyResponse.toByteArray())) { // 转发xml到手机
							endStatus = 2;
							mSyncmlServer.abortSync();
							break;
						}
						bodyResponse.close();
						// This is set after each full round trip, so a loop that later ends by
						// finish or disconnect reports 0.
						endStatus = 0;
					}
				} else {							// 发送同步alert错误
					// Only this error code turns a failed alert into an exception with status 417
					// for the Alert command. Any other failure falls through with endStatus 2.
					// When the exception is thrown, endSync is skipped, but the finally block
					// still runs.
					if (195 == getLastError()) {
						TagStatus status = new TagStatus();
						status.setStatus(417);
						status.setCmd("Alert");
						throw new SyncServerStatusException(status);
					}
				}
			} finally {
				// These run on exceptions too, so the link is closed and the server ends its
				// session before any status is reported.
				disconnect();
				mSyncmlServer.syncEnd();
			}
			
			mSyncListener.endSync(endStatus);
		} else {
			mSyncListener.endSync(2);
		}
		
		OdsLog.d(TAG, "sync end");
		return mSyncmlServer.getEndResult();
	}

	@Override
	public void cancel() {
		mCanceled = true;
		mSyncmlServer.cancelSync();
	}

}
