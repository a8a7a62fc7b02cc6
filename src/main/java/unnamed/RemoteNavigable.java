package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

/**
 * GPS source of an external (Bluetooth) receiver: reads its NMEA sentences ($GPRMC, $GPGGA) from the
 * connection URL (btspp://...) and keeps the last fix, with the field meanings of Waypoint.
 */
public final class RemoteNavigable implements Navigable, Runnable {
    private final String url;
    private final Waypoint lastFix = new Waypoint();
    private final Object lock = new Object();
    private InputConnection connection;
    private int updateCount;
    private int mode;
    // 1 while the receiver is connected
    private int state;
    private boolean stopped = true;
    // from $GPGGA, given to the next $GPRMC fix
    private int satellites;
    private int altitude = -1;

    public RemoteNavigable(String url) {
        this.url = url;
    }

    // Starts reading.
    public final void setMode(int mode) {
        this.mode = mode;
        if (!this.stopped) {
            return;
        }
        this.stopped = false;
        Thread thread = new Thread(this);
        thread.setPriority(5);
        thread.start();
    }

    // Stops reading.
    public final void activate() {
        this.stopped = true;
        this.close();
    }

    public final int getPosition() {
        return this.state;
    }

    public final int apply(Waypoint target) {
        synchronized (this.lock) {
            target.copyFrom(this.lastFix);
            return this.updateCount;
        }
    }

    public final int getValue() {
        return this.updateCount;
    }

    public final int getCount() {
        return this.mode;
    }

    public final void clear() {
        this.activate();
    }

    public final void run() {
        InputStream in = null;
        try {
            this.connection = (InputConnection) Connector.open(this.url, Connector.READ);
            in = this.connection.openInputStream();
            this.state = 1;
            StringBuffer line = new StringBuffer();
            int c;
            while (!this.stopped && (c = in.read()) != -1) {
                if (c == '\n' || c == '\r') {
                    if (line.length() > 0) {
                        this.parseSentence(line.toString());
                        line.setLength(0);
                    }
                } else if (line.length() < 128) {
                    line.append((char) c);
                }
            }
            in.close();
        } catch (Exception e) {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e2) {
            }
        }
        this.close();
    }

    private void close() {
        if (this.connection != null) {
            try {
                this.connection.close();
            } catch (Exception e) {
            }
            this.connection = null;
        }
        this.state = 0;
    }

    private void parseSentence(String sentence) {
        String[] fields = split(sentence);
        try {
            if (fields[0].endsWith("GGA") && fields.length > 9) {
                this.satellites = fields[7].length() > 0 ? Integer.parseInt(fields[7]) : 0;
                this.altitude = fields[9].length() > 0 ? parseDecimal(fields[9], 0) : -1;
            } else if (fields[0].endsWith("RMC") && fields.length > 8) {
                synchronized (this.lock) {
                    if (!"A".equals(fields[2]) || fields[3].length() == 0 || fields[5].length() == 0) {
                        this.lastFix.status = 2;
                    } else {
                        int latitude = parseAngle(fields[3]);
                        int longitude = parseAngle(fields[5]);
                        this.lastFix.status = 1;
                        this.lastFix.latitude = "S".equals(fields[4]) ? -latitude : latitude;
                        this.lastFix.longitude = "W".equals(fields[6]) ? -longitude : longitude;
                        // knots (tenths) to 0.1 m/s
                        this.lastFix.speed = fields[7].length() > 0 ? (int) ((long) parseDecimal(fields[7], 1) * 514444L / 1000000L) : -1;
                        this.lastFix.heading = fields[8].length() > 0 ? parseDecimal(fields[8], 0) : -1;
                        this.lastFix.altitude = this.altitude;
                        this.lastFix.satellites = this.satellites;
                    }
                    // hhmmss.sss to milliseconds of the day
                    int time = parseDecimal(fields[1], 3);
                    int hours = time / 10000000;
                    int minutes = time / 100000 % 100;
                    int millis = time % 100000;
                    this.lastFix.timeOfDay = (hours * 3600 + minutes * 60) * 1000 + millis;
                    this.lastFix.timestamp = System.currentTimeMillis();
                    ++this.updateCount;
                }
            }
        } catch (RuntimeException e) {
        }
    }

    // The comma-separated fields of a sentence, without the checksum.
    private static String[] split(String sentence) {
        int end = sentence.indexOf('*');
        if (end < 0) {
            end = sentence.length();
        }
        int count = 1;
        for (int i = 0; i < end; i++) {
            if (sentence.charAt(i) == ',') {
                count++;
            }
        }
        String[] fields = new String[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int comma = sentence.indexOf(',', start);
            if (comma < 0 || comma > end) {
                comma = end;
            }
            fields[i] = sentence.substring(start, comma);
            start = comma + 1;
        }
        return fields;
    }

    // "ddmm.mmmm" (or "dddmm.mmmm") to millionths of a degree.
    private static int parseAngle(String text) {
        int dot = text.indexOf('.');
        if (dot < 0) {
            dot = text.length();
        }
        int whole = Integer.parseInt(text.substring(0, dot));
        long minutes = (whole % 100) * 1000000L;
        for (int i = dot + 1, scale = 100000; i < text.length() && scale > 0; i++, scale /= 10) {
            minutes += (text.charAt(i) - '0') * (long) scale;
        }
        return (int) ((whole / 100) * 1000000L + minutes / 60L);
    }

    // A decimal number with the given count of decimals kept, as an integer ("12.5", 1 gives 125).
    private static int parseDecimal(String text, int decimals) {
        boolean negative = text.startsWith("-");
        int value = 0;
        int pos = negative ? 1 : 0;
        while (pos < text.length() && text.charAt(pos) != '.') {
            value = value * 10 + (text.charAt(pos++) - '0');
        }
        pos++;
        for (int i = 0; i < decimals; i++) {
            value *= 10;
            if (pos < text.length()) {
                value += text.charAt(pos++) - '0';
            }
        }
        return negative ? -value : value;
    }
}
