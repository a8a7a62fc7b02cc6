package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class FormField extends FormOptionItem
{
    public int inputType;
    public String text2;
    private short flags;
    public short margin;
    IconImage icon;
    boolean hasIcon;

    public FormField(BaseScreen screen, int sections, int margin)
    {
        super(screen, sections);
        this.itemType = 3;
        this.groupIndex += 1;
        this.padding += 1;
        this.styleFlags &= -5;
        this.styleFlags |= 16;
        this.margin = (short) margin;
        this.inputType = 1;
        this.hasIcon = false;
        this.rows = 1;
        this.fillColor = 16711386;
    }

    public final Cell copy()
    {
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
        ff.flags = flags;
        ff.margin = margin;
    }

    public final void setText(String text)
    {
        text2 = text;
        super.setText(text);
    }

    protected final void paintItem(Graphics g, int height, boolean focused)
    {
        short left = this.left;
        g.setColor(fillColor);
        g.fillRect(left + 1, 1, width - 3, height - 3);
        int right = left + width - 1;
        int bottom = height - 1;
        int colorIdx = 0;
        if ((focused) && (!hasIcon))
        {
            colorIdx = 2;
        }
        DisplayUtil.drawBorder(g, left, 0, right, bottom, 3, colorIdx, shadowColor, highlightColor);
        if (hasIcon)
        {
            icon.paint(g);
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
        setStyle(1, 2, 1, 0);
        Enumeration keys = attrs.keys();
        while (keys.hasMoreElements())
        {
            String name = (String) keys.nextElement();
            String value = (String) attrs.get(name);
            if (name.equals("isnumeric"))
            {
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
