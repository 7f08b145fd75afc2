/*
 * Names six email folder kinds as fixed int codes, one constant for each value from 1 to 6.
 */
package oms.ods.protocol.email;

public class FolderType {

    public static final int INBOX = 1;
    public static final int SENT = 2;
    public static final int DRAFTS = 3;
    public static final int OUTBOX = 4;
    public static final int TRASH = 5;
    public static final int PERSONAL = 6;
}
