/*
 * Converts both ways between raw item bytes and Outlook item data.
 */
package oms.ods.plugin.outlook.datastore;

import oms.mapi.BaseOutlookItemData;

public interface IOutlookDataComposer {
	public BaseOutlookItemData parse(byte[] data);

	public byte[] compose(BaseOutlookItemData duda);

}
