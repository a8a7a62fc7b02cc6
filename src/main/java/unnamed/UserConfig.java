package unnamed;

/** Main menu layout: the menu mode (1 all items in order, 2 position first, 3/4 with Updates), Inbox, Call. */
public final class UserConfig {
    public static int userMode = 1;
    public static boolean inboxEnabled = true;
    public static boolean resetAllowed = false;
}
