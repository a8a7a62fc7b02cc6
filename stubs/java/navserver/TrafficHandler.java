/*
 * Stand-in navigation server (part of NavServer, plain Java SE, not part of the MIDlet).
 * Traffic on the route: request 14 (RouteRequest: u8 request type (1 asked by the user, 2 periodic),
 * i16 level (the segment the car is on), i16 lives, u8 flags (1 asked by the user, 2 announcements off),
 * u8 timeout) → replies 32, 27 and 28 (layouts in TrafficSegments of the client):
 *   32: u8 flags (2 = no announcements), u8 traffic mode (1 traffic known for the route, 5 no route known);
 *   27: u8 1, i32 update time (seconds since 1970), u16 n events;
 *   28: u8 1, u16 0, u16 length, then n x {u8 type, u8 flags (1 new since the last answer), i32 metres left
 *       to the destination where it begins, i32 where it ends, i16 delay in minutes, UTF text}.
 * The route is the one the route stand-in (type 4) gave this session: the metres of each of its segments in
 * driving order, session value ROUTE_LENGTHS (int[]). The events lie at fixed shares of its length; only those
 * not yet passed at the start of the car's segment are sent.
 * writeOffer writes reply 33, the offer of route alternatives (RouteOfferChannel / MenuOption of the client), for the
 * route stand-in to send when a route request asks for traffic.
 */
package navserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class TrafficHandler implements Handler {

    /** Session key of the route's segment lengths in metres (int[], driving order), set by the type 4 stand-in. */
    public static final String ROUTE_LENGTHS = "route.lengths";
    /** Session key of the ends ({from, to}) of a route request answered with an offer (RouteHandler). */
    public static final String OFFER = "route.offer";
    /** Whether the route stand-in answers a new route request that asks for traffic with the offer of two
     *  alternatives (reply 33) instead of the route; the choice (a status-only route request) gets the route. */
    public static boolean offerRoutes = false;
    /** Session key of the events already sent (Hashtable of Integer event number). */
    static final String SENT = "traffic.sent";

    /** The events: type (icon), share of the route where it begins (per mille from the start), length m, delay min. */
    static final int[] TYPES = {4, 1, 5};
    static final int[] SHARES = {300, 600, 850};
    static final int[] LENGTHS = {800, 200, 1500};
    static final int[] DELAYS = {5, 12, 3};
    static final String[] TEXTS = {"Road works", "Accident", "Heavy traffic"};

    public void handle(Request request, Reply reply) throws IOException {
        DataInputStream in = request.in();
        in.readByte();                  // request type
        int level = in.readShort();
        in.readShort();                 // lives
        int flags = in.readByte();
        in.readByte();                  // timeout

        int[] lengths = (int[]) request.session.values.get(ROUTE_LENGTHS);
        DataOutputStream status = reply.chunk(32);
        status.writeByte(flags & 2);
        status.writeByte(lengths == null ? 5 : 1);

        int[][] events = lengths == null ? new int[0][] : eventsAhead(lengths, level);
        DataOutputStream header = reply.chunk(27);
        header.writeByte(1);
        header.writeInt((int) (System.currentTimeMillis() / 1000L));
        header.writeShort(events.length);
        if (events.length == 0) {
            System.out.println("NavServer: traffic, no events" + (lengths == null ? " (no route)" : ""));
            return;
        }

        Hashtable sent = (Hashtable) request.session.values.get(SENT);
        if (sent == null) {
            sent = new Hashtable();
            request.session.values.put(SENT, sent);
        }
        ByteArrayOutputStream section = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(section);
        for (int i = 0; i < events.length; i++) {
            int[] e = events[i];
            Integer key = new Integer(e[0]);
            out.writeByte(TYPES[e[0]]);
            out.writeByte(sent.containsKey(key) ? 0 : 1);
            out.writeInt(e[1]);
            out.writeInt(e[2]);
            out.writeShort(DELAYS[e[0]]);
            out.writeUTF(TEXTS[e[0]] + ", " + (e[1] - e[2]) + " m, " + DELAYS[e[0]] + " min delay");
            sent.put(key, key);
        }
        byte[] bytes = section.toByteArray();
        DataOutputStream sections = reply.chunk(28);
        sections.writeByte(1);
        sections.writeShort(0);
        sections.writeShort(bytes.length);
        sections.write(bytes);
        System.out.println("NavServer: traffic, " + events.length + " events ahead of segment " + level);
    }

    /**
     * The events not yet passed at the start of segment level, in driving order: {event number, metres left
     * to the destination where it begins, where it ends}.
     */
    static int[][] eventsAhead(int[] lengths, int level) {
        int total = 0;
        for (int i = 0; i < lengths.length; i++) {
            total += lengths[i];
        }
        if (level < 1) {
            level = 1;
        }
        int left = 0;           // metres left at the start of the car's segment (segments count from 1)
        for (int i = Math.min(level - 1, lengths.length); i < lengths.length; i++) {
            left += lengths[i];
        }
        int[][] all = new int[TYPES.length][];
        int n = 0;
        for (int k = 0; k < TYPES.length; k++) {
            int begins = total - (int) ((long) total * SHARES[k] / 1000L);
            int ends = Math.max(0, begins - Math.min(LENGTHS[k], begins));
            if (ends <= left && begins > ends) {
                all[n++] = new int[] {k, begins, ends};
            }
        }
        int[][] ahead = new int[n][];
        System.arraycopy(all, 0, ahead, 0, n);
        return ahead;
    }

    /** The traffic events of a map page (the end of reply 9): i16 n, n x {u8 type, UTF text}; the stand-in's
     *  events in every page. */
    public static void writePageEvents(DataOutputStream out) throws IOException {
        out.writeShort(TYPES.length);
        for (int k = 0; k < TYPES.length; k++) {
            out.writeByte(TYPES[k]);
            out.writeUTF(TEXTS[k]);
        }
    }

    /** The metres of each segment of route data (reply 5, the client's RouteStore format), in driving order. */
    public static int[] segmentLengths(byte[] route) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(route));
        in.skipBytes(16);
        int[] lengths = new int[in.readShort()];
        for (int i = 0; i < lengths.length; i++) {
            in.readByte();
            in.readByte();
            in.readUTF();
            in.readUTF();
            lengths[i] = in.readInt();
            in.readInt();
            in.skipBytes(8 * in.readShort());
            in.readByte();
            in.readByte();
            in.skipBytes(4 * in.readUnsignedByte());
        }
        return lengths;
    }

    /** Reply 33 with two alternatives: the first (id 0, the route followed now) has the stand-in's traffic
     *  events, the second (id 1) none. */
    public static void writeOffer(DataOutputStream out, String first, String second) throws IOException {
        int delay = 0;
        String[] texts = new String[TYPES.length];
        for (int k = 0; k < TYPES.length; k++) {
            delay += DELAYS[k];
            texts[k] = TEXTS[k] + ", " + DELAYS[k] + " min delay";
        }
        writeOffer(out, 1, 300, new int[] {0, 1}, new String[] {first, second}, new int[] {delay, 0},
                new boolean[] {true, false}, new int[][] {TYPES, null}, new String[][] {texts, null});
    }


    /**
     * Reply 33: the offer of route alternatives, standing for the given seconds (-1 no limit). Each
     * alternative: its id (the status the client sends back when it is chosen), label, delay in minutes, whether
     * it is the route followed now, and its traffic events (type and text).
     */
    public static void writeOffer(DataOutputStream out, int offerId, int seconds, int[] ids, String[] labels,
            int[] delays, boolean[] current, int[][] eventTypes, String[][] eventTexts) throws IOException {
        out.writeInt(offerId);
        out.writeShort(0);
        out.writeInt(0);
        out.writeInt(seconds);
        out.writeByte(ids.length);
        for (int i = 0; i < ids.length; i++) {
            out.writeByte(ids[i]);
            out.writeByte(0);
            out.writeInt(delays[i]);
            out.writeUTF(labels[i]);
            out.writeByte(current[i] ? 1 : 0);
            int k = eventTypes[i] == null ? 0 : eventTypes[i].length;
            out.writeShort(k);
            for (int j = 0; j < k; j++) {
                out.writeByte(eventTypes[i][j]);
                out.writeUTF(eventTexts[i][j]);
            }
        }
    }
}
