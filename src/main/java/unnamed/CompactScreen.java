package unnamed;

public final class CompactScreen extends ScreenBase {
    public CompactScreen(int param, AppController gameHost) {
        super(216, gameHost);
    }
}
