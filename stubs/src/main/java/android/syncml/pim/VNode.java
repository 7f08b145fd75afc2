/*
 * Stand-in for Android's android.syncml.pim.VNode, which no registry serves: one BEGIN..END record
 * (VName is the name after BEGIN:) with its properties in document order. parseStatus is 1 while
 * the record is open and 0 once its END was read.
 */
package android.syncml.pim;

import java.util.ArrayList;

public class VNode {
	public String VName;
	public ArrayList<PropertyNode> propList = new ArrayList<PropertyNode>();
	public int parseStatus = 1;
}
