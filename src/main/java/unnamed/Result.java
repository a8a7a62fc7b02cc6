package unnamed;

/**
 * One network access point of the access point choice (ApnListForm, ad 220; ApnSettings.entries):
 * its id, the name shown, and the connection suffix that goes after the server address of every
 * request (RequestDispatcher.connectionSuffix, kept as Settings.lastMessage). The list is read from the
 * resource /apn.txt (ApnSettings.readEntries).
 */
public final class Result {
    private final int id;
    private final String name;
    private final String suffix;

    public Result(int id, String name, String suffix) {
        this.id = id;
        this.name = name;
        this.suffix = suffix;
    }

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    /** The connection suffix of this access point ("" for a direct connection). */
    public final String getSuffix() {
        return this.suffix;
    }

    /** The text shown for this access point as the current choice. */
    public final String getValue() {
        return this.name;
    }
}
