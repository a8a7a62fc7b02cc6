/*
 * Linked node carrying x, a delay, a due time and a scheduled flag, chained through next, with an
 * optional parent.
 */
package unnamed;

public class CacheNode
{
  public int x;
  public int delay;
  KeyListener owner;
  CacheNode parent;
  public CacheNode next;
  protected long dueTime;
  public boolean scheduled;
  
  public CacheNode(int x)
  {
    this.parent = null;
    
    this.next = null;
    
    this.scheduled = false;this.x = x;
  }
}
