package unnamed;

// Element type of RecordEntry.images; nothing reads its members.
public final class Reward {
}
