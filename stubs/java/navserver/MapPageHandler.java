/*
 * Stand-in navigation server (part of NavServer, plain Java SE, not part of the MIDlet).
 * Map page: request 6 (ItemRangeMessage, version 1: u8 type (0 around the position, 1 around the given point,
 * 3 the route), u8 subtype, u8 routeMode, u8 flags, u8 extraFlags, u8 kind, u8 range, u8 colorDepth,
 * i16 view width, i16 view height, i32 latitude, i32 longitude, u8 rank, i32 maxWidth, i32 maxHeight (span in
 * decimetres, 0 = none), i16 zoom) → reply 9, then reply 7.
 *   9: i32 page number, u8 level (= subtype), i16 area (0), i32 span east, i32 span north (decimetres),
 *      i32 latitude, i32 longitude of the south-west corner, i32 latitude, i32 longitude of the centre,
 *      i16 zoom level (0-12, the span's step of 200 m ... 819.2 km), i32 length + PNG (view width x height:
 *      a grid with the page's coordinates, drawn with java.awt headless), i32 age in seconds (0),
 *      i16 n traffic events {u8 type, UTF text} (TrafficHandler.writePageEvents).
 *   7: i32 page number, i32 0, i32 0, i32 n, n x POI of places.txt inside the page (Places.write, layout 1).
 * The page keeps the asked span on the shorter side of the view (same metres per pixel both ways). A page
 * without a known centre (type 0/3 without a GPS position in the request header or the session, where
 * RouteHandler keeps the route's start) or outside +-85 degrees of latitude is refused with error -9 and a message.
 */
package navserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;

public final class MapPageHandler implements Handler {

    /** The zoom steps of MapScreen (metres). */
    static final int[] STEPS = {200, 400, 800, 1600, 3200, 6400, 12800, 25600, 51200, 102400, 204800, 409600, 819200};

    /** Spans at or over 10,000,000 dm are "wide" (Mercator) pages for the client; this server stays below. */
    static final int MAX_SPAN = 8192000;
    static final int MIN_SPAN = 2000;

    private static int pages;

