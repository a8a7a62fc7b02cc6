/*
 * Shows a help page made of a title and a list of label/value text pairs, chosen by the section
 * and part numbers held in the shared ScreenState. onEnter must run first, because it allocates
 * the title buffer, five label/value buffer pairs and the back command. onStart compares the
 * current section and part with the ones it last built, and only on a change does it refill the
 * rows through addItem and wrap every buffer to the panel width. addItem grows the arrays when a
 * section needs more rows. paintBody stacks the wrapped title and rows from top to bottom and
 * hands the total height to the base panel. onCommandSelected handles the back command and a null
 * command.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HelpTextScreen extends ListPanel {
    private TextBuffer titleBar;
    private TextBuffer[] valueRows;
    private TextBuffer[] labelRows;
    private int itemCount;
    /**
     * The base passed to the constructor must be a ScreenState, or the cast throws
     * ClassCastException; helpSection and helpPart are read from it on every onStart.
     */
    private ScreenState context;
    private MenuCommand backItem;
    /**
     * Section and part of the rows currently built. Both start at 0, so a helpSection of 0 never
     * triggers a build and leaves the page empty.
     */
    private int lastState;
    private int lastDetail;
    private FontRef titleFont;
    private FontRef itemFont;
    /**
     * Passed to Strings.getPrefixedChars for every label added with prefixed set.
     */
    private String separator = ":";
    /**
     * Selects which of two value texts section 100 uses; nothing in this class reassigns it, so it
     * stays true.
     */
    private boolean useBold = true;

    public HelpTextScreen(int id, ScreenBase base) {
        super(id, Strings.getString(596));
        context = (ScreenState) base;
        itemCount = 0;
        lastDetail = 0;
        lastState = 0;
        titleFont = ServerConfig.bodyFont;
        itemFont = ServerConfig.secondaryFont;
    }

    public final void onEnter() {
        super.onEnter();
        recalcLayout();
        // Labels get buffers built with 4 and values with 8, the same constructor arguments
        // addItem uses when it grows the arrays.
        titleBar = new TextBuffer(null, 4);
        // Five rows are preallocated; sections with more entries make addItem enlarge both arrays.
        labelRows = new TextBuffer[5];
        valueRows = new TextBuffer[5];
        for (int index = 0; index < 5; index++) {
            labelRows[index] = new TextBuffer(null, 4);
            valueRows[index] = new TextBuffer(null, 8);
        }
        backItem = new MenuCommand((short) 435);
        insertCommand(backItem);
        addSoftKey(6);
        addSoftKey(0);
    }

    public final void onStart() {
        recalcLayout();
        int state = context.helpSection;
        int detail = context.helpPart;
        // Rebuilding is skipped when neither the section nor the part changed, so returning to the
        // same page keeps the rows already wrapped.
        if (lastState != state || lastDetail != detail) {
            // Title and values are emptied here but labels are not; every row below itemCount is
            // overwritten by addItem, and paintBody draws only rows below itemCount.
            titleBar.setCharsCopy(null, false);
            for (int index = 0; index < valueRows.length; index++) {
                valueRows[index].setCharsCopy(null, false);
            }
            // Resetting the count makes addItem write from row 0 again.
            itemCount = 0;
            switch (state) {
                case 100: {
                    // Each Flags switch adds or leaves out one row, so section 100 has between
                    // four and seven rows.
                    if (Flags.featureB) {
                        if (useBold) {
                            addItem((short) 605, false, (short) 606);
                        } else {
                            addItem((short) 605, false, (short) 611);
                        }
                    }
                    if (Flags.featureC) {
                        addItem((short) 608, false, (short) 609);
                    }
                    addItem((short) 490, true, (short) 600);
                    addItem((short) 499, true, (short) 603);
                    if (useBold) {
                        addItem((short) 488, true, (short) 598);
                    } else {
                        addItem((short) 488, true, (short) 610);
                    }
                    addItem((short) 491, true, (short) 602);
                    if (Flags.featureA) {
                        addItem((short) 530, true, (short) 604);
                    }
                    break;
                }
                case 300: {
                    titleBar.setText(Strings.getString(632));
                    addItem((short) 247, true, (short) 635);
                    addItem((short) 248, true, (short) 633);
                    addItem((short) 398, true, (short) 636);
                    addItem((short) 376, true, (short) 634);
                    addItem((short) 637, false, (short) 638);
                    break;
                }
                case 499: {
                    titleBar.setChars(Strings.getChars(639));
                    addItem((short) 520, true, (short) 640);
                    break;
                }
                case 600: {
                    titleBar.setCharsCopy(Strings.getChars(628), false);
                    addItem((short) 498, true, (short) 630);
                    addItem((short) 499, true, (short) 670);
                    addItem((short) 500, true, (short) 631);
                    addItem((short) 491, true, (short) 629);
                    break;
                }
                case 601: {
                    titleBar.setChars(Strings.getChars(615));
                    addItem((short) 221, true, (short) 616);
                    addItem((short) 222, true, (short) 619);
                    addItem((short) 225, true, (short) 621);
                    addItem((short) 227, true, (short) 618);
                    addItem((short) 220, true, (short) 620);
                    addItem((short) 614, false, (short) 617);
                    break;
                }
                case 602: {
                    titleBar.setChars(Strings.getChars(643));
                    addItem((short) 394, true, (short) 646);
                    addItem((short) 377, true, (short) 647);
                    break;
                }
                case 610: {
                    titleBar.setCharsCopy(Strings.getChars(671), false);
                    addItem((short) 215, true, (short) 672);
                    addItem((short) 214, false, (short) 673);
                    addItem((short) 213, false, (short) 674);
                    addItem((short) 388, true, (short) 675);
                    break;
                }
                case 650: {
                    titleBar.setCharsCopy(Strings.getChars(622), false);
                    // The part is read as bit flags. Bit 2 adds four rows, and bit 1 adds one row
                    // plus two more when bit 2 is also set. For example, a part of 3 gives seven
                    // rows, and addItem grows the arrays on the sixth. A part of 1 gives one row
                    // and a part of 0 gives none.
                    if ((detail & 2) != 0) {
                        addItem((short) 476, true, (short) 668);
                        addItem(Settings.getPlacesLabel(), true, (short) 669);
                        addItem((short) 377, true, (short) 624);
                        addItem((short) 394, true, (short) 627);
                    }
                    if ((detail & 1) != 0) {
                        addItem((short) 385, true, (short) 623);
                        if ((detail & 2) != 0) {
                            addItem((short) 386, true, (short) 626);
                            addItem((short) 387, true, (short) 625);
                        }
                    }
                    break;
                }
                case 651: {
                    titleBar.setChars(Strings.getChars(648));
                    addItem((short) 216, true, (short) 649);
                    addItem((short) 218, true, (short) 650);
                    break;
                }
                case 910: {
                    titleBar.setText("");
                    // An id of -1 makes addItem store an empty label, so this section shows a
                    // single value with no heading.
                    addItem((short) -1, false, (short) 658);
                    break;
                }
            }
            // Only rows below itemCount, the ones just filled, are wrapped. Labels use the title
            // font and values use the item font, the same fonts paintBody draws them with.
            int wrapWidth = getInnerWidth() - 8;
            DisplayUtil.layoutLines(titleBar, titleFont, 10, wrapWidth);
            for (int row = 0; row < itemCount; row++) {
                DisplayUtil.layoutLines(labelRows[row], titleFont, 10, wrapWidth);
                DisplayUtil.layoutLines(valueRows[row], itemFont, 30, wrapWidth);
            }
            // These are stored only after the build, so a change in either value is detected on
            // the next onStart.
            lastState = state;
            lastDetail = detail;
        }
    }

    /**
     * Appends one row at index itemCount. An id of -1 yields an empty array instead of a lookup.
     * Otherwise the value text gets its "<app_name>" placeholder filled with ServerConfig.appName.
     * The label is fetched plainly, or with the separator when prefixed is set.
     */
    private void addItem(short textId, boolean prefixed, short valueId) {
        char[] valueChars = valueId == -1 ? "".toCharArray() : Strings.getCharsWithArg(valueId, "<app_name>", ServerConfig.appName);
        char[] labelChars = textId == -1 ? "".toCharArray() : prefixed ? Strings.getPrefixedChars(textId, separator) : Strings.getChars(textId);
        // When every slot is used, both arrays are replaced by ones two slots longer than the
        // current count. For example, with 5 rows full the arrays grow to 7, and the loop starting
        // at the old length creates fresh buffers for slots 5 and 6.
        if (itemCount >= valueRows.length) {
            int length = labelRows.length;
            TextBuffer[] newLabels = new TextBuffer[itemCount + 2];
            System.arraycopy(labelRows, 0, newLabels, 0, itemCount);
            labelRows = newLabels;
            TextBuffer[] newValues = new TextBuffer[itemCount + 2];
            System.arraycopy(valueRows, 0, newValues, 0, itemCount);
            valueRows = newValues;
            for (int index = length; index < labelRows.length; index++) {
                labelRows[index] = new TextBuffer(null, 4);
                valueRows[index] = new TextBuffer(null, 8);
            }
        }
        // Both texts are copied into the row's existing buffers rather than replacing the buffer
        // objects.
        labelRows[itemCount].setCharsCopy(labelChars, false);
        valueRows[itemCount].setCharsCopy(valueChars, false);
        itemCount++;
    }

    protected final void paintBody(Graphics graphics) {
        int contentHeight = 0;
        // Drawing happens only when beginPaint returns true; otherwise a content height of 0 is
        // passed on.
        if (super.beginPaint(graphics)) {
            graphics.setColor(borderColor);
            // drawMultiline returns the y position below the text it drew, which feeds the next
            // call so rows stack without overlapping.
            int cursorY = super.drawMultiline(titleBar, titleFont, 4, 0, titleFont.height);
            for (int index = 0; index < itemCount; index++) {
                TextBuffer label;
                // A label or value whose restart returns false is not drawn and adds no height.
                if ((label = labelRows[index]).restart()) {
                    cursorY = super.drawMultiline(label, titleFont, 4, cursorY, titleFont.height);
                }
                TextBuffer value;
                if ((value = valueRows[index]).restart()) {
                    cursorY = super.drawMultiline(value, itemFont, 4, cursorY, itemFont.height);
                }
                // Half an item-font line separates consecutive rows, with no gap after the last.
                // For example, a 16-pixel font gives an 8-pixel gap.
                if (index < itemCount - 1) {
                    cursorY += itemFont.height / 2;
                }
            }
            // A final half line of padding below the last row completes the height handed to
            // paintContent.
            contentHeight = cursorY + itemFont.height / 2;
        }
        super.paintContent(graphics, contentHeight);
    }

    public final void onCommandSelected(MenuCommand command) {
        StartupScreen startup;
        // The back command reactivates the screen registered under 211 and pushes screen 203 with
        // it. Returning early keeps the base handler from also seeing it.
        if (command == backItem) {
            (startup = (StartupScreen) controller.getRegistered(211)).setInactive(false);
            controller.pushScreenById(203, startup);
            return;
        }
        // A null command passes string 553 to controller.call instead of falling through to the
        // base handler.
        if (command == null) {
            controller.call(Strings.getString(553));
            return;
        }
        super.onCommandSelected(command);
    }
}
