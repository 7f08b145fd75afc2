/*
 * Folder states from MapiSettings.checkFolder; its own list ranks severity, not declaration order.
 */
package oms.mapi.folder;

public enum FolderState {
	OK, NotSet, NotExist, Changed
}
