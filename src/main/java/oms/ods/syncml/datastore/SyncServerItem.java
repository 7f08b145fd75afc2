/*
 * Describes one change the server sends: command code 0 add, 1 replace or 2 delete, with source
 * and target URIs, a MIME type and raw content. getCmdTag turns it into a SyncML command tag
 * holding one item whose data is binary-encoded. It can reuse a tag passed in when that tag's name
 * matches the command. getSize gives a size estimate made of a fixed overhead plus the content
 * length.
 */
package oms.ods.syncml.datastore;

import oms.ods.syncml.ISyncServerItem;
import oms.syncml.ds.imp.tag.ICmdTag;
import oms.syncml.ds.imp.tag.TagAdd;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagDelete;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMeta;
import oms.syncml.ds.imp.tag.TagReplace;
import oms.syncml.ds.imp.tag.TagSource;
import oms.syncml.ds.imp.tag.TagTarget;
import oms.syncml.ds.imp.tag.VItemData;

public class SyncServerItem implements ISyncServerItem {

    private static final String TAG = "SyncItem";

    /**
     * This is the fixed overhead getSize counts for every item, whether or not it has content.
     */
    private static final int EMPTY_ITEM_SIZE = 15;

    private String srcLocUri = null;

    private String tarLocUri = null;

    private String type = null;

    private int cmd; // add(0),replace(1),delete(2)
    private byte[] content;

    public SyncServerItem(String srcLocUri, String tarLocUri, String type,
            int cmd, byte[] content) {
        this.srcLocUri = srcLocUri;
        this.tarLocUri = tarLocUri;
        this.type = type;
        this.cmd = cmd;
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }

    public void setSrcLocUri(String locUri) {
        this.srcLocUri = locUri;
    }

    public void setTarLocUri(String locUri) {
        this.tarLocUri = locUri;
    }

    public int getCmd() {
        return cmd;
    }

    public String getSrcLocUri() {
        return srcLocUri;
    }

    public String getTarLocUri() {
        return tarLocUri;
    }

    /**
     * Add and replace need content; delete is valid without it, and any other code also counts as
     * valid.
     */
    public boolean isValid() {

        if ((this.cmd == 0 || this.cmd == 1)
                && (this.content == null)) {
            return false;
        }

        return true;
    }

    public ICmdTag getCmdTag(ICmdTag absTag) {
        ICmdTag cmdTag = null;

        // Reuse the tag to save memory overhead
        if (absTag != null) {
            // The passed tag is reused only when its name matches this command; otherwise a new
            // tag is built below.
            switch (cmd) {

            case 0:
                if (absTag.name().equals("Add")) {
                    cmdTag = absTag;
                }
                break;

            case 1:
                if (absTag.name().equals("Replace")) {
                    cmdTag = absTag;
                }
                break;

            case 2:
                if (absTag.name().equals("Delete")) {
                    cmdTag = absTag;
                }
                break;

            default:
                break;
            }
        }

        // The new tag gets a Meta carrying this item's type; TagAdd takes it in its constructor,
        // and the others take it through their Meta field.
        if (cmdTag == null) {
            TagMeta meta = new TagMeta();
            meta.Type = this.type;

            switch (cmd) {

            case 0:
                cmdTag = new TagAdd(null, false, null, meta);
                break;

            case 1:
                cmdTag = new TagReplace();
                ((TagReplace) cmdTag).Meta = meta;
                break;

            case 2:
                cmdTag = new TagDelete();
                ((TagDelete) cmdTag).Meta = meta;
                break;

            default:
                // For a code outside 0 to 2 nothing is reused or built, so the caller gets null.
                return null;
            }
        }

        // Add items carry only a source URI, while replace and delete carry only a target URI;
        // delete items carry no data.
        boolean hasTarget = (this.cmd != 0);
        boolean hasSource = (this.cmd == 0);
        boolean hasItemData = (this.cmd != 2);

        TagTarget target = (hasTarget) ? new TagTarget(this.tarLocUri, null)
                : null;
        TagSource source = (hasSource) ? new TagSource(this.srcLocUri, null)
                : null;

        // Content transferred Binary encoded
        TagItem item = new TagItem(target, source, null,

        hasItemData ? new VItemData(new TagDataBinary(
                64, this.content)) : null,

        false); // ^-- MoreData

        // A reused tag gets only this item added; its Meta type is left as it was.
        cmdTag.addItem(item);

        return cmdTag;
    }

    public int getSize() {
        // For example, 100 bytes of content gives 115, and null content gives 15.
        return EMPTY_ITEM_SIZE + ((content == null) ? 0 : content.length);
    }

    public String getType() {
        return type;
    }
}
