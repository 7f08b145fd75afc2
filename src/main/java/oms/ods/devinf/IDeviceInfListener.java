/*
 * Callbacks fired by DeviceInfOperator for connection changes, device info and messages.
 */
package oms.ods.devinf;

import java.util.List;

public interface IDeviceInfListener {

	void onConnected();
	void onDisconnect();
	void onGetDevInf(final DevInfData data);
	void onMessage(final List<PhoneMessage> messages);
	
}
