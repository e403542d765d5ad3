package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

abstract public class OutlineFont {

    /**
     * Fixed 20-slot ring cache. When it is full, the oldest entry is overwritten.
     */
    private static OutlineFont[] fontCache = new OutlineFont[20];
    private static int fcIndex = 0;

    /** The background color of the outline font. Used as default color
     * in some functions */
    protected final static int bdc = 0xFF000000;

    /** The foreground color. Used as default color in some functions
     * and to check the clearance when culling the outline font */
    private final static int fgc = OverlayConfig.mappingColor.getRGB();

    /** The color that stands for 'fill of transparant font' */
    protected int fillc = (fgc + bdc) / 2;

    /** The FontMetrics object used to produce the font map */
    protected FontMetrics myFM;

    /** The cached rasterized fonts for QuickMeasure */
    protected FontMap fontMap;

    /* Max height of a character using the given font */
    protected int height;

    /** Constructor
     * @param f The Java font to use for the outline font
     */
    protected OutlineFont(Font f, FontMetrics newFM) {
        /* Initialise variables */
        myFM = newFM;
        height = myFM.getHeight();

        /* Allocate memory for font map */
        fontMap = new FontMap(f, myFM);
    }

    /** Create a new OutlineFont of specified Java Font
     * @param font the java Font object
     */
    public static OutlineFont getInstance(Font font, FontMetrics newFM) {
        // Lookup is by Font equality only. A later call with other metrics for an equal font gets
        // the cached instance.
        for (int i = 0; i < fontCache.length; i++) {
            if (fontCache[i] != null &&
                    fontCache[i].getFontMetrics().getFont().equals(font))
                return fontCache[i]; // Font is already in the cache
        }

        // Create new font and place in cache (replace any existing font)
        final OutlineFont of;
        // Fonts under 20 pixels high use the small renderer, all others the large one.
        if (newFM.getHeight() < 20) {
            of = new OutlineFontSmall(font, newFM);
        } else {
            of = new OutlineFontLarge(font, newFM);
        }
        fontCache[fcIndex] = of;
        // Moves the write slot round the ring. After 20 new fonts, slot 0 is replaced.
        fcIndex = (fcIndex + 1) % fontCache.length;
        return of;
    }

    /** Return the associated font metrics of this font
     * @return the font metrics
     */
    public FontMetrics getFontMetrics() {
        return myFM;
    }

    /** Calculate the bottom base line
     * @return the bottom base line
     */
    protected int getBaseline() {
        // Example: height 16 and max descent 4 give a baseline of 14. The +2 leaves room for the
        // outline below the glyph.
        return height - myFM.getMaxDescent() + 2;
    }

    /** Calculate an offset that is used to draw the outlined font to the font
     * map
     * @return the offset
     */
    protected int getOffset() {
        // Horizontal inset for the outline. Sizes 1 to 8 give 1, and size 12 gives
        // ceil(0.611+0.522) = 2.
        return (int) Math.ceil(
                ((double) 11 / 18) + (double) myFM.getFont().getSize() / 23);
    }

    /** Draw an array of bytes at the given location clipped by a specified
     * maximum width
     * @param array array containing the bytes to be drawn
     * @param bi The BufferedImage to draw to
     * @param x_ltop x coordinate of left top corner
     * @param y_ltop y coordinate of left top corner
     */
    protected abstract void drawBytes(char[] array, int start, int length, BufferedImageHolder bi, int x_ltop, int y_ltop, int color, int outlineColor);

    /**
     * Rasterizes all 256 characters of one page into bi, which is prefilled per glyph, and returns
     * their widths and outline data.
     */
    protected abstract FontMapEntry createFontMapEntry(int page, RGBBufferedImageHolder bi, int fgColor);

    /* Inner class to store information about one 256-character page of a font */
    protected class FontMapEntry {
        /**
         * This array contains the width of every character in the specified font
         */
        public int[] width = new int[256];

