/*
 * Leaf record of name, id and description, each starting as an empty string.
 */
package oms.bru.services;

public class BackupListItemEntry {
	public String name = "";
	public String id = "";
	public String description = "";
}
