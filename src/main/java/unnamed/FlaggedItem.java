/*
 * Pooled path buffer tagged with an index. Each new instance starts with free set to true.
 */
package unnamed;

final class FlaggedItem extends PathBuffer
{
    boolean free;
    int index;

    private FlaggedItem(ObjectPool pool, int param, byte unused)
    {
        index = param;
        free = true;
    }

    FlaggedItem(ObjectPool pool, int param)
    {
        this(pool, param, (byte)0);
    }
}
