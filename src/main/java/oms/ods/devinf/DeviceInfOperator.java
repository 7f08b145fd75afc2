/*
 * Single shared hub between the OBEX device client and the app's listeners. The client's worker
 * thread calls onConnected, onDisconnect and onMessage, and each one fans out to every registered
 * listener. On connect it also fetches the capability document and parses it into the one
 * DevInfData instance. Listeners get that same object, so later parses overwrite what they hold.
 */
package oms.ods.devinf;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceInfOperator {
	
	private static final String TAG = "DeviceInfOperator";
	
	private static final int STATE_DISCONNECTED = 1;
	private static final int STATE_CONNECTED = 2;

	private static DeviceInfOperator mInstance = new DeviceInfOperator();
	
	private ObexClientDevInf mObexClient = new ObexClientDevInf(this);
	
	private List<IDeviceInfListener> mListeners;
	
	private DevInfData mDevInfData;
	
	private boolean mConnected;
	
	private DeviceInfOperator() {
		// Callbacks iterate over a copy-on-write snapshot, so listeners registering or
		// unregistering during a callback don't disturb the loop.
		mListeners = new CopyOnWriteArrayList<IDeviceInfListener>();
		mDevInfData = new DevInfData();
		mConnected = false;
	}
	
	public static DeviceInfOperator getInstance() {
		return mInstance;
	}
	
	public final DevInfData getDevInfData() {
		return mDevInfData;
	}
	
	public synchronized void registerListener(IDeviceInfListener listener) {
		mListeners.add(listener);
	}
	
	public synchronized void registerListener(int location, IDeviceInfListener listener) {
		// location must lie between 0 and the current count, otherwise List.add throws
		// IndexOutOfBoundsException.
		mListeners.add(location, listener);
	}
	
	
	public synchronized void unregisterListener(IDeviceInfListener listener) {
		mListeners.remove(listener);
	}
	
	synchronized void onConnected() {
		for (IDeviceInfListener listener : mListeners) {
			listener.onConnected();
		}
		// Listeners are told of the connection before isConnected reports true.
		mConnected = true;
		byte[] data = mObexClient.getDevInf();
		if (null != data) {
			onGetDevInf(data);
		}
	}
	
	void onDisconnect() {
		mConnected = false;
		for (IDeviceInfListener listener : mListeners) {
			listener.onDisconnect();
		}
	}
	
	public boolean isConnected() {
		return mConnected;
	}
	
	/**
	 * Refreshes the shared DevInfData without notifying listeners, unlike onGetDevInf.
	 */
	public void RegetDevinfo()
	{
		byte[] data = mObexClient.getDevInf();
		if (null != data)
			mDevInfData.parseData(data);
	}
	
	public void startConnectDevice() {
		mObexClient.tryConnectDev();
	}

	public void stopConnectDevice() {
		mObexClient.disconnectDev();
	}

	public void onGetDevInf(byte[] data) {
		mDevInfData.parseData(data);
		for (IDeviceInfListener listener : mListeners) {
			listener.onGetDevInf(mDevInfData);
		}
	}

	public void onMessage(List<PhoneMessage> messages) {
		for (IDeviceInfListener listener : mListeners) {
			listener.onMessage(messages);
		};
	}
}
