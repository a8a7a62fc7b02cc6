/*
 * Drives key auto-repeat. startRepeat schedules this timer on itself for one key. Each handleKey
 * call queries the ValueSource according to the current state and picks the next delay, until the
 * source stops returning values. stop, cancel and restart clear the state, so later handleKey
 * calls return false.
 */
package unnamed;

public final class RepeatTimer extends CacheNode implements KeyListener {
    int interval;
    private int mode;
    private int maxInterval;
    private MainCanvas canvas;
    private ValueSource source;
    private int keyCode;
    private int state;
    boolean armed;
    
    RepeatTimer(MainCanvas canvas) {
        super(70707);
        this.canvas = canvas;
    }
    
    public final void start(ValueSource source) {
        TimerUtil.cancel(this);
        armed = false;
        this.source = source;
        interval = 500;
        mode = 0;
        keyCode = 0;
        state = 0;
    }
    
    public final void setDelays(int interval, int mode) {
        this.interval = interval;
        delay = interval;
        this.mode = mode;
    }
    
    public final void startRepeat(int keyCode, int interval, int maxInterval) {
        if (scheduled)
            TimerUtil.cancel(this);
        armed = false;
        // Intervals below 10 ms are raised to 10. A maxInterval of zero or less becomes -1, so
        // handleKey ignores it.
        this.interval = interval >= 10 ? interval : 10;
        if (maxInterval > 0) {
            if (maxInterval < 10)
                maxInterval = 10;
            this.maxInterval = maxInterval;
        } else
            this.maxInterval = -1;
        this.keyCode = keyCode;
        if (keyCode == 327681)
            state = 5;
        else
            state = 2;
        TimerUtil.schedule(this, this, this.interval);
        armed = true;
    }
    
    public final void stop() {
        state = 0;
        keyCode = 0;
        TimerUtil.cancel(this);
        armed = false;
    }
    
    public final void restart(int keyCode, int delayMs) {
        armed = false;
        TimerUtil.cancel(this);
        state = 0;
        // Only the same key with a positive delay re-arms, in state 4. Anything else leaves state
        // 0 and forgets the key.
        if (keyCode == this.keyCode && delayMs > 0) {
            state = 4;
            interval = delayMs;
            TimerUtil.schedule(this, this, interval);
            armed = true;
        }
        if (state == 0)
            this.keyCode = 0;
    }
    
    public final void cancel() {
        state = 0;
        keyCode = 0;
        if (scheduled)
            TimerUtil.cancel(this);
        armed = false;
    }
    
    public final boolean handleKey(int keyCode) {
        if (state != 0 && (this.keyCode != 0 || state == 1)) {
            int value = -1;
            switch (state) {
            case 2:
                value = source.valueAt(this.keyCode);
                break;
            case 4:
                source.select(this.keyCode);
                break;
            case 5:
                value = source.size();
            }
            // A zero value counts as 1 while the canvas has no repaint pending. State 4 selects
            // once and leaves value -1, which disarms the timer and forgets the key.
            if (value == 0 && !canvas.needsRepaint)
                value = 1;
            if (value != -1) {
                armed = true;
                // The next delay is a fixed maxInterval if one is set. Otherwise mode 0 uses a
                // quarter of interval (500 gives 125), and mode 2 halves the current delay (500,
                // 250, 125, 62, 31, 15, then 7, which is raised to the 10 ms floor).
                if (maxInterval > 0)
                    delay = maxInterval;
                else if (mode == 0)
                    delay = interval >> 2;
                else if (mode == 2)
                    delay >>= 1;
                if (delay < 10)
                    delay = 10;
            } else {
                armed = false;
                this.keyCode = 0;
            }
            if (value == 1)
                return true;
            return false;
        }
        armed = false;
        return false;
    }
}
