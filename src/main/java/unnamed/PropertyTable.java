/*
 * Request of type 17 that serialises a name, format and app version, then the hash table's entries
 * as SavedValue records.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class PropertyTable extends ServerRequest {

    public String name;
    public short count;
    public Hashtable entries;

    public PropertyTable() {
        count = 0;
        entries = new Hashtable();
    }

    public final byte getType() {
        return 17;
    }
    
    public final byte getProtocolVersion() {
        return 0;
    }

    public final void writeFields(DataOutputStream output) throws IOException {
        // count is capped at the table size: with 5 entries a count of 9 becomes 5, while a count
        // of 3 stays 3.
        if (count >= entries.size()) {
            count = (short) entries.size();
        }
        output.writeUTF(name == null ? "" : name);
        output.writeByte(Settings.FORMAT_VERSION);
        output.writeUTF(Flags.APP_VERSION);
        output.writeShort(count);
        if (count > 0) {
            Enumeration keys;
            for (keys = entries.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                SavedValue saved;
                // Entries with a null value are skipped, and Hashtable key order is unspecified,
                // so entry order on the wire is not fixed.
                if ((saved = (SavedValue) entries.get(key)).value != null) {
                    saved.write(output, false);
                }
            }
        }
    }
}
