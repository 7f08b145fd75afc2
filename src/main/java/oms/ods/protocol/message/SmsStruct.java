/*
 * Holds one SMS message's fields in the form SmsXml writes and reads, and isReceived classifies
 * the message by its type.
 */
package oms.ods.protocol.message;

public class SmsStruct {
    public int id;
    public String address;
    public int person;
    public long sentDate;
    public long revDate;
    public int protocol;
    public int read;
    public int status;
    public int type;
    public int repPathPresent;
    public String subject;
    public String body;
    public String serviceCenter;
    public int folderId;
    public int broadcast;
    public int security;
    public int locked;
    
    public boolean isReceived() {
        // Only type codes 1 and 7 count as received; any other value returns false.
        if (type == 1 || type == 7) {
            return true;
        } else {
            return false;
        }
    }

}
