/*
 * One client change to send, with its command code, content, hash, URIs, size and type. It can
 * also build a command tag.
 */
package oms.syncml.ds.client;

import oms.syncml.ds.imp.tag.ICmdTag;

public interface ISyncClientItem {

    int CMD_ADD = 0;
    int CMD_REPLACE = 1;
    int CMD_DELETE = 2;

    /**
     * Indexed by the CMD_ constants, so CMD_REPLACE (1) gives "Replace".
     */
    String[] CMD_STRING = {"Add", "Replace", "Delete",};

    byte[] getContent();

    long getHash();

    int getCmd();

    String getSrcLocUri();

    String getTarLocUri();

    boolean isValid();

    ICmdTag getCmdTag(ICmdTag cmd);

    int getSize();

    String getType();
}
