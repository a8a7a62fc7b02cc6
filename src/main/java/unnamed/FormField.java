/*
 * A one-line text input cell for a form, built on FormOptionItem. It keeps the entered text in
 * text2 and a hint, and shows the hint as its label whenever the text is null or empty. paintItem
 * fills the background, draws a border whose colour index marks focus, and then shows either the
 * input icon or the text. startElement reads markup attributes, handling isnumeric itself and
 * passing every other attribute to the superclass.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class FormField extends FormOptionItem
{
    public int inputType;
    public String text2;
    public short margin;
    IconImage inputIcon;
    boolean hasIcon;
    private String hint;

    public FormField(BaseScreen screen, int sections, int margin)
    {
        super(screen, sections);
        this.kind = 3;
        this.textInset += 1;
        this.padding += 1;
        // Clears the flag bit with value 4 and sets the one with value 16 in the inherited flags.
        this.flags &= -5;
        this.flags |= 16;
        this.margin = (short) margin;
        this.inputType = 1;
        this.hasIcon = false;
        this.maxLines = 1;
        this.backColor = 16711386;
    }

    public final Cell copy()
    {
        // The copy is built with -1 sections and then receives the state, so the source's section
        // count is not passed to the constructor.
        FormField c = new FormField(screen, -1, margin);
        copyStateTo(c);
        return c;
    }

    public final void copyStateTo(Cell c)
    {
        FormField ff = (FormField) c;
        super.copyStateTo(ff);
        ff.inputType = inputType;
        ff.text2 = text2;
        ff.hint = hint;
        // flags are copied after super.copyStateTo, so this field's flags win over whatever the
        // superclass step set.
        ff.flags = flags;
        ff.margin = margin;
    }

    public final void setHint(String hint, int alignment)
    {
        this.hint = hint;
        // The hint is always stored, but it replaces the label and alignment only while no text
        // has been entered.
        if (text2 == null || text2.length() == 0)
        {
            this.iconAlign = (byte) alignment;
            super.setLabel(hint);
        }
    }

    public final void setText(String text)
    {
        text2 = text;
        super.setLabel(text == null || text.length() == 0 ? hint : text);
    }

    protected final void paintItem(Graphics g, int height, boolean focused)
    {
        short left = this.left;
        g.setColor(backColor);
        g.fillRect(left + 1, 1, width - 3, height - 3);
        int right = left + width - 1;
        int bottom = height - 1;
        int colorIdx = 0;
        // The focus colour index 2 is used only when no icon is shown; with an icon the border
        // keeps index 0.
        if ((focused) && (!hasIcon))
        {
            colorIdx = 2;
        }
        DisplayUtil.drawBorder(g, left, 0, right, bottom, 3, colorIdx, outlineColor, outlineShadow);
        if (hasIcon)
        {
            inputIcon.paint(g);
        }
        else
        {
            int contentLeft = left + padding;
            int contentRight = left + width - padding - 1;
            g.setColor(2833217);
            super.paintText(g, 0, height, contentLeft, contentRight);
        }
        super.paintLabel(g);
    }

    public final void startElement(String tag, Hashtable attrs)
    {
        // The default style is applied before any attribute is read.
        setStyle(1, 2, 1, 0);
        Enumeration keys = attrs.keys();
        while (keys.hasMoreElements())
        {
            String name = (String) keys.nextElement();
            String value = (String) attrs.get(name);
            if (name.equals("isnumeric"))
            {
                // Only the value true, in any letter case, switches inputType to 11; other values
                // leave it unchanged, and the attribute name must match exactly.
                if (value.equalsIgnoreCase("true"))
                {
                    inputType = 11;
                }
                continue;
            }
            super.setAttribute(tag, name, value);
        }
    }
}
