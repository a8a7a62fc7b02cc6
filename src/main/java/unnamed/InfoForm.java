/*
 * Details screen for a place held by the parent InfoModel. It paints a header with an optional
 * icon, then labelled description, phone, source and address sections, and offers up to seven menu
 * commands acting on the place. onEnter builds the command objects and label texts. onPush decides
 * which commands are shown from the requester's kind and type and from whether a phone number
 * exists. onCommandSelected maps the chosen command back to its slot index to dispatch, and
 * paintBody recomputes the whole layout on each paint and hands the final height to paintContent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InfoForm extends ListPanel {

    /**
     * Spacing scales with DisplayMetrics.scale: at scale 200, inset is 10 and smallGap is 2.
     */
    private static final int inset = 5 * DisplayMetrics.scale / 100;
    private static final int smallGap = 1 * DisplayMetrics.scale / 100;

    private char[] phoneLabel;
    private char[] descriptionLabel;
    private char[] sourceLabel;
    private char[] addressLabel;
    private MenuCommand[] menuItems;
    private boolean[] enabled;
    private InfoModel model;
    private TextBuffer textLayout;

    /**
     * The parent is cast to InfoModel, so any other ScreenBase throws ClassCastException; every
     * painted field and command target is read from the model.
     */
    public InfoForm(int id, ScreenBase parent) {
        super(id, Strings.get(175));
        model = (InfoModel)parent;
    }

    public final void onEnter() {
        super.onEnter();
        // These are seven parallel slots: menuItems[i] is the command and enabled[i] says whether
        // onPush shows it, and onCommandSelected uses the same index.
        enabled = new boolean[7];
        menuItems = new MenuCommand[7];
        textLayout = new TextBuffer();

        short[] commandIds = new short[7];
        commandIds[0] = 476;
        commandIds[1] = 394;
        commandIds[2] = 395;
        commandIds[3] = 374;
        commandIds[4] = 375;
        commandIds[5] = 386;
        commandIds[6] = 387;

        for (int i = 0; i < 7; i++)
            menuItems[i] = new MenuCommand(commandIds[i]);

        // Slot 3 exists only when both colour flags hold; otherwise it is null, and onPush turns a
        // null slot into a disabled one.
        if (Colors.enabled && Colors.dark) {
            menuItems[3].position = 1;
        } else {
            menuItems[3] = null;
        }

        // Each label gets a trailing colon and is passed through DisplayUtil.shapeChars before it
        // is stored for painting.
        phoneLabel = DisplayUtil.shapeChars(Strings.getWithSuffix(274, ":"));
        descriptionLabel = DisplayUtil.shapeChars(Strings.getWithSuffix(278, ":"));
        sourceLabel = DisplayUtil.shapeChars(Strings.getWithSuffix(276, ":"));
        addressLabel = DisplayUtil.shapeChars(Strings.getWithSuffix(277, ":"));
    }

    public final void onPush() {
        super.onPush();

        // Without a requester, kind and type stay 0, so none of the requester-specific rules below
        // apply.
        int mode = 0;
        int status = 0;

        if (model.requester != null) {
            mode = model.requester.getKind();
            status = model.requester.getType();
        }

        for (int i = 0; i < 7; i++)
            enabled[i] = menuItems[i] != null;

        // An absent or empty phone number hides slot 2.
        if (model.phone == null || model.phone.length() <= 0)
            enabled[2] = false;

        enabled[5] = false;
        enabled[6] = false;

        // Type 4 swaps slot 4 for slots 5 and 6, while kind 4 alone only hides slot 4; for
        // example, type 4 with kind 5 shows slots 5 and 6 but hides slots 1 and 4.
        if (status == 4) {
            enabled[5] = true;
            enabled[6] = true;
            enabled[4] = false;
        } else if (mode == 4) {
            enabled[4] = false;
        }

        if (mode == 5)
            enabled[1] = false;

        // The command list is rebuilt on every push: soft key 6 first, then the enabled slots in
        // index order, then soft keys 11 and 0.
        clearCommands();
        addSoftKey(6);

        for (int i = 0; i < 7; i++) {
            if (enabled[i])
                insertCommand(menuItems[i]);
        }

        addSoftKey(11);
        addSoftKey(0);
    }

    public final void onStart() {
        recalcLayout();
    }

    protected final void paintBody(Graphics g) {
        FontRef labelFont = ServerConfig.secondaryFont;
        FontRef listFont = ServerConfig.bodyFont;

        int yOffset = 0;
        int smallLineHeight = 0;
        // A full line is the body font height plus smallGap; the half line set below separates
        // sections.
        int largeLineHeight = listFont.height + smallGap;

        if (super.beginPaint(g)) {
            smallLineHeight = largeLineHeight >> 1;
            int textColumnX = inset * 3;
            int contentRight = getInnerWidth() - inset;
            String headerText = model.header;
            Image icon = model.icon;
            int textStartX = textColumnX;
            int iconX = 0;
            int iconY = 0;

            // With an icon, the text column moves right past it. The icon itself sits at the text
            // column, is centred when there is no header, and is placed against the right edge for
            // right-to-left layout.
            if (icon != null) {
                iconX = textColumnX;
                textStartX += icon.getWidth() + inset;

                if (headerText == null) {
                    iconX = (width - icon.getWidth()) / 2;
                } else if (!ServerConfig.ltrLayout) {
                    iconX = width - textColumnX - icon.getWidth();
                }

                iconY = icon.getHeight();
            }

            textLayout.setText(headerText);

            // The header wraps within the width from textStartX to one inset before contentRight.
            if (headerText != null)
                DisplayUtil.layoutLines(textLayout, listFont, 3, contentRight - textStartX - inset);

            // The white backdrop is as tall as the header lines or the icon, whichever is taller;
            // two lines of height 20 beside a 48-pixel icon give 48.
            int textHeight = largeLineHeight * textLayout.length;

            if (textHeight < iconY)
                textHeight = iconY;

            g.setColor(0xFFFFFF);
            g.fillRect(inset, 0, contentRight - inset, textHeight);

            if (icon != null)
                g.drawImage(icon, iconX, 0, 0);

            g.setColor(2833217);

            if (headerText != null)
                yOffset = super.drawMultiline(textLayout, listFont, textStartX, 0, largeLineHeight);

            // Sections start below both the header text and the icon.
            if (iconY > yOffset)
                yOffset = iconY;

            String bodyText;
            // Each section adds a half-line gap, draws its label at inset, moves one line down and
            // draws the value indented at textColumnX; the return value of drawMultiline becomes
            // the new yOffset.
            if ((bodyText = model.body) != null && bodyText.length() > 0) {
                yOffset += smallLineHeight;
                g.setColor(2833217);
                super.drawText(descriptionLabel, labelFont, inset, yOffset);
                yOffset += largeLineHeight;
                textLayout.setText(bodyText);
                DisplayUtil.layoutLines(textLayout, listFont, 10, contentRight - textColumnX);
                g.setColor(2833217);
                yOffset = super.drawMultiline(textLayout, listFont, textColumnX, yOffset, largeLineHeight);
            }

            String phone;
            if ((phone = model.phone) != null) {
                yOffset += smallLineHeight;
                g.setColor(2833217);
                super.drawText(phoneLabel, labelFont, inset, yOffset);
                yOffset += largeLineHeight;
                g.setColor(2833217);
                // The phone is drawn as one unwrapped line, even when it is empty, whereas an
                // empty number disables the call command.
                super.drawText(phone.toCharArray(), listFont, textColumnX, yOffset);
                yOffset += largeLineHeight;
            }

            String sourceText;
            if ((sourceText = model.footer) != null) {
                yOffset += smallLineHeight;
                g.setColor(2833217);
                super.drawText(sourceLabel, labelFont, inset, yOffset);
                yOffset += largeLineHeight;
                textLayout.setText(sourceText);
                DisplayUtil.layoutLines(textLayout, listFont, 10, contentRight - textColumnX);
                g.setColor(2833217);
                yOffset = super.drawMultiline(textLayout, listFont, textColumnX, yOffset, largeLineHeight);
            }

            // The address is drawn only when both street and city are present, with the parts
            // separated by a comma.
            if (model.street != null && model.city != null) {
                yOffset += smallLineHeight;
                g.setColor(2833217);
                super.drawText(addressLabel, labelFont, inset, yOffset);
                yOffset += largeLineHeight;
                g.setColor(2833217);
                char[] streetChars = null;
                int streetWidth = 0;
                int streetLength = model.street.length;

                // Left-to-right copies the street with a comma and space appended and draws it in
                // one call. Right-to-left draws the shaped street, then a space and comma placed
                // just after its measured width.
                if (ServerConfig.ltrLayout) {
                    streetChars = new char[streetLength + 2];
                    System.arraycopy(model.street, 0, streetChars, 0, streetLength);
                    streetChars[streetLength++] = 44;
                    streetChars[streetLength] = 32;
                    super.drawText(streetChars, listFont, textColumnX, yOffset);
                } else {
                    streetChars = new char[streetLength];
                    System.arraycopy(model.street, 0, streetChars, 0, streetLength);
                    DisplayUtil.shapeChars(streetChars);
                    super.drawText(streetChars, listFont, textColumnX, yOffset);
                    streetWidth = listFont.charsWidth(streetChars, 0, streetChars.length);
                    int commaX = textColumnX + streetWidth;
                    streetChars = new char[2];
                    streetChars[0] = 32;
                    streetChars[1] = 44;
                    super.drawText(streetChars, listFont, commaX, yOffset);
                }

                // In both branches streetWidth ends as the street width plus the separator width:
                // left-to-right starts from zero and measures the joined array, right-to-left adds
                // the separator to the street width.
                streetWidth += listFont.charsWidth(streetChars, 0, streetChars.length);
                int cityX = textColumnX + streetWidth;
                char[] cityChars = new char[model.city.length];

                if (!ServerConfig.ltrLayout) {
                    System.arraycopy(model.city, 0, cityChars, 0, model.city.length);
                    DisplayUtil.shapeChars(cityChars);
                } else {
                    System.arraycopy(model.city, 0, cityChars, 0, model.city.length);
                }

                // wrap to the next line when the second part does not fit
                if (cityX + listFont.charsWidth(cityChars, 0, cityChars.length) < contentRight) {
                    super.drawText(cityChars, listFont, cityX, yOffset);
                } else {
                    yOffset += largeLineHeight;
                    super.drawText(cityChars, listFont, textColumnX, yOffset);
                }

                yOffset += largeLineHeight - 2;
            }
        }

        // This runs even when beginPaint returns false, in which case it receives height 0.
        super.paintContent(g, yOffset);
    }

    /**
     * Firing item 2 calls model.onFire, like command slot 0; other items do nothing.
     */
    protected final void onFire(int itemIndex) {
        if (itemIndex == 2)
            model.onFire();
    }

    public final void onCommandSelected(MenuCommand selectedItem) {
        // Commands are matched by identity against the seven slots; anything else keeps -1 and
        // goes to the superclass.
        int actionIndex = -1;

        for (int i = 0; i < 7; i++) {
            if (selectedItem == menuItems[i]) {
                actionIndex = i;
                break;
            }
        }

        switch (actionIndex) {
            case 0:
                model.onFire();
                break;
            case 1:
                model.parent.showOnMap(model.place);
                break;
            case 2:
                // Without a phone number, a timed message is shown instead of placing a call.
                if (model.phone != null && model.phone.length() > 0) {
                    model.parent.call(model.phone);
                } else {
                    model.parent.showMessageTimed(null, Strings.get(76), 4, -1);
                }
                break;
            case 3:
                model.parent.playPrompt(1);
                model.parent.sendPlaceBySms(model.header, model.phone, model.place);
                break;
            case 4:
                // A kind-4 requester receives the place directly; otherwise the place is saved
                // with the model's return screen id.
                if (model.requester != null && model.requester.getKind() == 4) {
                    model.parent.playPrompt(1);
                    model.requester.handleItem(model.place);
                } else {
                    model.parent.savePlace(model.place, model.returnScreenId);
                }
                break;
            case 5:
                // Slots 5 and 6 are shown only when the requester's type is 4, so requester is set
                // here; kind 4 is checked before the cast to LocationScreen.
                if (model.requester.getKind() == 4) {
                    model.parent.playPrompt(1);
                    ((LocationScreen)model.requester).openEditor(-1);
                }
                break;
            case 6:
                if (model.requester.getKind() == 4) {
                    model.parent.playPrompt(1);
                    ((LocationScreen)model.requester).requestDelete(-1);
                }
                break;
            default:
                super.onCommandSelected(selectedItem);
                break;
        }
    }
}
