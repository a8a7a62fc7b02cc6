package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * POI search request (PoiListScreen.requestPage), answered by reply 7: i32 total, i32 first index, i32 n (at most 20),
 * n NamedItems. No caller shows its type number; 12 is the free one after the place requests 2, 4, 6, 8 and 10.
 * Payload: i32 category (TreeNode.nodeId); the search centre as u8 kind + place fields (DataValue.write), or u8 -1
 * when there is none (then the position of the request header counts); UTF text; i32 sort key (-1: by distance);
 * i32 first and i32 last index of the page asked for.
 */
public final class PoiQuery extends ServerRequest {
    public int nodeId;
    public DataValue location;
    public String text;
    public int sortKey;
    public int firstIndex;
    public int lastIndex;

    public PoiQuery() {
        this.nodeId = -1;
        this.text = "";
        this.sortKey = -1;
    }

    public final byte getType() {
        return 12;
    }

    public final byte getProtocolVersion() {
        return 0;
    }

    public final void writeFields(DataOutputStream out) throws IOException {
        out.writeInt(this.nodeId);
        if (this.location != null) {
            this.location.write(out, false, true);
        } else {
            out.writeByte(-1);
        }

        out.writeUTF(this.text == null ? "" : this.text);
        out.writeInt(this.sortKey);
        out.writeInt(this.firstIndex);
        out.writeInt(this.lastIndex);
    }
}
