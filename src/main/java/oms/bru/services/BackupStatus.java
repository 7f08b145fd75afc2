/*
 * Snapshot of a progress report: an overall status code and percentage, plus the id and percentage
 * of the current component and of the current entry.
 */
package oms.bru.services;

public class BackupStatus {

	public int status = -1;
	public int totalPercent = 0;
	public String curComponentId = "";
	public int curComponentPercent = 0;
	public String curEntryId = "";
	public int curEntryPercent = 0;

	/**
	 * Copies field by field into a new object without Object.clone; the strings are immutable, so
	 * sharing them keeps the copy unaffected by later changes to this one.
	 */
	@Override
	public BackupStatus clone() {
		BackupStatus newStatus = new BackupStatus();
		newStatus.status = this.status;
		newStatus.totalPercent = this.totalPercent;
		newStatus.curComponentId = this.curComponentId;
		newStatus.curComponentPercent = this.curComponentPercent;
		newStatus.curEntryId = this.curEntryId;
		newStatus.curEntryPercent = this.curEntryPercent;
		return newStatus;
	}
}
