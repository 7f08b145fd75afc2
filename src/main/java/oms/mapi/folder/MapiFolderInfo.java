package oms.mapi.folder;

/**
 * A folder of a store. Type: 4 calendar, 5 contacts, 7 notes, 8 tasks, 10 other (mail) folder;
 * Depth 0 is a top-level folder; Path is the folder names from the top-level folder down, joined
 * by "/".
 */
public class MapiFolderInfo {
	public String Name;
	public String EntryId;
	public String Path;
	public int Type;
	public int Depth;
	public boolean IsDefault;
}
