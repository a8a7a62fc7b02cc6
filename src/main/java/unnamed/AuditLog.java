package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Usage statistics: a value for each event code (a count, or a figure such as the seconds of a session).
 * Kept in RMS "audit_data" (two slots, AppController.saveAuditLog) and sent to the server as a request
 * of its own (type 23) at the next start.
 */
public final class AuditLog extends ServerRequest {
    /** The locale the statistics were taken in. */
    public String locale;
    /** The RMS slot being written: 1 session, 2 route. */
    public int slot;
    /** Language before and after a language download. */
    public String currentLanguage;
    public String newLanguage;
    private Hashtable values = new Hashtable();

    public final byte getType() {
        return 23;
    }

    public final byte getProtocolVersion() {
        return 0;
    }

    // One more of the event code.
    public final synchronized void record(int code) {
        Integer value = (Integer) this.values.get(new Integer(code));
        this.record(code, value == null ? 1 : value.intValue() + 1);
    }

    // The figure of the event code.
    public final synchronized void record(int code, int value) {
        this.values.put(new Integer(code), new Integer(value));
    }

    public final synchronized void clear() {
        this.values.clear();
    }

    public final synchronized void write(DataOutputStream out) throws IOException {
        out.writeByte(this.slot);
        out.writeUTF(this.locale == null ? "" : this.locale);
        out.writeUTF(this.currentLanguage == null ? "" : this.currentLanguage);
        out.writeUTF(this.newLanguage == null ? "" : this.newLanguage);
        out.writeShort(this.values.size());
        Enumeration codes = this.values.keys();
        while (codes.hasMoreElements()) {
            Integer code = (Integer) codes.nextElement();
            out.writeShort(code.intValue());
            out.writeInt(((Integer) this.values.get(code)).intValue());
        }
    }

    public final synchronized void read(DataInputStream in) throws IOException {
        this.slot = in.readByte();
        this.locale = in.readUTF();
        this.currentLanguage = in.readUTF();
        this.newLanguage = in.readUTF();
        this.values.clear();
        for (int count = in.readShort(); count > 0; count--) {
            int code = in.readShort();
            this.record(code, in.readInt());
        }
    }

    public final void writeFields(DataOutputStream out) throws IOException {
        this.write(out);
    }
}
