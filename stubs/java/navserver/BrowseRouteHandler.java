/*
 * Stand-in navigation server (part of NavServer, plain Java SE, not part of the MIDlet).
 * Route for route browse (no turn-by-turn, the route modes other than 2): request 21 (the client's PacketWriter:
 * u8 mode; place start; place destination (u8 kind + DataValue, Places.readPosition); u8 flags marker;
 * mode 0: u8 items marker, i16 n, n x {u8 kind, i16 count, bool enabled}; mode 1: i16 n, n x {i16 code, UTF label};
 * i32 -1) → reply 31 (SyncScreen / Page.read):
 *   u8 n alternatives; n x {UTF description; u8 transport flags (1, 2, 4, 8); i32 length m; i32 time s;
 *   i16 k steps; k x {i32 latitude, i32 longitude (millionths of a degree), UTF text, i32 maneuver image,
 *   i32 length of the step m}}.
 * The two alternatives go along the two sides of the rectangle that start and destination span: first north or
 * south then east or west, and the other way round. A start without a position (my position without a fix)
 * takes the GPS position of the request header.
 */
package navserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BrowseRouteHandler implements Handler {

    /** Reply type of the browse route. */
    public static final int REPLY_ROUTE = 31;
    /** Maneuver images (/i/maneuver/D<n>.png) of the steps: ahead, turn right, turn left, arrival. */
    static final int AHEAD = 0, RIGHT = 1, LEFT = 2, ARRIVE = 3;
    /** Walking and transit speeds, metres a second. */
    static final double WALK = 1.4, TRANSIT = 6.0;

    public void handle(Request request, Reply reply) throws IOException {
        DataInputStream in = request.in();
        int mode = in.readByte();
        int[] from = Places.readPosition(in);
        int[] to = Places.readPosition(in);
        if (from == null || from[0] == 0 && from[1] == 0) {
            from = Places.headerPosition(request);
        }
        if (from == null || to == null) {
            reply.error(-10, "Start or destination without a position");
            return;
        }
        double speed = mode == 1 ? TRANSIT : WALK;
        DataOutputStream out = reply.chunk(REPLY_ROUTE);
        out.writeByte(2);
        writeAlternative(out, "Route 1", mode == 1 ? 1 | 2 : 1, from, to, true, speed);
        writeAlternative(out, "Route 2", mode == 1 ? 1 | 4 : 1, from, to, false, speed);
        System.out.println("NavServer: browse route (mode " + mode + ") from " + from[0] + "," + from[1]
                + " to " + to[0] + "," + to[1]);
    }

    /** One alternative: along the latitude first (northSouthFirst) or along the longitude first. */
    static void writeAlternative(DataOutputStream out, String name, int flags, int[] from, int[] to,
            boolean northSouthFirst, double speed) throws IOException {
        int[] corner = northSouthFirst ? new int[] {to[0], from[1]} : new int[] {from[0], to[1]};
        int first = metres(from, corner);
        int second = metres(corner, to);
        int[][] points = new int[3][];
        String[] texts = new String[3];
        int[] images = new int[3];
        int[] lengths = new int[3];
        int n = 0;
        if (first > 0) {
            points[n] = from;
            texts[n] = "Head " + heading(from, corner) + " for " + first + " m";
            images[n] = AHEAD;
            lengths[n++] = first;
        }
        if (second > 0) {
            int[] at = n == 0 ? from : corner;
            String way = heading(corner, to);
            if (n == 0) {
                texts[n] = "Head " + way + " for " + second + " m";
                images[n] = AHEAD;
            } else {
                boolean right = turnsRight(heading(from, corner), way);
                texts[n] = "Turn " + (right ? "right" : "left") + " and go " + way + " for " + second + " m";
                images[n] = right ? RIGHT : LEFT;
            }
            points[n] = at;
            lengths[n++] = second;
        }
        points[n] = to;
        texts[n] = "Arrive at the destination";
        images[n] = ARRIVE;
        lengths[n++] = 0;

        int length = first + second;
        out.writeUTF(name + " (" + (first > 0 ? heading(from, corner) : heading(corner, to)) + " first)");
        out.writeByte(flags);
        out.writeInt(length);
        out.writeInt((int) (length / speed));
        out.writeShort(n);
        for (int i = 0; i < n; i++) {
            out.writeInt(points[i][0]);
            out.writeInt(points[i][1]);
            out.writeUTF(texts[i]);
            out.writeInt(images[i]);
            out.writeInt(lengths[i]);
        }
    }

    /** Metres between two positions (millionths of a degree; a millionth of latitude is about 0.111 m). */
    static int metres(int[] a, int[] b) {
        return (int) (Places.distance(a[0], a[1], b[0], b[1]) * 0.11132);
    }

    static String heading(int[] a, int[] b) {
        if (a[1] == b[1]) {
            return b[0] >= a[0] ? "north" : "south";
        }
        return b[1] >= a[1] ? "east" : "west";
    }

    /** Going `before` then `after`: is the turn a right turn? */
    static boolean turnsRight(String before, String after) {
        return before.equals("north") && after.equals("east") || before.equals("east") && after.equals("south")
                || before.equals("south") && after.equals("west") || before.equals("west") && after.equals("north");
    }
}
