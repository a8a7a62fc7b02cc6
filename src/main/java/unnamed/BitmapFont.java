package unnamed;

public abstract class BitmapFont extends FontRef {
}
