package unnamed;

public abstract interface IndexMapper
{
  public abstract int mapIndex(int paramInt);
  
  public abstract int mapIndex3(int paramInt1, int paramInt2, int paramInt3);
}
