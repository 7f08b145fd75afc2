/*
 * Holds one MMS message's metadata and PDU bytes, with a CRC32 of the PDU cached in hash; setPdu
 * clears the cache so the next getHash call computes it again.
 */
package oms.ods.protocol.message;

import java.util.zip.CRC32;

public class MmsStruct {
    public int id;
    public int status;
    public int isRead;
    public int msgBox;
    public String from;
    public long date;
    public long recvDate;
    public int folderId;
    public int msgSize;
    public String subject;
    private byte[] pdu;
    private long hash;
    
    public final byte[] getPdu() {
        return pdu;
    }
    public void setPdu(byte[] pdu) {
        this.pdu = pdu;
        hash = 0L;
    }
    
    /**
     * Zero means "not computed", so a null PDU returns 0 each time, and a value set by setHash is
     * returned as it is without checking the PDU.
     */
    public long getHash() {
        if (hash != 0L) {
            return hash;
        }
        if (pdu != null) {
            CRC32 crc = new CRC32();
            crc.update(pdu);
            hash = crc.getValue();
        }
        return hash;
    }
    
    public void setHash(long hash) {
        this.hash = hash;
    }
    
}
