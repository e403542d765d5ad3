/*
 * Renders and exports frames whose pixels are packed one per int, with red in bits 16-23, green in
 * 8-15 and blue in 0-7, the order storeToDicom writes them in, while the top byte serves as a
 * per-pixel flag. The overridden hooks cover unscaled copy, fast subsampling, enlargement,
 * bilinear, nearest-neighbour and summed-box resampling, each reading the int array through an
 * accessor opened in try-with-resources. The LUT variants first run prepareForWindowingGray or
 * clearAlpha over that array in place, chosen by windowableGray. They then send unflagged pixels
 * through the lookup table channel by channel and pass flagged ones through. The windowable and
 * windowableGray fields, set through setWindowable, are the state shared by these paths.
 */
package com.dordarex.base.data;

import com.renvorio.hap.pacs.data.valuemapping.IValueMapping;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.shared.pixel.IPixelAccessor;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.math.Matrix2d;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * Each method that reads pixels opens its own accessor and releases it when its try block ends; no
 * pixel array is kept in a field between calls.
 */
public class RawDataContainer3x8 extends AbstractRawDataContainer implements RawDataContainerRGB {

    /**
     * Used only by the two enlarge paths, which log out-of-range reads instead of throwing them.
     */
    private static final ALogger LOGGER = ALogger.getLogger(RawDataContainer3x8.class);
    /**
     * Windowable indicator.
     */
    private boolean windowableGray = false;
    /**
     * Together with windowableGray this encodes the mode that getWindowableMode reports; the
     * defaults true and false give mode 1. When this is false, extract32bitFull drops the lookup
     * table before delegating.
     */
    private boolean windowable = true;

    /**
     * This constructor reads no pixels itself; the histogram is deferred to LazyHistogramm until
     * first requested.
     */
    public RawDataContainer3x8(final IPixelDataFrame<?> pdf) {
        super(pdf);
        // Assigns the inherited histogram holder so that histogram requests build from the int
        // array on demand.
        this.histogram = new LazyHistogramm();
    }

    /**
     * Builds the histogram on first use from the packed int array, passing 0, the frame's pixel
     * count and 0 to the Histogram constructor; try-with-resources closes the accessor as soon as
     * construction finishes or throws.
     */
    private class LazyHistogramm extends ResetableLazyInitializer<Histogram> {

        @Override
        protected Histogram initialize() {
            try (IPixelAccessor<?> pa = getAccessor()) {
                return new Histogram((int[]) pa.getData(), 0, pixelDataFrame.getNumPixels(), 0);
            }
        }

    }

    @Override
    public boolean isWindowable() {
        // Reports only the overall switch; the gray-aware sub-mode is visible only through
        // getWindowableMode.
        return windowable;
    }

    // Prepare data for gray windowing: pixels whose channels differ by at least GRAY_TH get the alpha bits set
    // and are therefore passed through without windowing

    private int[] prepareForWindowingGray(final int[] data) {

        // Channels differing by 4 or less count as gray. Example: 0x00807C80 has channels 128, 124
        // and 128, differences 4, 0 and -4, so it stays unflagged; 0x00807B80 has a difference of
        // 5 and gets its top byte set.
        final int GRAY_TH = 5; // threshold
        for (int i = 0; i < data.length; i++) {
            // The three differences compare each pair of channels; the array is changed in place
            // and the same reference is returned, so callers that reassign data still hold the
            // accessor's array.
            int d1 = (data[i] & 0xFF) - ((data[i] >> 8) & 0xFF);
            int d2 = (data[i] & 0xFF) - ((data[i] >> 16) & 0xFF);
            int d3 = ((data[i] >> 8) & 0xFF) - ((data[i] >> 16) & 0xFF);
            if (d1 <= -GRAY_TH || d1 >= GRAY_TH || d2 <= -GRAY_TH || d2 >= GRAY_TH || d3 <= -GRAY_TH || d3 >= GRAY_TH) {
                // OR-ing sets the whole top byte, which the LUT paths test with & 0xFF000000 to
                // bypass the table for this pixel.
                data[i] |= 0xFF000000;
            }
        }
        return data;
    }

    /**
     * Set windowable indicator for gray and color images.
     *
     * @param mode (0 - color images only) (1 -  all) (2  color images only with gray windowing support)
     *             Default value is 1.
     */
    @Override
    public void setWindowable(int mode) {
        // Values other than 1 and 2 fall into the default branch and switch windowing off, so for
        // example setWindowable(7) reads back as mode 0.
        switch (mode) {
            case 1:
                setWindowable(true, false);
                break;
            case 2:
                setWindowable(true, true);
                break;
            default:
                setWindowable(false, false);
        }
    }

