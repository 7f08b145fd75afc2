package oms.ods.driverinstall;

public class DeviceItem {
	//1 no driver
	//0 has driver
	private String ID;
	private String HardWareID;
	private boolean IsOK;

	/**
	 * @return the hardWareID
	 */
	public String getHardWareID() {
		return HardWareID;
	}
	/**
	 * @param hardWareID the hardWareID to set
	 */
	public void setHardWareID(String hardWareID) {
		HardWareID = hardWareID;
	}
	/**
	 * @return the iD
	 */
	public String getID() {
		return ID;
	}
	/**
	 * @param iD the iD to set
	 */
	public void setID(String iD) {
		ID = iD;
	}
	/**
	 * @return the isOK
	 */
	public boolean isOK() {
		return IsOK;
	}
	/**
	 * @param isOK the isOK to set
	 */
	public void setOK(boolean isOK) {
		IsOK = isOK;
	}
}
