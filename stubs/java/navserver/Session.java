/*
 * Stand-in navigation server (part of NavServer, plain Java SE, not part of the MIDlet).
 * A client session: the id sent in every reply header and echoed by the client, and what handlers keep in it.
 */
package navserver;

import java.util.Hashtable;

public final class Session {
    public final int id;
    /** True once a request of this session carried HTTP Basic credentials. */
    public boolean signedIn;
    /** Free state for handlers (key → value). */
    public final Hashtable values = new Hashtable();

    Session(int id) {
        this.id = id;
    }
}
