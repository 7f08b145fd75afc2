package oms.syncml.ds.imp.tag;

public class StatusValue {

	/** 2xx codes are successes. */
	public static boolean isSuccess(int status) {
		return status >= 200 && status < 300;
	}
}
