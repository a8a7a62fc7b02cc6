/*
 * Stand-in GPS receiver (plain Java SE, not part of the MIDlet): sends the UDP datagrams the client's emulator
 * GPS source (unnamed.UdpListener, port 5002) reads, one a second, moving along the points given on the
 * command line at the given speed:
 *
 *   java -cp target/classes GpsFeed <km/h> <lat,lon> [<lat,lon> ...] [--port 5002] [--host localhost] [--loop]
 *
 * Each datagram is 10 DataOutputStream.writeUTF strings: latitude, longitude (decimal degrees), heading
 * (whole degrees), speed (km/h, 2 decimals), time of day (hhmmss.sss, UTC), satellites, three unused, status
 * ("1" a valid fix). With one point it stands there. After the last point it stays there (or starts over
 * with --loop).
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public final class GpsFeed {

    /** Metres in a degree of latitude. */
    static final double METRES = 111316.0;

    public static void main(String[] args) throws Exception {
        Vector points = new Vector();
        double speed = -1;
        int port = 5002;
        String host = "localhost";
        boolean loop = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--host")) {
                host = args[++i];
            } else if (args[i].equals("--loop")) {
                loop = true;
            } else if (speed < 0) {
                speed = Double.parseDouble(args[i]);
            } else {
                int comma = args[i].indexOf(',');
                points.addElement(new double[] {Double.parseDouble(args[i].substring(0, comma)),
                        Double.parseDouble(args[i].substring(comma + 1))});
            }
        }
        if (speed < 0 || points.isEmpty()) {
            System.err.println("usage: GpsFeed <km/h> <lat,lon> [<lat,lon> ...] [--port 5002] [--host localhost] [--loop]");
            System.exit(2);
        }
        DatagramSocket socket = new DatagramSocket();
        InetAddress address = InetAddress.getByName(host);
        double step = speed / 3.6;
        int leg = 0;
        double along = 0;
        double heading = 0;
        while (true) {
            double[] at = (double[]) points.elementAt(Math.min(leg, points.size() - 1));
            double moving = 0;
            if (leg + 1 < points.size()) {
                double[] next = (double[]) points.elementAt(leg + 1);
                double north = (next[0] - at[0]) * METRES;
                double east = (next[1] - at[1]) * METRES * Math.cos(Math.toRadians(at[0]));
                double length = Math.sqrt(north * north + east * east);
                heading = (Math.toDegrees(Math.atan2(east, north)) + 360) % 360;
                if (along >= length) {
                    along -= length;
                    leg++;
                    continue;
                }
                double f = length > 0 ? along / length : 0;
                at = new double[] {at[0] + (next[0] - at[0]) * f, at[1] + (next[1] - at[1]) * f};
                moving = speed;
                along += step;
            } else if (loop && points.size() > 1) {
                leg = 0;
                along = 0;
            }
            byte[] data = datagram(at[0], at[1], (int) Math.round(heading) % 360, moving);
            socket.send(new DatagramPacket(data, data.length, address, port));
            Thread.sleep(1000L);
        }
    }

    /** One fix as UdpListener reads it. */
    static byte[] datagram(double lat, double lon, int heading, double kmh) throws IOException {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        String time = two(now.get(Calendar.HOUR_OF_DAY)) + two(now.get(Calendar.MINUTE)) + two(now.get(Calendar.SECOND))
                + "." + (now.get(Calendar.MILLISECOND) + 1000 + "").substring(1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(decimal(lat, 6));
        out.writeUTF(decimal(lon, 6));
        out.writeUTF(Integer.toString(heading));
        out.writeUTF(decimal(kmh, 2));
        out.writeUTF(time);
        out.writeUTF("8");
        out.writeUTF("");
        out.writeUTF("");
        out.writeUTF("");
        out.writeUTF("1");
        return bytes.toByteArray();
    }

    static String two(int n) {
        return n < 10 ? "0" + n : Integer.toString(n);
    }

    /** A plain decimal (no exponent) with the given decimals. */
    static String decimal(double value, int decimals) {
        return new java.math.BigDecimal(value).setScale(decimals, java.math.RoundingMode.HALF_UP).toPlainString();
    }
}
