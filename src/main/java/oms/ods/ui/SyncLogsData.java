/*
 * Plain holder passed to SyncLogDialog: log ids, each with a display name and selected type.
 */
package oms.ods.ui;

import java.util.LinkedList;
import java.util.List;

public class SyncLogsData {
	public static class Item {
		public int logId;

		public String name;

		public int selectedType;
	}

	public List<Item> items = new LinkedList<Item>();

	public boolean abort;
}
