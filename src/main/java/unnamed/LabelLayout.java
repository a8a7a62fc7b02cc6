/*
 * Places, declutters and draws up to ten map name labels, using a fixed pool of PathWalker slots.
 * Labels enter in two ways: addLabel copies an existing walker as a point label, and placeLabel
 * reads a path from DataAccess and derives an anchor and a direction from it. layoutLabels then
 * projects each anchor through NavigationView, picks a side, measures the text, keeps labels out
 * of a reserved rectangle and resets duplicates, overlaps and boxes off the screen. drawBorders
 * and paint draw the frames and text of the slots still live, so layoutLabels must run after
 * labels change. A theme must be set through setStyle before layout or drawing, and setStyle also
 * empties the pool.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class LabelLayout {
    /**
     * Pixel sizes scale with DisplayMetrics.scale taken as a percentage; at a scale of 200, for
     * example, this 10 becomes 20 and labelOffset becomes 10. labelSpacing is the length passed to
     * projectDirection.
     */
    private static int labelSpacing = 10 * DisplayMetrics.scale / 100;
    private static final int labelPadding = 10 * DisplayMetrics.scale / 100;
    private static final int labelOffset = 5 * DisplayMetrics.scale / 100;
    private static final int labelMargin = 10 * DisplayMetrics.scale / 100;
    /**
     * ORing with 1 makes the border odd and at least 1 pixel, even when the scaled value rounds
     * down to 0.
     */
    private static final int labelBorder = 1 * DisplayMetrics.scale / 100 | 1;
    private static final int labelInset = 2 * DisplayMetrics.scale / 100;
    private static final int labelIndent = 9 * DisplayMetrics.scale / 100;
    private static final int labelStep = 6 * DisplayMetrics.scale / 100;
    /**
     * Number of slots in use at the front of labels; layoutLabels resets slots but never lowers
     * it, and only setStyle sets it back to 0.
     */
    private int labelCount;
    /**
     * Pool of ten walkers used as labels: speed holds the path id, whose sign gives the walk
     * direction, and lastSeg the text offset passed to getChars. curX/curY hold the map anchor and
     * targetX/targetY the screen box corner. startIndex and endIndex hold the text width and
     * height, count the pointer x and offset the pointer height.
     */
    private PathWalker[] labels;
    /**
     * Shaped text for each slot, written by layoutLabels and read by paint at the same index.
     */
    private char[][] labelTexts;
    private MapRenderer renderer;
    private DataAccess mapData;
    private NavigationView view;
    /**
     * Text offset of the label most recently added by addLabel, or -1; placeLabel skips a path
     * with this text so a point label isn't repeated as a path label.
     */
    private int lastPlacedId;
    private DisplayTheme style;
    /**
     * Scratch buffer shared by readPath and fetchAt; placeLabel reads its points and count after
     * both calls.
     */
    private MapQuery query = new MapQuery();

    /**
     * Builds all ten slots up front so adding labels never allocates; style stays null until
     * setStyle.
     */
    LabelLayout(NavigationView view, DataAccess mapData, MapRenderer renderer) {
        this.view = view;
        this.mapData = mapData;
        this.renderer = renderer;
        this.labelTexts = new char[10][];
        this.labels = new PathWalker[10];
        this.labelCount = 0;
        for (int i = 0; i < 10; i++) {
            this.labels[i] = new PathWalker();
            this.labels[i].reset();
        }
        this.style = null;
        this.lastPlacedId = -1;
    }

    /**
     * A null theme keeps the current one but still clears every slot and the lastPlacedId guard.
     */
    final void setStyle(DisplayTheme style) {
        if (style != null) {
            this.style = style;
        }
        if (this.labelCount > 0) {
            this.labelCount = 0;
            for (int i = 0; i < 10; i++) {
                this.labels[i].reset();
            }
        }
        this.lastPlacedId = -1;
    }

    final int getLabelCount() {
        return this.labelCount;
    }

    /**
     * Nothing is added when the pool is full, when readPath does not return 1, or when fetchAt
     * gives no line. The copy gets mode 0, so the duplicate pass never matches it, and pathLength
     * 1, which layoutLabels handles as a point label.
     */
    final void addLabel(PathWalker source, int index) {
        LineBuffer line;
        if (this.labelCount >= 10) {
            return;
        }
        int id = source.speed;
        if (this.mapData.readPath(id, this.query) != 1) {
            return;
        }
        this.query.nodeId = id;
        this.mapData.fetchAt(this.query);
        PathWalker label = this.labels[this.labelCount];
        if ((line = this.query.result()) != null) {
            label.copyFrom(source);
            label.flags = 0;
            label.lastSeg = line.stringOffset;
            label.mode = 0;
            label.pathLength = 1;
            this.labelCount++;
            this.lastPlacedId = label.lastSeg;
        }
    }

    /**
     * Derives a path label from the first points of the path, or from its last points when nodeId
     * is negative. The label is skipped when the pool is full, the path can't be read, a label for
     * the same id of either sign exists, or the path's text offset equals lastPlacedId. mode
     * groups labels for the duplicate pass, and pathLength values of 1 and 3 change the offsets
     * used in layout.
     */
    final void placeLabel(int nodeId, int mode, int pathLength) {
        if (this.labelCount >= 10) {
            return;
        }
        if (this.mapData.readPath(nodeId, this.query) != 1) {
            return;
        }
        PathWalker label = this.labels[this.labelCount];
        for (int k = 0; k < this.labelCount; k++) {
            int s = this.labels[k].speed;
            if (s == nodeId || -s == nodeId) {
                label = null;
                break;
            }
        }
        if (label != null) {
            this.query.nodeId = nodeId;
            this.mapData.fetchAt(this.query);
            LineBuffer line = this.query.result();
            if (line != null && line.stringOffset != this.lastPlacedId) {
                PathBuffer buf = this.query;
                int id = nodeId;
                int count = 10;
                label.speed = id;
                label.segIndex = 0;
                label.leftover = 0;
                label.flags = 0;
                // remaining counts the points left to visit after the first one.
                int remaining = buf.count - 1;
                int idx;
                int step;
                // a negative id walks the path from its last point backwards
                if (id < 0) {
                    idx = remaining;
                    step = -1;
                } else {
                    idx = 0;
                    step = 1;
                }
                label.curX = buf.xs[idx];
                label.curY = buf.ys[idx];
                label.targetY = -1;
                label.targetX = -1;
                // ex, ey hold the direction end: the last point reached that is still near the
                // start. going turns false at the first point whose squared distance from the
                // start is over 105, about 10.25 units.
                boolean going = true;
                int ex = label.curX;
                int ey = label.curY;
                while (going && remaining-- > 0) {
                    idx += step;
                    int px = buf.xs[idx];
                    int py = buf.ys[idx];
                    int dx = px - label.curX;
                    int dy = py - label.curY;
                    if ((dx * dx) + (dy * dy) > 105) {
                        going = false;
                        int baseX = ex;
                        int baseY = ey;
                        int hx = px - baseX;
                        int hy = py - baseY;
                        int mx;
                        int my;
                        // halve the step towards the far point until it lies within distance 10 of the start
                        do {
                            if (hx == 0 && hy == 0) {
                                break;
                            }
                            hx /= 2;
                            hy /= 2;
                            ex = baseX + hx;
                            ey = baseY + hy;
                            mx = ex - label.curX;
                            my = ey - label.curY;
                        } while ((mx * mx) + (my * my) >= 100);
                    } else {
                        ex = px;
                        ey = py;
                    }
                }
                // The direction runs from the start to the chosen end point.
                int endDx = ex - label.curX;
                int endDy = ey - label.curY;
                int len = TrigMath.isqrtInt((endDx * endDx) + (endDy * endDy));
                // A direction shorter than 10 is rescaled to length 10. If the walk stopped at a
                // far point yet ended short, flag 1<<28 is set, and 1<<29 is added when the length
                // is under 5. Example: (3,4) has length 5 and becomes (6,8). A zero vector becomes
                // (0,1).
                if (len < 10) {
                    if (!going) {
                        label.flags |= 268435456;
                        if (len < 5) {
                            label.flags |= 536870912;
                        }
                    }
                    if (len <= 0) {
                        endDx = 0;
                        endDy = 1;
                    } else {
                        endDx = (endDx * 10) / len;
                        endDy = (endDy * 10) / len;
                    }
                    len = 10;
                }
                // Stored as per-cent components: axis-aligned vectors get exactly ±100, and others
                // are divided by the length, so (6,8) with length 10 gives 60 and 80.
                if (endDy == 0) {
                    label.dirPctX = endDx > 0 ? 100 : -100;
                    label.dirPctY = 0;
                } else if (endDx == 0) {
                    label.dirPctX = 0;
                    label.dirPctY = endDy > 0 ? 100 : -100;
                } else {
                    label.dirPctX = (endDx * 100) / len;
                    label.dirPctY = (endDy * 100) / len;
                }
                label.lastSeg = line.stringOffset;
                label.mode = mode;
                label.pathLength = pathLength;
                this.labelCount++;
            }
        }
    }

    /**
     * Works in four passes: place each live slot, reset duplicates, reset overlaps, then reset
     * boxes that run past the screen bottom. minX..maxY is a screen rectangle that labels are
     * pushed out of or dropped from. Rejected slots are reset in place, so labelCount does not
     * change.
     */
    final void layoutLabels(int minX, int minY, int maxX, int maxY) {
        // The map data's ready state chooses the preferred side in the indent, duplicate and
        // pointer rules, here and in drawBorders.
        boolean c = this.mapData.isReady();
        for (int i = 0; i < this.labelCount; i++) {
            PathWalker label = this.labels[i];
            if (label.speed != 0 && label.lastSeg >= 0) {
                this.view.projectToScreen(label.curX, label.curY, true);
                int x = this.view.resultX;
                placement: {
                    int y = this.view.resultY;
                    // Anchors that project to y 0 or above are reset.
                    if (y > 0) {
                        // projectDirection returns a direction code and leaves an offset in
                        // resultX/resultY, relative to the anchor.
                        int direction = this.view.projectDirection(label.dirPctX, label.dirPctY, labelSpacing, 5);
                        int x1 = this.view.resultX;
                        int y1 = this.view.resultY;
                        label.count = 0;
                        label.offset = 0;
                        // Point labels replace the projected offset. Code 1 drops them. Code 3
                        // sets flag 128 and code 2 sets flag 64, each with a shift of a quarter
                        // label width. Other codes centre the box a label width higher. All point
                        // labels get a pointer of labelStep and flag 256.
                        if (label.pathLength == 1) {
                            int offsetY = -(this.style.labelHeight >> 1);
                            if (direction == 1) {
                                break placement;
                            }
                            if (direction == 3) {
                                x1 = this.style.labelWidth >> 2;
                                label.flags |= 128;
                            } else if (direction == 2) {
                                label.flags |= 64;
                                x1 = -(this.style.labelWidth >> 2);
                            } else {
                                label.flags |= 512;
                                offsetY = -this.style.labelWidth;
                                x1 = 0;
                            }
                            label.offset = labelStep;
                            y1 = offsetY + labelStep;
                            label.flags |= 256;
                        } else {
                            // Path labels keep the projected offset. Codes 2 and 3 place the box
                            // beside the point, at half the offset for pathLength 3, with a
                            // pointer. Other codes double the offset and centre the box: code 0
                            // sets flag 16 and the box rests on the point, any other code sets
                            // flag 32 and the box hangs from it.
                            switch (direction) {
                                case 2:
                                case 3:
                                    if (label.pathLength == 3) {
                                        x1 >>= 1;
                                        y1 >>= 1;
                                    }
                                    if (direction == 2) {
                                        label.flags |= 128;
                                    } else {
                                        label.flags |= 64;
                                    }
                                    label.offset = labelStep;
                                    break;
                                default:
                                    x1 <<= 1;
                                    y1 <<= 1;
                                    label.flags |= 512;
                                    if (direction == 0) {
                                        label.flags |= 16;
                                        break;
                                    } else {
                                        label.flags |= 32;
                                        break;
                                    }
                            }
                        }
                        // A short walk (bit 28 or 29 set) with code 1 is dropped.
                        if ((label.flags & 805306368) == 0 || direction != 1) {
                            int px = x + x1;
                            int py = y + y1;
                            // In 3D view, a point inside the screen height is passed through
                            // isOffScreen and replaced by its results. Point labels in the first
                            // eighth of the area below vanishY are dropped; for example,
                            // screenHeight 320 and vanishY 80 give a band of 30, so py up to 110
                            // is rejected.
                            if (this.view.is3dView) {
                                if (py > 0 && py < this.view.screenHeight) {
                                    this.view.isOffScreen(px, py);
                                    px = this.view.resultX;
                                    py = this.view.resultY;
                                }
                                if (label.pathLength == 1) {
                                    int horizonBand = this.view.screenHeight - this.view.vanishY >> 3;
                                    if (py <= this.view.vanishY + horizonBand) {
                                        break placement;
                                    }
                                }
                            }
                            char[] cs = this.mapData.getChars(label.lastSeg);
                            if (cs != null) {
                                cs = DisplayUtil.shapeChars(cs);
                            }
                            if (cs != null) {
                                // From here on, startIndex is the text width, endIndex the text
                                // height and count the x the pointer aims at.
                                label.startIndex = this.style.textStyle.charsWidthAll(cs);
                                label.endIndex = this.style.textStyle.height;
                                label.count = px;
                                // Except under flag 32, the box is lifted by its height so that it
                                // ends at the point.
                                if ((label.flags & 32) == 0) {
                                    py -= label.endIndex;
                                }
                                // Flag 512 centres the box. Path labels with flag 16 also get a
                                // pointer and shift labelIndent right or left according to the
                                // ready state, which is the same side drawBorders gives the
                                // pointer.
                                if ((label.flags & 512) != 0) {
                                    px -= label.startIndex >> 1;
                                    if ((label.flags & 16) != 0 && label.pathLength != 1) {
                                        label.offset = labelStep;
                                        px += c ? labelIndent : -labelIndent;
                                    }
                                } else if ((label.flags & 128) != 0) {
                                    // Flag 128 puts the box to the left of the point. If its left
                                    // edge passes labelInset+1, it moves right by at most a third
                                    // of its width. Example at scale 100: width 60 and px -30 give
                                    // an overflow of -33, which is capped to a shift of 20.
                                    px -= label.startIndex;
                                    int overflow = px - labelInset - 1;
                                    if (overflow < 0) {
                                        // pull the label back on screen by at most a third of its width
                                        int shift = -overflow;
                                        if (shift > label.startIndex / 3) {
                                            shift = label.startIndex / 3;
                                        }
                                        px += shift;
                                    }
                                } else {
                                    // Otherwise the box sits right of the point and is pulled left
                                    // the same way when it runs past the right edge.
                                    int overflow = this.view.screenWidth - (px + label.startIndex + labelInset + 1);
                                    if (overflow < 0) {
                                        int shift = -overflow;
                                        if (shift > label.startIndex / 3) {
                                            shift = label.startIndex / 3;
                                        }
                                        px -= shift;
                                    }
                                }
                                label.setTarget(px, py);
                                // The direction code is ORed into flags alongside the side bits 16
                                // to 128.
                                label.flags |= direction;
                                this.labelTexts[i] = cs;
                                // push the label out of the reserved rectangle
                                int side = label.flags & 240;
                                // Path labels on side 64 or 128 that overlap the rectangle
                                // vertically move sideways. Side 64 moves to just right of maxX
                                // and side 128 to end just left of minX; the pointer x moves with
                                // the box, pointerGap inside its edge. Path labels on side 32 stay
                                // where they are.
                                if (side != 16 && label.pathLength != 1) {
                                    if (side != 32) {
                                        int bottom = label.targetY + label.endIndex;
                                        if (label.targetY <= maxY && bottom >= minY) {
                                            int pointerGap = labelInset + labelBorder + 1;
                                            if (side == 64) {
                                                if (label.targetX <= maxX) {
                                                    label.targetX = maxX + 1;
                                                    label.count = label.targetX + pointerGap;
                                                }
                                            } else {
                                                int right = label.targetX + label.startIndex;
                                                if (right >= minX) {
                                                    label.targetX -= right - minX + 1;
                                                    label.count = (label.targetX + label.startIndex) - pointerGap;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Centred (side 16) and point labels that dip into the
                                    // rectangle from above by less than their height are lifted;
                                    // for example, targetY 95, height 12 and minY 100 give an
                                    // overlap of 8, so targetY becomes 87.
                                    int right = label.targetX + label.startIndex;
                                    int bottom;
                                    int overlap;
                                    if (label.targetX <= maxX && right >= minX && (bottom = label.targetY + label.endIndex) >= minY
                                            && (overlap = bottom - minY + 1) < label.endIndex) {
                                        label.targetY -= overlap;
                                    }
                                }
                                // A box that still intersects the rectangle is reset.
                                boolean stale = false;
                                int right = label.targetX + label.startIndex;
                                if (label.targetX <= maxX && right >= minX) {
                                    int bottom = label.targetY + label.endIndex;
                                    if (label.targetY <= maxY && bottom >= minY) {
                                        stale = true;
                                    }
                                }
                                if (stale) {
                                    label.reset();
                                }
                                // The slot is kept when, with 2×labelMargin trimmed from each end,
                                // part of it still lies within the screen width; the test uses px
                                // from before the rectangle push. Every other path falls through
                                // to the reset below.
                                int visibleRight = px + label.startIndex - (labelMargin << 1);
                                int visibleLeft = px + (labelMargin << 1);
                                if (visibleRight >= 0 && visibleLeft <= this.view.screenWidth) {
                                    continue;
                                }
                            }
                        }
                    }
                }
                label.reset();
            } else {
                label.reset();
            }
        }
        // drop duplicate labels of the same segment and mode
        for (int i = 0; i < this.labelCount; i++) {
            PathWalker label = this.labels[i];
            if (label != null && label.speed != 0) {
                PathWalker victim = null;
                for (int j = 0; j < this.labelCount && victim == null; j++) {
                    PathWalker other = this.labels[j];
                    // A live label with the same text offset and the same nonzero mode is a
                    // duplicate. When ready, the current label goes if its side is 128 or 32,
                    // otherwise the other one goes; when not ready, the same rule applies with 64
                    // in place of 128.
                    if (other != label && other.speed != 0 && other.lastSeg == label.lastSeg && other.mode != 0 && other.mode == label.mode) {
                        int side = label.flags & 240;
                        if (c) {
                            if (side != 128 && side != 32) {
                                victim = other;
                            } else {
                                victim = label;
                            }
                        } else if (side != 64 && side != 32) {
                            victim = other;
                        } else {
                            victim = label;
                        }
                    }
                }
                if (victim != null) {
                    victim.reset();
                }
            }
        }
        // drop labels overlapping an earlier one
        for (int i = 1; i < this.labelCount; i++) {
            PathWalker label = this.labels[i];
            if (label.speed != 0 && label.lastSeg >= 0) {
                // Each label is checked only against earlier slots. The earlier box is padded by
                // labelOffset above and by labelMargin on each side, and each bottom includes the
                // pointer height. Point labels (flag 256) win: an earlier one keeps its place and
                // a later one removes the earlier box. Between path labels, the earlier one goes
                // only when its top is below minY+labelPadding.
                int topLimit = minY + labelPadding;
                PathWalker victim = null;
                int left = label.targetX;
                int right = label.targetX + label.startIndex;
                int top = label.targetY;
                int bottom = label.targetY + label.endIndex + label.offset;
                for (int j = 0; j < i && victim == null; j++) {
                    PathWalker other = this.labels[j];
                    if (other.speed != 0 && other != label) {
                        int otherTop = other.targetY - labelOffset;
                        int otherBottom = other.targetY + other.endIndex + other.offset;
                        if (otherTop <= bottom && otherBottom >= top) {
                            int otherLeft = other.targetX - labelMargin;
                            int otherRight = other.targetX + other.startIndex + labelMargin;
                            if (otherLeft <= right && otherRight >= left) {
                                if ((other.flags & 256) != 0) {
                                    victim = label;
                                } else if ((label.flags & 256) != 0 || other.targetY > topLimit) {
                                    victim = other;
                                } else {
                                    victim = label;
                                }
                            }
                        }
                    }
                }
                if (victim != null) {
                    victim.reset();
                }
            }
        }
        // Boxes whose bottom, with the pointer included, runs past the screen height are reset.
        for (int i = 0; i < this.labelCount; i++) {
            PathWalker label = this.labels[i];
            if (label.targetY + label.endIndex + label.offset > this.view.screenHeight) {
                label.reset();
            }
        }
    }

    /**
     * Draws a frame for each live slot as one polygon: a pointer triangle when the side is 64 or
     * 128, then a rectangle with corners cut by labelInset. The frame extends two borders past the
     * text on each side, and its top sits one pixel below the text top that paint uses.
     */
    final void drawBorders() {
        this.renderer.setColor(this.style.trimColor, this.style.selectedColor, this.style.alpha);
        boolean c = this.mapData.isReady();
        int budget = 10;
        for (int i = 0; i < this.labelCount && budget > 0; i++) {
            PathWalker label = this.labels[i];
            if (label.speed != 0) {
                budget--;
                int left = label.targetX - (labelBorder << 1);
                int right = label.targetX + label.startIndex + (labelBorder << 1);
                int top = (label.targetY - label.offset) + 1;
                int bottom = top + label.endIndex;
                int side = label.flags & 240;
                // A centred path label (side 16) gets its pointer on the side chosen by the ready
                // state, matching its labelIndent shift in layoutLabels.
                if (side == 16 && label.pathLength != 1) {
                    if (c) {
                        side = 64;
                    } else {
                        side = 128;
                    }
                }
                int n = label.count;
                this.renderer.setStroke(12, false);
                // pointer towards the anchor
                if (side == 128) {
                    // The tip sits at the pointer x, offset below the bottom edge; the base lies
                    // on that edge between labelIndent/2 and labelIndent to one side of the tip.
                    this.renderer.addPoint(n - (labelIndent >> 1), bottom);
                    this.renderer.addPoint(n, bottom + label.offset);
                    this.renderer.addPoint(n - labelIndent, bottom);
                } else if (side == 64) {
                    this.renderer.addPoint(n + labelIndent, bottom);
                    this.renderer.addPoint(n, bottom + label.offset);
                    this.renderer.addPoint(n + (labelIndent >> 1), bottom);
                }
                // rectangle with cut corners
                this.renderer.addPoint(left + labelInset, bottom);
                this.renderer.addPoint(left, bottom - labelInset);
                this.renderer.addPoint(left, top + labelInset);
                this.renderer.addPoint(left + labelInset, top);
                this.renderer.addPoint(right - labelInset, top);
                this.renderer.addPoint(right, top + labelInset);
                this.renderer.addPoint(right, bottom - labelInset);
                this.renderer.addPoint(right - labelInset, bottom);
                this.renderer.flush();
            }
        }
    }

    /**
     * Draws the shaped text of each live slot at its box corner, moved by (x, y) and raised by the
     * pointer height; it does nothing while no theme is set.
     */
    final void paint(Graphics graphics, int x, int y) {
        if (this.style == null) {
            return;
        }
        graphics.setColor(this.style.lightColor);
        int budget = 10;
        for (int i = 0; i < this.labelCount && budget > 0; i++) {
            PathWalker label = this.labels[i];
            if (label.speed != 0) {
                budget--;
                char[] cs = this.labelTexts[i];
                if (cs != null) {
                    this.style.textStyle.drawChars(cs, graphics, x + label.targetX, (y + label.targetY) - label.offset, 0);
                }
            }
        }
    }
}
