/*
 * Screen that passes fixed id 216 and the given host to ScreenBase.
 */
package unnamed;

public final class CompactScreen extends ScreenBase {
    public CompactScreen(int id, AppController host) {
        super(216, host);
    }
}
