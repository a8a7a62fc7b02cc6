/*
 * Abstract screen base whose subclasses supply validity, a timestamp, a TrafficEvent array with
 * its count, and a label; enabled starts false.
 */
package unnamed;

public abstract class RecordBase extends ScreenBase
{
    public boolean enabled;

    public RecordBase(int id, AppController config)
    {
        super(id, config);
        this.enabled = false;
    }
    
    // a new owner starts without the traffic list
    public void resetState() {
        this.enabled = false;
    }

    public abstract boolean isValid();

    public abstract long getTimestamp();
    
    public abstract TrafficEvent[] getItems();
    
    public abstract int getCount();

    public abstract String getLabel();
    
}
