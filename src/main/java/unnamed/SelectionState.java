/*
 * Mutable selection position; reset marks row, col, page and slot unset with -1 and state as 0.
 */
package unnamed;

public final class SelectionState {
  public int row;
  
  public int state;
  
  public int col;
  
  public int page;
  
  public int slot;
  
  public SelectionState() {
    this.reset();
  }
  
  public final void reset() {
    this.row = -1;
    this.state = 0;
    this.col = -1;
    this.page = -1;
    this.slot = -1;
  }
}
