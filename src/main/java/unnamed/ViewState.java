package unnamed;

import javax.microedition.lcdui.Image;

// Holds display properties (icon, texts, values) with dirty-flag change tracking
public final class ViewState {
    /**
     * One bit per changed property: 2 label, 4 subtitle, 16 distance left, 32 turn distance, 64
     * time left, 256 route bearing, 1024 hint, 2048 arrow and exit, 4096 icon, 8192 next arrow.
     * Some getters clear their own bit.
     */
    public int dirtyFlags;
    public byte alignment;
    public Image icon;
    String labelText;
    public String subtitle;
    /** Metres to the next maneuver. */
    int turnDistance;
    /** Metres left to the destination. */
    int distanceLeft;
    /** Seconds left to the destination. */
    public int timeLeft;
    /** Heading of the matched position (degrees). */
    public int heading;
    /** Direction to the route, relative to the heading (degrees), while not on it. */
    public int routeBearing;
    /** Heading of the last GPS fix (degrees). */
    int fixHeading;
    /** Speed (0.1 m/s). */
    public int speed;
    public String hint;
    /** Arrow image id of the current maneuver, -1 for none. */
    int arrowId;
    /** Exit number of the current maneuver, -1 for none. */
    public int exitNumber;
    /** Arrow image id of the maneuver ahead while there is no current one, -1 for none. */
    int nextArrowId;
    public boolean visible;
    public boolean enabled;
    
    public ViewState() {
        dirtyFlags = 0;
    }
    
    // Clears all properties to their default values and resets dirty flags
    public final void reset() {
        // Marks nothing dirty, unlike the setters, and leaves visible and enabled untouched.
        alignment = 0;
        icon = null;
        subtitle = null;
        labelText = null;
        hint = null;
        arrowId = -1;
        turnDistance = -1;
        timeLeft = -1;
        speed = -1;
        nextArrowId = -1;
        exitNumber = -1;
        fixHeading = -1;
        routeBearing = -1;
        distanceLeft = -1;
        heading = -1;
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
        // The reference check skips equals when nothing changed, and a null old value is replaced
        // without calling equals on it. Setting null over a value fails equals and so marks the
        // field dirty.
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
        // Same change test as setIcon.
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
    
    public final void setRouteBearing(int v) {
    	if (routeBearing != v) {
    		routeBearing = v;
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
    
    public final void setDistanceLeft(int v) {
        if (distanceLeft != v) {
            // The setter only marks the field when the value actually differs, so repeating a
            // value causes no redraw bit.
            dirtyFlags = dirtyFlags | 16;
            distanceLeft = v;
        }
    }
    
    // Sets an integer property, marking dirty flag 32 if changed
    public final void setTurnDistance(int v) {
        if (turnDistance != v) {
            turnDistance = v;
            dirtyFlags |= 32;
        }
    }
    
    public final void setTimeLeft(int v) {
        if (timeLeft != v) {
            timeLeft = v;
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
    
    // Returns arrowId and clears its dirty flag
    public final int getArrowId() {
        // -2049 is ~2048, so only the arrow bit is cleared: reading the arrow acknowledges its
        // change.
        dirtyFlags &= -2049;
        return arrowId;
    }
    
    public final void setArrow(int arrow, int exit) {
    	arrowId = arrow;
        // Marks the arrow dirty even when arrow and exit are unchanged. The exit number has no bit
        // of its own. The pending next arrow is always reset to -1.
        dirtyFlags |= 2048;
        exitNumber = exit;
        setNextArrowId(-1);
    }
    
    public final int getNextArrowId() {
        // -8193 is ~8192 and clears only the next-arrow bit.
        dirtyFlags &= -8193;
        return nextArrowId;
    }
    
    public final void setNextArrowId(int v) {
        if (v != nextArrowId) {
            nextArrowId = v;
            dirtyFlags |= 8192;
        }
    }
    
    public final int getDistanceLeft() {
        // -17 is ~16 and clears only the distance-left bit.
        dirtyFlags &= -17;
        return distanceLeft;
    }
    
    public final int getTurnDistance() {
        // -33 is ~32 and clears only the turn-distance bit.
        dirtyFlags &= -33;
        return turnDistance;
    }
    
    public final String getLabelText() {
        // -3 is ~2 and clears only the label bit.
        dirtyFlags &= -3;
        return labelText;
    }
}
