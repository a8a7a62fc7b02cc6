/*
 * Lists region names from an `AddressFormScreen`, with multi-tap letter filtering. `onPush`
 * rebuilds the cells only when the model's selected index or names array differs from the last
 * build; otherwise it unhides them all. Picking an ordinary cell stores the index and leaves.
 * Picking a state-1 cell asks `CountryScreen` to change country and reloads names, images and
 * selection from it. Digit keys filter by first letter, and Back first clears any filter before
 * leaving.
 */
package unnamed;

final class PrefixPicker
  extends BaseScreen {
  private AddressFormScreen sourceModel;
  private String[] labels;
  private int lastIndex;
  private Cell[] cells;
  private Cell selectedCell;
  private int lastCode;
  private int charIndex;
  private char currentChar;
  private boolean pendingReset;
  private final AddressFormScreen dataModel;

  private PrefixPicker(AddressFormScreen dataModel, String title, byte flag) {
    super(2001, title, 1);
    this.dataModel= dataModel;
    lastIndex= -1;
    addSoftKey(12);
  }

  void bind(AddressFormScreen model) {
    super.onEnter();
    super.clearItems();
    super.setFlags(304);
    listMode= 3;
    sourceModel= model;
    addSoftKey(5);
  }

  private void rebuildCells() {
    super.clearItems();
    cells= new Cell[AddressFormScreen.getNames(dataModel).length];
    for (int i= 0; i < AddressFormScreen.getNames(dataModel).length; i++) {
      Cell cell= new Cell(this, i);
      // A null name relabels every earlier cell through string 243 with its own name and sets
      // state 1. `onItemSelected` treats those cells as a change of country rather than a pick.
      if (AddressFormScreen.getNames(dataModel)[i] == null) {
        for (int j= 0; j < i; j++) {
          char[] chars= Strings.formatChars(243, "<region>", AddressFormScreen.getNames(dataModel)[j]);
          cells[j].setLabel(new String(chars), 2, -1);
          cells[j].state= 1;
        }
      } else {
        // Named cells are indented by 6.
        cell.left+= 6;
        cell.setContent(AddressFormScreen.getImages(dataModel)[i], AddressFormScreen.getNames(dataModel)[i], null);
      }
      cells[i]= cell;
    }
    super.setItems(cells);
    // A negative model index leaves no selected cell, so `onPush` then passes null to
    // `moveFocusTo`.
    selectedCell= AddressFormScreen.getSelectedIndex(dataModel) >= 0
      ? cells[AddressFormScreen.getSelectedIndex(dataModel)]
      : null;
    lastIndex= AddressFormScreen.getSelectedIndex(dataModel);
    labels= AddressFormScreen.getNames(dataModel);
  }

  public final void onPush() {
    pendingReset= false;
    lastCode= 0;
    charIndex= -1;
    currentChar= 0;
    // The names are compared by reference, so only a new array from the model forces a rebuild.
    if (lastIndex == AddressFormScreen.getSelectedIndex(dataModel) && labels == AddressFormScreen.getNames(dataModel)) {
      for (int i= 0; i < cells.length; i++) {
        setItemVisible(i, true);
      }
      refreshLayout();
    } else {
      rebuildCells();
    }
    moveFocusTo(selectedCell, false);
  }

  protected final void onItemSelected(Cell cell) {
    if (cell.state == 0) {
      selectedCell= cell;
      String name;
      // The index returned by `setSelectedIndex` is the one used to look up the name passed to
      // `selectByName`.
      CountryScreen.selectByName(
          name= AddressFormScreen.getNames(dataModel)[AddressFormScreen.setSelectedIndex(dataModel, cell.index)]);
      if (cell.index == 0) {
        refreshCommands();
      }
      super.onBack();
      return;
    }
    if (CountryScreen.changeCountry(AddressFormScreen.getNames(dataModel)[cell.index])) {
      AddressFormScreen.setSelectedIndex(dataModel, CountryScreen.getSelectedIndex());
      AddressFormScreen.setNames(dataModel, CountryScreen.getLabels());
      AddressFormScreen.setImages(dataModel, CountryScreen.getIcons());
      rebuildCells();
      refreshLayout();
    }
    moveFocusTo(selectedCell, false);
  }

  protected final void onBack() {
    if (pendingReset) {
      pendingReset= false;
      charIndex= -1;
      showHeader(null, -1);
      onPush();
      flush();
      return;
    }
    super.onBack();
  }

  protected final void onDigitKey(int key, int meta) {
    container.stop();
    if (key == 2) {
      return;
    }
    // The top byte of `meta` is a key group and the low 16 bits a key code. Group 0x500000 and
    // characters at or below space fall through to `onBack`.
    int group= meta & 0xff0000;
    int code= meta & 0xffff;
    if (group != 0x500000) {
      // Pressing the same code again cycles to its next character. A different code restarts at
      // index -1, so the first lookup reads index 0. A zero result retries once with the following
      // index.
      if (code != lastCode) {
        charIndex= -1;
      }
      lastCode= code;
      int ch;
      if ((ch= DisplayUtil.lookupCharRange(lastCode,
        0,
        ++charIndex,
        true)) == 0) {
        ch= DisplayUtil.lookupCharRange(lastCode,
          0,
          ++charIndex,
          true);
      }
      currentChar= (char)ch;
      if (currentChar > ' ') {
        pendingReset= false;
        showHeader(String.valueOf(currentChar), -1);
        for (int i= 0; i < AddressFormScreen.getNames(dataModel).length; i++) {
          char c= AddressFormScreen.getNames(dataModel)[i] == null
            ? 0
            : AddressFormScreen.getNames(dataModel)[i].charAt(0);
          if (DisplayUtil.charsMatch(currentChar, c)) {
            setItemVisible(i, true);
          } else {
            setItemVisible(i, false);
            // Set whenever any name is hidden, so Back restores the full list instead of leaving.
            pendingReset= true;
          }
        }
        refreshLayout();
        return;
      }
    }
    onBack();
  }

  PrefixPicker(AddressFormScreen dataModel, String title) {
    this(dataModel, title, (byte)0);
  }
}
