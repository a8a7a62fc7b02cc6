package unnamed;

public final class CompactScreen extends ScreenBase {
    public CompactScreen(int param, GameHost gameHost) {
        super(216, gameHost);
    }
}
