/*
 * A tag that also carries a command id and a list of TagItem entries.
 */
package oms.syncml.ds.imp.tag;

public interface ICmdTag extends ITag {
	abstract public void setCmdId(String id);
	abstract public void addItem(TagItem item);
}
