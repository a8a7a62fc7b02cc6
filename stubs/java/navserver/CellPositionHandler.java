/*
 * Stand-in navigation server (part of NavServer, plain Java SE, not part of the MIDlet).
 * Position by cell id: request 19 (AuthRequest: i32 7, then 7 x {i32 key, UTF value}: 1 LAC, 2 cell id,
 * 3 current MCC, 4 current MNC, 5 home MCC, 6 home MNC, 7 unique cell id) → reply 29
 * (i32 latitude, i32 longitude in microdegrees, i32 accuracy radius in metres (MapView draws it), i32 validity in
 * seconds; AppController.readCellPosition).
 * The position is derived from the cell fields: the centre of the country of the MCC, moved by up to
 * about 0.1 degree by the network, area and cell numbers, so one cell always gives the same place.
 */
package navserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class CellPositionHandler implements Handler {

    /** MCC → {latitude, longitude} in microdegrees of the country's centre. */
    private static final int[][] COUNTRIES = {
        {240, 59329000, 18068000},  // Sweden (Stockholm)
        {234, 51507000, -127000},   // United Kingdom (London)
        {262, 52520000, 13405000},  // Germany (Berlin)
        {208, 48856000, 2352000},   // France (Paris)
        {214, 40416000, -3703000},  // Spain (Madrid)
        {222, 41902000, 12496000},  // Italy (Rome)
        {310, 40712000, -74006000}, // United States (New York)
        {724, -23550000, -46633000} // Brazil (Sao Paulo)
    };

    public void handle(Request request, Reply reply) throws IOException {
        Hashtable fields = new Hashtable();
        DataInputStream in = request.in();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            int key = in.readInt();
            fields.put(new Integer(key), in.readUTF());
        }
        int mcc = number(fields, 3);
        if (mcc == 0) {
            mcc = number(fields, 5);
        }
        int lat = COUNTRIES[0][1];
        int lon = COUNTRIES[0][2];
        for (int i = 0; i < COUNTRIES.length; i++) {
            if (COUNTRIES[i][0] == mcc) {
                lat = COUNTRIES[i][1];
                lon = COUNTRIES[i][2];
            }
        }
        int mnc = number(fields, 4);
        int lac = number(fields, 1);
        int cell = number(fields, 7);
        if (cell == 0) {
            cell = number(fields, 2);
        }
        lat += ((mnc * 7919 + lac * 104729 + cell * 31) % 100000 + 100000) % 100000 - 50000;
        lon += ((mnc * 6007 + lac * 15485863 + cell * 37) % 100000 + 100000) % 100000 - 50000;
        DataOutputStream out = reply.chunk(29);
        out.writeInt(lat);
        out.writeInt(lon);
        out.writeInt(1000);
        out.writeInt(cell == 0 && lac == 0 ? 60 : 600);
    }

    private static int number(Hashtable fields, int key) {
        String value = (String) fields.get(new Integer(key));
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
