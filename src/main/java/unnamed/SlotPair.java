/*
 * Holds two Node references and a kind; the DeckScreen constructor sets them to null and 0 without
 * using its argument.
 */
package unnamed;

public class SlotPair
{
  public Node first;
  public Node second;
  public int kind;
  
  public SlotPair(DeckScreen paramDeckScreen)
  {
    kind = 0;
    

    second = (first = null);
  }
  
  public SlotPair() {}
}
