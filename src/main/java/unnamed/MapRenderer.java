package unnamed;

/**
 * Draws filled shapes into the map frame buffer (GradientBlender): the road bands of RouteSearch, the car
 * arrow and the "you are here" mark of NavigationView, the label boxes of LabelLayout. Points are screen
 * pixels of the flat (2D) map; while the perspective is on (configure / setEnabled) a shape begun with
 * project = true is tilted into the 3D view with the camera of NavigationView.setCameraAngle (the same
 * mapping as NavigationView.isOffScreen).
 */
final class MapRenderer {
    private static final int NONE = 0xFF000000;
    private final GradientBlender target;
    private int focalOffset;
    private int focalLength;
    private int cameraDist;
    private int cameraHeight;
    private boolean perspective;
    private boolean project;
    private int fillColor;
    private int lineColor = NONE;
    private int alpha;
    private int[] xs = new int[16];
    private int[] ys = new int[16];
    private int count;
    private int[] cuts = new int[16];
    int resultX;
    int resultY;

    MapRenderer(GradientBlender target) {
        this.target = target;
    }

    /** The camera of the 3D view; enable3d switches the perspective on. */
    final void configure(int focalOffset, int focalLength, int cameraDist, int cameraHeight, boolean enable3d) {
        this.focalOffset = focalOffset;
        this.focalLength = focalLength;
        this.cameraDist = cameraDist;
        this.cameraHeight = cameraHeight;
        this.perspective = enable3d;
    }

    final void setEnabled(boolean enabled) {
        perspective = enabled;
    }

    /** Fill colour, outline colour (0xFF000000: none) and opacity (0 or 255: opaque) of the next shapes. */
    final void setColor(int fill, int outline, int alpha) {
        fillColor = fill;
        lineColor = outline;
        this.alpha = alpha;
    }

    /** Begins a shape of up to n points. */
    final void setStroke(int n, boolean project) {
        begin(n, project);
    }

    final void setStyle(byte n, boolean project) {
        begin(n, project);
    }

    private void begin(int n, boolean project) {
        if (xs.length < n) {
            xs = new int[n];
            ys = new int[n];
            cuts = new int[n];
        }
        this.project = project && perspective;
        count = 0;
    }

    final void addPoint(int x, int y) {
        if (count == xs.length) {
            int[] nx = new int[count * 2];
            int[] ny = new int[count * 2];
            System.arraycopy(xs, 0, nx, 0, count);
            System.arraycopy(ys, 0, ny, 0, count);
            xs = nx;
            ys = ny;
            cuts = new int[count * 2];
        }
        if (project) {
            toScreen(x, y);
            x = resultX;
            y = resultY;
        }
        xs[count] = x;
        ys[count] = y;
        count++;
    }

    final void lineTo(int x, int y) {
        addPoint(x, y);
    }

    /** Fills the shape and draws its outline. */
    final void flush() {
        fillPolygon(xs, ys, count, fillColor, alpha);
        if (lineColor != NONE && count > 1) {
            for (int i = 0; i < count; i++) {
                int j = i + 1 < count ? i + 1 : 0;
                drawLine(xs[i], ys[i], xs[j], ys[j], lineColor);
            }
        }
        count = 0;
    }

    final void endPath() {
        flush();
    }

    /** The tilted place of a flat map pixel (resultX, resultY); false if it lies behind the camera. */
    final boolean toScreen(int x, int y) {
        int denom = cameraDist - (y - focalOffset);
        if (denom < 8) {
            denom = 8;
        }
        int halfW = target.width + 1 >> 1;
        resultX = halfW + cameraDist * (x - halfW) / denom;
        resultY = cameraHeight + cameraDist * focalLength / denom;
        return y - focalOffset < cameraDist - 8;
    }

    /** Scale of the 3D view at flat row y, x 1024. */
    final int depthScale(int y) {
        if (!perspective) {
            return 1024;
        }
        int denom = cameraDist - (y - focalOffset);
        if (denom < 8) {
            denom = 8;
        }
        return (cameraDist << 10) / denom;
    }

    /**
     * A road band of the given width (pixels of the flat map) from (x0, y0) to (x1, y1), with a round
     * joint at (x1, y1); tilted when the perspective is on.
     */
    final void drawBand(int x0, int y0, int x1, int y1, int width, int color) {
        if (perspective) {
            // cut the band where it passes behind the camera
            int limit = cameraDist + focalOffset - 8;
            if (y0 > limit && y1 > limit) {
                return;
            }
            if (y0 > limit) {
                x0 = x1 + (x0 - x1) * (limit - y1) / (y0 - y1);
                y0 = limit;
            } else if (y1 > limit) {
                x1 = x0 + (x1 - x0) * (limit - y0) / (y1 - y0);
                y1 = limit;
            }
        }
        int w0 = width * depthScale(y0) >> 10;
        int w1 = width * depthScale(y1) >> 10;
        if (perspective) {
            toScreen(x0, y0);
            x0 = resultX;
            y0 = resultY;
            toScreen(x1, y1);
            x1 = resultX;
            y1 = resultY;
        }
        int dx = x1 - x0;
        int dy = y1 - y0;
        int len = TrigMath.isqrtInt(dx * dx + dy * dy);
        if (len > 0) {
            // half widths across the band, x 1024 / len
            int nx0 = -dy * w0 / (len << 1);
            int ny0 = dx * w0 / (len << 1);
            int nx1 = -dy * w1 / (len << 1);
            int ny1 = dx * w1 / (len << 1);
            int[] px = {x0 + nx0, x1 + nx1, x1 - nx1, x0 - nx0};
            int[] py = {y0 + ny0, y1 + ny1, y1 - ny1, y0 - ny0};
            fillPolygon(px, py, 4, color, 0);
        }
        fillDisc(x1, y1, w1 >> 1, color);
    }

