package unnamed;

public class CacheNode
{
  public int x;
  public int y;
  KeyListener owner;
  CacheNode parent;
  public CacheNode next;
  protected long centroid;
  public boolean spin;
  
  public CacheNode(int x)
  {
    this.parent = null;
    
    this.next = null;
    
    this.spin = false;this.x = x;
  }
}
