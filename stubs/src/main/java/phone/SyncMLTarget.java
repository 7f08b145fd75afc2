/*
 * Part of the phone stand-in (see PhoneStandIn): the phone's SyncML client, Target "SYNCML-SYNC".
 * PUT #1 = the PC's binary Server Alerted Notification: the phone starts the project's own client
 * engine (DsOperator) on a FolderDatastore for the alerted path; each later GET answers with the
 * client's next message, each later PUT is the server's reply to it. While a session runs, another
 * alert is refused (0xC3). The session's end (or a dropped link) cancels an unfinished client;
 * the PC's DISCONNECT is answered once the client has ended, so its next alert finds the phone free.
 */
package phone;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import oms.ods.syncml.SyncMLAlert;
import oms.syncml.ds.client.IDatastore;
import oms.syncml.ds.client.IDeviceInfo;
import oms.syncml.ds.client.IProfile;
import oms.syncml.ds.client.IRequest;
import oms.syncml.ds.client.IResponse;
import oms.syncml.ds.client.ISyncListener;
import oms.syncml.ds.client.ITransportAgent;
import oms.syncml.ds.client.imp.DsOperator;
import oms.syncml.ds.client.imp.SyncResponse;

final class SyncMLTarget implements ObexTarget, IProfile, ITransportAgent, IDeviceInfo {
	static final String TARGET = "SYNCML-SYNC";
	private static final Logger LOG = Logger.getLogger("phone");
	/** Data folders of the phones with a sync session open. */
	private static final Set<String> BUSY = Collections.synchronizedSet(new HashSet<String>());
	private static final byte[] END = new byte[0];

	private final PhoneStandIn mPhone;
	private final LinkedBlockingQueue<byte[]> mRequests = new LinkedBlockingQueue<byte[]>();
	private final LinkedBlockingQueue<byte[]> mReplies = new LinkedBlockingQueue<byte[]>();
	private String mServerId;
	private Thread mClient;
	private volatile boolean mCanceled;

	SyncMLTarget(PhoneStandIn phone) {
		mPhone = phone;
	}

	public Reply handle(Request r) throws IOException {
		if (r.opcode == GET) {
			try {
				byte[] body = mClient == null ? END : mRequests.poll(120, TimeUnit.SECONDS);
				return body == null || body == END ? new Reply(INTERNAL_ERROR) : new Reply(OK, body);
			} catch (InterruptedException e) {
				return new Reply(INTERNAL_ERROR);
			}
		}
		if (r.opcode != PUT)
			return new Reply(BAD_REQUEST);
		if (mClient != null) {
			mReplies.add(r.body.toByteArray());
			return new Reply(OK);
		}
		SyncMLAlert.AlertInfo info = SyncMLAlert.parseAlert(r.body.toByteArray());
		if (info == null || info.getNum() == 0)
			return new Reply(BAD_REQUEST);
		final String key = mPhone.getDataFolder().getAbsolutePath();
		if (!BUSY.add(key))
			return new Reply(FORBIDDEN);
		mServerId = info.Server_ID;
		final String path = info.Syncs[0].Server_URI;
		final FolderDatastore ds = new FolderDatastore(mPhone.getDataFolder(), path);
		// the server alert codes 206..210 are the client's 200, 202..205
		int alerted = info.Syncs[0].getType();
		ds.setSyncMode(alerted == 206 ? 200 : alerted > 206 && alerted <= 210 ? alerted - 5 : 201);
		mClient = new Thread("phone-syncml") {
			public void run() {
				int end = IDatastore.END_SYNC_FAILED;
				try {
					new DsOperator(SyncMLTarget.this, 0).sync(ds);
					end = mCanceled ? IDatastore.END_SYNC_USER_INTERRUT : IDatastore.END_SYNC_SUCCESSFULLY;
				} catch (Exception e) {
					LOG.log(Level.INFO, "sync of " + path + " failed", e);
				} finally {
					ds.syncEnd(end);
					BUSY.remove(key);
					mRequests.add(END);
				}
			}
		};
		mClient.setDaemon(true);
		mClient.start();
		return new Reply(OK);
	}

	/** The session ended: an unfinished client stops as cancelled; returns when it has ended. */
	public void close() {
		mReplies.add(END);
		try {
			if (mClient != null)
				mClient.join();
		} catch (InterruptedException e) {
		}
	}

	// ---- transport: each post is the next GET's answer, the next PUT its response

	public IResponse post(IRequest request) {
		try {
			mRequests.put(request.getBody());
			byte[] reply = mReplies.take();
			if (reply == END) {
				mCanceled = true;
				mReplies.add(END);
				return null;
			}
			return new SyncResponse(new ByteArrayInputStream(reply));
		} catch (InterruptedException e) {
			return null;
		}
	}

	public void shutDown() {
	}

	// ---- profile

	public String getUserName() {
		return "a";
	}

	public String getPassword() {
		return "a";
	}

	public String getServerUrl() {
		return mServerId;
	}

	public ITransportAgent getTransport() {
		return this;
	}

	public IDeviceInfo getDeviceInfo() {
		return this;
	}

	public long getId() {
		return 0;
	}

	public void stopSync() {
	}

	public IDatastore getDatastore(int dsType, ISyncListener callback) {
		return null;
	}

	public void cancelSync() {
		mCanceled = true;
	}

	public void setInBackground(boolean qf) {
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	public String proxyName() {
		return null;
	}

	public int proxyPort() {
		return 0;
	}

	// ---- device: the id the PC keys the phone's anchors and maps on, its serial as DevInf reports it

	public String getDevId() {
		return mPhone.getDeviceProperties().getProperty("serial", "PHONE0001");
	}

	public String getMan() {
		return mPhone.getDeviceProperties().getProperty("manufacturer", "OMS");
	}

	public String getMod() {
		return mPhone.getDeviceProperties().getProperty("model", "OPhone");
	}

	public String getDevTyp() {
		return "phone";
	}
}
