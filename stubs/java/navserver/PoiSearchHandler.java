/*
 * Stand-in navigation server (part of NavServer, plain Java SE, not part of the MIDlet).
 * POI search: request 12 (PoiQuery: i32 category, the search centre as u8 kind + place (u8 -1: none), UTF text,
 * i32 sort key, i32 first index, i32 last index) → reply 7 (i32 total, i32 first index, i32 n (at most 20),
 * n x POI (Places.write, NamedItem layout)).
 * Answers the POIs of places.txt in the category (0 or the root: all) whose name holds the text, nearest to the
 * centre first; without a centre the GPS position of the request header counts, else the stand-in cell position.
 */
package navserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PoiSearchHandler implements Handler {

    /** Where the stand-in's cell position of an unknown network lies (CellPositionHandler: Stockholm). */
    private static final int[] DEFAULT_CENTRE = {59329000, 18068000};

    public void handle(Request request, Reply reply) throws IOException {
        DataInputStream in = request.in();
        int category = in.readInt();
        int[] centre = Places.readPosition(in);
        String text = in.readUTF();
        in.readInt();
        int first = in.readInt();
        int last = in.readInt();
        if (centre == null) {
            centre = Places.headerPosition(request);
        }
        if (centre == null) {
            centre = DEFAULT_CENTRE;
        }

        Vector places = Places.all();
        Vector found = new Vector();
        for (int i = 0; i < places.size(); i++) {
            Places.Place p = (Places.Place) places.elementAt(i);
            if ("poi".equals(p.type) && (category <= 0 || p.category == category) && Places.matches(p.name, text)) {
                found.addElement(p);
            }
        }
        // nearest first (insertion sort; the list is small)
        for (int i = 1; i < found.size(); i++) {
            Places.Place p = (Places.Place) found.elementAt(i);
            long d = Places.distance(centre[0], centre[1], p.lat, p.lon);
            int j = i - 1;
            while (j >= 0) {
                Places.Place q = (Places.Place) found.elementAt(j);
                if (Places.distance(centre[0], centre[1], q.lat, q.lon) <= d) {
                    break;
                }
                j--;
            }
            found.removeElementAt(i);
            found.insertElementAt(p, j + 1);
        }

        int total = found.size();
        if (first < 0) {
            first = 0;
        }
        int n = Math.min(Math.min(20, last - first + 1), total - first);
        if (n < 0) {
            n = 0;
        }
        DataOutputStream out = reply.chunk(7);
        out.writeInt(total);
        out.writeInt(first);
        out.writeInt(n);
        for (int i = 0; i < n; i++) {
            Places.Place p = (Places.Place) found.elementAt(first + i);
            Places.write(out, p, Places.POI, p.name, p.lat, p.lon);
        }
        System.out.println("NavServer: POI search category " + category + " '" + text + "' from " + first + ": "
                + n + " of " + total);
    }
}
