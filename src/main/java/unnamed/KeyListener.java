package unnamed;

public abstract interface KeyListener
{
  public abstract boolean handleKey(int paramInt);
}
