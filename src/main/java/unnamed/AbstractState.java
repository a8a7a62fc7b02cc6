/*
 * Base state holding flags and a position; its constructor zeroes the position, then calls the
 * subclass's reset.
 */
package unnamed;

public abstract class AbstractState {

    public byte flags;
    public int posX;
    public int posY;

    public AbstractState() {
        this.posX = 0;
        this.posY = 0;
        reset();
    }

    public abstract void reset();
}
