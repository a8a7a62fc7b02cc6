/*
 * A typed, named group of item entries whose fixed-size array is allocated up front; count starts
 * at zero.
 */
package unnamed;

public final class ItemGroup {
    public byte type;
    public String name;
    public ItemEntry[] items;
    public int count;
    public byte flags;
    
    private ItemGroup(byte i) {
        items = new ItemEntry[i];
    }
    
    public ItemGroup(byte flags, byte type, String name, String nameId, byte size) {
        this(size);
        this.type = type;
        this.name = name;
        this.flags = (byte) 0;
    }
}