    /**
     * Get windowable indicator for gray and color images.
     *
     * @return (0 - color images only, 1 -  all images, 2 -  color images only with gray windowing support)
     */
    @Override
    public int getWindowableMode() {
        // Inverse of setWindowable(int): windowable false yields 0 regardless of windowableGray,
        // which setWindowable(int) keeps false in that case anyway.
        if (!windowable) {
            return 0;
        } else if (windowableGray) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Set windowable indicator for grey and color images.
     *
     * @param win       (false - color images only) (true - all)
     * @param grayAware (false - in color images gray windowing not supported) (true - color images only with gray windowing support)
     *                  Default values are (true, false).
     */
    private void setWindowable(final boolean win, final boolean grayAware) {
        // The rendering methods read both flags on each call, so a change takes effect on the next
        // render without any other reset.
        windowable = win;
        windowableGray = grayAware;
    }

    /**
     * Fills "d" starting at iofs with data from this AbstractRawDataContainer.
     * windowing is taken into account.
     *
     * @param d        destination array filled with the rendered image data
     * @param wi       (windowImageWidth)  the width of the window where the image is rendered (window size)
     * @param hi       (windowImageHeight) the height of the window where the image is rendered (window size)
     * @param iofs     (windowImageOffset) starting point for filling d with the image (offset in the window)
     * @param iline    (windowImageLineLength) number of values to be added to iofs so it points to the value in the next line
     * @param xo       (windowOrigOffsetX) offset within the original image to the first to be drawn pixel in the window
     * @param yo       (windowOrigOffsetY) offset within the original image
     * @param w        (windowWidth) the width of the window where the image is rendered (original, unzoomed window size)
     * @param h        (windowHeight) the height of the window where the image is rendered (original, unzoomed window size)
     * @param t        null or any transformation matrix
     * @param rgb      null not to be used or any color lookup table
     * @param lutOffset starting index for the lut
     */
    @Override
    public synchronized void extract32bitFull(int[] d,
                                              int wi, int hi, int iofs, int iline,
                                              int xo, int yo, int w, int h, Matrix2d t, int[] rgb, int lutOffset) {
        // When windowing is off the table is replaced by null before delegating; every other
        // argument, lutOffset included, is passed on unchanged.
        if (windowable) {
            super.extract32bitFull(d, wi, hi, iofs, iline, xo, yo, w, h, t, rgb, lutOffset);
        } else {
            super.extract32bitFull(d, wi, hi, iofs, iline, xo, yo, w, h, t, null, lutOffset);
        }
    }

    /**
     * Fills "dest" starting at iofs with data from this AbstractRawDataContainer. Image size is the original image size.
     *
     * @param dest     destination array filled with the rendered image data
     * @param wi       (windowImageWidth)  the width of the window where the image is rendered (window size)
     * @param hi       (windowImageHeight) the height of the window where the image is rendered (window size)
     * @param iofs     (windowImageOffset) starting point for filling dest with the image (offset in the window)
     * @param iline    (windowImageLineLength) number of values to be added to iofs so it points to the value in the next line
     * @param xo       (windowOrigOffsetX) offset within the original image to the first to be drawn pixel in the window
     * @param yo       (windowOrigOffsetY) offset within the original image
     * @param w        (windowWidth) the width of the window where the image is rendered (original, unzoomed window size)
     * @param h        (windowHeight) the height of the window where the image is rendered (original, unzoomed window size)
     * @param t        null
     * @param lutOffset starting index for the lut
     */
    @Override
    public synchronized void extract8bitFull(
            byte[] dest,
            int wi, int hi, int iofs, int iline,
            int xo, int yo, int w, int h, Matrix2d t, int lutOffset) {

        // Renders into a temporary int array of the same length as dest, then collapses each entry
        // to the mean of its three channels. Entries the extraction leaves untouched stay 0 in
        // dest1 and are still written into dest as 0.
        int[] dest1 = new int[dest.length];
        // No lookup table is handed on, and the caller's lutOffset is replaced by 0; this call
        // re-enters the synchronized extract32bitFull on the same lock.
        extract32bitFull(dest1, wi, hi, iofs, iline, xo, yo, w, h, t, null, 0);
        for (int i = 0; i < dest1.length; i++) {
            // Integer mean: 0x00C86432 gives (50 + 100 + 200) / 3 = 116; the byte cast turns
            // results above 127 into negative Java bytes with the same bit pattern.
            dest[i] = (byte) (((dest1[i] & 0xFF) + ((dest1[i] & 0xFF00) >> 8) + ((dest1[i] & 0xFF0000) >> 16)) / 3);
        }
    }

    /**
     * Fills "dest" starting at iofs with data from this AbstractRawDataContainer. Image size is the original image size.
     *
     * @param dest     destination array filled with the rendered image data
     * @param wi       (windowImageWidth)  the width of the window where the image is rendered (window size)
     * @param hi       (windowImageHeight) the height of the window where the image is rendered (window size)
     * @param iofs     (windowImageOffset) starting point for filling dest with the image (offset in the window)
     * @param iline    (windowImageLineLength) number of values to be added to iofs so it points to the value in the next line
     * @param xo       (windowOrigOffsetX) offset within the original image to the first to be drawn pixel in the window
     * @param yo       (windowOrigOffsetY) offset within the original image
     * @param w        (windowWidth) the width of the window where the image is rendered (original, unzoomed window size)
     * @param h        (windowHeight) the height of the window where the image is rendered (original, unzoomed window size)
     * @param t        null
     * @param lutOffset starting index for the lut
     */
    @Override
    public synchronized void extract16bitFull(
            short[] dest,
            int wi, int hi, int iofs, int iline,
            int xo, int yo, int w, int h, Matrix2d t, int lutOffset) {

        // Same temporary rendering as extract8bitFull, but channels are summed instead of
        // averaged, giving 0..765 rather than 0..255.
        int[] dest1 = new int[dest.length];
        extract32bitFull(dest1, wi, hi, iofs, iline, xo, yo, w, h, t, null, 0);
        for (int i = 0; i < dest1.length; i++) {
            // Example: 0x00C86432 becomes 50 + 100 + 200 = 350; the maximum 3 * 255 fits a short
            // without a sign change.
            dest[i] = (short) ((dest1[i] & 0xFF) + ((dest1[i] & 0xFF00) >> 8) + ((dest1[i] & 0xFF0000) >> 16));
        }
    }

    @Override
    public IImageRegionProperties getImageRegionProperties(ImageRegion reg,
                                                           int width,
                                                           int height,
                                                           IValueMapping mapping, Integer lowerBound, Integer upperBound) {
        // Region statistics are not computed for this container; callers receive the INVALID
        // marker whatever region, size, mapping or bounds they pass.
        return IImageRegionProperties.INVALID;
    }

    @Override
    protected void fastSubsampling(Object dest,
                                   final int wi, final int hi, int iofs, int iline, // output area
                                   int xo, int yo, int w, int h,  // input area
                                   int xofrac, int yofrac, // offset in input pixels (8 bit decimals)
                                   int wfrac, int hfrac,  // size in input pixels (8 bit decimals)
                                   int lutOffset) {
        // Fetches the packed array once and hands it to fastSubsamplingInt; the cast requires the
        // accessor's data to be an int[], otherwise ClassCastException.
        try (IPixelAccessor<?> pa = getAccessor()) {
            fastSubsamplingInt(dest, (int[]) pa.getData(), wi, hi, iofs, iline, xo, yo, w, h, xofrac, yofrac, wfrac, hfrac, lutOffset);
        }
    }

    /**
     * Shrinks the input area to wi by hi output pixels with fixed-point positions of 10 fractional
     * bits (1024 is one input pixel, 512 half). Positions are kept within half a pixel of the
     * current source index, and each output pixel averages a 2x2 source block per channel, a pair
     * on the last row or column, or a single pixel at the corner. wi and hi must be at least 2,
     * since the zoom factors divide by wi - 1 and hi - 1.
     */
    private void fastSubsamplingInt(Object dest,
                                    int[] data,
                                    final int wi, final int hi, int iofs, int iline, // output area
                                    int xo, int yo, int w, int h,  // input area
                                    int xofrac, int yofrac, // offset in input pixels (8 bit decimals)
                                    int wfrac, int hfrac,  // size in input pixels (8 bit decimals)
                                    int lutOffset) {

        // Row stride of the source array; moving one input row down means adding columns to the
        // index.
        int columns = this.pixelDataFrame.getWidth();
        int[] d = (int[]) dest;

        // Expects the size of an input pixel to be greater or equal than the size of an output pixel.
        // if this is not the case, the enlarge() method should be used instead.

        final int shiftFactor = 10;

        int relPositionX = 0; // Außtückelung in Input-Pixel
        int relPositionY = 0;
        int startRelPosX = 0;
        int startIndexSrc = 0; // Input Offset: = Startpunkt + xo + yo*columns
        int startIndexDest = 0; // Output Offset: = Startpunkt + iofs
        int zoomFactorX = 0;
        int zoomFactorY = 0;
        int comparator = 512; // binärer Raster
        int step = 1024; // 2 * comparator


        // Distance from the first to the last output sample, wfrac minus one input pixel (256),
        // converted to 10 fractional bits by << 2 and spread over wi - 1 steps. Example: wfrac
        // 2560 (10 pixels) and wi 5 give (2304 << 2) / 4 = 2304, or 2.25 input pixels per output
        // pixel.
        zoomFactorX = (((wfrac - (256)) << 2) / (wi - 1));
        zoomFactorY = (((hfrac - (256)) << 2) / (hi - 1));

        // The 8-bit fractional offset becomes 10-bit; the loops below strip whole pixels, so the
        // integer start comes from xo and yo alone.
        relPositionX = xofrac << 2;
        relPositionY = yofrac << 2;
        // Only the sub-pixel part of the start offset survives, in [0, 1024).
        while (relPositionX >= (comparator << 1)) { // keep only the fractional part
            relPositionX -= (comparator << 1);
        }
        while (relPositionY >= (comparator << 1)) { // keep only the fractional part
            relPositionY -= (comparator << 1);
        }
        // Each output row restarts X from this same sub-pixel offset.
        startRelPosX = relPositionX;
        // Index of the top-left input pixel; the fractional offsets move sampling further right or
        // down only once they pass half a pixel.
        startIndexSrc = xo + yo * columns;
        startIndexDest = iofs;

        int indexDest = 0;
        int indexSrc = startIndexSrc;
        for (int i = 0; i < hi; i++) {
            // Rounds to the nearest source row: whenever the accumulated position reaches half a
            // pixel, it drops by a whole pixel and the row base advances, which keeps relPositionY
            // in [-512, 512) for a non-negative zoom factor.
            while (relPositionY >= (comparator)) {
                relPositionY -= (comparator << 1);
                startIndexSrc += columns;
            }

            indexSrc = startIndexSrc;
            indexDest = startIndexDest;

            // The step is added before the inner loop, so it affects the next row; the row
            // selected above is the one sampled now.
            relPositionY += (zoomFactorY);
            relPositionX = startRelPosX;
            for (int j = 0; j < wi; j++) {
                // Same half-pixel rounding along X; with a zoom factor above 1024 the while can
                // advance indexSrc by several pixels. Example with 2304: positions 0, 2304 and
                // 4608 select indices 0, 2 (2.25 rounds down) and 5 (4.5 rounds up).
                if (relPositionX >= (comparator)) {
                    while (relPositionX >= (comparator)) {
                        relPositionX -= (comparator << 1);
                        indexSrc++;
                    }
                }
                // Bottom-right output pixel: no neighbour to the right or below is read, so the
                // pixel is copied with its top byte cleared.
                if (j == wi - 1 && i == hi - 1) {
                    d[indexDest] = data[indexSrc] & 0x00FFFFFF;
                } else if (i == hi - 1) {
                    // Last output row averages only with the right neighbour, so the row below is
                    // not read. Red and blue share one 0x00FF00FF word because a two-value sum
                    // needs at most 9 bits and stays below the next channel 16 bits up.
                    d[indexDest] = (((data[indexSrc] & 0x00FF00FF) + (data[indexSrc + 1] & 0x00FF00FF)) >> 1) & 0x00FF00FF | (((data[indexSrc] & 0x0000FF00) + (data[indexSrc + 1] & 0x0000FF00)) >> 1) & 0x0000FF00;
                } else if (j == wi - 1) {
                    // Last output column averages only with the pixel one row below, so nothing to
                    // the right is read.
                    d[indexDest] = (((data[indexSrc] & 0x00FF00FF) + (data[indexSrc + columns] & 0x00FF00FF)) >> 1) & 0x00FF00FF | (((data[indexSrc] & 0x0000FF00) + (data[indexSrc + columns] & 0x0000FF00)) >> 1) & 0x0000FF00;
                } else {
                    // General case: per-channel mean of the 2x2 block at indexSrc. Four-value sums
                    // need 10 bits, still below the next channel in the shared word. Example: blue
                    // values 10, 20, 30 and 40 sum to 100, and >> 2 gives 25.
                    d[indexDest] = (((data[indexSrc] & 0x00FF00FF) + (data[indexSrc + 1] & 0x00FF00FF) + (data[indexSrc + columns] & 0x00FF00FF) + (data[indexSrc + columns + 1] & 0x00FF00FF)) >> 2) & 0x00FF00FF | (((data[indexSrc] & 0x0000FF00) + (data[indexSrc + 1] & 0x0000FF00) + (data[indexSrc + columns] & 0x0000FF00) + (data[indexSrc + columns + 1] & 0x0000FF00)) >> 2) & 0x0000FF00;
                }
                // Fixed step per output pixel; rounding to a source index happens at the next
                // iteration's half-pixel comparison.
                relPositionX += (zoomFactorX);
                indexDest++;
            }
            // Destination rows are iline apart, so the output may sit inside a wider buffer;
            // indexDest restarts from this base on each row.
            startIndexDest += iline;
        }

    }

    @Override
    protected void fastSubsamplingWithLUT(
            int[] d,
            int wi, int hi, int iofs, int iline, // result area
            int xo, int yo, int w, int h,  // input area
            int xofrac, int yofrac, // offset in input pixels (8 bit decimals)
            int wfrac, int hfrac,  // size in input pixels (8 bit decimals)
            int[] rgb,
            int lutOffset) {
        // Same accessor handling as fastSubsampling, with the lookup table forwarded.
        try (IPixelAccessor<?> pa = getAccessor()) {
            fastSubsamplingWithLUTInt(d, (int[]) pa.getData(), wi, hi, iofs, iline, xo, yo, w, h, xofrac, yofrac, wfrac, hfrac, rgb, lutOffset);
        }
    }

    /**
     * Variant of fastSubsamplingInt that windows the averaged colour through rgb. The pixel array
     * is first flagged or cleared in place; then the flag of the block's top-left pixel, not of
     * the average, chooses between the table and passing the average through with its top byte
     * cleared.
     */
    private void fastSubsamplingWithLUTInt(
            int[] d,
            int[] data,
            int wi, int hi, int iofs, int iline, // result area
            int xo, int yo, int w, int h,  // input area
            int xofrac, int yofrac, // offset in input pixels (8 bit decimals)
            int wfrac, int hfrac,  // size in input pixels (8 bit decimals)
            int[] rgb,
            int lutOffset) {
        // Runs before any sampling so the top byte holds the bypass flag: gray-aware mode flags
        // only pixels whose channels differ, otherwise clearAlpha zeroes every top byte so all
        // pixels go through the table.
        if (windowableGray) {
            data = prepareForWindowingGray(data);
        } else {
            data = clearAlpha(data);
        }
        int columns = this.pixelDataFrame.getWidth();

        // Expects the size of an input pixel to be greater or equal than the size of an output pixel.
        // if this is not the case, the enlarge() method should be used instead.

        final int shiftFactor = 10;

        int relPositionX = 0; // Außtückelung in Input-Pixel
        int relPositionY = 0;
        int startRelPosX = 0;
        int startIndexSrc = 0; // Input Offset: = Startpunkt + xo + yo*columns
        int startIndexDest = 0; // Output Offset: = Startpunkt + iofs
        int zoomFactorX = 0;
        int zoomFactorY = 0;
        int comparator = 512; // binärer Raster
        int step = 1024; // 2 * comparator


        // Same 10-bit position arithmetic as fastSubsamplingInt, so both paths pick identical
        // source blocks for the same arguments.
        zoomFactorX = (((wfrac - (256)) << 2) / (wi - 1));
        zoomFactorY = (((hfrac - (256)) << 2) / (hi - 1));

        relPositionX = xofrac << 2;
        relPositionY = yofrac << 2;
        while (relPositionX >= (comparator << 1)) { // keep only the fractional part
            relPositionX -= (comparator << 1);
        }
        while (relPositionY >= (comparator << 1)) { // keep only the fractional part
            relPositionY -= (comparator << 1);
        }
        startRelPosX = relPositionX;
        startIndexSrc = xo + yo * columns;
        startIndexDest = iofs;

        int indexDest = 0;
        int indexSrc = startIndexSrc;
        int temp = 0;
        for (int i = 0; i < hi; i++) {
            while (relPositionY >= (comparator)) {
                relPositionY -= (comparator << 1);
                startIndexSrc += columns;
            }

            indexSrc = startIndexSrc;
            indexDest = startIndexDest;

            relPositionY += (zoomFactorY);
            relPositionX = startRelPosX;
            for (int j = 0; j < wi; j++) {
                if (relPositionX >= (comparator)) {
                    while (relPositionX >= (comparator)) {
                        relPositionX -= (comparator << 1);
                        indexSrc++;
                    }
                }
                if (j == wi - 1 && i == hi - 1) {
                    // Each channel indexes rgb separately and only that channel's byte position of
                    // the entry is kept: blue keeps bits 0-7 plus the entry's top byte through
                    // 0xFF0000FF, green bits 8-15, red bits 16-23. Indices run over 0..255, so rgb
                    // needs at least 256 entries.
                    d[indexDest] = ((data[indexSrc] & 0xFF000000) == 0) ? rgb[data[indexSrc] & 0xFF] & 0xFF0000FF | rgb[(data[indexSrc] & 0xFF00) >> 8] & 0xFF00 | rgb[(data[indexSrc] & 0xFF0000) >> 16] & 0xFF0000 : data[indexSrc] & 0x00FFFFFF; // RGB oder Grey
                } else if (i == hi - 1) {
                    temp = (((data[indexSrc] & 0x00FF00FF) + (data[indexSrc + 1] & 0x00FF00FF)) >> 1) & 0x00FF00FF | (((data[indexSrc] & 0x0000FF00) + (data[indexSrc + 1] & 0x0000FF00)) >> 1) & 0x0000FF00;
                    // The averaged temp feeds the table, but the bypass test still reads
                    // data[indexSrc], so a block whose first pixel is flagged is passed through
                    // even if its neighbours are gray.
                    d[indexDest] = ((data[indexSrc] & 0xFF000000) == 0) ? rgb[temp & 0xFF] & 0xFF0000FF | rgb[(temp & 0xFF00) >> 8] & 0xFF00 | rgb[(temp & 0xFF0000) >> 16] & 0xFF0000 : temp & 0x00FFFFFF; // RGB oder Grey

                } else if (j == wi - 1) {
                    temp = (((data[indexSrc] & 0x00FF00FF) + (data[indexSrc + columns] & 0x00FF00FF)) >> 1) & 0x00FF00FF | (((data[indexSrc] & 0x0000FF00) + (data[indexSrc + columns] & 0x0000FF00)) >> 1) & 0x0000FF00;
                    d[indexDest] = ((data[indexSrc] & 0xFF000000) == 0) ? rgb[temp & 0xFF] & 0xFF0000FF | rgb[(temp & 0xFF00) >> 8] & 0xFF00 | rgb[(temp & 0xFF0000) >> 16] & 0xFF0000 : temp & 0x00FFFFFF; // RGB oder Grey
                } else {
                    temp = (((data[indexSrc] & 0x00FF00FF) + (data[indexSrc + 1] & 0x00FF00FF) + (data[indexSrc + columns] & 0x00FF00FF) + (data[indexSrc + columns + 1] & 0x00FF00FF)) >> 2) & 0x00FF00FF | (((data[indexSrc] & 0x0000FF00) + (data[indexSrc + 1] & 0x0000FF00) + (data[indexSrc + columns] & 0x0000FF00) + (data[indexSrc + columns + 1] & 0x0000FF00)) >> 2) & 0x0000FF00;
                    d[indexDest] = ((data[indexSrc] & 0xFF000000) == 0) ? rgb[temp & 0xFF] & 0xFF0000FF | rgb[(temp & 0xFF00) >> 8] & 0xFF00 | rgb[(temp & 0xFF0000) >> 16] & 0xFF0000 : temp & 0x00FFFFFF; // RGB oder Grey
                }
                relPositionX += (zoomFactorX);
                indexDest++;
            }
            startIndexDest += iline;
        }
    }

    @Override
    protected void enlargeWithLUT(
            int[] d,
            int wi, int hi, int iofs, int iline, // result area
            int xofrac, int yofrac, // offset in input pixels (8 bit decimals)
            int wfrac, int hfrac,  // size in input pixels (8 bit decimals)
            int[] rgb,
            int lutOffset) {
        // Delegates to enlargeWithLUTInt with the accessor's int array.
        try (IPixelAccessor<?> pa = getAccessor()) {
            enlargeWithLUTInt(d, (int[]) pa.getData(), wi, hi, iofs, iline, xofrac, yofrac, wfrac, hfrac, rgb, lutOffset);
        }
    }

    // generic enlarge with lut support
    private void enlargeWithLUTInt(
            int[] d,
            int[] data,
            int wi, int hi, int iofs, int iline, // result area
            int xofrac, int yofrac, // offset in input pixels (8 bit decimals)
            int wfrac, int hfrac,  // size in input pixels (8 bit decimals)
            int[] rgb,
            int lutOffset) {
        // Flags or clears the top byte in place before interpolation, as the other LUT paths do.
        if (windowableGray) {
            data = prepareForWindowingGray(data);
        } else {
            data = clearAlpha(data);
        }
        final int columns = this.pixelDataFrame.getWidth();

        // Positions use 16 fractional bits (65536 is one input pixel), so the 8-bit inputs are
        // shifted by 8. Example: wfrac 1024 (4 pixels) and wi 7 give (768 << 8) / 6 = 32768, half
        // a pixel per output pixel; source columns run 0, 0, 1, 1, 2, 2, 3 with weights
        // alternating 0 and 2048.
        final int xstep = (((wfrac - (256)) << 8) / (wi - 1));
        final int ystep = (((hfrac - (256)) << 8) / (hi - 1));
        int xoffs = xofrac << 8;
        int yoffs = yofrac << 8;

        int dj = 0;
        int dj1 = 0;
        int xw = 0;
        int y, x;
        int oldxw;
        try {
            // Steps below one input pixel take the cached path: the source column then advances by
            // at most one per output pixel, and the fraction shrinks exactly when it does, which
            // the xw <= oldxw test detects.
            if (xstep < 65535 && ystep < 65535) {
                final int lastColumnIndex = columns - 1;
                for (y = 0; y < hi; y++) {
                    xoffs = xofrac << 8;
                    // Start index of the upper source row from the integer part of yoffs; yc2 is
                    // the row below, read only when the vertical weight is non-zero.
                    final int yc1 = (yoffs >> 16) * columns;
                    final int yc2 = yc1 + columns;
                    // 12-bit vertical weight from bits 4-15 of the fraction; iyw is its
                    // complement, so both sum to 4096 and the >> 12 below divides them out.
                    // Example: a fraction of 32768 gives yw and iyw of 2048 each, an even blend.
                    final int yw = (yoffs >> 4) & 0xFFF;
                    final int iyw = 0x1000 - yw;
                    final int dest = iofs + (y * iline);
                    // Larger than any 12-bit weight, so the first pixel of each row always
                    // computes dj and dj1.
                    oldxw = (0xFFFFF);
                    for (x = 0; x < wi; x++) {
                        // Integer source column; xoffs advances right after its fraction is read,
                        // so this pixel uses the position before the step.
                        final int xc = (xoffs >> 16);
                        xw = (xoffs >> 4) & 0xFFF;
                        xoffs += xstep;
                        final int scalefactorx = 0x1000 - xw;
                        // dj and dj1 hold the vertically blended left and right source pixels and
                        // are reused while the output stays in the same source column.
                        if (xw <= oldxw) {
                            if (yw == 0) {
                                dj = data[yc1 + xc] & 0x00FFFFFF;
                            } else {
                                // Per-channel vertical blend. Red is moved down 8 bits before
                                // multiplying so that value times 4096 stays within int range, and
                                // >> 4 instead of >> 12 restores it to bits 16-23; green
                                // multiplies in place and masks to 0xFF00.
                                dj = (((data[yc1 + xc] & 0xFF) * iyw + (data[yc2 + xc] & 0xFF) * yw) >> 12) | (((data[yc1 + xc] & 0xFF00) * iyw + (data[yc2 + xc] & 0xFF00) * yw) >> 12) & 0xFF00 | ((((data[yc1 + xc] & 0x00FF0000) >> 8) * iyw + ((data[yc2 + xc] & 0x00FF0000) >> 8) * yw) >> 4) & 0xFF0000; // RGB oder Grey
                            }
                            // At the last source column no right neighbour is read; dj1 becomes 0,
                            // which contributes only through weight xw.
                            if (xc == lastColumnIndex) {
                                dj1 = 0;
                            } else {
                                if (yw == 0) {
                                    dj1 = data[yc1 + xc + 1] & 0x00FFFFFF;
                                } else {
                                    dj1 = (((data[yc1 + xc + 1] & 0xFF) * iyw + (data[yc2 + xc + 1] & 0xFF) * yw) >> 12) | (((data[yc1 + xc + 1] & 0xFF00) * iyw + (data[yc2 + xc + 1] & 0xFF00) * yw) >> 12) & 0xFF00 | ((((data[yc1 + xc + 1] & 0x00FF0000) >> 8) * iyw + ((data[yc2 + xc + 1] & 0x00FF0000) >> 8) * yw) >> 4) & 0xFF0000; // RGB oder Grey
                                }
                            }
                        }
                        oldxw = xw;
                        // Horizontal blend of dj and dj1 with weights scalefactorx and xw.
                        // Unflagged upper-left pixels get each blended channel looked up in rgb;
                        // green and red come out at their byte positions, so >> 20 and & 0xFF turn
                        // them back into 0..255 indices. Flagged pixels get the blend written
                        // directly.
                        d[dest + x] = ((data[yc1 + xc] & 0xFF000000) == 0) ? rgb[((dj & 0xFF) * scalefactorx + (dj1 & 0xFF) * xw) >> 12] & 0xFF0000FF | (rgb[(((dj & 0xFF00) * scalefactorx + (dj1 & 0xFF00) * xw) >> 20) & 0xFF] & 0xFF00) | (rgb[(((((dj & 0x00FF0000) >> 8) * scalefactorx + ((dj1 & 0x00FF0000) >> 8) * xw) >> 20) & 0xFF)] & 0x00FF0000) : ((dj & 0xFF) * scalefactorx + (dj1 & 0xFF) * xw) >> 12 | (((dj & 0xFF00) * scalefactorx + (dj1 & 0xFF00) * xw) >> 12) & 0xFF00 | ((((dj & 0x00FF0000) >> 8) * scalefactorx + ((dj1 & 0x00FF0000) >> 8) * xw) >> 4) & 0xFF0000; // RGB oder Grey
                    }
                    yoffs += ystep;
                }
            } else {
                // Steps of a whole input pixel or more: the source column can change on every
                // output pixel, so nothing is cached and each pixel reads its own neighbours.
                for (y = 0; y < hi; y++) {
                    xoffs = xofrac << 8;
                    final int yc1 = (yoffs >> 16) * columns;
                    final int yc2 = yc1 + columns;
                    final int yw = (yoffs >> 4) & 0xFFF;
                    final int iyw = 0x1000 - yw;
                    final int dest = iofs + (y * iline);
                    // With a zero vertical weight the output row is built from yc1 alone, and the
                    // row below is not read.
                    if (yw == 0) {

                        for (x = 0; x < wi; x++) {
                            final int xc = (xoffs >> 16);
                            xw = (xoffs >> 4) & 0xFFF;
                            xoffs += xstep;
                            final int scalefactorx = 0x1000 - xw;

                            dj = data[yc1 + xc] & 0x00FFFFFF;
                            // A zero horizontal weight gives the right neighbour no influence, so
                            // it is not read, which also avoids reading past the row when a sample
                            // falls exactly on its last column.
                            if (xw == 0) {
                                dj1 = 0;
                            } else {
                                dj1 = data[yc1 + xc + 1] & 0x00FFFFFF;
                            }
                            // Uncached counterpart of the cached blend and lookup, with the same
                            // flag test on the upper-left source pixel.
                            d[dest + x] = ((data[yc1 + xc] & 0xFF000000) == 0) ? rgb[((dj & 0xFF) * scalefactorx + (dj1 & 0xFF) * xw) >> 12] & 0xFF0000FF | ((rgb[(((dj & 0xFF00) * scalefactorx + (dj1 & 0xFF00) * xw) >> 20) & 0xFF]) & 0xFF00) | ((rgb[(((((dj & 0x00FF0000) >> 8) * scalefactorx + ((dj1 & 0x00FF0000) >> 8) * xw) >> 20) & 0xFF)]) & 0x00FF0000) : ((dj & 0xFF) * scalefactorx + (dj1 & 0xFF) * xw) >> 12 | (((dj & 0xFF00) * scalefactorx + (dj1 & 0xFF00) * xw) >> 12) & 0xFF00 | ((((dj & 0x00FF0000) >> 8) * scalefactorx + ((dj1 & 0x00FF0000) >> 8) * xw) >> 4) & 0xFF0000; // RGB oder Grey
                        }
                    } else {
                        for (x = 0; x < wi; x++) {
                            final int xc = (xoffs >> 16);
                            xw = (xoffs >> 4) & 0xFFF;
                            xoffs += xstep;
                            final int scalefactorx = 0x1000 - xw;

                            // Vertical blend of the left pixel, recomputed for every output pixel
                            // in this branch.
                            dj = (((data[yc1 + xc] & 0xFF) * iyw + (data[yc2 + xc] & 0xFF) * yw) >> 12) | (((data[yc1 + xc] & 0xFF00) * iyw + (data[yc2 + xc] & 0xFF00) * yw) >> 12) & 0xFF00 | ((((data[yc1 + xc] & 0x00FF0000) >> 8) * iyw + ((data[yc2 + xc] & 0x00FF0000) >> 8) * yw) >> 4) & 0xFF0000; // RGB oder Grey
                            if (xw == 0) {
                                dj1 = 0;
                            } else {
                                dj1 = (((data[yc1 + xc + 1] & 0xFF) * iyw + (data[yc2 + xc + 1] & 0xFF) * yw) >> 12) | (((data[yc1 + xc + 1] & 0xFF00) * iyw + (data[yc2 + xc + 1] & 0xFF00) * yw) >> 12) & 0xFF00 | ((((data[yc1 + xc + 1] & 0x00FF0000) >> 8) * iyw + ((data[yc2 + xc + 1] & 0x00FF0000) >> 8) * yw) >> 4) & 0xFF0000; // RGB oder Grey
                            }
                            d[dest + x] = ((data[yc1 + xc] & 0xFF000000) == 0) ? rgb[((dj & 0xFF) * scalefactorx + (dj1 & 0xFF) * xw) >> 12] & 0xFF0000FF | ((rgb[(((dj & 0xFF00) * scalefactorx + (dj1 & 0xFF00) * xw) >> 20) & 0xFF]) & 0xFF00) | ((rgb[(((((dj & 0x00FF0000) >> 8) * scalefactorx + ((dj1 & 0x00FF0000) >> 8) * xw) >> 20) & 0xFF)]) & 0x00FF0000) : ((dj & 0xFF) * scalefactorx + (dj1 & 0xFF) * xw) >> 12 | (((dj & 0xFF00) * scalefactorx + (dj1 & 0xFF00) * xw) >> 12) & 0xFF00 | ((((dj & 0x00FF0000) >> 8) * scalefactorx + ((dj1 & 0x00FF0000) >> 8) * xw) >> 4) & 0xFF0000;  // RGB oder Grey
                        }
                    }
                    yoffs += ystep;
                }
            }
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            // An out-of-range read aborts the whole rendering here: pixels already written stay,
            // the rest of d is left unchanged, and the error is logged, not rethrown.
            LOGGER.error("Malformed pixel data", aioobe);
        }
    }

    @Override
    protected void enlarge(
            Object destArr,
            int wi, int hi, int iofs, int iline, // output area
            int xofrac, int yofrac, // offset in input pixels (8 bit decimals)
            int wfrac, int hfrac,  // size in input pixels (8 bit decimals)
            int lutOffset) {
        // Collects array, row stride and high bit once and forwards them with dataOffset 0, so the
        // frame starts at the beginning of the array.
        try (IPixelAccessor<?> pa = getAccessor()) {
            int[] data = (int[]) pa.getData();
            int columns = this.pixelDataFrame.getWidth();
            int high_bit = this.pixelDataFrame.getHighBit();
            enlarge(destArr, wi, hi, iofs, iline, xofrac, yofrac, wfrac, hfrac, lutOffset, data, columns, high_bit, 0);
        }
    }

    /**
     * Same 16-bit fixed-point bilinear enlargement as enlargeWithLUTInt, without flag preparation
     * or table; dataOffset shifts each row index, so a frame can start anywhere in data. Weights
     * sum to 4096, so each output channel stays within 0..255 and the top byte of every written
     * value is 0.
     */
    private void enlarge(
            Object destArr,
            int wi, int hi, int iofs, int iline, // output area
            int xofrac, int yofrac, // offset in input pixels (8 bit decimals)
            int wfrac, int hfrac,  // size in input pixels (8 bit decimals)
            int lutOffset,
            int[] data,
            int columns,
            int high_bit,
            int dataOffset) {

        int[] d = (int[]) destArr;

        // Division by wi - 1 and hi - 1 requires at least two output pixels in each direction; a
        // single one makes these integer divisions throw ArithmeticException.
        final int xstep = (((wfrac - (256)) << 8) / (wi - 1));
        final int ystep = (((hfrac - (256)) << 8) / (hi - 1));
        int xoffs = xofrac << 8;
        int yoffs = yofrac << 8;

        int dj = 0;
        int dj1 = 0;
        int xw = 0;
        int y, x;
        int oldxw;
        try {
            if (xstep < 65535 && ystep < 65535) {
                final int lastColumnIndex = columns - 1;
                for (y = 0; y < hi; y++) {
                    xoffs = xofrac << 8;
                    // dataOffset is added to the row start only; yc2 and the column indices
                    // inherit it.
                    final int yc1 = (yoffs >> 16) * columns + dataOffset;
                    final int yc2 = yc1 + columns;
                    final int yw = (yoffs >> 4) & 0xFFF;
                    final int iyw = 0x1000 - yw;
                    final int dest = iofs + (y * iline);
                    oldxw = (0xFFFFF);
                    for (x = 0; x < wi; x++) {
                        final int xc = (xoffs >> 16);
                        xw = (xoffs >> 4) & 0xFFF;
                        xoffs += xstep;
                        final int scalefactorx = 0x1000 - xw;
                        // Same cache test as in enlargeWithLUTInt: the blended pair is recomputed
                        // only when the fraction did not grow, meaning a new source column or the
                        // row's first pixel.
                        if (xw <= oldxw) {
                            if (yw == 0) {
                                dj = data[yc1 + xc] & 0x00FFFFFF;
                            } else {
                                dj = (((data[yc1 + xc] & 0xFF) * iyw + (data[yc2 + xc] & 0xFF) * yw) >> 12) | (((data[yc1 + xc] & 0xFF00) * iyw + (data[yc2 + xc] & 0xFF00) * yw) >> 12) & 0xFF00 | ((((data[yc1 + xc] & 0x00FF0000) >> 8) * iyw + ((data[yc2 + xc] & 0x00FF0000) >> 8) * yw) >> 4) & 0xFF0000; // RGB oder Grey
                            }
                            if (xc == lastColumnIndex) {
                                dj1 = 0;
                            } else {
                                if (yw == 0) {
                                    dj1 = data[yc1 + xc + 1] & 0x00FFFFFF;
                                } else {
                                    dj1 = (((data[yc1 + xc + 1] & 0xFF) * iyw + (data[yc2 + xc + 1] & 0xFF) * yw) >> 12) | (((data[yc1 + xc + 1] & 0xFF00) * iyw + (data[yc2 + xc + 1] & 0xFF00) * yw) >> 12) & 0xFF00 | ((((data[yc1 + xc + 1] & 0x00FF0000) >> 8) * iyw + ((data[yc2 + xc + 1] & 0x00FF0000) >> 8) * yw) >> 4) & 0xFF0000; // RGB oder Grey
                                }
                            }
                        }
                        oldxw = xw;
                        // The horizontal blend is written directly, without any table.
                        d[dest + x] = ((dj & 0xFF) * scalefactorx + (dj1 & 0xFF) * xw) >> 12 | (((dj & 0xFF00) * scalefactorx + (dj1 & 0xFF00) * xw) >> 12) & 0xFF00 | ((((dj & 0x00FF0000) >> 8) * scalefactorx + ((dj1 & 0x00FF0000) >> 8) * xw) >> 4) & 0xFF0000; // RGB oder Grey
                    }
                    yoffs += ystep;
                }
            } else {
                // Uncached loops matching those of enlargeWithLUTInt, minus the table and the flag
                // test.
                for (y = 0; y < hi; y++) {
                    xoffs = xofrac << 8;
                    final int yc1 = (yoffs >> 16) * columns + dataOffset;
                    final int yc2 = yc1 + columns;
                    final int yw = (yoffs >> 4) & 0xFFF;
                    final int iyw = 0x1000 - yw;
                    final int dest = iofs + (y * iline);
                    if (yw == 0) {

                        for (x = 0; x < wi; x++) {
                            final int xc = (xoffs >> 16);
                            xw = (xoffs >> 4) & 0xFFF;
                            xoffs += xstep;
                            final int scalefactorx = 0x1000 - xw;

                            dj = data[yc1 + xc] & 0x00FFFFFF;
                            if (xw == 0) {
                                dj1 = 0;
                            } else {
                                dj1 = data[yc1 + xc + 1] & 0x00FFFFFF; // RGB oder Grey
                            }
                            d[dest + x] = ((dj & 0xFF) * scalefactorx + (dj1 & 0xFF) * xw) >> 12 | (((dj & 0xFF00) * scalefactorx + (dj1 & 0xFF00) * xw) >> 12) & 0xFF00 | ((((dj & 0x00FF0000) >> 8) * scalefactorx + ((dj1 & 0x00FF0000) >> 8) * xw) >> 4) & 0xFF0000; // RGB oder Grey
                        }
                    } else {
                        for (x = 0; x < wi; x++) {
                            final int xc = (xoffs >> 16);
                            xw = (xoffs >> 4) & 0xFFF;
                            xoffs += xstep;
                            final int scalefactorx = 0x1000 - xw;

                            dj = (((data[yc1 + xc] & 0xFF) * iyw + (data[yc2 + xc] & 0xFF) * yw) >> 12) | (((data[yc1 + xc] & 0xFF00) * iyw + (data[yc2 + xc] & 0xFF00) * yw) >> 12) & 0xFF00 | ((((data[yc1 + xc] & 0x00FF0000) >> 8) * iyw + ((data[yc2 + xc] & 0x00FF0000) >> 8) * yw) >> 4) & 0xFF0000; // RGB oder Grey
                            if (xw == 0) {
                                dj1 = 0;
                            } else {
                                dj1 = (((data[yc1 + xc + 1] & 0xFF) * iyw + (data[yc2 + xc + 1] & 0xFF) * yw) >> 12) | (((data[yc1 + xc + 1] & 0xFF00) * iyw + (data[yc2 + xc + 1] & 0xFF00) * yw) >> 12) & 0xFF00 | ((((data[yc1 + xc + 1] & 0x00FF0000) >> 8) * iyw + ((data[yc2 + xc + 1] & 0x00FF0000) >> 8) * yw) >> 4) & 0xFF0000;
                            }
                            d[dest + x] = ((dj & 0xFF) * scalefactorx + (dj1 & 0xFF) * xw) >> 12 | (((dj & 0xFF00) * scalefactorx + (dj1 & 0xFF00) * xw) >> 12) & 0xFF00 | ((((dj & 0x00FF0000) >> 8) * scalefactorx + ((dj1 & 0x00FF0000) >> 8) * xw) >> 4) & 0xFF0000; // RGB oder Grey
                        }
                    }
                    yoffs += ystep;
                }
            }
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            // Same handling as in enlargeWithLUTInt: logged and not rethrown, leaving the
            // remaining output unwritten.
            LOGGER.error("Malformed pixel data", aioobe);
        }
    }

    @Override
    protected void copyFull(
            Object dest,
            int wi, int hi, int iofs, int iline,
            int xo, int yo, int lutOffset) {

        // Unscaled copy of wi by hi pixels; values are copied raw, top byte included.
        try (IPixelAccessor<?> pa = getAccessor()) {
            int[] data = (int[]) pa.getData();
            int columns = this.pixelDataFrame.getWidth();
            int[] d = (int[]) dest;
            int desto = iofs;
            // Start index of the copied block: column xo of row yo.
            int src = xo + yo * columns;
            for (int y = 0; y < hi; y++) {
                // One System.arraycopy per row; source rows are columns apart and destination rows
                // iline apart, and both ranges must lie inside their arrays or arraycopy throws.
                System.arraycopy(data, src, d, desto, wi);
                desto += iline;
                src += columns;
            }
        }
    }

    // generic copy full image with lut support; pixels with alpha bits set are copied without lut
    @Override
    protected void copyFullWithLUT(
            int[] d,
            int wi, int hi, int iofs, int iline,
            int xo, int yo,
            int[] rgb,
            int lutOffset) {
        // Unscaled copy through the table: unflagged pixels have each channel looked up
        // separately, flagged pixels are written unchanged with their top byte still set.
        try (IPixelAccessor<?> pa = getAccessor()) {
            int[] data = (int[]) pa.getData();
            if (windowableGray) {
                data = prepareForWindowingGray(data);
            } else {
                data = clearAlpha(data);
            }
            int columns = this.pixelDataFrame.getWidth();
            int desto = iofs;
            int src = xo + yo * columns;
            for (int y = 0; y < hi; y++) {
                for (int x = 0; x < wi; x++) {
                    d[desto + x] = ((data[src + x] & 0xFF000000) == 0) ? rgb[data[src + x] & 0xFF] & 0xFF0000FF | rgb[(data[src + x] & 0xFF00) >> 8] & 0xFF00 | rgb[(data[src + x] & 0xFF0000) >> 16] & 0xFF0000 : data[src + x]; // RGB oder Grey
                }
                desto += iline;
                src += columns;
            }
        }
    }

    /**
     * Zeroes the top byte of each entry in place and returns the same array; afterwards no pixel
     * is flagged, so the LUT paths window them all.
     */
    private int[] clearAlpha(final int[] aRGB) {
        for (int i = 0; i < aRGB.length; i++) {
            aRGB[i] &= 0x00FFFFFF;
        }
        return aRGB;
    }

    /**
     * Bilinear resampling with 8 fractional bits (256 is one source pixel). Source index and
     * 0..255 weight per destination column are computed once into srcIndexX and srcWeightX_8fp;
     * each row computes its own Y pair. srcIndexStepX and srcIndexStepY are the array distances
     * for one source step per axis. destWidth and destHeight must be at least 2, otherwise the
     * divisors destWidth - 1 and destHeight - 1 are zero and the long division throws.
     */
    @Override
    protected void extractBilinear(
            Object destination,
            final int destWidth, final int destHeight, final int destOffset, final int destLineLength,
            final int srcIndexStepX, final int srcIndexStepY, final int signumX, final int signumY,
            final int srcOriginX_8fp, final int srcOriginY_8fp, final int srcWidth_8fp, final int srcHeight_8fp,
            final int lutOffset) {

        // Both arrays must be int[]; the casts throw ClassCastException otherwise.
        try (IPixelAccessor<?> pa = getAccessor()) {
            final int[] src = (int[]) pa.getData();
            final int[] dest = (int[]) destination;

            final int srcIndexX[] = new int[destWidth];
            final int srcWeightX_8fp[] = new int[destWidth];
            // Span from the first to the last sample: the source extent minus one pixel in its own
            // direction, in long so numerator * x cannot overflow. Example: origin 0, width 768 (3
            // pixels), signum 1 and destWidth 5 give positions 0, 128, 256, 384, 512, i.e. indices
            // 0, 0, 1, 1, 2 with weights 0, 128, 0, 128, 0.
            final long numeratorX_8fp = srcWidth_8fp - 256 * (long) signumX;
            final long divisorX = destWidth - 1L;
            int deltaSrcOriginX_8fp = 0;
            // For a negative width, positions decrease with x, and the origin is moved back by one
            // whole pixel (256) before stepping.
            if (srcWidth_8fp < 0) {
                deltaSrcOriginX_8fp = -256;
            }
            int x;
            for (x = 0; x < destWidth; x++) {
                final int srcIndexX_8fp = (int) (srcOriginX_8fp + deltaSrcOriginX_8fp + (numeratorX_8fp * x / divisorX));
                // The integer part is pre-multiplied by the X step so the inner loop only adds
                // srcIndexY; the fractional byte becomes the weight of the next sample along X.
                srcIndexX[x] = srcIndexStepX * (srcIndexX_8fp >> 8);
                srcWeightX_8fp[x] = (srcIndexX_8fp & 0xFF);
            }

            final long numeratorY_8fp = srcHeight_8fp - 256 * (long) signumY;
            final long divisorY = destHeight - 1L;
            int deltaSrcOriginY_8fp = 0;
            if (srcHeight_8fp < 0) {
                deltaSrcOriginY_8fp = -256;
            }
            int destIndexBase = destOffset;
            for (int y = 0; y < destHeight; y++) {
                final int srcIndexY_8fp = (int) (srcOriginY_8fp + deltaSrcOriginY_8fp + (numeratorY_8fp * y / divisorY));
                // Row index pre-multiplied by the Y step; its fractional byte weights the pixel
                // srcIndexStepY further on.
                final int srcIndexY = srcIndexStepY * (srcIndexY_8fp >> 8);
                final int srcWeightY_8fp = (srcIndexY_8fp & 0xFF);

                // Rows landing exactly on a source row skip the vertical blend and read nothing
                // from the next row.
                if (srcWeightY_8fp == 0) {
                    for (x = 0; x < destWidth; x++) {
                        int destValue;
                        final int srcIndex = srcIndexX[x] + srcIndexY;
                        // Exact hit in both directions: the pixel is copied with its top byte
                        // cleared.
                        if (srcWeightX_8fp[x] == 0) {
                            destValue = src[srcIndex] & 0x00FFFFFF;
                        } else {
                            // Horizontal blend per channel with weights 256 - w and w; each
                            // channel is shifted down to 0..255 first, so products stay below 2^16
                            // before >> 8.
                            destValue = ((src[srcIndex] & 0xFF) * (256 - srcWeightX_8fp[x]) + (src[srcIndex + srcIndexStepX] & 0xFF) * srcWeightX_8fp[x]) >> 8 |
                                    ((((src[srcIndex] & 0xFF00) >> 8) * (256 - srcWeightX_8fp[x]) + ((src[srcIndex + srcIndexStepX] & 0xFF00) >> 8) * srcWeightX_8fp[x]) >> 8) << 8 |
                                    ((((src[srcIndex] & 0xFF0000) >> 16) * (256 - srcWeightX_8fp[x]) + ((src[srcIndex + srcIndexStepX] & 0xFF0000) >> 16) * srcWeightX_8fp[x]) >> 8) << 16; //RGB oder Grey
                        }
                        dest[destIndexBase + x] = destValue;
                    }
                } else {
                    for (x = 0; x < destWidth; x++) {
                        int destValue;
                        final int srcIndex = srcIndexX[x] + srcIndexY;
                        // Exact column hit: vertical blend only, with the pixel srcIndexStepY
                        // further on.
                        if (srcWeightX_8fp[x] == 0) {
                            destValue = ((src[srcIndex] & 0xFF) * (256 - srcWeightY_8fp) + (src[srcIndex + srcIndexStepY] & 0xFF) * srcWeightY_8fp) >> 8 |
                                    ((((src[srcIndex] & 0xFF00) >> 8) * (256 - srcWeightY_8fp) + ((src[srcIndex + srcIndexStepY] & 0xFF00) >> 8) * srcWeightY_8fp) >> 8) << 8 |
                                    ((((src[srcIndex] & 0xFF0000) >> 16) * (256 - srcWeightY_8fp) + ((src[srcIndex + srcIndexStepY] & 0xFF0000) >> 16) * srcWeightY_8fp) >> 8) << 16; //RGB oder Grey
                        } else {
                            // Full bilinear: each channel is blended along X, the two results
                            // along Y, and >> 16 removes both 8-bit weights; the largest
                            // intermediate, 255 * 256 * 256, fits an int. Example: values 0 and
                            // 100 in each row with both weights 128 give 12800 per row, 3276800
                            // after the Y blend, and 50 after >> 16.
                            destValue =
                                    ((((src[srcIndex] & 0xFF) * (256 - srcWeightX_8fp[x]) + (src[srcIndex + srcIndexStepX] & 0xFF) * srcWeightX_8fp[x]) * (256 - srcWeightY_8fp) +
                                            ((src[srcIndex + srcIndexStepY] & 0xFF) * (256 - srcWeightX_8fp[x]) + (src[srcIndex + srcIndexStepX + srcIndexStepY] & 0xFF) * srcWeightX_8fp[x]) * srcWeightY_8fp) >> 16) |
                                            ((((((src[srcIndex] & 0xFF00) >> 8) * (256 - srcWeightX_8fp[x]) + ((src[srcIndex + srcIndexStepX] & 0xFF00) >> 8) * srcWeightX_8fp[x]) * (256 - srcWeightY_8fp) +
                                                    (((src[srcIndex + srcIndexStepY] & 0xFF00) >> 8) * (256 - srcWeightX_8fp[x]) + ((src[srcIndex + srcIndexStepX + srcIndexStepY] & 0xFF00) >> 8) * srcWeightX_8fp[x]) * srcWeightY_8fp) >> 16) << 8) |
                                            ((((((src[srcIndex] & 0xFF0000) >> 16) * (256 - srcWeightX_8fp[x]) + ((src[srcIndex + srcIndexStepX] & 0xFF0000) >> 16) * srcWeightX_8fp[x]) * (256 - srcWeightY_8fp) +
                                                    (((src[srcIndex + srcIndexStepY] & 0xFF0000) >> 16) * (256 - srcWeightX_8fp[x]) + ((src[srcIndex + srcIndexStepX + srcIndexStepY] & 0xFF0000) >> 16) * srcWeightX_8fp[x]) * srcWeightY_8fp) >> 16) << 16); //RGB oder Grey
                        }
                        dest[destIndexBase + x] = destValue;
                    }
                }
                destIndexBase += destLineLength;
            }
        }
    }

    /**
     * Bilinear path with windowing: same index and weight tables as extractBilinear, after
     * flagging or clearing the array in place. The flag of the first blended source pixel chooses
     * between looking up each interpolated channel in rgb and writing the interpolated value
     * directly.
     */
    @Override
    protected void extractBilinearWithLUT(
            int[] dest,
            final int destWidth, final int destHeight, final int destOffset, final int destLineLength,
            final int srcIndexStepX, final int srcIndexStepY, final int signumX, final int signumY,
            final int srcOriginX_8fp, final int srcOriginY_8fp, final int srcWidth_8fp, final int srcHeight_8fp,
            final int[] rgb, final int lutOffset) {

        try (IPixelAccessor<?> pa = getAccessor()) {
            int[] src = (int[]) pa.getData();
            if (windowableGray) {
                src = prepareForWindowingGray(src);
            } else {
                src = clearAlpha(src);
            }
            final int srcIndexX[] = new int[destWidth];
            final int srcWeightX_8fp[] = new int[destWidth];
            final long numeratorX_8fp = srcWidth_8fp - 256 * (long) signumX;
            final long divisorX = destWidth - 1L;
            int deltaSrcOriginX_8fp = 0;
            if (srcWidth_8fp < 0) {
                deltaSrcOriginX_8fp = -256;
            }
            int x;
            for (x = 0; x < destWidth; x++) {
                final int srcIndexX_8fp = (int) (srcOriginX_8fp + deltaSrcOriginX_8fp + (numeratorX_8fp * x / divisorX));
                srcIndexX[x] = srcIndexStepX * (srcIndexX_8fp >> 8);
                srcWeightX_8fp[x] = (srcIndexX_8fp & 0xFF);
            }

            final long numeratorY_8fp = srcHeight_8fp - 256 * (long) signumY;
            final long divisorY = destHeight - 1L;
            int deltaSrcOriginY_8fp = 0;
            if (srcHeight_8fp < 0) {
                deltaSrcOriginY_8fp = -256;
            }
            int destIndexBase = destOffset;
            for (int y = 0; y < destHeight; y++) {
                final int srcIndexY_8fp = (int) (srcOriginY_8fp + deltaSrcOriginY_8fp + (numeratorY_8fp * y / divisorY));
                final int srcIndexY = srcIndexStepY * (srcIndexY_8fp >> 8);
                final int srcWeightY_8fp = (srcIndexY_8fp & 0xFF);
                if (srcWeightY_8fp == 0) {
                    for (x = 0; x < destWidth; x++) {
                        int srcValue;
                        final int srcIndex = srcIndexX[x] + srcIndexY;
                        if (srcWeightX_8fp[x] == 0) {
                            // Exact hit: table lookup per channel, or the raw pixel with its top
                            // byte cleared when flagged.
                            srcValue = ((src[srcIndex] & 0xFF000000) == 0) ? rgb[src[srcIndex] & 0xFF] & 0xFF0000FF | rgb[(src[srcIndex] & 0xFF00) >> 8] & 0xFF00 | rgb[(src[srcIndex] & 0xFF0000) >> 16] & 0xFF0000 : src[srcIndex] & 0xFFFFFF;
                        } else {
                            // The blended channel value is the table index, so interpolation
                            // happens before windowing, not after.
                            srcValue = ((src[srcIndex] & 0xFF000000) == 0)
                                    ? rgb[((src[srcIndex] & 0xFF) * (256 - srcWeightX_8fp[x]) + (src[srcIndex + srcIndexStepX] & 0xFF) * srcWeightX_8fp[x]) >> 8] & 0xFF0000FF
                                    | rgb[(((src[srcIndex] & 0xFF00) >> 8) * (256 - srcWeightX_8fp[x]) + ((src[srcIndex + srcIndexStepX] & 0xFF00) >> 8) * srcWeightX_8fp[x]) >> 8] & 0xFF00
                                    | rgb[(((src[srcIndex] & 0xFF0000) >> 16) * (256 - srcWeightX_8fp[x]) + ((src[srcIndex + srcIndexStepX] & 0xFF0000) >> 16) * srcWeightX_8fp[x]) >> 8] & 0xFF0000
                                    : ((src[srcIndex] & 0xFF) * (256 - srcWeightX_8fp[x]) + (src[srcIndex + srcIndexStepX] & 0xFF) * srcWeightX_8fp[x]) >> 8 |
                                    ((((src[srcIndex] & 0xFF00) >> 8) * (256 - srcWeightX_8fp[x]) + ((src[srcIndex + srcIndexStepX] & 0xFF00) >> 8) * srcWeightX_8fp[x]) >> 8) << 8 |
                                    ((((src[srcIndex] & 0xFF0000) >> 16) * (256 - srcWeightX_8fp[x]) + ((src[srcIndex + srcIndexStepX] & 0xFF0000) >> 16) * srcWeightX_8fp[x]) >> 8) << 16; //RGB oder Grey
                        }
                        dest[destIndexBase + x] = srcValue;
                    }
                } else {
                    for (x = 0; x < destWidth; x++) {
                        int srcValue;
                        final int srcIndex = srcIndexX[x] + srcIndexY;
                        if (srcWeightX_8fp[x] == 0) {
                            srcValue = ((src[srcIndex] & 0xFF000000) == 0)
                                    ? rgb[((src[srcIndex] & 0xFF) * (256 - srcWeightY_8fp) + (src[srcIndex + srcIndexStepY] & 0xFF) * srcWeightY_8fp) >> 8] & 0xFF0000FF
                                    | rgb[(((src[srcIndex] & 0xFF00) >> 8) * (256 - srcWeightY_8fp) + ((src[srcIndex + srcIndexStepY] & 0xFF00) >> 8) * srcWeightY_8fp) >> 8] & 0xFF00
                                    | rgb[(((src[srcIndex] & 0xFF0000) >> 16) * (256 - srcWeightY_8fp) + ((src[srcIndex + srcIndexStepY] & 0xFF0000) >> 16) * srcWeightY_8fp) >> 8] & 0xFF0000
                                    : ((src[srcIndex] & 0xFF) * (256 - srcWeightY_8fp) + (src[srcIndex + srcIndexStepY] & 0xFF) * srcWeightY_8fp) >> 8 |
                                    ((((src[srcIndex] & 0xFF00) >> 8) * (256 - srcWeightY_8fp) + ((src[srcIndex + srcIndexStepY] & 0xFF00) >> 8) * srcWeightY_8fp) >> 8) << 8 |
                                    ((((src[srcIndex] & 0xFF0000) >> 16) * (256 - srcWeightY_8fp) + ((src[srcIndex + srcIndexStepY] & 0xFF0000) >> 16) * srcWeightY_8fp) >> 8) << 16; //RGB oder Grey
                        } else {
                            // Four-pixel blend; the result after >> 16 is already 0..255 and
                            // serves directly as the index.
                            srcValue = ((src[srcIndex] & 0xFF000000) == 0)
                                    ? rgb[(((src[srcIndex] & 0xFF) * (256 - srcWeightX_8fp[x]) + (src[srcIndex + srcIndexStepX] & 0xFF) * srcWeightX_8fp[x]) * (256 - srcWeightY_8fp) + ((src[srcIndex + srcIndexStepY] & 0xFF) * (256 - srcWeightX_8fp[x]) + (src[srcIndex + srcIndexStepX + srcIndexStepY] & 0xFF) * srcWeightX_8fp[x]) * srcWeightY_8fp) >> 16] & 0xFF0000FF
                                    | rgb[((((src[srcIndex] & 0xFF00) >> 8) * (256 - srcWeightX_8fp[x]) + ((src[srcIndex + srcIndexStepX] & 0xFF00) >> 8) * srcWeightX_8fp[x]) * (256 - srcWeightY_8fp) + (((src[srcIndex + srcIndexStepY] & 0xFF00) >> 8) * (256 - srcWeightX_8fp[x]) + ((src[srcIndex + srcIndexStepX + srcIndexStepY] & 0xFF00) >> 8) * srcWeightX_8fp[x]) * srcWeightY_8fp) >> 16] & 0xFF00
                                    | rgb[((((src[srcIndex] & 0xFF0000) >> 16) * (256 - srcWeightX_8fp[x]) + ((src[srcIndex + srcIndexStepX] & 0xFF0000) >> 16) * srcWeightX_8fp[x]) * (256 - srcWeightY_8fp) + (((src[srcIndex + srcIndexStepY] & 0xFF0000) >> 16) * (256 - srcWeightX_8fp[x]) + ((src[srcIndex + srcIndexStepX + srcIndexStepY] & 0xFF0000) >> 16) * srcWeightX_8fp[x]) * srcWeightY_8fp) >> 16] & 0xFF0000
                                    : ((((src[srcIndex] & 0xFF) * (256 - srcWeightX_8fp[x]) + (src[srcIndex + srcIndexStepX] & 0xFF) * srcWeightX_8fp[x]) * (256 - srcWeightY_8fp) +
                                            ((src[srcIndex + srcIndexStepY] & 0xFF) * (256 - srcWeightX_8fp[x]) + (src[srcIndex + srcIndexStepX + srcIndexStepY] & 0xFF) * srcWeightX_8fp[x]) * srcWeightY_8fp) >> 16) |
                                            ((((((src[srcIndex] & 0xFF00) >> 8) * (256 - srcWeightX_8fp[x]) + ((src[srcIndex + srcIndexStepX] & 0xFF00) >> 8) * srcWeightX_8fp[x]) * (256 - srcWeightY_8fp) +
                                                    (((src[srcIndex + srcIndexStepY] & 0xFF00) >> 8) * (256 - srcWeightX_8fp[x]) + ((src[srcIndex + srcIndexStepX + srcIndexStepY] & 0xFF00) >> 8) * srcWeightX_8fp[x]) * srcWeightY_8fp) >> 16) << 8) |
                                            ((((((src[srcIndex] & 0xFF0000) >> 16) * (256 - srcWeightX_8fp[x]) + ((src[srcIndex + srcIndexStepX] & 0xFF0000) >> 16) * srcWeightX_8fp[x]) * (256 - srcWeightY_8fp) +
                                                    (((src[srcIndex + srcIndexStepY] & 0xFF0000) >> 16) * (256 - srcWeightX_8fp[x]) + ((src[srcIndex + srcIndexStepX + srcIndexStepY] & 0xFF0000) >> 16) * srcWeightX_8fp[x]) * srcWeightY_8fp) >> 16) << 16); //RGB oder Grey
                        }
                        dest[destIndexBase + x] = srcValue;
                    }
                }
                destIndexBase += destLineLength;
            }
        }
    }

    /**
     * Nearest-neighbour resampling with 8 fractional bits: each destination pixel takes the source
     * pixel at the floor of origin plus extent times position over count, with no blending, so
     * values are copied as stored, top byte included.
     */
    @Override
    protected void extractNearestNeighbor(
            Object destination,
            final int destWidth, final int destHeight, final int destOffset, final int destLineLength,
            final int srcIndexStepX, final int srcIndexStepY,
            final int srcOriginX_8fp, final int srcOriginY_8fp, final int srcWidth_8fp, final int srcHeight_8fp,
            final int lutOffset) {

        try (IPixelAccessor<?> pa = getAccessor()) {
            final int[] src = (int[]) pa.getData();
            int[] dest = (int[]) destination;

            // One source index per destination column, computed once and reused for every row.
            final int srcIndexX[] = new int[destWidth];
            long deltaX = 0;
            // With a negative width, x + 1 is used so sampling starts one step in from the origin.
            // Example: origin 1024, width -1024 and destWidth 4 give positions 768, 512, 256, 0,
            // i.e. columns 3, 2, 1, 0; without the shift the first position would be 1024, column
            // 4.
            if (srcWidth_8fp < 0) {
                deltaX = 1;
            }
            int x;
            for (x = 0; x < destWidth; x++) {
                // Precedence applies >> 8 to the whole sum before the index step multiplies it;
                // deltaX is long, so the product with srcWidth_8fp is computed in long.
                srcIndexX[x] =
                        (int) (srcIndexStepX * (srcOriginX_8fp + (srcWidth_8fp * (x + deltaX) / destWidth) >> 8));
            }
            int firstY = 0;
            int endY = destHeight;
            // Same one-step shift for a negative height, done by running y over 1..destHeight
            // instead of 0..destHeight - 1.
            if (srcHeight_8fp < 0) {
                firstY++;
                endY++;
            }
            int destIndexBase = destOffset;
            for (long y = firstY; y < endY; y++) {
                // y is long, so srcHeight_8fp * y cannot overflow int before the division.
                final int srcIndexY = (int) (srcIndexStepY * (srcOriginY_8fp + (srcHeight_8fp * y / destHeight) >> 8));
                for (x = 0; x < destWidth; x++) {
                    dest[destIndexBase + x] = src[srcIndexX[x] + srcIndexY];
                }
                destIndexBase += destLineLength;
            }
        }
    }

    @Override
    protected void extractNearestNeighborWithLUT(
            int[] dest,
            final int destWidth, final int destHeight, final int destOffset, final int destLineLength,
            final int srcIndexStepX, final int srcIndexStepY,
            final int srcOriginX_8fp, final int srcOriginY_8fp, final int srcWidth_8fp, final int srcHeight_8fp,
            final int[] rgb, final int lutOffset) {

        try (IPixelAccessor<?> pa = getAccessor()) {
            int[] src = (int[]) pa.getData();
            // Flags or clears the top byte in place; each sampled pixel then goes through rgb per
            // channel unless flagged, in which case it is copied raw with the flag byte.
            if (windowableGray) {
                src = prepareForWindowingGray(src);
            } else {
                src = clearAlpha(src);
            }
            final int srcIndexX[] = new int[destWidth];
            long deltaX = 0;
            if (srcWidth_8fp < 0) {
                deltaX = 1;
            }
            int x;
            for (x = 0; x < destWidth; x++) {
                srcIndexX[x] =
                        (int) (srcIndexStepX * (srcOriginX_8fp + (srcWidth_8fp * (x + deltaX) / destWidth) >> 8));
            }
            int firstY = 0;
            int endY = destHeight;
            if (srcHeight_8fp < 0) {
                firstY++;
                endY++;
            }
            int destIndexBase = destOffset;
            for (long y = firstY; y < endY; y++) {
                final int srcIndexY = (int) (srcIndexStepY * (srcOriginY_8fp + (srcHeight_8fp * y / destHeight) >> 8));
                for (x = 0; x < destWidth; x++) {
                    dest[destIndexBase + x] = ((src[srcIndexX[x] + srcIndexY] & 0xFF000000) == 0) ? rgb[src[srcIndexX[x] + srcIndexY] & 0xFF] & 0xFF0000FF | rgb[(src[srcIndexX[x] + srcIndexY] & 0xFF00) >> 8] & 0xFF00 | rgb[(src[srcIndexX[x] + srcIndexY] & 0xFF0000) >> 16] & 0xFF0000 : src[srcIndexX[x] + srcIndexY];
                }
                destIndexBase += destLineLength;
            }
        }
    }

    /**
     * Box-filter downsampling: destination column x covers source indices from srcIndexX[x - 1] up
     * to srcIndexX[x], rows likewise from srcIndexY to srcIndexYNext, and takes the per-channel
     * mean of that block. Neighbouring blocks share boundaries, so each source pixel in range is
     * counted once. Blocks of one pixel or less are copied raw instead.
     */
    @Override
    protected void extractSummedSubsampling(
            Object destination,
            final int destWidth, final int destHeight, final int destOffset, final int destLineLength,
            final int srcIndexStepX, final int srcIndexStepY, final int signumX, final int signumY,
            final int srcOriginX_8fp, final int srcOriginY_8fp, final int srcWidth_8fp, final int srcHeight_8fp,
            final int lutOffset) {
        try (IPixelAccessor<?> pa = getAccessor()) {
            final int[] src = (int[]) pa.getData();
            int[] dest = (int[]) destination;

            // destWidth + 1 boundaries; entry 0 is the origin, and lengthX[x] is the signed number
            // of source pixels in destination column x.
            final int srcIndexX[] = new int[destWidth + 1];
            final int lengthX[] = new int[destWidth + 1];
            long deltaSrcOriginX_8fp = 0;
            if (srcWidth_8fp < 0) {
                deltaSrcOriginX_8fp = -256;
            }
            // A negative width moves the origin back one pixel, as in extractBilinear.
            srcIndexX[0] = (int) (srcIndexStepX * ((srcOriginX_8fp + deltaSrcOriginX_8fp) >> 8));
            int x;
            for (x = 1; x <= destWidth; x++) {
                srcIndexX[x] =
                        (int) (srcIndexStepX * (srcOriginX_8fp + deltaSrcOriginX_8fp + ((long) srcWidth_8fp * x / destWidth) >> 8));
                // Example: origin 0, width 1024 (4 pixels), destWidth 2 and step 1 give boundaries
                // 0, 2, 4 and lengths 2 and 2.
                lengthX[x] = (srcIndexX[x] - srcIndexX[x - 1]) / srcIndexStepX;
            }
            int deltaSrcOriginY_8fp = 0;
            if (srcHeight_8fp < 0) {
                deltaSrcOriginY_8fp = -256;
            }
            // Index of the first source row, with the same one-pixel shift for a negative height.
            int srcIndexY = srcIndexStepY * ((srcOriginY_8fp + deltaSrcOriginY_8fp) >> 8);
            final int signedSrcIndexStepX = srcIndexStepX * signumX;
            final int signedSrcIndexStepY = srcIndexStepY * signumY;
            // Multiplying lengthY by both signs makes lengthX * lengthY a positive pixel count
            // when each length carries the sign of its axis.
            final int signumXY = signumX * signumY;
            int r, g, b;
            // Starts one before destOffset because x runs from 1.
            int destIndexBase = destOffset - 1;
            for (long y = 1; y <= destHeight; y++) {
                final int srcIndexYNext = (int) (srcIndexStepY * (srcOriginY_8fp + deltaSrcOriginY_8fp + ((long) srcHeight_8fp * y / destHeight) >> 8));
                int area;
                // Number of source rows in this destination row's block; its end boundary
                // srcIndexYNext is excluded.
                final int lengthY = (srcIndexYNext - srcIndexY) / srcIndexStepY * signumXY;
                for (x = 1; x <= destWidth; x++) {
                    area = lengthX[x] * lengthY;
                    // Areas of 1 or less take the block's first pixel unchanged, top byte
                    // included, which also keeps an empty block from dividing by zero.
                    if (area <= 1) {
                        dest[destIndexBase + x] = src[srcIndexX[x - 1] + srcIndexY];
                    } else {
                        r = 0;
                        g = 0;
                        b = 0;
                        // Walks the block with the signed steps until landing exactly on the next
                        // boundary; both boundaries are whole multiples of the step apart, which
                        // the != test relies on.
                        for (int indexY = srcIndexY; indexY != srcIndexYNext; indexY += signedSrcIndexStepY) {
                            for (int indexX = srcIndexX[x - 1]; indexX != srcIndexX[x]; indexX += signedSrcIndexStepX) {
                                r += (src[indexX + indexY] & 0x00FF0000) >> 16;   // RGB oder Grey
                                g += (src[indexX + indexY] & 0x0000FF00) >> 8;    // RGB oder Grey
                                b += (src[indexX + indexY] & 0x000000FF);         // RGB oder Grey
                            }
                        }
                        // Channel sums divided by the pixel count, truncating; the top byte of the
                        // result is 0. Example: blue 10, 20, 30 and 41 over area 4 gives 101 / 4 =
                        // 25.
                        dest[destIndexBase + x] = (b / area) | ((r / area) << 16) | ((g / area) << 8); // RGB oder Grey
                    }
                }
                // The end boundary of this block becomes the start of the next, so no source row
                // is skipped or counted twice.
                srcIndexY = srcIndexYNext;
                destIndexBase += destLineLength;
            }
        }
    }

    /**
     * Box filter with windowing; block boundaries and sums match extractSummedSubsampling, after
     * flagging or clearing the top byte in place.
     */
    @Override
    protected void extractSummedSubsamplingWithLUT(
            int[] dest,
            final int destWidth, final int destHeight, final int destOffset, final int destLineLength,
            final int srcIndexStepX, final int srcIndexStepY, final int signumX, final int signumY,
            final int srcOriginX_8fp, final int srcOriginY_8fp, final int srcWidth_8fp, final int srcHeight_8fp,
            final int[] rgb, final int lutOffset) {
        try (IPixelAccessor<?> pa = getAccessor()) {
            int[] src = (int[]) pa.getData();
            if (windowableGray) {
                src = prepareForWindowingGray(src);
            } else {
                src = clearAlpha(src);
            }
            final int srcIndexX[] = new int[destWidth + 1];
            final int lengthX[] = new int[destWidth + 1];
            long deltaSrcOriginX_8fp = 0;
            if (srcWidth_8fp < 0) {
                deltaSrcOriginX_8fp = -256;
            }
            srcIndexX[0] = (int) (srcIndexStepX * ((srcOriginX_8fp + deltaSrcOriginX_8fp) >> 8));
            int x;
            for (x = 1; x <= destWidth; x++) {
                srcIndexX[x] =
                        (int) (srcIndexStepX * (srcOriginX_8fp + deltaSrcOriginX_8fp + ((long) srcWidth_8fp * x / destWidth) >> 8));
                lengthX[x] = (srcIndexX[x] - srcIndexX[x - 1]) / srcIndexStepX;
            }
            int deltaSrcOriginY_8fp = 0;
            if (srcHeight_8fp < 0) {
                deltaSrcOriginY_8fp = -256;
            }
            int srcIndexY = srcIndexStepY * ((srcOriginY_8fp + deltaSrcOriginY_8fp) >> 8);
            final int signedSrcIndexStepX = srcIndexStepX * signumX;
            final int signedSrcIndexStepY = srcIndexStepY * signumY;
            final int signumXY = signumX * signumY;
            int r, g, b;
            int destIndexBase = destOffset - 1;
            for (long y = 1; y <= destHeight; y++) {
                final int srcIndexYNext = (int) (srcIndexStepY * (srcOriginY_8fp + deltaSrcOriginY_8fp + ((long) srcHeight_8fp * y / destHeight) >> 8));
                int area, value;
                final int lengthY = (srcIndexYNext - srcIndexY) / srcIndexStepY * signumXY;
                for (x = 1; x <= destWidth; x++) {
                    area = lengthX[x] * lengthY;
                    if (area <= 1) {
                        value = src[srcIndexX[x - 1] + srcIndexY];
                        // Single-pixel block: unflagged pixels take the low byte of each channel's
                        // table entry and shift it into place, unlike the other LUT paths, which
                        // mask the entry at the channel's own position; flagged pixels are copied
                        // raw.
                        dest[destIndexBase + x] = ((value & 0xFF000000) == 0) ? rgb[value & 0xFF] & 0x000000FF | ((rgb[(value & 0x00FF0000) >> 16] & 0xFF) << 16) | ((rgb[(value & 0x0000FF00) >> 8] & 0xFF) << 8) : value; // RGB oder Grey
                    } else {
                        b = 0;
                        r = 0;
                        g = 0;
                        for (int indexY = srcIndexY; indexY != srcIndexYNext; indexY += signedSrcIndexStepY) {
                            for (int indexX = srcIndexX[x - 1]; indexX != srcIndexX[x]; indexX += signedSrcIndexStepX) {
                                r += (src[indexX + indexY] & 0x00FF0000) >> 16;   // RGB oder Grey
                                g += (src[indexX + indexY] & 0x0000FF00) >> 8;    // RGB oder Grey
                                b += (src[indexX + indexY] & 0x000000FF);         // RGB oder Grey
                            }
                        }
                        // Averaged block: each channel mean is the table index, and the flag of
                        // the block's first source pixel chooses between table and raw mean.
                        dest[destIndexBase + x] = (((src[srcIndexX[x - 1] + srcIndexY] & 0xFF000000) == 0) ? rgb[b / area] & 0x000000FF | ((rgb[r / area] & 0xFF) << 16) | ((rgb[g / area] & 0xFF) << 8) : b / area | ((r / area) << 16) | ((g / area) << 8)); // RGB oder Grey

                    }
                }
                srcIndexY = srcIndexYNext;
                destIndexBase += destLineLength;
            }
        }
    }

    /**
     * Writes the frame into the dataset as 8-bit unsigned RGB: the image pixel attributes are set
     * first, then the int array is expanded to three bytes per pixel.
     */
    @Override
    public void storeToDicom(Attributes ds) {
        try (IPixelAccessor<?> pa = getAccessor()) {
            int[] data = (int[]) pa.getData();
            final int length = data.length;
            // Three samples, photometric RGB and planar configuration 0, the DICOM colour-by-pixel
            // layout with R, G and B interleaved per pixel.
            ds.setInt(Tag.SamplesPerPixel, VR.US, 3);
            ds.setString(Tag.PhotometricInterpretation, VR.CS, "RGB");
            ds.setInt(Tag.PlanarConfiguration, VR.US, 0);
            ds.setInt(Tag.Rows, VR.US, getRows());
            ds.setInt(Tag.Columns, VR.US, getColumns());
            // 8 bits allocated and stored, high bit 7 and pixel representation 0 describe unsigned
            // 0..255 samples, matching the byte extraction below; the top flag byte is not
            // written.
            ds.setInt(Tag.BitsAllocated, VR.US, 8);
            ds.setInt(Tag.BitsStored, VR.US, 8);
            ds.setInt(Tag.HighBit, VR.US, 7);
            ds.setInt(Tag.PixelRepresentation, VR.US, 0);
            // Buffer of 3 * length bytes from the memory pool; 3L keeps the size computation in
            // long.
            byte[] bd = DataCacheProviderFactory.getMemoryPool().allocBytes(3L * length);
            int d = 0;
            for (int i = 0; i < data.length; i++) {
                // Bits 16-23 are written first, then 8-15, then 0-7, so the packed int holds red
                // in its third byte and blue in its lowest.
                bd[d++] = (byte) ((data[i] >> 16) & 0xFF);
                bd[d++] = (byte) ((data[i] >> 8) & 0xFF);
                bd[d++] = (byte) (data[i] & 0xFF);
            }
            // The interleaved bytes are stored as an OB (other byte) element.
            ds.setBytes(Tag.PixelData, VR.OB, bd);
        }
    }
}
