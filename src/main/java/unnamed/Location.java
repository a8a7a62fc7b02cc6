/*
 * A mutable record of fourteen fields. copyFrom copies every field of another Location, including
 * the private cooldown, and reset sets every field to zero. A field added later must be added to
 * both methods, or copies and resets will miss it.
 */
package unnamed;

public final class Location
{
    public byte mode;
    public int segment;
    public int offset;
    public int lives;
    public int timer;
    public int heading;
    public int speed;
    /**
     * Private, and in this class it is changed only by copyFrom and reset.
     */
    private int cooldown;
    public int distanceLeft;
    public int timeLeft;
    public int posX;
    public int posY;
    public int width;
    public int lastSegment;
    
    public final void copyFrom(final Location location) {
        this.mode = location.mode;
        this.segment = location.segment;
        this.offset = location.offset;
        this.lives = location.lives;
        this.timer = location.timer;
        this.heading = location.heading;
        this.speed = location.speed;
        this.cooldown = location.cooldown;
        this.distanceLeft = location.distanceLeft;
        this.timeLeft = location.timeLeft;
        this.posX = location.posX;
        this.posY = location.posY;
        this.width = location.width;
        this.lastSegment = location.lastSegment;
    }
    
    public final void reset() {
        this.mode = 0;
        this.segment = 0;
        this.offset = 0;
        this.lives = 0;
        this.timer = 0;
        this.heading = 0;
        this.speed = 0;
        this.cooldown = 0;
        this.distanceLeft = 0;
        this.timeLeft = 0;
        this.posX = 0;
        this.posY = 0;
        this.width = 0;
        this.lastSegment = 0;
    }
}
