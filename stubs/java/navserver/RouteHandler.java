/*
 * Stand-in navigation server (part of NavServer, plain Java SE, not part of the MIDlet).
 * Turn-by-turn route: request 4 (RouteSettings: u8 status; status -1 = a full request: place start, place
 * destination (u8 kind + DataValue, Places.readPosition), i32 heading, u8 category, i32 x3, i16 n audit items
 * {StateRecord}, i16 0, i16 0, u8 x3, u8 speed limit, u8 flags, u8 timing, u8 mode (0 new, 1/2 recalculation),
 * u8 x3; another status byte alone is a status update and gets no route).
 * Replies: 18 (route parameters: i16 0 types; i32 traffic interval s; u8 tracking; i32 0; u8 0 names),
 * then 5, the route in the client's route data format (unnamed.RouteStore's header comment).
 * The route: three straight legs, from the start along the latitude to halfway, then along the longitude,
 * then along the latitude to the destination, with a turn between legs. A recalculation (mode 1, 2) or a start
 * without a position (my position without a fix) starts from the GPS position of the request header. The start
 * is kept as the session's position, around which MapPageHandler draws the pages of type 0 and 3.
 * Voice prompts are prompt codes of the shipped /s/sound.bin: 24 turn right, 25 turn left, 26 the destination.
 * Traffic: reply 18's tracking byte is 1 (traffic known) when the request asks for traffic (timing byte
 * != 0), else 2; the segment lengths go to the session for TrafficHandler (type 14). With TrafficHandler.offerRoutes
 * on, a new route (mode 0) that asks for traffic gets reply 33 (two alternatives) instead, and the status-only
 * request of the chosen alternative gets 18 + 5 for the kept start and destination.
 */
package navserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RouteHandler implements Handler {

    /** Replies: route parameters, route data. */
    public static final int REPLY_PARAMETERS = 18, REPLY_ROUTE = 5;
    /** Maneuvers of the route data: right, left, arrival. */
    static final int RIGHT = 3, LEFT = 7, ARRIVE = 12;
    /** Prompt codes: turn right, turn left, destination. */
    static final int SAY_RIGHT = 24, SAY_LEFT = 25, SAY_ARRIVE = 26;
    /** Driving speed, metres a second (50 km/h). */
    static final double SPEED = 13.9;
    /** Metres in a millionth of a degree of latitude. */
    static final double METRES = 0.111316;

    public void handle(Request request, Reply reply) throws IOException {
        DataInputStream in = request.in();
        int status = in.readByte();
        if (status != -1) {
            // traffic: the alternative chosen from an offer (reply 33) gets the route between the kept ends
            int[][] offer = (int[][]) request.session.values.remove(TrafficHandler.OFFER);
            if (offer != null) {
                answer(request, reply, offer[0], offer[1], 2);
                System.out.println("NavServer: route alternative " + status + " chosen");
                return;
            }
            System.out.println("NavServer: route status " + status);
            return;
        }
        int[] from = Places.readPosition(in);
        int[] to = Places.readPosition(in);
        in.readInt();
        in.readByte();
        in.readInt();
        in.readInt();
        in.readInt();
        for (int n = in.readShort(); n > 0; n--) {
            in.readByte();
            in.readShort();
            in.readBoolean();
        }
        in.readShort();
        in.readShort();
        in.skipBytes(3);
        in.readByte();
        in.readByte();
        int timing = in.readByte();
        int mode = in.readByte();
        if (mode == 1 || mode == 2 || from == null || from[0] == 0 && from[1] == 0) {
            int[] gps = Places.headerPosition(request);
            if (gps != null) {
                from = gps;
            }
        }
        if (from == null || to == null) {
            reply.error(-10, "Start or destination without a position");
            return;
        }
        request.session.values.put("position", from);
        if (timing != 0 && mode == 0 && TrafficHandler.offerRoutes) {
            // traffic: a new route that asks for traffic is first offered as two alternatives
            request.session.values.put(TrafficHandler.OFFER, new int[][] {from, to});
            TrafficHandler.writeOffer(reply.chunk(33), "Route A", "Route B");
            System.out.println("NavServer: route alternatives offered");
            return;
        }
        answer(request, reply, from, to, timing);
        System.out.println("NavServer: route (mode " + mode + ") from " + from[0] + "," + from[1] + " to " + to[0] + "," + to[1]);
    }

    /** Replies 18 and 5; traffic known for the route (tracking 1) when the request asks for traffic (timing != 0),
     *  else 2; the route's segment lengths stay in the session for the traffic stand-in (type 14). */
    static void answer(Request request, Reply reply, int[] from, int[] to, int timing) throws IOException {
        DataOutputStream out = reply.chunk(REPLY_PARAMETERS);
        out.writeShort(0);
        out.writeInt(300);
        out.writeByte(timing != 0 ? 1 : 2);
        out.writeInt(0);
        out.writeByte(0);
        byte[] route = route(from, to);
        reply.chunk(REPLY_ROUTE, route);
        request.session.values.put(TrafficHandler.ROUTE_LENGTHS, TrafficHandler.segmentLengths(route));
    }

    /** The route data of three legs from `from` to `to` (positions in millionths of a degree). */
    static byte[] route(int[] from, int[] to) throws IOException {
        int midLat = (from[0] + to[0]) / 2;
        int[][] corners = {from, {midLat, from[1]}, {midLat, to[1]}, to};
        String[] names = {"First Street", "Middle Road", "Last Street"};
        int[][] legs = new int[3][];
        int n = 0;
        for (int i = 0; i < 3; i++) {
            if (metres(corners[i], corners[i + 1])[2] > 0) {
                legs[n++] = new int[] {i};
            }
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int total = 0;
        for (int i = 0; i < n; i++) {
            int leg = legs[i][0];
            total += metres(corners[leg], corners[leg + 1])[2];
        }
        out.writeInt(from[0]);
        out.writeInt(from[1]);
        out.writeInt(total);
        out.writeInt((int) (total / SPEED));
        out.writeShort(n == 0 ? 1 : n);
        if (n == 0) {
            // start and destination at the same place: one segment of no length
            writeSegment(out, names[2], 0, new int[] {0, 0, 0}, new int[] {0, 0, 0}, ARRIVE, SAY_ARRIVE);
        }
        for (int i = 0; i < n; i++) {
            int leg = legs[i][0];
            int[] a = metres(from, corners[leg]);
            int[] b = metres(from, corners[leg + 1]);
            int length = metres(corners[leg], corners[leg + 1])[2];
            int maneuver = ARRIVE;
            int say = SAY_ARRIVE;
            if (i + 1 < n) {
                int[] c = metres(from, corners[legs[i + 1][0] + 1]);
                boolean right = (long) (b[0] - a[0]) * (c[1] - b[1]) - (long) (b[1] - a[1]) * (c[0] - b[0]) < 0;
                maneuver = right ? RIGHT : LEFT;
                say = right ? SAY_RIGHT : SAY_LEFT;
            }
            writeSegment(out, names[leg], length, a, b, maneuver, say);
        }
        return bytes.toByteArray();
    }

    static void writeSegment(DataOutputStream out, String name, int length, int[] a, int[] b, int maneuver, int say)
            throws IOException {
        out.writeByte(5);
        out.writeByte(2);
        out.writeUTF(name);
        out.writeUTF("");
        out.writeInt(length);
        out.writeInt((int) (length / SPEED));
        out.writeShort(2);
        out.writeInt(a[0]);
        out.writeInt(a[1]);
        out.writeInt(b[0]);
        out.writeInt(b[1]);
        out.writeByte(maneuver);
        out.writeByte(0);
        out.writeByte(1);
        out.writeInt(say);
    }

    /** {east, north, distance} in metres of `p` from `q` (east scaled by the cosine of p's latitude, as the
     *  client's GeoProjector does). */
    static int[] metres(int[] q, int[] p) {
        double cos = Math.cos(Math.toRadians(p[0] / 1e6));
        double east = (p[1] - q[1]) * METRES * cos;
        double north = (p[0] - q[0]) * METRES;
        return new int[] {(int) Math.round(east), (int) Math.round(north),
                (int) Math.round(Math.sqrt(east * east + north * north))};
    }
}
