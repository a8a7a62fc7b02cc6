/*
 * Contract for turning a key value, or a key with two further arguments, into an int.
 */
package unnamed;

public abstract interface IndexMapper
{
  public abstract int mapKey(int paramInt);
  
  public abstract int mapRepeatKey(int paramInt1, int paramInt2, int paramInt3);
}
