/*
 * Public-field record whose strings start empty and whose item list starts as an empty, mutable
 * ArrayList.
 */
package oms.bru.services;

import java.util.ArrayList;
import java.util.List;

public class BackupList {
	public String version = "";
	public String description = "";
	public List<BackupListItem> listItem = new ArrayList<BackupListItem>();;
}
