package oms.syncml.ds.client;

/**
 * The client device. Its id must stay the same between sessions: the server keys the device
 * and its anchors on it.
 */
public interface IDeviceInfo {
	public String getDevId();

	public String getMan();

	public String getMod();

	public String getDevTyp();
}
