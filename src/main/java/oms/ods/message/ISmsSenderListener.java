/*
 * Callbacks for an SMS send finishing and an SMS arriving.
 */
package oms.ods.message;

public interface ISmsSenderListener {
	public void sendSmsResult();
	
	public void inComeSms();
}
