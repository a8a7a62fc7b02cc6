package unnamed;

import javax.microedition.lcdui.Image;

// Holds display properties (icon, texts, values) with dirty-flag change tracking
public final class ViewState {
    public int dirtyFlags;
    public byte alignment;
    public Image icon;
    String labelText;
    public String subtitle;
    int valueA;
    int valueB;
    public int valueC;
    public int valueD;
    public int valueE;
    int valueF;
    public int valueG;
    public String hint;
    int valueH;
    public int valueI;
    int valueJ;
    public boolean visible;
    public boolean enabled;
    
    public ViewState() {
        dirtyFlags = 0;
    }
    
    // Clears all properties to their default values and resets dirty flags
    public final void reset() {
        alignment = 0;
        icon = null;
        subtitle = null;
        labelText = null;
        hint = null;
        valueH = -1;
        valueA = -1;
        valueC = -1;
        valueG = -1;
        valueJ = -1;
        valueI = -1;
        valueF = -1;
        valueE = -1;
        valueB = -1;
        valueD = -1;
        dirtyFlags = 0;
    }
    
    // Clears all dirty flags
    public final void clearDirty() {
        dirtyFlags = 0;
    }
    
    public final void setAlignment(byte align) {
        alignment = align;
    }
    
    // Sets the icon image, marking dirty flag if changed
    public final void setIcon(Image icon) {
        if (this.icon != icon) {
            if (this.icon == null) {
                this.icon = icon;
                dirtyFlags |= 4096;
            } else {
                if (this.icon.equals(icon)) {
                    return;
                }
                this.icon = icon;
                dirtyFlags |= 4096;
            }
        }
    }
    
    // Sets the label text, marking dirty flag if changed
    public final void setLabelText(String text) {
        if (labelText != text) {
            if (labelText == null) {
                labelText = text;
                dirtyFlags |= 2;
            } else {
                if (labelText.equals(text)) {
                    return;
                }
                labelText = text;
                dirtyFlags |= 2;
            }
        }
    }
    
    public final void setValueE(int v) {
    	if (valueE != v) {
    		valueE = v;
    		dirtyFlags |= 256;
    	}
    }
    
    public final void setSubtitle(String text) {
        if (subtitle != text) {
            if (subtitle == null) {
                subtitle = text;
                dirtyFlags |= 4;
            } else {
                if (subtitle.equals(text)) {
                    return;
                }
                subtitle = text;
                dirtyFlags |= 4;
            }
        }
    }
    
    public final void setValueB(int v) {
        if (valueB != v) {
            dirtyFlags = dirtyFlags | 16;
            valueB = v;
        }
    }
    
    // Sets an integer property, marking dirty flag 32 if changed
    public final void setValueA(int v) {
        if (valueA != v) {
            valueA = v;
            dirtyFlags |= 32;
        }
    }
    
    public final void setValueC(int v) {
        if (valueC != v) {
            valueC = v;
            dirtyFlags |= 64;
        }
    }
    
    // Sets the hint text, marking dirty flag if changed
    public final void setHint(String text) {
        if (hint != text) {
            if (hint == null) {
                hint = text;
                dirtyFlags |= 1024;
            } else {
                if (hint.equals(text)) {
                    return;
                }
                hint = text;
                dirtyFlags |= 1024;
            }
        }
    }
    
    // Returns valueH and clears its dirty flag
    public final int getValueH() {
        dirtyFlags &= -2049;
        return valueH;
    }
    
    public final void setValueHI(int h, int i) {
    	valueH = h;
        dirtyFlags |= 2048;
        valueI = i;
        setValueJ(-1);
    }
    
    public final int getValueJ() {
        dirtyFlags &= -8193;
        return valueJ;
    }
    
    public final void setValueJ(int v) {
        if (v != valueJ) {
            valueJ = v;
            dirtyFlags |= 8192;
        }
    }
    
    public final int getValueB() {
        dirtyFlags &= -17;
        return valueB;
    }
    
    public final int getValueA() {
        dirtyFlags &= -33;
        return valueA;
    }
    
    public final String getLabelText() {
        dirtyFlags &= -3;
        return labelText;
    }
}
