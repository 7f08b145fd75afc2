/*
 * One named item with an id and a description, holding a list of BackupListItemEntry that starts
 * empty and can be changed.
 */
package oms.bru.services;

import java.util.ArrayList;
import java.util.List;

public class BackupListItem {
	public String name = "";
	public String id = "";
	public String description = "";
	public List<BackupListItemEntry> listItemEntry = new ArrayList<BackupListItemEntry>();;
}
