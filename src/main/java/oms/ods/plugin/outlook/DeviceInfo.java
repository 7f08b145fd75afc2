package oms.ods.plugin.outlook;

import oms.syncml.ds.client.IDeviceInfo;

/**
 * The in-process Outlook client as a SyncML device, with a fixed id.
 */
class DeviceInfo implements IDeviceInfo {

	public String getDevId() {
		return "ods-outlook-client";
	}

	public String getMan() {
		return "ODS";
	}

	public String getMod() {
		return "Outlook";
	}

	public String getDevTyp() {
		return "workstation";
	}
}
