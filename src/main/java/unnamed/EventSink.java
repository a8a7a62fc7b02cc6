package unnamed;

/** Receiver of a screen's events (Screen.eventHandler); no screen sets one. */
public interface EventSink {
}
