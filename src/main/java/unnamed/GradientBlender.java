/*
 * Software surface of packed RGB pixels that newRegion allocates and that must exist before
 * blendInto or setGradient run, both of which index it as y * stride + x. blendInto
 * alpha-composites a sprite centred on its position, clipping it to width and height. setGradient
 * fills the whole surface with a four-colour diagonal stripe mixed from a base and a tint colour,
 * drawing four rows and copying them down the buffer.
 */
package unnamed;

final class GradientBlender {

    int[] pixels;
    int stride;
    int rows;
    int offsetX;
    int offsetY;
    int width;
    int height;
    int regionX;
    int regionY;
    int regionWidth;
    int regionHeight;
    int color;
    int blendMaskA;
    int blendMaskB;
    int blendMaskC;
    final int[] palette = new int[64];
    /**
     * The constructor fills indices 0 to 255; index 256 keeps its default of zero.
     */
    final short[] curve = new short[257];
    boolean hasAlpha;
    boolean repeat;

    /** Allocates the frame buffer for a w x h view. */
    final void newRegion(int w, int h) {
        pixels = new int[w * h];
        stride = w;
        rows = h;
        width = w;
        height = h;
    }

    final void blendInto(Sprite sprite) {
        int skipRows = 0;
        int skipColumns = 0;
        // The left edge is x - width / 2 + 1, so width 5 at x 10 covers columns 9 to 13, with sx1
        // = 14 exclusive.
        int sx0 = sprite.x - (sprite.width >> 1) + 1;
        int sx1 = sx0 + sprite.width;
        int sy0 = sprite.y - (sprite.height >> 1) + 1;
        int sy1 = sy0 + sprite.height;
        int cx0 = sx0;

        if (cx0 < 0) {
            skipColumns += 0 - cx0;
            cx0 = 0;
        }

        int cx1;
        if ((cx1 = sx1) > width)
            cx1 = width;

        int cy0 = sy0;

        if (cy0 < 0) {
            skipRows += 0 - cy0;
            cy0 = 0;
        }

        int cy1 = sy1;

        if (cy1 > height)
            cy1 = height;

        int columns;
        int remainingY;
        if ((columns = cx1 - cx0) <= 0 || (remainingY = cy1 - cy0) <= 0)
            return;

        // The source start skips clipped rows and columns; a sprite 8 wide clipped by 2 rows and 3
        // columns starts reading at 2 * 8 + 3 = 19.
        int srcRowOffset = skipRows * sprite.width + skipColumns;
        int dstRowOffset = cy0 * stride + cx0;

        while (remainingY-- > 0) {
            int src = srcRowOffset;
            int dst = dstRowOffset;
            for (int col = columns; col > 0; col--) {
                int color;
                int alpha;
                // Alpha 0 leaves the destination unchanged, and alpha 255 stores the colour with
                // its alpha byte cleared.
                if ((alpha = (color = sprite.pixels[src]) >>> 24) > 0)
                    if (alpha >= 0xff) {
                        pixels[dst] = color & 0xffffff;
                    } else {
                        // mix each channel by the source alpha
                        int dstRGB = pixels[dst];
                        int invAlpha = 0xff - alpha;
                        // Weights alpha and 255 - alpha are divided by 256 through the shift;
                        // alpha 128 with red 200 over red 100 gives 38300 >> 8 = 149.
                        pixels[dst] = (alpha * (color >> 16 & 0xff) + invAlpha * (dstRGB >> 16 & 0xff) >> 8) << 16
                                | (alpha * (color >> 8 & 0xff) + invAlpha * (dstRGB >> 8 & 0xff) >> 8) << 8
                                | alpha * (color & 0xff) + invAlpha * (dstRGB & 0xff) >> 8;
                    }
                src++;
                dst++;
            }
            srcRowOffset += sprite.width;
            dstRowOffset += stride;
        }
    }

