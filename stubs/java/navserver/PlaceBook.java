/*
 * Stand-in navigation server (part of NavServer, plain Java SE, not part of the MIDlet).
 * My places as the server keeps them, per device (the device key of the login request, LoginHandler; else the
 * session): each place is the client's SaveRecord bytes (SaveRecord.write(out, true): i32 2; i64 stamp; ...)
 * with the stamp the server gave it, and the version of the book when it came; deleted stamps are remembered
 * with their version too. The book's version is the sync stamp (RouteMessage entry type 1) the client keeps.
 * In memory only: a restarted server knows no places.
 */
package navserver;

import java.util.Hashtable;
import java.util.Vector;

public final class PlaceBook {
    private static final Hashtable BOOKS = new Hashtable();
    private static long lastStamp;

    /** A saved place: server stamp, book version when stored, SaveRecord bytes. */
    public static final class Place {
        public long stamp;
        public int version;
        public byte[] data;
    }

    /** Current version (sync stamp); 0 for a book never changed. */
    public int version;
    public final Vector places = new Vector();
    /** long[2] {stamp, version} of deleted places. */
    public final Vector deleted = new Vector();

    /** The book of the device of this request. */
    public static synchronized PlaceBook of(Request request) {
        Object device = request.session == null ? null : request.session.values.get("device");
        String key = device != null ? "device " + device : "session " + (request.session == null ? 0 : request.session.id);
        PlaceBook book = (PlaceBook) BOOKS.get(key);
        if (book == null) {
            book = new PlaceBook();
            BOOKS.put(key, book);
        }
        return book;
    }

    /** Forgets every book (tests). */
    public static synchronized void clearAll() {
        BOOKS.clear();
    }

    /** A new stamp: the time in milliseconds, unique. */
    static synchronized long newStamp() {
        long now = System.currentTimeMillis();
        lastStamp = now > lastStamp ? now : lastStamp + 1;
        return lastStamp;
    }

    public synchronized boolean delete(long stamp) {
        for (int i = 0; i < places.size(); i++) {
            if (((Place) places.elementAt(i)).stamp == stamp) {
                places.removeElementAt(i);
                version++;
                deleted.addElement(new long[] {stamp, version});
                return true;
            }
        }
        return false;
    }

    /** Stores SaveRecord bytes as a new place; its stamp. */
    public synchronized long add(byte[] record) {
        long stamp = newStamp();
        byte[] data = (byte[]) record.clone();
        if (data.length >= 12) {
            for (int i = 0; i < 8; i++) {
                data[4 + i] = (byte) (stamp >>> (56 - 8 * i));
            }
        }
        Place p = new Place();
        p.stamp = stamp;
        version++;
        p.version = version;
        p.data = data;
        places.addElement(p);
        return stamp;
    }
}
