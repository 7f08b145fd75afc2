/*
 * Checked exception carrying the TagStatus given at construction; getStatus hands it back, and no
 * message or cause is set.
 */
package oms.ods.syncml.server.exception;

import oms.syncml.ds.imp.tag.TagStatus;

public class SyncServerStatusException extends Exception {
	private static final long serialVersionUID = 3760744856146028673L;

	public SyncServerStatusException(TagStatus status) {
		super();
		this.status = status;
	}

	TagStatus status;

	public TagStatus getStatus() {
		return status;
	}

}