        /* Construct a FontMapEntry*/
        public FontMapEntry() {
        }
    }

    /* Inner class to keep a complete font map */
    protected class FontMap {
        /**
         * This array contains one entry per 256-character page, created on demand
         */
        private FontMapEntry entries[] = new FontMapEntry[256];
        private Font font;

        public FontMap() {
            entries = new FontMapEntry[256];
            for (int i = 0; i < 256; i++) {
                entries[i] = null;
            }
        }

        /**
         * The metrics argument is not stored. Pages are rendered with the font and the enclosing
         * outline font's height.
         */
        public FontMap(final Font font, final FontMetrics fm) {
            this();
            this.font = font;
        }

        /**
         * Pages are built lazily on first use of any character in them, then kept for the life of
         * this map.
         */
        public FontMapEntry getFontMapEntry(char c) {
            final int page = (c >> 8) & 0xFF;
            if (entries[page] == null) {
                // The scratch image is 3*height wide and height+8 tall, so glyphs and their
                // outline fit. It is released once the page is built.
                RGBBufferedImageHolder fmbh = new RGBBufferedImageHolder(3 * height, height + 8);

                fmbh.graphics.setFont(font);
                fmbh.graphics.setColor(OverlayConfig.mappingColor);
                entries[page] = OutlineFont.this.createFontMapEntry(page, fmbh, fgc);
                fmbh.release();
            }

            return entries[page];
        }
    }

    /** Calculate the total width in pixels of a range of characters
    * @param array array containing the characters
    * @param x index of the first character
    * @param y number of characters
    * @return the width of the characters
    */
    public int bytesWidth(char[] array, int x, int y) {
        // Caller must keep x+y within the array. The low byte indexes the width table of the
        // character's page.
        int width = 0;
        for (int i = x; i < (x + y); i ++)
            width += fontMap.getFontMapEntry(array[i]).width[array[i] & 0xFF];
        return width;
    }

    /** Draw a byte array to a BufferedImage. The bytes will be
    * drawn using an outline font with a transparant font. No fit check
    * will be done
    * @param array byte array containing the characters
    * @param bi the BufferedImage to draw to
    * @param x x coordinate of left top corner
    * @param y y coordinate of left top corner
    */
    public void drawBytes(char[] array, BufferedImageHolder bi, int x, int y) {
        drawBytes(array, 0, array.length, bi, x, y, fgc, bdc);
    }

    /**
     * Draw a range of a byte array to a BufferedImage. The bytes will be
     * drawn using an outline font with a transparant (opaque) font. No
     * fit check will be done
     * @param start index of the first character to draw
     * @param length number of characters to draw
     **/
    public void drawBytes(char[] array, Color fCol, int start, int length, BufferedImageHolder bi, int x, int y) {
        // A null colour falls back to the default foreground, and the outline always uses the
        // default background.
        drawBytes(array, start, length, bi, x, y, fCol != null ? fCol.getRGB() : fgc, bdc);
    }

    public void drawBytes(char[] array, Color fCol, Color oCol, int start, int length, BufferedImageHolder bi, int x, int y) {
        drawBytes(array, start, length, bi, x, y,
                fCol != null ? fCol.getRGB() : fgc,
                        oCol != null ? oCol.getRGB() : bdc);
    }

    /** Draw a byte array with the given font color and the default outline color */
    public void drawBytes(char[] array, Color fCol, BufferedImageHolder bi, int x, int y) {
        int color = fCol != null ? fCol.getRGB() : fgc;
        drawBytes(array, 0, array.length, bi, x, y, color, bdc);
    }

    public void drawBytes(char[] array, Color fCol, Color oCol, BufferedImageHolder bi, int x, int y) {
        drawBytes(array, 0, array.length, bi, x, y,
                fCol != null ? fCol.getRGB() : fgc,
                        oCol != null ? oCol.getRGB() : bdc);
    }
}
