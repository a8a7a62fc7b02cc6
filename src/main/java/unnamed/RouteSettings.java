/*
 * Route request of type 4, protocol version 8, whose writeFields serialises endpoints, timing,
 * steps, weights and flag bytes in a fixed order. writeOfflineResponse writes a canned reply with
 * two named routes and three numbered traffic events.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class RouteSettings extends ServerRequest {

    public byte status;
    public DataValue startPoint;
    public DataValue endPoint;
    public int threshold;
    public byte category;
    public int delay;
    public int interval;
    public int duration;
    public Vector steps;
    public boolean hasTiming;
    public boolean timingEnabled;
    public boolean roundTrip;
    public short startIndex;
    public short endIndex;
    private byte weightA;
    private byte weightB;
    private byte weightC;
    public byte speedLimit;
    public int routeLevel;
    public int routeRank;
    public byte mode;
    public boolean hidden;
    public boolean enabled;
    public boolean ready;

    public RouteSettings() {
        // A status of -1 is the only value for which writeFields emits the body; threshold stays
        // Integer.MIN_VALUE until set.
        status = -1;
        threshold = Integer.MIN_VALUE;
        category = 0;
        steps = null;
        weightA = 2;
        weightB = 100;
        weightC = 3;
        hidden = false;
        enabled = false;
    }

    public final void writeFields(DataOutputStream output) throws IOException {
        output.writeByte(status);
        // Any other status writes just that one byte.
        if (status != -1) {
            return;
        }
        // startPoint and endPoint must be set before writing, since they are dereferenced without
        // a check.
        startPoint.write(output, false, true);
        endPoint.write(output, false, true);
        output.writeInt(threshold);
        output.writeByte(category);
        output.writeInt(delay);
        output.writeInt(interval);
        output.writeInt(duration);
        // A null steps vector is sent as zero steps; each element must be a StateRecord.
        short count = (short) (steps != null ? steps.size() : 0);
        output.writeShort(count);
        short i = 0;
        while (i < count) {
            ((StateRecord) steps.elementAt(i)).write(output);
            i++;
        }
        // Two zero shorts follow the steps in every request, ahead of the weights.
        output.writeShort(0);
        output.writeShort(0);
        output.writeByte(weightA);
        output.writeByte(weightB);
        output.writeByte(weightC);
        output.writeByte(speedLimit);
        // Bit 0 carries roundTrip and bit 1 the HAS_EXTRA setting; roundTrip true with HAS_EXTRA
        // true gives 3.
        int flags = 0;
        if (roundTrip) {
            flags |= 0x1;
        }
        if (Settings.HAS_EXTRA) {
            flags |= 0x2;
        }
        output.writeByte(flags);
        // Timing byte: 0 without timing, 2 with timing disabled, 3 with timing enabled.
        if (hasTiming) {
            output.writeByte(timingEnabled ? 3 : 2);
        } else {
            output.writeByte(0);
        }
        output.writeByte(mode);
        // routeLevel and routeRank are ints but written as single bytes, so only their low 8 bits
        // are sent.
        output.writeByte(routeLevel);
        output.writeByte(routeRank);
        flags = 0;
        if (enabled) {
            flags = 1;
        }
        output.writeByte(flags);
    }

    public final byte getType() {
        return 4;
    }

    public final byte getProtocolVersion() {
        return 8;
    }

    public final boolean writeOfflineResponse(DataOutputStream output) throws IOException {
        output.writeByte(33);
        output.writeInt(-1);
        output.writeShort(0);
        output.writeInt(-1);
        output.writeInt(300);
        output.writeByte(2);
        output.writeByte(0);
        output.writeByte(0);
        output.writeInt(0);
        output.writeUTF("Route A");
        output.writeByte(1);
        output.writeShort(0);
        output.writeByte(1);
        output.writeByte(1);
        output.writeInt(0);
        output.writeUTF("Route B");
        output.writeByte(0);
        output.writeShort(3);
        for (int i = 0; i < 3; i++) {
            output.writeByte(3);
            output.writeUTF(new StringBuffer().append("Traffic event # ").append(i).toString());
        }
        return false;
    }
}