    public void handle(Request request, Reply reply) throws IOException {
        DataInputStream in = request.in();
        int type = in.readByte();
        int subtype = in.readByte();
        in.readByte();      // route mode
        in.readByte();      // flags
        in.readByte();      // extra flags
        in.readByte();      // kind
        in.readByte();      // range
        in.readByte();      // colour depth
        int width = in.readShort();
        int height = in.readShort();
        int lat = in.readInt();
        int lon = in.readInt();
        in.readByte();      // rank
        int maxWidth = in.readInt();
        int maxHeight = in.readInt();
        in.readShort();     // zoom of the page it follows

        if (type != 1) {
            // the client sends its position only every few minutes: keep the last one of the session
            int[] here = Places.headerPosition(request);
            if (here != null) {
                request.session.values.put("position", here);
            } else {
                here = (int[]) request.session.values.get("position");
            }
            if (here == null) {
                reply.error(-9, "The position is not known, so there is no map to show.");
                return;
            }
            lat = here[0];
            lon = here[1];
        }
        if (lat > 85000000 || lat < -85000000 || lon > 180000000 || lon < -180000000) {
            reply.error(-9, "There is no map for this area.");
            return;
        }
        if (width <= 0 || height <= 0) {
            width = 176;
            height = 176;
        }
        if (maxWidth <= 0 && maxHeight <= 0) {
            maxWidth = 5000;
            maxHeight = 5000;
        }

        // decimetres per pixel: the asked span fits the view
        double perPixel = Math.max((double) maxWidth / width, (double) maxHeight / height);
        double shortest = perPixel * Math.min(width, height);
        if (shortest < MIN_SPAN) {
            perPixel = (double) MIN_SPAN / Math.min(width, height);
        }
        double longest = perPixel * Math.max(width, height);
        if (longest > MAX_SPAN) {
            perPixel = (double) MAX_SPAN / Math.max(width, height);
        }
        int spanX = (int) Math.round(perPixel * width);
        int spanY = (int) Math.round(perPixel * height);

        // microdegrees per metre
        double latPerMetre = 1e6 / 111316.0;
        double lonPerMetre = latPerMetre / Math.cos(Math.toRadians(lat / 1e6));
        int halfLat = (int) Math.round(spanY / 20.0 * latPerMetre);
        int halfLon = (int) Math.round(spanX / 20.0 * lonPerMetre);
        int south = lat - halfLat;
        int west = lon - halfLon;

        int level = 0;
        int shorter = Math.min(spanX, spanY) / 10;
        while (level < STEPS.length - 1 && STEPS[level] < shorter) {
            level++;
        }

        int page;
        synchronized (MapPageHandler.class) {
            page = ++pages;
        }

        byte[] png = draw(width, height, lat, lon, halfLat, halfLon, spanX, spanY);
        DataOutputStream out = reply.chunk(9);
        out.writeInt(page);
        out.writeByte(subtype);
        out.writeShort(0);
        out.writeInt(spanX);
        out.writeInt(spanY);
        out.writeInt(south);
        out.writeInt(west);
        out.writeInt(lat);
        out.writeInt(lon);
        out.writeShort(level);
        out.writeInt(png.length);
        out.write(png);
        out.writeInt(0);
        TrafficHandler.writePageEvents(out);

        Vector inside = new Vector();
        Vector all = Places.all();
        for (int i = 0; i < all.size(); i++) {
            Places.Place p = (Places.Place) all.elementAt(i);
            if (p.kind() == Places.POI && p.lat >= south && p.lat <= lat + halfLat && p.lon >= west && p.lon <= lon + halfLon) {
                inside.addElement(p);
            }
        }
        out = reply.chunk(7);
        out.writeInt(page);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(inside.size());
        for (int i = 0; i < inside.size(); i++) {
            Places.Place p = (Places.Place) inside.elementAt(i);
            Places.write(out, p, Places.POI, p.text(), p.lat, p.lon);
        }
    }

    /** The page picture: a light background, grid lines with their coordinates, the centre and the span. */
    static byte[] draw(int width, int height, int lat, int lon, int halfLat, int halfLon, int spanX, int spanY) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setColor(new Color(0xf2efe9));
            g.fillRect(0, 0, width, height);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
            // four grid cells a side
            g.setColor(new Color(0xb8c4d0));
            for (int i = 1; i < 4; i++) {
                int x = width * i / 4;
                int y = height * i / 4;
                g.drawLine(x, 0, x, height);
                g.drawLine(0, y, width, y);
            }
            g.setColor(new Color(0x2b3b41));
            for (int i = 1; i < 4; i++) {
                int x = width * i / 4;
                int y = height * i / 4;
                g.drawString(degrees(lon - halfLon + 2L * halfLon * i / 4), x + 2, height - 3);
                g.drawString(degrees(lat + halfLat - 2L * halfLat * i / 4), 2, y - 2);
            }
            g.setStroke(new BasicStroke(1));
            g.drawLine(width / 2 - 4, height / 2, width / 2 + 4, height / 2);
            g.drawLine(width / 2, height / 2 - 4, width / 2, height / 2 + 4);
            g.drawString(degrees(lat) + ", " + degrees(lon), 2, 11);
            g.drawString(spanX / 10 + " x " + spanY / 10 + " m", 2, 22);
            g.setColor(Color.DARK_GRAY);
            g.drawRect(0, 0, width - 1, height - 1);
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** Microdegrees as decimal degrees with 4 places. */
    static String degrees(long micro) {
        StringBuffer b = new StringBuffer();
        if (micro < 0) {
            b.append('-');
            micro = -micro;
        }
        long tenths = (micro + 50) / 100;
        b.append(tenths / 10000).append('.');
        String frac = String.valueOf(tenths % 10000);
        for (int i = frac.length(); i < 4; i++) {
            b.append('0');
        }
        return b.append(frac).toString();
    }
}
