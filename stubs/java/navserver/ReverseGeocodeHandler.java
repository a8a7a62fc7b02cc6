/*
 * Stand-in navigation server (part of NavServer, plain Java SE, not part of the MIDlet).
 * Reverse geocoding: request 10 (SavedPosition: i32 latitude, i32 longitude, millionths of a degree)
 * → reply 14 (u8 kind, place (Places.write)): the nearest place of places.txt.
 */
package navserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ReverseGeocodeHandler implements Handler {

    public void handle(Request request, Reply reply) throws IOException {
        DataInputStream in = request.in();
        int lat = in.readInt();
        int lon = in.readInt();
        Vector places = Places.all();
        Places.Place nearest = null;
        long best = Long.MAX_VALUE;
        for (int i = 0; i < places.size(); i++) {
            Places.Place p = (Places.Place) places.elementAt(i);
            long d = Places.distance(lat, lon, p.lat, p.lon);
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        if (nearest == null) {
            reply.error(-10, "No place known near here");
            return;
        }
        int kind = nearest.kind();
        DataOutputStream out = reply.chunk(14);
        out.writeByte(kind);
        Places.write(out, nearest, kind, kind == Places.POI ? nearest.name : nearest.text(), nearest.lat, nearest.lon);
        System.out.println("NavServer: position " + lat + "," + lon + " is near " + nearest.text());
    }
}
