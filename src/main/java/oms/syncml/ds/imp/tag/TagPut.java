/*
 * A TagGet whose constructor passes "Put" to TagGet's constructor.
 */
package oms.syncml.ds.imp.tag;

public class TagPut extends TagGet {

	public TagPut() {
		super("Put");
	}
}
