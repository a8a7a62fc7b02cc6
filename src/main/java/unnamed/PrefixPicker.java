package unnamed;

final class PrefixPicker
  extends BaseScreen {
  private OptionsScreen6 sourceModel;
  private String[] labels;
  private int lastIndex;
  private Cell[] cells;
  private Cell selectedCell;
  private int lastCode;
  private int charIndex;
  private char currentChar;
  private boolean pendingReset;
  private final OptionsScreen6 dataModel;

  private PrefixPicker(OptionsScreen6 dataModel, String title, byte flag) {
    super(2001, title, 1);
    this.dataModel= dataModel;
    lastIndex= -1;
    addSoftKey(12);
  }

  void bind(OptionsScreen6 model) {
    super.onEnter();
    super.clearItems();
    super.setFlags(304);
    listMode= 3;
    sourceModel= model;
    addSoftKey(5);
  }

  private void rebuildCells() {
    super.clearItems();
    cells= new Cell[OptionsScreen6.getNames(dataModel).length];
    for (int i= 0; i < OptionsScreen6.getNames(dataModel).length; i++) {
      Cell cell= new Cell(this, i);
      if (OptionsScreen6.getNames(dataModel)[i] == null) {
        for (int j= 0; j < i; j++) {
          char[] chars= Strings.formatChars(243, "<region>", OptionsScreen6.getNames(dataModel)[j]);
          cells[j].setLabel(new String(chars), 2, -1);
          cells[j].state= 1;
        }
      } else {
        cell.left+= 6;
        cell.setContent(OptionsScreen6.getImages(dataModel)[i], OptionsScreen6.getNames(dataModel)[i], null);
      }
      cells[i]= cell;
    }
    super.setItems(cells);
    selectedCell= OptionsScreen6.getSelectedIndex(dataModel) >= 0
      ? cells[OptionsScreen6.getSelectedIndex(dataModel)]
      : null;
    lastIndex= OptionsScreen6.getSelectedIndex(dataModel);
    labels= OptionsScreen6.getNames(dataModel);
  }

  public final void onPush() {
    pendingReset= false;
    lastCode= 0;
    charIndex= -1;
    currentChar= 0;
    if (lastIndex == OptionsScreen6.getSelectedIndex(dataModel) && labels == OptionsScreen6.getNames(dataModel)) {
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
      CountryScreen.selectByName(
          name= OptionsScreen6.getNames(dataModel)[OptionsScreen6.setSelectedIndex(dataModel, cell.index)]);
      if (cell.index == 0) {
        refreshCommands();
      }
      super.onBack();
      return;
    }
    if (CountryScreen.changeCountry(OptionsScreen6.getNames(dataModel)[cell.index])) {
      OptionsScreen6.setSelectedIndex(dataModel, CountryScreen.getSelectedIndex());
      OptionsScreen6.setNames(dataModel, CountryScreen.getLabels());
      OptionsScreen6.setImages(dataModel, CountryScreen.getIcons());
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
    int group= meta & 0xff0000;
    int code= meta & 0xffff;
    if (group != 0x500000) {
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
        for (int i= 0; i < OptionsScreen6.getNames(dataModel).length; i++) {
          char c= OptionsScreen6.getNames(dataModel)[i] == null
            ? 0
            : OptionsScreen6.getNames(dataModel)[i].charAt(0);
          if (DisplayUtil.charsMatch(currentChar, c)) {
            setItemVisible(i, true);
          } else {
            setItemVisible(i, false);
            pendingReset= true;
          }
        }
        refreshLayout();
        return;
      }
    }
    onBack();
  }

  PrefixPicker(OptionsScreen6 dataModel, String title) {
    this(dataModel, title, (byte)0);
  }
}
