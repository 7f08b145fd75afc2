/*
 * Describes a message folder by id, list name, name and type, next to fixed display names for the
 * standard folders.
 */
package oms.ods.protocol.message;

public class MsgFolderStruct {
    public static final String INBOX = "Inbox";
    public static final String DRAFT = "Drafts";
    public static final String OUTBOX = "Outbox";
    public static final String SENT = "Sent";
    public static final String SIMCARD = "SimCard";
    public static final String BLOCK = "Block";
    public static final String SECURITY_FOLDER = "Security Folder";
    
    public int id;
    public String listName;
    public String name;
    public int type;
}
