/*
 * Stand-in navigation server (part of NavServer, plain Java SE, not part of the MIDlet).
 * Address search: request 2 (ProfileData, as CountryScreen.submitForm fills it: i32 id, i32 kind, UTF country code,
 * UTF country key, UTF "", UTF "", UTF city, UTF street, UTF house number, UTF cross street, UTF postcode,
 * i32, i32, bool) → reply 4 (i32 0, i32 0, i32 n, n x {u8 kind, place (Places.write)}).
 * Answers from places.txt, filtered by country and city (or postcode when the city is empty):
 * no street → the cities (kind 3); a street → the streets (8), with a house number the houses (1) when listed;
 * with a cross street → the crossing of the two streets (4). Nothing found gives n = 0.
 */
package navserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class AddressSearchHandler implements Handler {

    public void handle(Request request, Reply reply) throws IOException {
        DataInputStream in = request.in();
        in.readInt();
        in.readInt();
        String code = in.readUTF();
        String key = in.readUTF();
        in.readUTF();
        in.readUTF();
        String city = in.readUTF().trim();
        String street = in.readUTF().trim();
        String number = in.readUTF().trim();
        String cross = in.readUTF().trim();
        String postcode = in.readUTF().trim();

        Vector places = Places.all();
        Vector found = new Vector();   // {Place, Integer kind, String text, int[] position}
        for (int i = 0; i < places.size(); i++) {
            Places.Place p = (Places.Place) places.elementAt(i);
            if (!p.country.equals(key) && !p.country.equals(code)) {
                continue;
            }
            if (city.length() == 0) {
                if (postcode.length() > 0 && "city".equals(p.type) && p.postcode.startsWith(postcode)) {
                    add(found, p, Places.POSTCODE, p.postcode + " " + p.city, p.lat, p.lon);
                }
                continue;
            }
            if (!Places.matches(p.city, city)) {
                continue;
            }
            if (street.length() == 0) {
                if ("city".equals(p.type)) {
                    add(found, p, Places.CITY, p.city, p.lat, p.lon);
                }
            } else if ("street".equals(p.type) && Places.matches(p.street, street)) {
                if (cross.length() > 0 && !cross.equalsIgnoreCase(street)) {
                    Places.Place other = street(places, p, cross);
                    if (other != null) {
                        add(found, p, Places.INTERSECTION, p.street + " / " + other.street + ", " + p.city,
                                (p.lat + other.lat) / 2, (p.lon + other.lon) / 2);
                    }
                } else if (number.length() > 0) {
                    boolean house = false;
                    for (int j = 0; j < places.size(); j++) {
                        Places.Place h = (Places.Place) places.elementAt(j);
                        if ("house".equals(h.type) && h.city.equals(p.city) && h.street.equals(p.street)
                                && h.number.equalsIgnoreCase(number)) {
                            add(found, h, Places.HOUSE, h.text(), h.lat, h.lon);
                            house = true;
                        }
                    }
                    if (!house) {
                        add(found, p, Places.STREET, p.text(), p.lat, p.lon);
                    }
                } else {
                    add(found, p, Places.STREET, p.text(), p.lat, p.lon);
                }
            }
        }

        DataOutputStream out = reply.chunk(4);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(found.size());
        for (int i = 0; i < found.size(); i++) {
            Object[] f = (Object[]) found.elementAt(i);
            int kind = ((Integer) f[1]).intValue();
            int[] pos = (int[]) f[3];
            out.writeByte(kind);
            Places.write(out, (Places.Place) f[0], kind, (String) f[2], pos[0], pos[1]);
        }
        System.out.println("NavServer: address search " + key + " '" + city + "' '" + street + "' '" + number + "' '"
                + cross + "' '" + postcode + "': " + found.size() + " found");
    }

    private static Places.Place street(Vector places, Places.Place in, String name) {
        for (int i = 0; i < places.size(); i++) {
            Places.Place p = (Places.Place) places.elementAt(i);
            if ("street".equals(p.type) && p != in && p.country.equals(in.country) && p.city.equals(in.city)
                    && Places.matches(p.street, name)) {
                return p;
            }
        }
        return null;
    }

    private static void add(Vector found, Places.Place p, int kind, String text, int lat, int lon) {
        found.addElement(new Object[] {p, new Integer(kind), text, new int[] {lat, lon}});
    }
}
