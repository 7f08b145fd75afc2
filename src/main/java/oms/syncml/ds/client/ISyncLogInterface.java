/*
 * Callbacks for the start and end of a typed sync and for each add, modify or delete on client or
 * server. Each of these carries a contact flag.
 */
package oms.syncml.ds.client;

public interface ISyncLogInterface {

    public void syncBegin(int type);
    
    public void syncEnd(int type);
    
    public void clientAdd(boolean isContact);
    
    public void clientModify(boolean isContact);
    
    public void clientDel(boolean isContact);
    
    public void serverAdd(boolean isContact);
    
    public void serverModify(boolean isContact);
    
    public void serverDel(boolean isContact);

}
