/*
 * Renders outlined text for fonts whose line height is at least 20 pixels, the case where
 * OutlineFont.getInstance creates this class. For each 256-character page, createFontMapEntry
 * draws every glyph into a scratch image. It marks background pixels that touch the glyph as
 * outline and stores each row as runs of start column, row and length in a PrivateFontMapEntry.
 * drawBytes picks a writer for contiguous rows or for offset and stride rows. The writer replays
 * those runs straight into the holder's int or byte array and moves right by each character's
 * advance width. Page entries are built lazily through the shared fontMap and reused by every
 * later draw.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Arrays;

public class OutlineFontLarge extends OutlineFont {

    public OutlineFontLarge(Font font, FontMetrics newFM) {
        super(font, newFM);
    }

    /**
     * Calculate the outline map for one 256-character page of the used font.
     * @return the create FontMapEntry
     */
    @Override
    protected FontMapEntry createFontMapEntry(int page, RGBBufferedImageHolder bi, int fgColor) {
        // One entry covers the whole page. The scratch arrays below are reused for each character,
        // and only the runs recorded for that character are copied out.
        PrivateFontMapEntry fme = new PrivateFontMapEntry();
        final int pixels[] = bi.data;
        // The scratch buffers have room for 8000 runs per character; num counts the runs filled
        // for the current glyph.
        short outpixx_lt20[] = new short[8000];
        short outpixy_lt20[] = new short[8000];
        short outlen_lt20[] = new short[8000];
        char[] chr = new char[1];
        // getOffset and getBaseline place the glyph inside the 3*height by height+8 scratch image,
        // leaving room for the outline pixels around it.
        int xofs = getOffset();
        int yofs = getBaseline();
        for (int i = 0; i < 256; i++) {
            /* Create image to store character */
            final char dest = (char) (i + (page << 8));
            // The advance width is stored even for glyphs with no pixels, so blank characters
            // still move the pen in drawBytes.
            fme.width[i] = myFM.charWidth(dest);
            // The buffer must be reset to fillc for each glyph, because the previous character's
            // glyph and outline pixels are still in it.
            Arrays.fill(pixels, fillc);
            chr[0] = dest;
            // The graphics color was set by FontMap to the mapping color, which is fgColor, so the
            // passes below find the glyph by comparing pixels with fgColor.
            bi.graphics.drawChars(chr, 0, 1, xofs, yofs);

            /* The top row and the left and right most columns are not used. */
            int num = 0;
            final int lastx = bi.width;
            // lasty stops one row plus one pixel before the end, so the +lastx+1 neighbour stays
            // inside the array. Indices are linear, so a pixel at a row edge tests neighbours
            // wrapped in from the next or previous row.
            final int lasty = pixels.length - lastx - 1;
            for (int x = bi.width + 1; x < lasty; x ++) {
                /* First step. Outline pixels are background pixels next to */
                /* a foreground pixel. */
                if (pixels[x] == fillc) {
                    // A background pixel becomes outline (bdc) when any of its eight neighbours
                    // has the glyph colour. Only fillc pixels are rewritten and the test looks for
                    // fgColor, so outline pixels set earlier in this pass do not spread further.
                    if (pixels[x - 1 - lastx] == fgColor || pixels[x - lastx] == fgColor || pixels[x + 1 - lastx] == fgColor || pixels[x - 1] == fgColor || pixels[x + 1] == fgColor || pixels[x - 1 + lastx] == fgColor || pixels[x + lastx] == fgColor || pixels[x + 1 + lastx] == fgColor) {
                        pixels[x] = bdc;
                    }
                }
            }

            // Second pass: each row is stored as runs that open at an outline pixel and close at
            // the next outline pixel. Example: outline at x=3, glyph at x=4 and 5 and outline at
            // x=6 give start 3, length 3. That run is drawn as outline at 3, fill at 4 and 5, and
            // outline at 6.
            for (int y = 0; y < bi.height; y ++) {
                boolean state = false;
                int last = 0;
                for (int x = 0; x < bi.width; x ++) {
                    if (pixels[y * lastx + x] == bdc) {
                        if (state) {
                            outpixx_lt20[num] = (short) last;
                            outlen_lt20[num] = (short) (x - last);
                            outpixy_lt20[num++] = (short) y;
                        } else {
                            last = x;
                        }
                        state = !state;
                    } else if (state && pixels[y * lastx + x] == fillc) { //transparent color
                        outpixx_lt20[num] = (short) last;
                        outlen_lt20[num] = -1;
                        outpixy_lt20[num++] = (short) y;
                        state = !state;
                    } else if (!state && pixels[y * lastx + x] == fgColor) { //foreground color
                        // A glyph pixel reached while no run is open opens one a column to its
                        // left, clamped at 0 for glyphs that touch the left edge.
                        last = (x > 0) ? x - 1 : 0;
                        state = !state;
                    }
                }
            }

            /* Build map */
            fme.outpixx[i] = new short[num];
            // Only the num recorded runs are copied, so each character keeps arrays of exactly its
            // own size.
            System.arraycopy(outpixx_lt20, 0, fme.outpixx[i], 0, num);

            fme.outpixy[i] = new short[num];
            System.arraycopy(outpixy_lt20, 0, fme.outpixy[i], 0, num);

            fme.outlen[i] = new short[num];
            System.arraycopy(outlen_lt20, 0, fme.outlen[i], 0, num);
        }

        return fme;
    }

    /**
     * Draw a byte array to a BufferedImage. The bytes will be
     * drawn using an outline font with a transparant font. No
     * fit check will be done
     * @param array byte array containing the characters
     * @param bi the BufferedImage to draw to
     * @param x x coordinate of left top corner
     * @param y y coordinate of left top corner
     * @param fCol font Color
     * @param oCol outline Color
     **/
    @Override
    protected void drawBytes(char[] array, int start, int length, BufferedImageHolder bi, int x, int y, int fCol, int oCol) {
        // If the holder's data starts at index 0 and its row stride equals its width, rows are
        // indexed by width alone. Otherwise iofs is added and iline is used as the row stride.
        if (bi.iofs == 0 && bi.iline == bi.width) {
            drawBytes_noOffsets(array, start, length, bi, x, y, fCol, oCol);
        } else {
            drawBytes_Offsets(array, start, length, bi, x, y, fCol, oCol);
        }
    }

    /**
     * Both array types replay the same runs. Int pixels receive fCol and oCol. Byte pixels receive
     * fixed values.
     */
    public void drawBytes_Offsets(char[] array, int start, int length, BufferedImageHolder bi, int x, int y, int fCol, int oCol) {
        Object imageObj = bi.getImageArray();
        if (imageObj instanceof int[]) {
            int barray[] = (int[]) imageObj;

            int imax = bi.width;
            int iofs = bi.iofs;
            int iline = bi.iline;
            char[] charray = array;
            // Row 0 of the glyph map lands height rows above y, so y is the bottom of the text
            // line. Example: iofs 0, x=10, y=30, height 16 and iline 100 give 10 + 14*100 = 1410.
            int barrayposition = iofs + (x + (y - height * 1) * iline);
            int xpos = x;

            /* For each char */
            for (int strp = start; strp < start + length; strp++) {
                /* Retrieve char definition */
                int i = charray[strp] & 0xFF;
                // The high byte of the char selects the page and the low byte i selects the
                // character in it. The page entry is built on first use.
                final PrivateFontMapEntry fme = (PrivateFontMapEntry) fontMap.getFontMapEntry(charray[strp]);
                int width = fme.width[i];
                short pixx[] = fme.outpixx[i];
                short pixy[] = fme.outpixy[i];
                short len[] = fme.outlen[i];
                /* Update x position */
                xpos += width;

                /* Check if we are in the clip range */
                if ((xpos < imax) && (xpos >= width)) {
                    // A character is drawn only when its right end xpos is below the image width
                    // and its left end xpos - width is not negative. Example: x=-3 and width 8
                    // give xpos 5, so the character is skipped but the pen still advances. Rows
                    // are not checked here: an out-of-range index throws, and the catch redraws
                    // the whole character with per-pixel checks.
                    try { //assume array index in array bounds
                        /* Loop all outline pixels */
                        for (int j = 0; j < pixx.length; j++) {
                            // The shorts are masked with 0xFFFF to read them as unsigned. The
                            // start pixel of a run is always outline, including for length -1
                            // runs.
                            barray[barrayposition + (pixy[j] & 0xFFFF) * iline + (pixx[j] & 0xFFFF)] = oCol;

                            // Runs of length -1 end here. Otherwise the pixels strictly between
                            // start and start+length get the fill colour, and start+length gets
                            // the outline colour.
                            if (len[j] >= 0) {
                                for (int k = 1 + (pixx[j] & 0xFFFF), lim = ((pixx[j] & 0xFFFF) + (len[j] & 0xFFFF)); k < lim; k++) {
                                    barray[barrayposition + (pixy[j] & 0xFFFF) * iline + k] = fCol;
                                }
                                barray[barrayposition + (pixy[j] & 0xFFFF) * iline + ((pixx[j] & 0xFFFF) + (len[j] & 0xFFFF))] = oCol;
                            }
                        }
                    } catch (final ArrayIndexOutOfBoundsException e) { //array index exceeded bounds
                        // The fallback writes the same values again, so pixels already set before
                        // the exception are unchanged. The ofs >= 0 tests are needed because y -
                        // height can place rows before the start of the array.
                        for (int j = 0; j < pixx.length; j++) {
                            int ofs = barrayposition + (pixy[j] & 0xFFFF) * iline + (pixx[j] & 0xFFFF);
                            if (ofs >= 0 && ofs < barray.length)
                                barray[ofs] = oCol; //set outline color
                            if (len[j] >= 0) {
                                for (int k = 1 + (pixx[j] & 0xFFFF), lim = ((pixx[j] & 0xFFFF) + (len[j] & 0xFFFF)); k < lim; k++) {
                                    ofs = barrayposition + (pixy[j] & 0xFFFF) * iline + k;
                                    if (ofs >= 0 && ofs < barray.length)
                                        barray[ofs] = fCol; //set fill color
                                }
                                //set outline color
                                ofs = barrayposition + (pixy[j] & 0xFFFF) * iline + ((pixx[j] & 0xFFFF) + (len[j] & 0xFFFF));
                                if (ofs >= 0 && ofs < barray.length)
                                    barray[ofs] = oCol;
                            }
                        }
                    }
                }

                /* Update next position */
                barrayposition += width;
            }
        } else {
            // Byte targets get 0 for outline and -1 (all bits set) for fill, whatever fCol and
            // oCol are.
            byte barray[] = (byte[]) imageObj;

            int imax = bi.width;
            int iofs = bi.iofs;
            int iline = bi.iline;
            char[] charray = array;
            // The base index is the same as in the int branch, and the pen advances the same way.
            int barrayposition = iofs + (x + (y - height * 1) * iline);
            int xpos = x;

            /* For each char */
            for (int strp = start; strp < start + length; strp++) {
                /* Retrieve char definition */
                int i = charray[strp] & 0xFF;
                // Characters on a page not used before trigger a full page rasterization here, the
                // first time only.
                final PrivateFontMapEntry fme = (PrivateFontMapEntry) fontMap.getFontMapEntry(charray[strp]);
                int width = fme.width[i];
                short pixx[] = fme.outpixx[i];
                short pixy[] = fme.outpixy[i];
                short len[] = fme.outlen[i];
                /* Update x position */
                xpos += width;

                /* Check if we are in the clip range */
                if ((xpos < imax) && (xpos >= width)) {
                    /* Loop all outline pixels */
                    try {
                        for (int j = 0; j < pixx.length; j++) {
                            // The outline byte is 0, so a later run that overlaps this pixel
                            // overwrites it.
                            barray[barrayposition + (pixy[j] & 0xFFFF) * iline + (pixx[j] & 0xFFFF)] = 0;

                            if (len[j] >= 0) {
                                for (int k = 1 + (pixx[j] & 0xFFFF), lim = ((pixx[j] & 0xFFFF) + (len[j] & 0xFFFF)); k < lim; k++) {
                                    // Fill bytes between the run ends become -1.
                                    barray[barrayposition + (pixy[j] & 0xFFFF) * iline + k] = -1;
                                }
                                barray[barrayposition + (pixy[j] & 0xFFFF) * iline + ((pixx[j] & 0xFFFF) + (len[j] & 0xFFFF))] = 0;
                            }
                        }
                    } catch (final ArrayIndexOutOfBoundsException e) { //array index exceeded bounds
                        // Only writes whose index falls inside the byte array are kept; the rest
                        // of the character is still drawn.
                        for (int j = 0; j < pixx.length; j++) {
                            int ofs = barrayposition + (pixy[j] & 0xFFFF) * iline + (pixx[j] & 0xFFFF);
                            if (ofs >= 0 && ofs < barray.length)
                                barray[ofs] = 0; //set outline color
                            if (len[j] >= 0) {
                                for (int k = 1 + (pixx[j] & 0xFFFF), lim = ((pixx[j] & 0xFFFF) + (len[j] & 0xFFFF)); k < lim; k++) {
                                    ofs = barrayposition + (pixy[j] & 0xFFFF) * iline + k;
                                    if (ofs >= 0 && ofs < barray.length)
                                        barray[ofs] = -1; //set fill color
                                }
                                //set outline color
                                ofs = barrayposition + (pixy[j] & 0xFFFF) * iline + ((pixx[j] & 0xFFFF) + (len[j] & 0xFFFF));
                                if (ofs >= 0 && ofs < barray.length)
                                    barray[ofs] = 0;
                            }
                        }
                    }
                }
                /* Update next position */
                barrayposition = barrayposition + width;
            }
        }
    }

    /**
     * Same replay as drawBytes_Offsets but with no starting offset and bi.width as the row stride.
     * This holds only when iofs is 0 and iline equals width.
     */
    public void drawBytes_noOffsets(char[] array, int start, int length, BufferedImageHolder bi, int x, int y, int fCol, int oCol) {
        Object imageObj = bi.getImageArray();
        if (imageObj instanceof int[]) {
            int barray[] = (int[]) imageObj;

            int imax = bi.width;
            char[] charray = array;
            // Example: x=10, y=30, height 16 and width 100 give a first character start of 10 +
            // 14*100 = 1410.
            int barrayposition = x + (y - height * 1) * imax;
            int xpos = x;

            /* For each char */
            for (int strp = start; strp < start + length; strp++) {
                /* Retrieve char definition */
                int i = charray[strp] & 0xFF;
                // The entry is shared with every other draw call on this font.
                final PrivateFontMapEntry fme = (PrivateFontMapEntry) fontMap.getFontMapEntry(charray[strp]);
                int width = fme.width[i];
                short pixx[] = fme.outpixx[i];
                short pixy[] = fme.outpixy[i];
                short len[] = fme.outlen[i];
                /* Update x position */
                xpos += width;

                /* Check if we are in the clip range */
                if ((xpos < imax) && (xpos >= width)) {
                    // The fast path writes without index checks. If a row falls outside the image,
                    // the catch below redraws the character with checks.
                    try { //assume array index in array bounds
                        /* Loop all outline pixels */
                        for (int j = 0; j < pixx.length; j++) {
                            // Row offsets multiply by imax here, because the rows are contiguous.
                            barray[barrayposition + (pixy[j] & 0xFFFF) * imax + (pixx[j] & 0xFFFF)] = oCol;

                            if (len[j] >= 0) {
                                for (int k = 1 + (pixx[j] & 0xFFFF), lim = ((pixx[j] & 0xFFFF) + (len[j] & 0xFFFF)); k < lim; k++) {
                                    barray[barrayposition + (pixy[j] & 0xFFFF) * imax + k] = fCol;
                                }
                                barray[barrayposition + (pixy[j] & 0xFFFF) * imax + ((pixx[j] & 0xFFFF) + (len[j] & 0xFFFF))] = oCol;
                            }
                        }
                    } catch (final ArrayIndexOutOfBoundsException e) { //array index exceeded bounds
                        // Indices below 0 or beyond the array end are skipped one by one, so
                        // partly visible characters near the top or bottom still draw their
                        // visible rows.
                        for (int j = 0; j < pixx.length; j++) {
                            int ofs = barrayposition + (pixy[j] & 0xFFFF) * imax + (pixx[j] & 0xFFFF);
                            if (ofs >= 0 && ofs < barray.length)
                                barray[ofs] = oCol; //set outline color
                            if (len[j] >= 0) {
                                for (int k = 1 + (pixx[j] & 0xFFFF), lim = ((pixx[j] & 0xFFFF) + (len[j] & 0xFFFF)); k < lim; k++) {
                                    ofs = barrayposition + (pixy[j] & 0xFFFF) * imax + k;
                                    if (ofs >= 0 && ofs < barray.length)
                                        barray[ofs] = fCol; //set fill color
                                }
                                //set outline color
                                ofs = barrayposition + (pixy[j] & 0xFFFF) * imax + ((pixx[j] & 0xFFFF) + (len[j] & 0xFFFF));
                                if (ofs >= 0 && ofs < barray.length)
                                    barray[ofs] = oCol;
                            }
                        }
                    }
                }

                /* Update next position */
                barrayposition += width;
            }
        } else {
            // In the byte variant without offsets, outline is 0 and fill is -1, as in the offset
            // variant.
            byte barray[] = (byte[]) imageObj;

            int imax = bi.width;
            char[] charray = array;
            // As in the int branch, the base points height rows above y.
            int barrayposition = x + (y - height * 1) * imax;
            int xpos = x;

            /* For each char */
            for (int strp = start; strp < start + length; strp++) {
                /* Retrieve char definition */
                int i = charray[strp] & 0xFF;
                // Only the low byte indexes the entry's tables; the high byte has already chosen
                // the page.
                final PrivateFontMapEntry fme = (PrivateFontMapEntry) fontMap.getFontMapEntry(charray[strp]);
                int width = fme.width[i];
                short pixx[] = fme.outpixx[i];
                short pixy[] = fme.outpixy[i];
                short len[] = fme.outlen[i];
                /* Update x position */
                xpos += width;

                /* Check if we are in the clip range */
                if ((xpos < imax) && (xpos >= width)) {
                    /* Loop all outline pixels */
                    try {
                        for (int j = 0; j < pixx.length; j++) {
                            // The start pixel of the run is written even when the run has length
                            // -1.
                            barray[barrayposition + (pixy[j] & 0xFFFF) * imax + (pixx[j] & 0xFFFF)] = 0;

                            if (len[j] >= 0) {
                                for (int k = 1 + (pixx[j] & 0xFFFF), lim = ((pixx[j] & 0xFFFF) + (len[j] & 0xFFFF)); k < lim; k++) {
                                    // Fill runs from start+1 up to, but not including,
                                    // start+length.
                                    barray[barrayposition + (pixy[j] & 0xFFFF) * imax + k] = -1;
                                }
                                barray[barrayposition + (pixy[j] & 0xFFFF) * imax + ((pixx[j] & 0xFFFF) + (len[j] & 0xFFFF))] = 0;
                            }
                        }
                    } catch (final ArrayIndexOutOfBoundsException e) { //array index exceeded bounds
                        // The checked fallback produces the same pixels as the fast path for every
                        // index inside the array.
                        for (int j = 0; j < pixx.length; j++) {
                            int ofs = barrayposition + (pixy[j] & 0xFFFF) * imax + (pixx[j] & 0xFFFF);
                            if (ofs >= 0 && ofs < barray.length)
                                barray[ofs] = 0; //set outline color
                            if (len[j] >= 0) {
                                for (int k = 1 + (pixx[j] & 0xFFFF), lim = ((pixx[j] & 0xFFFF) + (len[j] & 0xFFFF)); k < lim; k++) {
                                    ofs = barrayposition + (pixy[j] & 0xFFFF) * imax + k;
                                    if (ofs >= 0 && ofs < barray.length)
                                        barray[ofs] = -1; //set fill color
                                }
                                //set outline color
                                ofs = barrayposition + (pixy[j] & 0xFFFF) * imax + ((pixx[j] & 0xFFFF) + (len[j] & 0xFFFF));
                                if (ofs >= 0 && ofs < barray.length)
                                    barray[ofs] = 0;
                            }
                        }
                    }
                }
                /* Update next position */
                barrayposition = barrayposition + width;
            }
        }
    }

    /**
     * Holds the run tables for each character, indexed by the low byte of the char. Entry j of the
     * three arrays gives one run: start column, row in the glyph map, and length or -1.
     */
    private class PrivateFontMapEntry extends FontMapEntry {
        public short outpixx[][] = new short[256][];
        public short outpixy[][] = new short[256][];
        public short outlen[][] = new short[256][];

        public PrivateFontMapEntry() {
        }
    }
}
