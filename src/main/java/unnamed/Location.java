package unnamed;

public final class Location
{
    public byte mode;
    public int level;
    public int score;
    public int lives;
    public int timer;
    public int speed;
    public int energy;
    private int cooldown;
    public int angle;
    public int health;
    public int posX;
    public int posY;
    public int width;
    public int height;
    
    public final void copyFrom(final Location location) {
        this.mode = location.mode;
        this.level = location.level;
        this.score = location.score;
        this.lives = location.lives;
        this.timer = location.timer;
        this.speed = location.speed;
        this.energy = location.energy;
        this.cooldown = location.cooldown;
        this.angle = location.angle;
        this.health = location.health;
        this.posX = location.posX;
        this.posY = location.posY;
        this.width = location.width;
        this.height = location.height;
    }
    
    public final void reset() {
        this.mode = 0;
        this.level = 0;
        this.score = 0;
        this.lives = 0;
        this.timer = 0;
        this.speed = 0;
        this.energy = 0;
        this.cooldown = 0;
        this.angle = 0;
        this.health = 0;
        this.posX = 0;
        this.posY = 0;
        this.width = 0;
        this.height = 0;
    }
}
