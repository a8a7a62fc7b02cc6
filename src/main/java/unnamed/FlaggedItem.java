package unnamed;

final class FlaggedItem extends PathBuffer
{
    boolean enabled;
    int index;

    private FlaggedItem(ObjectPool pool, int param, byte unused)
    {
        index = param;
        enabled = true;
    }

    FlaggedItem(ObjectPool pool, int param)
    {
        this(pool, param, (byte)0);
    }
}