    /**
     * Only enabled together with strong sets non-zero masks; any other combination clears all
     * three.
     */
    final void setBlendModes(boolean enabled, boolean strong) {
        if (enabled)
            if (strong) {
                blendMaskA = 67108864;
                blendMaskB = 67108864;
                blendMaskC = 117440512;
            } else {
                blendMaskA = 0;
                blendMaskB = 0;
                blendMaskC = 0;
            }
        else {
            blendMaskA = 0;
            blendMaskB = 0;
            blendMaskC = 0;
        }
    }

    /**
     * Builds the curve in two linear pieces: 0 to 131 rises to 192 (131 gives 25217 / 131 = 192),
     * and 132 to 255 rises to 253 (255 gives 192 + 7376 / 120 = 253).
     */
    GradientBlender() {
        repeat = true;
        for (int i = 0; i < 256; i++) {
            int result = 0;
            if (i <= 131)
                result = (i * 192 + 65) / 131;
            else
                result = 192 + ((i - 131) * 59 + 60) / 120;
            curve[i] = (short) result;
        }
    }

    /**
     * Pixel (x, y) gets palette[(x + y) % 4]; the first four rows are written directly, so the
     * surface needs at least four rows.
     */
    final void setGradient(int baseColor, int tintColor, boolean repeat) {
        this.repeat = repeat;
        color = baseColor;
        palette[0] = color;

        int r0 = (baseColor & 0xff0000) >> 16;
        int g0 = (baseColor & 0xff00) >> 8;
        int b0 = baseColor & 0xff;
        int r1 = (tintColor & 0xff0000) >> 16;
        int g1 = (tintColor & 0xff00) >> 8;
        int b1 = tintColor & 0xff;

        // Weights sum to 255, masking with 0xff00 keeps each product's high byte, and the shifts
        // move it into its channel: base red 255 against tint red 0 gives 60945, stored as 238.
        palette[1] =
                ((r0 * 239 + r1 * 16 & 0xff00) << 8) |
                        ((g0 * 239 + g1 * 16 & 0xff00)) |
                        ((b0 * 239 + b1 * 16 & 0xff00) >> 8);

        palette[2] =
                ((r0 * 247 + r1 * 8 & 0xff00) << 8) |
                        ((g0 * 247 + g1 * 8 & 0xff00)) |
                        ((b0 * 247 + b1 * 8 & 0xff00) >> 8);

        palette[3] =
                ((r0 * 237 + r1 * 18 & 0xff00) << 8) |
                        ((g0 * 237 + g1 * 18 & 0xff00)) |
                        ((b0 * 237 + b1 * 18 & 0xff00) >> 8);

        // fill the first four rows, each shifted by one palette entry
        int rowStart = 0;
        int rowEnd = stride;
        for (int row = 0; row < 4; row++) {
            int entry = row;
            for (int x = rowStart; x < rowEnd; x++) {
                pixels[x] = palette[entry % 4];
                entry++;
            }
            rowStart = rowEnd;
            rowEnd += stride;
        }

        int srcOffset;
        int destOffset = srcOffset = stride << 2;

        int n = rows >> 2;
        int toCopy = stride << 2;

        // The pre-decrement copies the first four-row block n - 1 times because it is already
        // drawn; with 10 rows, n is 2 and one copy fills rows 4 to 7.
        while (--n > 0) {
            System.arraycopy(pixels, 0, pixels, destOffset, toCopy);
            destOffset += toCopy;
        }

        // The rows % 4 leftover rows are copied from the top, so with 10 rows, rows 0 and 1 fill
        // rows 8 and 9 and the four-row period stays continuous.
        toCopy = rows - ((rows >> 2) << 2);

        for (int y = 0; y < toCopy; y++) {
            srcOffset = y * stride;
            System.arraycopy(pixels, srcOffset, pixels, destOffset, stride);
            destOffset += stride;
        }
    }
}
