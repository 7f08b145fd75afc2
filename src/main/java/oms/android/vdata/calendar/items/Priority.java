/*
 * Maps priority text to an internal number and back. "1" and "2" swap to 2 and 1, and anything
 * else parses to 0, which composes to "3".
 */
package oms.android.vdata.calendar.items;

public class Priority {
	public static Integer parsePriority(String priorityStr) {
		if ("1".equals(priorityStr)) {
			return 2;
		} else if ("2".equals(priorityStr)) {
			return 1;
		} else
			return 0;
	}
	public static String compose(Integer priority){
		String rValue = "3";
		if(priority == null)
			return rValue;
		if(2 == priority)
			rValue = "1";
		else if(1 == priority)
			rValue = "2";
		return rValue;
	}
}
