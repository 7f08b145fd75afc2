/*
 * Filters a page's shown items by text, or shows them all again.
 */
package oms.ods.ui.contacts;

public interface ISearchProvider {
	public void search(String filter);
	
	public void showAll();
}
