/*
 * Stand-in navigation server (part of NavServer, plain Java SE, not part of the MIDlet).
 * Deck page: request 17 (PropertyTable: UTF screen name, u8 format version, UTF app version, i16 n,
 * n x saved value {UTF key, u8 type, value: 0 i32, 1 bool, 2 i16, 3 u8, 4 UTF, 5 u8 kind + place fields})
 * → reply 26 (UTF screen name; i16 n, n x {UTF image name, i32 length, PNG bytes}; i32 length, deck markup).
 * The markup is the page's data for the client's own layout deck <screen name>.xml (DeckScreen): screen
 * parameters (<screenparameter id= value=/>) that the deck's title, texts and template items show.
 * "poisearch" (values "query", "category", "location") answers screen "poiresults": parameter "title", and
 * for each of the (at most 10) POIs of places.txt that match, nearest to the location first (else the GPS position
 * of the request header, else the stand-in cell position), a <datarecord itemid="place"> with its
 * <location name= lat= lon= (millionths of a degree) label="name, street number, city"/>.
 * Any other screen name answers that screen with every saved value as a parameter of the same id.
 * No images are sent (count 0).
 */
package navserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class DeckPageHandler implements Handler {

    /** Result rows of the "poiresults" deck. */
    public static final int ROWS = 10;

    private static final int[] DEFAULT_CENTRE = {59329000, 18068000};

    public void handle(Request request, Reply reply) throws IOException {
        DataInputStream in = request.in();
        String name = in.readUTF();
        in.readByte();
        in.readUTF();
        int count = in.readShort();
        Hashtable values = new Hashtable();
        int[] location = null;
        for (int i = 0; i < count; i++) {
            String key = in.readUTF();
            int type = in.readByte();
            switch (type) {
                case 0:
                    values.put(key, String.valueOf(in.readInt()));
                    break;
                case 1:
                    values.put(key, String.valueOf(in.readBoolean()));
                    break;
                case 2:
                    values.put(key, String.valueOf(in.readShort()));
                    break;
                case 3:
                    values.put(key, String.valueOf(in.readByte()));
                    break;
                case 5:
                    int[] position = Places.readPosition(in);
                    if (position != null && key.equals("location")) {
                        location = position;
                    }
                    break;
                default:
                    values.put(key, in.readUTF());
                    break;
            }
        }

        String screen = name.toLowerCase();
        Hashtable parameters = new Hashtable();
        StringBuffer records = new StringBuffer();
        if (screen.equals("poisearch")) {
            screen = "poiresults";
            if (location == null) {
                location = Places.headerPosition(request);
            }
            if (location == null) {
                location = DEFAULT_CENTRE;
            }
            poiResults(parameters, records, (String) values.get("query"), (String) values.get("category"), location);
        } else {
            parameters = values;
        }

        StringBuffer markup = new StringBuffer("<content>\n");
        for (Enumeration keys = parameters.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            markup.append("<screenparameter id=\"").append(escape(key)).append("\" value=\"")
                    .append(escape((String) parameters.get(key))).append("\"/>\n");
        }
        markup.append(records).append("</content>\n");
        byte[] deck = markup.toString().getBytes("UTF-8");

        DataOutputStream out = reply.chunk(26);
        out.writeUTF(screen);
        out.writeShort(0);
        out.writeInt(deck.length);
        out.write(deck);
        System.out.println("NavServer: deck page '" + name + "' -> '" + screen + "', " + parameters.size() + " parameters");
    }

    private static void poiResults(Hashtable parameters, StringBuffer records, String query, String category, int[] centre) throws IOException {
        int wanted = 0;
        try {
            wanted = category == null ? 0 : Integer.parseInt(category.trim());
        } catch (NumberFormatException e) {
            wanted = 0;
        }
        Vector places = Places.all();
        Vector found = new Vector();
        for (int i = 0; i < places.size(); i++) {
            Places.Place p = (Places.Place) places.elementAt(i);
            if ("poi".equals(p.type) && (wanted <= 0 || p.category == wanted) && Places.matches(p.name, query)) {
                int j = found.size();
                long d = Places.distance(centre[0], centre[1], p.lat, p.lon);
                while (j > 0) {
                    Places.Place q = (Places.Place) found.elementAt(j - 1);
                    if (Places.distance(centre[0], centre[1], q.lat, q.lon) <= d) {
                        break;
                    }
                    j--;
                }
                found.insertElementAt(p, j);
            }
        }
        parameters.put("title", found.size() + (found.size() == 1 ? " place" : " places"));
        for (int i = 0; i < found.size() && i < ROWS; i++) {
            Places.Place p = (Places.Place) found.elementAt(i);
            records.append("<datarecord itemid=\"place\"><location name=\"").append(escape(p.name))
                    .append("\" lat=\"").append(p.lat).append("\" lon=\"").append(p.lon).append("\" label=\"")
                    .append(escape(p.name + ", " + p.text())).append("\"/></datarecord>\n");
        }
    }

    private static String escape(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') {
                b.append("&lt;");
            } else if (c == '>') {
                b.append("&gt;");
            } else if (c == '&') {
                b.append("&amp;");
            } else if (c == '"') {
                b.append("&quot;");
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }
}