    /** A round dot (road ends and joints). */
    final void fillDisc(int cx, int cy, int r, int color) {
        if (r <= 0) {
            plot(cx, cy, color, 0);
            return;
        }
        int rr = r * r + r;
        for (int dy = -r; dy <= r; dy++) {
            int y = cy + dy;
            if (y < 0 || y >= target.height) {
                continue;
            }
            int half = TrigMath.isqrtInt(rr - dy * dy);
            span(cx - half, cx + half, y, color, 0);
        }
    }

    /** Even-odd scan fill of a polygon of n points. */
    final void fillPolygon(int[] px, int[] py, int n, int color, int alpha) {
        if (n < 3) {
            if (n == 2) {
                drawLine(px[0], py[0], px[1], py[1], color);
            }
            return;
        }
        if (cuts.length < n) {
            cuts = new int[n];
        }
        int top = py[0];
        int bottom = py[0];
        for (int i = 1; i < n; i++) {
            if (py[i] < top) {
                top = py[i];
            } else if (py[i] > bottom) {
                bottom = py[i];
            }
        }
        if (top < 0) {
            top = 0;
        }
        if (bottom >= target.height) {
            bottom = target.height - 1;
        }
        for (int y = top; y <= bottom; y++) {
            int k = 0;
            int yc = (y << 1) + 1; // row centre, x 2
            for (int i = 0; i < n; i++) {
                int j = i + 1 < n ? i + 1 : 0;
                int ya = py[i] << 1;
                int yb = py[j] << 1;
                if ((ya <= yc && yb > yc) || (yb <= yc && ya > yc)) {
                    cuts[k++] = px[i] + (px[j] - px[i]) * (yc - ya) / (yb - ya);
                }
            }
            // sort the crossings (few)
            for (int a = 1; a < k; a++) {
                int v = cuts[a];
                int b = a - 1;
                while (b >= 0 && cuts[b] > v) {
                    cuts[b + 1] = cuts[b];
                    b--;
                }
                cuts[b + 1] = v;
            }
            for (int a = 0; a + 1 < k; a += 2) {
                span(cuts[a], cuts[a + 1], y, color, alpha);
            }
        }
    }

    final void drawLine(int x0, int y0, int x1, int y1, int color) {
        int dx = x1 - x0;
        int dy = y1 - y0;
        int sx = dx < 0 ? -1 : 1;
        int sy = dy < 0 ? -1 : 1;
        dx = dx < 0 ? -dx : dx;
        dy = dy < 0 ? -dy : dy;
        int err = dx - dy;
        for (int guard = dx + dy + 1; guard > 0; guard--) {
            plot(x0, y0, color, 0);
            if (x0 == x1 && y0 == y1) {
                break;
            }
            int e2 = err << 1;
            if (e2 > -dy) {
                err -= dy;
                x0 += sx;
            }
            if (e2 < dx) {
                err += dx;
                y0 += sy;
            }
        }
    }

    private void span(int x0, int x1, int y, int color, int alpha) {
        if (y < 0 || y >= target.height) {
            return;
        }
        if (x0 < 0) {
            x0 = 0;
        }
        if (x1 >= target.width) {
            x1 = target.width - 1;
        }
        int row = y * target.stride;
        for (int x = x0; x <= x1; x++) {
            put(row + x, color, alpha);
        }
    }

    private void plot(int x, int y, int color, int alpha) {
        if (x >= 0 && y >= 0 && x < target.width && y < target.height) {
            put(y * target.stride + x, color, alpha);
        }
    }

    private void put(int at, int color, int alpha) {
        int[] pixels = target.pixels;
        if (alpha <= 0 || alpha >= 255) {
            pixels[at] = color & 0xFFFFFF;
            return;
        }
        int back = pixels[at];
        int inv = 255 - alpha;
        pixels[at] = (alpha * (color >> 16 & 0xFF) + inv * (back >> 16 & 0xFF) >> 8) << 16
                | (alpha * (color >> 8 & 0xFF) + inv * (back >> 8 & 0xFF) >> 8) << 8
                | alpha * (color & 0xFF) + inv * (back & 0xFF) >> 8;
    }
}
