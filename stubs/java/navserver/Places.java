/*
 * Stand-in navigation server (part of NavServer, plain Java SE, not part of the MIDlet).
 * The small list of places the place handlers answer from (AddressSearchHandler, PoiSearchHandler,
 * ReverseGeocodeHandler): read from places.txt (the class path resource /navserver/places.txt, else the file
 * stubs/java/navserver/places.txt under the working directory; its head says the layout).
 * Also writes a place the way the client's DataValue.read(in, false, 1) reads it (layout 1):
 *   UTF name, subtitle, street, city, postCode, country, text; i32 x (latitude), y (longitude); UTF notes;
 *   i32 left, top, right, bottom; u8 rank; and for a POI (NamedItem, kind 13): i64 time stamp, UTF phone,
 *   UTF address, UTF latitude, UTF longitude, UTF country code, UTF region, i32 accuracy, u8 category,
 *   i32 altitude.
 */
package navserver;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public final class Places {

    /** Place kinds of the client (MapMarker / NamedItem). */
    public static final int HOUSE = 1, CITY = 3, INTERSECTION = 4, STREET = 8, POSTCODE = 10, PIN = 11, POI = 13;

    public static final class Place {
        public String type;
        public String country;
        public String city;
        public String street;
        public String number;
        public String postcode;
        public String name;
        public String phone;
        public int category;
        public int lat;
        public int lon;

        public int kind() {
            if ("poi".equals(type)) {
                return POI;
            } else if ("house".equals(type)) {
                return HOUSE;
            } else if ("street".equals(type)) {
                return STREET;
            }
            return CITY;
        }

        /** The one-line text of the place ("Street 12, City"). */
        public String text() {
            StringBuffer b = new StringBuffer();
            if (street.length() > 0) {
                b.append(street);
                if (number.length() > 0) {
                    b.append(' ').append(number);
                }
                b.append(", ");
            }
            b.append(city);
            return b.toString();
        }
    }

    private static Vector all;

    /** All places of the data file. */
    public static synchronized Vector all() throws IOException {
        if (all == null) {
            all = load();
        }
        return all;
    }

    private static Vector load() throws IOException {
        InputStream in = Places.class.getResourceAsStream("/navserver/places.txt");
        if (in == null) {
            in = new FileInputStream("stubs/java/navserver/places.txt");
        }
        Vector places = new Vector();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t", -1);
                if (f.length < 11) {
                    continue;
                }
                Place p = new Place();
                p.type = f[0].trim();
                p.country = f[1].trim();
                p.city = f[2].trim();
                p.street = f[3].trim();
                p.number = f[4].trim();
                p.postcode = f[5].trim();
                p.name = f[6].trim();
                p.phone = f[7].trim();
                p.category = f[8].trim().length() == 0 ? 0 : Integer.parseInt(f[8].trim());
                p.lat = Integer.parseInt(f[9].trim());
                p.lon = Integer.parseInt(f[10].trim());
                places.addElement(p);
            }
        } finally {
            reader.close();
        }
        return places;
    }

    /** Case-insensitive "contains", empty matching everything. */
    public static boolean matches(String value, String wanted) {
        if (wanted == null || wanted.trim().length() == 0) {
            return true;
        }
        return value.toLowerCase().indexOf(wanted.trim().toLowerCase()) >= 0;
    }

    /** Distance measure between two positions (millionths of a degree, longitude scaled by latitude). */
    public static long distance(int lat1, int lon1, int lat2, int lon2) {
        double dLat = lat1 - lat2;
        double dLon = (lon1 - lon2) * Math.cos(Math.toRadians((lat1 + lat2) / 2.0e6));
        return (long) Math.sqrt(dLat * dLat + dLon * dLon);
    }

    /** Writes a place of the given kind at the given position (layout 1, without the kind byte). */
    public static void write(DataOutputStream out, Place p, int kind, String text, int lat, int lon) throws IOException {
        out.writeUTF(kind == POI ? p.name : text);
        out.writeUTF(kind == POI ? p.text() : "");
        out.writeUTF(p.street + (p.number.length() > 0 ? " " + p.number : ""));
        out.writeUTF(p.city);
        out.writeUTF(p.postcode);
        out.writeUTF(p.country);
        out.writeUTF(text);
        out.writeInt(lat);
        out.writeInt(lon);
        out.writeUTF("");
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeByte(0);
        if (kind == POI) {
            out.writeLong(0L);
            out.writeUTF(p.phone);
            out.writeUTF(p.text());
            out.writeUTF(String.valueOf(lat));
            out.writeUTF(String.valueOf(lon));
            out.writeUTF(p.country);
            out.writeUTF("");
            out.writeInt(0);
            out.writeByte(p.category);
            out.writeInt(0);
        }
    }

    /** Reads a place as the client writes it (u8 kind, then DataValue fields of layout 1); kind -1 is no place.
     *  Returns {latitude, longitude}, or null for no place. */
    public static int[] readPosition(DataInputStream in) throws IOException {
        int kind = in.readByte();
        if (kind == -1) {
            return null;
        }
        for (int i = 0; i < 7; i++) {
            in.readUTF();
        }
        int lat = in.readInt();
        int lon = in.readInt();
        in.readUTF();
        in.readInt();
        in.readInt();
        in.readInt();
        in.readInt();
        in.readByte();
        if (kind == POI) {
            in.readLong();
            for (int i = 0; i < 6; i++) {
                in.readUTF();
            }
            in.readInt();
            in.readByte();
            in.readInt();
        } else if (kind == 15) {
            in.readUTF();
            in.readUTF();
            for (int n = in.readShort(); n > 0; n--) {
                in.readUTF();
                in.readUTF();
            }
        }
        return new int[] {lat, lon};
    }

    /** The position the request header carries (GPS keys 12/13), or null. */
    public static int[] headerPosition(Request request) {
        String lat = (String) request.cellData.get(new Integer(12));
        String lon = (String) request.cellData.get(new Integer(13));
        if (lat == null || lon == null) {
            return null;
        }
        try {
            return new int[] {Integer.parseInt(lat.trim()), Integer.parseInt(lon.trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
