/*
 * Holds one 16-bit pixel frame, read as a short array through a closable pixel accessor, and turns
 * it into display buffers, region statistics and DICOM pixel data. Each overriding method opens
 * the accessor in try-with-resources and works only while it is open; the private helpers receive
 * the array or accessor from their caller. Width, height, high bit and signedness come from the
 * shared pixelDataFrame. Resampling comes in pairs: one variant writes 16-bit values with
 * lutOffset added, and its WithLUT twin masks that value with the accessor's mask and writes the
 * matching rgb entry. Fast subsampling, enlarging, bilinear, nearest-neighbour and box-averaging
 * paths each use their own fixed-point position format.
 */
package com.dordarex.base.data;

import com.renvorio.hap.pacs.data.valuemapping.IValueMapping;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.shared.pixel.IPixelAccessor;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.logging.ALogger;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * Every read casts the accessor's data to short[], so a frame backed by another array type fails
 * here with ClassCastException.
 */
public class RawDataContainer16CT extends AbstractRawDataContainer {
    private static final ALogger log = ALogger.getLogger(RawDataContainer16CT.class);

    /**
     * Only installs the lazy histogram holder; no pixel data is read during construction.
     */
    public RawDataContainer16CT(IPixelDataFrame<?> pdf) {
        super(pdf);
        this.histogram = new LazyHistogramm();
    }

    /**
     * Computes the histogram of the whole frame inside initialize(), opening the accessor just for
     * that computation.
     */
    private class LazyHistogramm extends ResetableLazyInitializer<Histogram> {
        @Override
        protected Histogram initialize() {
            try (IPixelAccessor<?> pa = getAccessor()) {
                short[] data = (short[]) pa.getData();
                int high_bit = pixelDataFrame.getHighBit();
                // The size passed is 2 << high_bit, the number of values that fit in high_bit+1
                // bits, e.g. 4096 for high bit 11; signed frames also pass 1 << high_bit (2048
                // there), half of that range, as offset.
                return new Histogram(data,0,
                    pixelDataFrame.getNumPixels(), 2 << high_bit,
                    pixelDataFrame.isSigned() ? (1 << high_bit) : 0);
            }
        }
    }

    /**
     * Returns properties of a single pixel when the region has no clip shape, otherwise a
     * histogram-based summary of the clipped area restricted by the mapping and the optional
     * bounds.
     */
    @Override
    public IImageRegionProperties getImageRegionProperties(ImageRegion reg,
        int width, int height, IValueMapping mapping, Integer lowerBound,
        Integer upperBound) {
        IImageRegionProperties result = null;
        try(IPixelAccessor<?> pa = getAccessor()) {
            short[] data = (short[]) pa.getData();
            int columns = pixelDataFrame.getWidth();
            int rows = pixelDataFrame.getHeight();
            int high_bit = pixelDataFrame.getHighBit();
            // A null clip means reg.x and reg.y name one pixel.
            if (reg.clip == null) {
                // A point outside the frame yields INVALID rather than an exception from the array
                // read.
                if (reg.x < 0 || reg.x >= columns || reg.y < 0 || reg.y >= rows) {
                    result = IImageRegionProperties.INVALID;
                } else {
                    int mean;
                    // Signed frames keep Java's sign extension of the short; unsigned frames mask
                    // to 0..65535, so raw 0xFFFF reads as -1 in the first case and 65535 in the
                    // second.
                    if (pixelDataFrame.isSigned()) {
                        mean = data[reg.x+reg.y*columns];
                    } else {
                        mean = data[reg.x+reg.y*columns] & 0xffff;
                    }
                    result = new ImagePointProperties(mean, mapping);
                }
            } else {
                // Builds a fresh histogram over the clip area, with the same size and signed
                // offset rule as the lazy full-frame histogram.
                Histogram hist = new Histogram(data,
                    2 << high_bit, columns, rows, reg.clip, mapping,
                    lowerBound, upperBound, pixelDataFrame.isSigned()?(1 << high_bit):0);
                result = new ImageRegionProperties(hist);
            }
        }
        return result;
    }

    /**
     * Shrinks a source area into dest by stepping through source pixels and averaging 2x2 blocks;
     * the accessor stays open for the whole helper call.
     */
    @Override
    protected void fastSubsampling(Object dest, int wi, int hi,
        int iofs, int iline, int xo, int yo, int w, int h, int xofrac,
        int yofrac, int wfrac, int hfrac, int lutOffset) {
        try(IPixelAccessor<?> pa = getAccessor()) {
            fastSubsamplingInt(dest, (short[])pa.getData(), wi, hi,
                iofs, iline, xo, yo, w, h, xofrac,
                yofrac, wfrac, hfrac, lutOffset);
        }
    }

    private void fastSubsamplingInt(Object dest, short[] data, int wi, int hi,
        int iofs, int iline, int xo, int yo, int w, int h, int xofrac,
        int yofrac, int wfrac, int hfrac, int lutOffset) {
        int columns = pixelDataFrame.getWidth();
        short[] d = (short[]) dest;
        int shiftFactor = 10;
        // Positions carry 10 fractional bits: step (1024) is one source pixel and comparator (512)
        // is half of one.
        int comparator = 1<<9;
        int step = 1<<10;
        // Spreads the source span minus one pixel over wi-1 steps, so wi and hi must be at least
        // 2; with wfrac 768 (three source pixels) and wi 5, ((768-256)<<2)/4 = 512, half a source
        // pixel per destination pixel.
        int zoomFactorX = ((wfrac-256) << 2) / (wi-1);
        int zoomFactorY = ((hfrac-256) << 2) / (hi-1);
        // xofrac and yofrac are in 1/256 pixel, so shifting left by 2 moves them to the 1/1024
        // scale of step.
        int relPositionX = (xofrac << 2);
        int relPositionY = (yofrac << 2);
        // Keeps only the fractional part of the start position; whole pixels are already in xo and
        // yo.
        while (relPositionX >= step) {
            relPositionX -= step;
        }
        while (relPositionY >= step) {
            relPositionY -= step;
        }
        int startRelPosX = relPositionX;
        // Row-major index of the top-left source pixel of the area.
        int startIndexSrc = xo + yo * columns;
        int startIndexDest = iofs;
        int indexSrc = startIndexSrc;
        int indexDest;
        for (int i = 0; i < hi; i++) {
            // A source row is advanced whenever the position passes half a pixel, so the position
            // stays in [-512, 512) and each output row picks the nearest source row.
            while (relPositionY >= comparator) {
                relPositionY -= step;
                startIndexSrc += columns;
            }
            indexSrc = startIndexSrc;
            indexDest = startIndexDest;
            relPositionY += zoomFactorY;
            relPositionX = startRelPosX;
            for (int j = 0; j < wi; j++) {
                // Same rounding for columns; indexSrc advances once per whole pixel crossed, which
                // can be several at strong reduction.
                if (relPositionX >= comparator) {
                    while (relPositionX >= comparator) {
                        relPositionX -= step;
                        indexSrc++;
                    }
                }
                // On the last output row and column the neighbour below or to the right is left
                // out, so reads stay at the edge pixels of the area instead of going past them.
                if ((j == wi-1) && (i == hi-1))  {
                    // Addition binds tighter than &, so lutOffset is added to the sign-extended
                    // short and the sum is then cut to 16 bits; with data -1024 and lutOffset 1024
                    // the value is 0.
                    d[indexDest] = (short) ((lutOffset + data[indexSrc] & 0xffff));
                } else if (i == hi-1) {
                    d[indexDest] = (short) ( ( (lutOffset + data[indexSrc] & 0xffff)
                            + (lutOffset + data[indexSrc+1] & 0xffff))  >> 1);
                } else if (j == wi-1) {
                    d[indexDest] = (short) (((lutOffset + data[indexSrc] & 0xffff)
                            + (lutOffset + data[indexSrc + columns] & 0xffff)) >> 1);
                }else{
                    // Interior pixels average the 2x2 block right and below the chosen source
                    // pixel; >> 2 divides the sum of four by four.
                    d[indexDest] = (short) (((lutOffset + data[indexSrc] & 0xffff)
                            + (lutOffset + data[indexSrc+1] & 0xffff)
                            + (lutOffset + data[indexSrc + columns] & 0xffff)
                            + (lutOffset + data[indexSrc + columns + 1] & 0xffff)) >> 2);
                }
                relPositionX += zoomFactorX;
                indexDest++;
            }
            // iline is the destination line length, so output rows may lie inside a wider buffer.
            startIndexDest += iline;
        }
    }

    /**
     * LUT twin of fastSubsampling that passes the whole accessor on, because the helper also needs
     * its mask.
     */
    @Override
    protected void fastSubsamplingWithLUT(int[] d, int wi, int hi, int iofs,
        int iline, int xo, int yo, int w, int h, int xofrac, int yofrac,
        int wfrac, int hfrac, int[] rgb, int lutOffset) {
        try(IPixelAccessor<?> pa = getAccessor()) {
            fastSubsamplingWithLUTInt(d, pa, wi, hi, iofs, iline, xo, yo,
                w, h, xofrac, yofrac, wfrac, hfrac, rgb, lutOffset);
        }
    }

    /**
     * Same position stepping as fastSubsamplingInt; only the value handling differs.
     */
    private void fastSubsamplingWithLUTInt(int[] d, IPixelAccessor<?> pa, int wi,
        int hi, int iofs, int iline, int xo, int yo, int w, int h, int xofrac,
        int yofrac, int wfrac, int hfrac, int[] rgb, int lutOffset) {
        // Each sample is masked before averaging, and the average is used as the index into rgb.
        int mask = pa.getMask();
        short[] data = (short[])pa.getData();
        int columns = pixelDataFrame.getWidth();
        int shiftFactor = 10;
        int comparator = 1<<9;
        int step = 1<<10;
        int zoomFactorX = ((wfrac-256) << 2) / (wi-1);
        int zoomFactorY = ((hfrac-256) << 2) / (hi-1);
        int relPositionX = (xofrac << 2);
        int relPositionY = (yofrac << 2);
        while (relPositionX >= step) {
            relPositionX -= step;
        }
        while (relPositionY >= step) {
            relPositionY -= step;
        }
        int startRelPosX = relPositionX;
        int startIndexSrc = xo + yo * columns;
        int startIndexDest = iofs;
        int indexSrc = startIndexSrc;
        int indexDest;
        for (int i = 0; i < hi; i++) {
            while (relPositionY >= comparator) {
                relPositionY -= step;
                startIndexSrc += columns;
            }
            indexSrc = startIndexSrc;
            indexDest = startIndexDest;
            relPositionY += zoomFactorY;
            relPositionX = startRelPosX;
            for (int j = 0; j < wi; j++) {
                if (relPositionX >= comparator) {
                    while (relPositionX >= comparator) {
                        relPositionX -= step;
                        indexSrc++;
                    }
                }
                if ((j == wi-1) && (i == hi-1))  {
                    // Corner case reads a single pixel, matching the plain variant.
                    d[indexDest] = rgb[(lutOffset + data[indexSrc] & mask)];
                } else if (i == hi-1) {
                    d[indexDest] = rgb[((lutOffset + data[indexSrc] & mask)
                            + (lutOffset + data[indexSrc+1] & mask))  >> 1];
                } else if (j == wi-1) {
                    d[indexDest] = rgb[((lutOffset + data[indexSrc] & mask)
                            + (lutOffset + data[indexSrc + columns] & mask)) >> 1];
                }else{
                    // The mean of four masked samples stays at or below mask, since each term
                    // does.
                    d[indexDest] = rgb[((lutOffset + data[indexSrc] & mask)
                            + (lutOffset + data[indexSrc+1] & mask)
                            + (lutOffset + data[indexSrc + columns] & mask)
                            + (lutOffset + data[indexSrc + columns + 1] & mask)) >> 2];
                }
                relPositionX += zoomFactorX;
                indexDest++;
            }
            startIndexDest += iline;
        }
    }

    /**
     * Copies the area pixel for pixel with lutOffset added; no scaling is done.
     */
    @Override
    protected void copyFull(Object dest, int wi, int hi, int iofs, int iline,
        int xo, int yo, int lutOffset) {
        try(IPixelAccessor<?> pa = getAccessor()) {
            short[] data = (short[]) pa.getData();
            int columns = pixelDataFrame.getWidth();
            // The bulk copy is taken only when the whole frame is wanted from its origin, no
            // offset is added and destination rows are contiguous, since then source and
            // destination layouts match element for element.
            if ((hi == pixelDataFrame.getHeight()) && (wi == columns) &&
              (lutOffset == 0)  && (xo == 0) && (yo == 0) && (iline == wi))
            {
                // Copies wi*hi shorts starting at iofs in dest.
                System.arraycopy(data, 0, dest, iofs, wi*hi);
            } else {
                short[] d = (short[]) dest;
                int desto = iofs;
                int src = xo + yo * columns;
                for (int y = 0; y < hi; y++) {
                    for (int x = 0; x < wi; x++)
                        d[desto + x] = (short) (lutOffset + data[src + x]);
                    desto += iline;
                    src += columns;
                }
            }
        }
    }

    /**
     * Copies the area through the colour table: each pixel plus lutOffset, masked, selects one rgb
     * entry.
     */
    @Override
    protected void copyFullWithLUT(int[] d, int wi, int hi, int iofs, int iline,
        int xo, int yo, int[] rgb, int lutOffset) {
        try(IPixelAccessor<?> pa = getAccessor()) {
            int mask = pa.getMask();
            short[] data = (short[])pa.getData();
            int columns = pixelDataFrame.getWidth();
            int desto = iofs;
            int src = xo + yo * columns;
            for (int y = 0; y < hi; y++) {
                for (int x = 0; x < wi; x++) {
                    // Masking after the add keeps the index within mask even when lutOffset pushes
                    // the sum negative or past it.
                    d[desto + x] = rgb[(lutOffset + data[src + x]) & mask];
                }
                desto += iline;
                src += columns;
            }
        }
    }


    /**
     * Enlarges the area into dest with bilinear interpolation in 16.16 fixed point.
     */
    @Override
    protected void enlarge(Object destArr, int wi, int hi, int iofs,
        int iline, int xofrac, int yofrac, int wfrac, int hfrac, int lutOffset) {
        try(IPixelAccessor<?> pa = getAccessor()) {
            enlargeInt(destArr, (short[])pa.getData(), wi, hi, iofs, iline,
                xofrac, yofrac, wfrac, hfrac, lutOffset);
        }
    }

    private void enlargeInt(Object destArr, short[] data, int wi, int hi,
        int iofs, int iline, int xofrac, int yofrac, int wfrac,
        int hfrac, int lutOffset) {
        int columns = pixelDataFrame.getWidth();
        short[] d = (short[]) destArr;
        // Source positions carry 16 fractional bits; e.g. wfrac 512 (two pixels) and wi 5 give
        // (256<<8)/4 = 16384, a quarter pixel per output pixel.
        int xstep = (((wfrac-256) << 8) / (wi-1)) ;
        int ystep = (((hfrac-256) << 8) / (hi-1)) ;
        int dj  = 0;
        int dj1 = 0;
        // Below one source pixel per step, the magnifying path reuses the column samples between
        // output pixels; otherwise the path after the else is used.
        if ((xstep < 0xffff) && (ystep < 0xffff)) {
            int lastColumnIndex = columns - 1;
            // xofrac and yofrac are in 1/256 pixel; << 8 moves them to the 16-bit fraction scale.
            int yoffs = yofrac << 8;
            for (int y = 0; y < hi; y++) {
                int xoffs = xofrac << 8;
                // yc1 is the start of the upper source row, yc2 that of the row below it.
                int yc1 = (yoffs >> 16) * columns;
                int yc2 = yc1 + columns;
                // Takes the top 12 bits of the 16-bit fraction as the vertical weight; yofrac 128
                // gives yoffs 32768, yw 2048 and iyw 2048, an even mix.
                int yw = (yoffs >> 4) & 0xfff;
                int iyw = 0x1000 - yw;
                int dest = iofs + y * iline ;
                // Starts above any 12-bit weight so the first pixel of each row always loads its
                // samples.
                int oldxw = 0xfffff;
                for (int x = 0; x < wi; x++) {
                    int xc = (xoffs >> 16);
                    int xw = (xoffs >> 4) & 0xfff;
                    xoffs += xstep;

                    // The fraction only falls back when a new source column is entered, so dj and
                    // dj1 are recomputed on a column change and otherwise reused.
                    if (xw <= oldxw) {
                        // With zero vertical weight only the upper row is read, which skips a read
                        // of the row below.
                        if (yw == 0) {
                            dj = (lutOffset + data[yc1 + xc] & 0xffff);
                        } else {
                            dj = (((lutOffset + data[yc1 + xc] & 0xffff) * iyw
                                    + (lutOffset + data[yc2 + xc] & 0xffff) * yw) >> 12);
                        }
                        // At the last source column there is no right neighbour; dj1 is set to 0
                        // instead of reading past the row.
                        if (xc == lastColumnIndex){
                            dj1 = 0;
                        } else {
                            if (yw == 0) {
                                dj1 = (lutOffset + data[yc1 + xc + 1] & 0xffff);
                            } else {
                                dj1 = (((lutOffset + data[yc1 + xc + 1] & 0xffff) * iyw
                                        + (lutOffset + data[yc2 + xc + 1] & 0xffff) * yw) >> 12);
                            }
                        }
                    }
                    oldxw = xw;
                    // Horizontal blend with 12-bit weights; >> 12 removes the 4096 scale.
                    d[dest + x] = (short) (((dj * (0x1000 - xw) + dj1 * xw)) >> 12);
                }
                yoffs += ystep;
            }
        } else {
            int yoffs = yofrac << 8;
            for (int y = 0; y < hi; y++) {
                int xoffs = xofrac << 8;
                int yc1 = (yoffs >> 16) * columns;
                int yc2 = yc1 + columns;
                int yw = (yoffs >> 4) & 0xfff;
                int iyw = 0x1000 - yw;
                int dest = iofs + y * iline;

                if (yw == 0) {
                    for (int x = 0; x < wi; x++) {
                        int xc = (xoffs >> 16);
                        int xw = (xoffs >> 4) & 0xfff;
                        xoffs += xstep;

                        dj = (lutOffset + data[yc1 + xc] & 0xffff);
                        // When xw is 0 the right sample gets weight 0, so skipping its read leaves
                        // the result unchanged.
                        if (xw == 0) {
                            dj1 = 0;
                        } else {
                            dj1 = (lutOffset + data[yc1 + xc + 1] & 0xffff);
                        }

                        d[dest+x] = (short) (((dj * (0x1000 - xw) + dj1*xw)) >> 12);
                    }
                } else {
                    for (int x = 0; x < wi; x++) {
                        int xc = (xoffs >> 16);
                        int xw = (xoffs >> 4) & 0xfff;
                        xoffs += xstep;

                        dj = (((lutOffset + data[yc1 + xc] & 0xffff) * iyw
                                + (lutOffset + data[yc2 + xc] & 0xffff) * yw) >> 12);
                        if (xw == 0) {
                            dj1 = 0;
                        } else {
                            dj1 = (((lutOffset + data[yc1 + xc + 1] & 0xffff) * iyw
                                    + (lutOffset + data[yc2 + xc + 1] & 0xffff) * yw) >> 12);
                        }
                        d[dest+x] = (short) (((dj * (0x1000 - xw) + dj1*xw)) >> 12);
                    }
                }
                yoffs += ystep;
            }
        }
    }

    /**
     * LUT twin of enlarge; passes the accessor so the helper can use its mask.
     */
    @Override
    protected void enlargeWithLUT(int[] d, int wi, int hi, int iofs, int iline,
        int xofrac, int yofrac, int wfrac, int hfrac, int[] rgb, int lutOffset) {
        try(IPixelAccessor<?> pa = getAccessor()) {
            enlargeWithLUTInt(d, pa, wi, hi, iofs, iline, xofrac, yofrac,
                wfrac, hfrac, rgb, lutOffset);
        }
    }

    /**
     * Same interpolation as enlargeInt; the blended value is masked and used as the rgb index.
     */
    private void enlargeWithLUTInt(int[] d, IPixelAccessor<?> pa, int wi, int hi, int iofs, int iline,
        int xofrac, int yofrac, int wfrac, int hfrac, int[] rgb, int lutOffset) {
        int mask = pa.getMask();
        short[] data = (short[])pa.getData();
        int columns = pixelDataFrame.getWidth();
        int xstep = (((wfrac-256) << 8) / (wi-1)) ;
        int ystep = (((hfrac-256) << 8) / (hi-1)) ;
        int dj  = 0;
        int dj1 = 0;
        if ((xstep < 0xffff) && (ystep < 0xffff)) {
            int lastColumnIndex = columns - 1;
            int yoffs = yofrac << 8;
            for (int y = 0; y < hi; y++) {
                int xoffs = xofrac << 8;
                int yc1 = (yoffs >> 16) * columns;
                int yc2 = yc1 + columns;
                int yw = (yoffs >> 4) & 0xfff;
                int iyw = 0x1000 - yw;
                int dest = iofs + y * iline ;
                int oldxw = 0xfffff;
                for (int x = 0; x < wi; x++) {
                    int xc = (xoffs >> 16);
                    int xw = (xoffs >> 4) & 0xfff;
                    xoffs += xstep;

                    if (xw <= oldxw) {
                        if (yw == 0) {
                            dj = (lutOffset + data[yc1 + xc] & 0xffff);
                        } else {
                            dj = (((lutOffset + data[yc1 + xc] & 0xffff) * iyw
                                    + (lutOffset + data[yc2 + xc] & 0xffff) * yw) >> 12);
                        }
                        if (xc == lastColumnIndex){
                            dj1 = 0;
                        } else {
                            if (yw == 0) {
                                dj1 = (lutOffset + data[yc1 + xc + 1] & 0xffff);
                            } else {
                                dj1 = (((lutOffset + data[yc1 + xc + 1] & 0xffff) * iyw
                                        + (lutOffset + data[yc2 + xc + 1] & 0xffff) * yw) >> 12);
                            }
                        }
                    }
                    oldxw = xw;
                    // Shift comes before &, so the 12-bit rescaled blend is what gets masked.
                    d[dest + x] = (rgb[((dj * (0x1000 - xw) + dj1 * xw)) >> 12 & mask]);
                }
                yoffs += ystep;
            }
        } else {
            int yoffs = yofrac << 8;
            for (int y = 0; y < hi; y++) {
                int xoffs = xofrac << 8;
                int yc1 = (yoffs >> 16) * columns;
                int yc2 = yc1 + columns;
                int yw = (yoffs >> 4) & 0xfff;
                int iyw = 0x1000 - yw;
                int dest = iofs + y * iline;

                if (yw == 0) {
                    for (int x = 0; x < wi; x++) {
                        int xc = (xoffs >> 16);
                        int xw = (xoffs >> 4) & 0xfff;
                        xoffs += xstep;

                        dj = (lutOffset + data[yc1 + xc] & 0xffff);
                        if (xw == 0) {
                            dj1 = 0;
                        } else {
                            dj1 = (lutOffset + data[yc1 + xc + 1] & 0xffff);
                        }

                        d[dest+x] = (rgb[(((dj * (0x1000 - xw) + dj1*xw)) >> 12) & mask]);
                    }
                } else {
                    for (int x = 0; x < wi; x++) {
                        int xc = (xoffs >> 16);
                        int xw = (xoffs >> 4) & 0xfff;
                        xoffs += xstep;

                        dj = (((lutOffset + data[yc1 + xc] & 0xffff) * iyw
                                + (lutOffset + data[yc2 + xc] & 0xffff) * yw) >> 12);
                        if (xw == 0) {
                            dj1 = 0;
                        } else {
                            dj1 = (((lutOffset + data[yc1 + xc + 1] & 0xffff) * iyw
                                    + (lutOffset + data[yc2 + xc + 1] & 0xffff) * yw) >> 12);
                        }
                        d[dest+x] = (rgb[((dj * (0x1000 - xw) + dj1*xw)) >> 12 & mask]);
                    }
                }
                yoffs += ystep;
            }
        }
    }

    /**
     * Resamples with 8-bit fixed-point bilinear interpolation, with index steps and signs that let
     * the source be walked in either direction along each axis.
     */
    @Override
    protected void extractBilinear(Object destination,
            int destWidth, int destHeight,
            int destOffset, int destLineLength,
        int srcIndexStepX, int srcIndexStepY, int signumX, int signumY,
        int srcOriginX_8fp, int srcOriginY_8fp,
            int srcWidth_8fp, int srcHeight_8fp, int lutOffset) {
        try(IPixelAccessor<?> pa = getAccessor()) {
            short[] src = (short[])pa.getData();
            short[] dest = (short[])destination;
            int[] srcIndexX = new int[destWidth];
            long[] srcWeightX_8fp = new long[destWidth];
            {
                // Span minus one pixel in the walking direction, so the first output pixel lands
                // on the origin and the last on the far source pixel: origin 0, width 1024 and
                // destWidth 7 give 768/6 = 128, i.e. positions 0, 0.5, 1 ... 3 pixels.
                long numeratorX_8fp = srcWidth_8fp - signumX*256L;
                // destWidth must be at least 2 for this divisor to be non-zero.
                long divisorX = destWidth - 1L;
                int deltaSrcOriginX_8fp = 0;
                // A negative width walks backwards, and the origin moves one pixel back to the
                // last pixel inside the span.
                if (srcWidth_8fp < 0) {
                    deltaSrcOriginX_8fp = -256;
                }
                int x;
                // Column indices and weights are computed once per column, so the row loop only
                // adds them to the row index.
                for (x = 0; x < destWidth; x++) {
                    int srcIndexX_8fp =
                            (int) (srcOriginX_8fp + deltaSrcOriginX_8fp + (numeratorX_8fp * x / divisorX));
                    // srcIndexStepX scales the pixel number into an array offset, e.g. 1 for
                    // walking along a row or the row length for walking down a column.
                    srcIndexX[x] = srcIndexStepX * (srcIndexX_8fp >> 8);
                    // The low 8 bits are the weight of the next source pixel.
                    srcWeightX_8fp[x] = srcIndexX_8fp & 0xFF;
                }
            }

            long numeratorY_8fp = srcHeight_8fp - signumY*256L;
            long divisorY = destHeight - 1L;
            int deltaSrcOriginY_8fp = 0;
            if (srcHeight_8fp < 0) {
                deltaSrcOriginY_8fp = -256;
            }
            int destIndexBase = destOffset;
            for (int y = 0; y < destHeight; y++) {
                int srcIndexY_8fp =
                        (int) (srcOriginY_8fp + deltaSrcOriginY_8fp + (numeratorY_8fp * y / divisorY));
                int srcIndexY = srcIndexStepY * (srcIndexY_8fp >> 8);
                long srcWeightY_8fp = srcIndexY_8fp & 0xFF;
                // Rows landing exactly on a source row need only horizontal interpolation and read
                // no second row.
                if (srcWeightY_8fp == 0)
                {
                    int x;
                    for (x = 0; x < destWidth; x++) {
                        int srcIndex = srcIndexX[x] + srcIndexY;
                        short destValue;
                        // A zero weight reads a single pixel, so the last output column, which
                        // lands exactly on the span end, reads no neighbour past it.
                        if (srcWeightX_8fp[x] == 0) {
                            destValue = (short) (lutOffset + src[srcIndex] & 0xffff);
                        } else {
                            destValue =
                                    (short) ((((lutOffset + src[srcIndex] & 0xffff) * (256 - srcWeightX_8fp[x])
                                            + (lutOffset + src[srcIndex + srcIndexStepX] & 0xffff) * srcWeightX_8fp[x]) >> 8));
                        }
                        dest[destIndexBase + x] = destValue;
                    }
                }
                else
                {
                    int x;
                    for (x = 0; x < destWidth; x++) {
                        int srcIndex = srcIndexX[x] + srcIndexY;
                        short destValue;
                        if (srcWeightX_8fp[x] == 0) {
                            // Column on a source pixel but row between two: vertical interpolation
                            // only.
                            destValue  =
                                    (short)  ((((lutOffset + src[srcIndex] & 0xffff) * (256 - srcWeightY_8fp)
                                            + (lutOffset + src[srcIndex + srcIndexStepY] & 0xffff) * srcWeightY_8fp) >> 8));
                        } else {
                            // Full bilinear: two 8-bit weight stages give a 65536 scale, removed
                            // by >> 16.
                            destValue =
                                    (short) (((((lutOffset + src[srcIndex] & 0xffff) * (256 - srcWeightX_8fp[x])
                                            + (lutOffset + src[srcIndex + srcIndexStepX] & 0xffff) * srcWeightX_8fp[x]) * (256 - srcWeightY_8fp))
                                            + (((lutOffset + src[srcIndex + srcIndexStepY] & 0xffff) * (256 - srcWeightX_8fp[x])
                                            + (lutOffset + src[srcIndex + srcIndexStepX + srcIndexStepY] & 0xffff) * srcWeightX_8fp[x]) * srcWeightY_8fp)
                                            >> 16 ));
                        }
                        dest[destIndexBase + x] = destValue;
                    }
                }
                destIndexBase += destLineLength;
            }
        }
    }

    /**
     * LUT twin of extractBilinear: masked samples are interpolated the same way and the result
     * picks an rgb entry.
     */
    @Override
    protected void extractBilinearWithLUT(int[] dest, int destWidth, int destHeight, int destOffset, int destLineLength,
        int srcIndexStepX, int srcIndexStepY, int signumX, int signumY,
        int srcOriginX_8fp, int srcOriginY_8fp, int srcWidth_8fp,
            int srcHeight_8fp, int[] rgb, int lutOffset) {
        try(IPixelAccessor<?> pa = getAccessor()) {
            int mask = pa.getMask();
            short[] src = (short[])pa.getData();
            int[] srcIndexX = new int[destWidth];
            long[] srcWeightX_8fp = new long[destWidth];
            {
                long numeratorX_8fp = srcWidth_8fp - signumX*256L;
                long divisorX = destWidth - 1L;
                int deltaSrcOriginX_8fp = 0;
                if (srcWidth_8fp < 0) {
                    deltaSrcOriginX_8fp = -256;
                }
                int x;
                for (x = 0; x < destWidth; x++) {
                    int srcIndexX_8fp =
                            (int) (srcOriginX_8fp + deltaSrcOriginX_8fp + (numeratorX_8fp * x / divisorX));
                    srcIndexX[x] = srcIndexStepX * (srcIndexX_8fp >> 8);
                    srcWeightX_8fp[x] = srcIndexX_8fp & 0xFF;
                }
            }

            long numeratorY_8fp = srcHeight_8fp - signumY*256L;
            long divisorY = destHeight - 1L;
            int deltaSrcOriginY_8fp = 0;
            if (srcHeight_8fp < 0)
            {
                deltaSrcOriginY_8fp = -256;
            }
            int destIndexBase = destOffset;
            for (int y = 0; y < destHeight; y++) {
                int srcIndexY_8fp =
                        (int) (srcOriginY_8fp + deltaSrcOriginY_8fp + (numeratorY_8fp * y / divisorY));
                int srcIndexY = srcIndexStepY * (srcIndexY_8fp >> 8);
                long srcWeightY_8fp = srcIndexY_8fp & 0xFF;
                if (srcWeightY_8fp == 0)
                {
                    int x;
                    for (x = 0; x < destWidth; x++) {
                        int srcIndex = srcIndexX[x] + srcIndexY;
                        int srcValue;
                        if (srcWeightX_8fp[x] == 0) {
                            srcValue = (lutOffset + src[srcIndex] & mask);
                        } else {
                            srcValue =
                                    (int) (((lutOffset + src[srcIndex] & mask) * (256 - srcWeightX_8fp[x])
                                            + (lutOffset + src[srcIndex + srcIndexStepX] & mask) * srcWeightX_8fp[x]) >> 8);
                        }
                        // srcValue stays within mask because it is a weighted mean of masked
                        // samples.
                        dest[destIndexBase + x] = rgb[srcValue];
                    }
                }
                else
                {
                    int x;
                    for (x = 0; x < destWidth; x++) {
                        int srcIndex = srcIndexX[x] + srcIndexY;
                        int srcValue;
                        if (srcWeightX_8fp[x] == 0) {
                            srcValue  =
                                    (int)  (((lutOffset +  src[srcIndex] & mask) * (256 - srcWeightY_8fp)
                                            + (lutOffset + src[srcIndex + srcIndexStepY] & mask) * srcWeightY_8fp) >> 8);

                        } else {
                            srcValue =
                                    (int) ((((lutOffset + src[srcIndex] & mask) * (256 - srcWeightX_8fp[x])
                                            + (lutOffset + src[srcIndex + srcIndexStepX] & mask) * srcWeightX_8fp[x]) * (256 - srcWeightY_8fp))
                                            + (((lutOffset + src[srcIndex + srcIndexStepY] & mask) * (256 - srcWeightX_8fp[x])
                                            + (lutOffset + src[srcIndex + srcIndexStepX + srcIndexStepY] & mask) * srcWeightX_8fp[x]) * srcWeightY_8fp)
                                            >> 16 );
                        }
                        dest[destIndexBase + x] = rgb[srcValue];
                    }
                }
                destIndexBase += destLineLength;
            }
        }
    }

    /**
     * Resamples by picking the source pixel at the left or top edge of each output pixel's span,
     * without interpolation.
     */
    @Override
    protected void extractNearestNeighbor(Object destination,
            int destWidth, int destHeight, int destOffset,
            int destLineLength, int srcIndexStepX,
        int srcIndexStepY, int srcOriginX_8fp, int srcOriginY_8fp,
            int srcWidth_8fp, int srcHeight_8fp, int lutOffset) {
        try(IPixelAccessor<?> pa = getAccessor()) {
            short[] src = (short[])pa.getData();
            short[] dest = (short[])destination;
            int[] srcIndexX = new int[destWidth];
            long deltaX = 0;
            // For a negative width each output pixel samples one step further along (x+1 instead
            // of x), keeping reads inside the backward span.
            if (srcWidth_8fp < 0) {
                deltaX = 1;
            }
            int x;
            for (x = 0; x < destWidth; x++) {
                // Addition binds tighter than >>, so the origin and offset are summed before the
                // 8-bit fraction is dropped; origin 0, width 1024 and destWidth 2 pick source
                // pixels 0 and 2.
                srcIndexX[x] = (int) (srcIndexStepX * (srcOriginX_8fp + (srcWidth_8fp * (x + deltaX) / destWidth)
                        >> 8));
            }
            int firstY = 0;
            int endY = destHeight;
            // Negative heights shift the row range by one in the same way, y running
            // 1..destHeight.
            if (srcHeight_8fp < 0) {
                firstY++;
                endY++;
            }
            int destIndexBase = destOffset;
            // y is a long so srcHeight_8fp * y is computed in long arithmetic.
            for (long y = firstY; y < endY; y++) {
                int srcIndexY = (int) (srcIndexStepY * (
                        srcOriginY_8fp + srcHeight_8fp * y / destHeight >> 8));
                for (x = 0; x < destWidth; x++) {
                    // No mask is applied; the cast keeps the low 16 bits of the sum.
                    dest[destIndexBase + x] = (short) (lutOffset + src[srcIndexX[x] + srcIndexY]);
                }
                destIndexBase += destLineLength;
            }
        }
    }

    /**
     * LUT twin of extractNearestNeighbor; the sum with lutOffset is masked and used as rgb index.
     */
    @Override
    protected void extractNearestNeighborWithLUT(int[] dest,
            int destWidth, int destHeight, int destOffset,
            int destLineLength, int srcIndexStepX,
        int srcIndexStepY, int srcOriginX_8fp, int srcOriginY_8fp,
            int srcWidth_8fp, int srcHeight_8fp, int[] rgb, int lutOffset) {
        try(IPixelAccessor<?> pa = getAccessor()) {
            int mask = pa.getMask();
            short[] src = (short[])pa.getData();
            int[] srcIndexX = new int[destWidth];
            long deltaX = 0;
            if (srcWidth_8fp < 0) {
                deltaX = 1;
            }
            int x;
            for (x = 0; x < destWidth; x++) {
                srcIndexX[x] = (int) (srcIndexStepX * (srcOriginX_8fp + srcWidth_8fp * (x + deltaX) / destWidth
                        >> 8));
            }
            int firstY = 0;
            int endY = destHeight;
            if (srcHeight_8fp < 0) {
                firstY++;
                endY++;
            }
            int destIndexBase = destOffset;
            for (long y = firstY; y < endY; y++) {
                int srcIndexY = (int) (srcIndexStepY * (srcOriginY_8fp + srcHeight_8fp * y / destHeight >> 8));
                for (x = 0; x < destWidth; x++) {
                    dest[destIndexBase + x] = rgb[lutOffset + src[srcIndexX[x] + srcIndexY] & mask];
                }
                destIndexBase += destLineLength;
            }
        }
    }

    /**
     * Shrinks by averaging every source pixel that falls into each output pixel's box.
     */
    @Override
    protected void extractSummedSubsampling(Object destination,
            int destWidth, int destHeight, int destOffset,
            int destLineLength, int srcIndexStepX, int srcIndexStepY,
            int signumX, int signumY, int srcOriginX_8fp, int srcOriginY_8fp,
            int srcWidth_8fp, int srcHeight_8fp, int lutOffset) {
        try(IPixelAccessor<?> pa = getAccessor()) {
            // Signed frames use an all-ones mask, so sign-extended samples enter the sum
            // unchanged; unsigned frames use the accessor's mask.
            int mask = pixelDataFrame.isSigned() ? 0xFFFFFFFF : pa.getMask();
            short[] src = (short[])pa.getData();
            short[] dest = (short[])destination;
            // destWidth+1 entries hold the box boundaries: box x spans from srcIndexX[x-1] up to
            // but not including srcIndexX[x].
            int[] srcIndexX = new int[destWidth + 1];
            int[] lengthX = new int[destWidth + 1];
            int deltaSrcOriginX_8fp = 0;
            if (srcWidth_8fp < 0) {
                deltaSrcOriginX_8fp = -256;
            }
            srcIndexX[0] = srcIndexStepX * ((srcOriginX_8fp + deltaSrcOriginX_8fp) >> 8);
            int x;
            for (x = 1; x <= destWidth; x++) {
                srcIndexX[x] = (int) (srcIndexStepX * (srcOriginX_8fp + deltaSrcOriginX_8fp
                        + (srcWidth_8fp * (long) x / destWidth)
                        >> 8));
                // Box width in pixels; it is negative when the walk goes backwards.
                lengthX[x] = (srcIndexX[x] - srcIndexX[x - 1]) / srcIndexStepX;
            }
            int deltaSrcOriginY_8fp = 0;
            if (srcHeight_8fp < 0) {
                deltaSrcOriginY_8fp = -256;
            }
            int srcIndexY = srcIndexStepY * ((srcOriginY_8fp + deltaSrcOriginY_8fp) >> 8);
            int signedSrcIndexStepX = srcIndexStepX * signumX;
            int signedSrcIndexStepY = srcIndexStepY * signumY;
            int signumXY = signumX * signumY;
            // Starts one before destOffset because x counts from 1.
            int destIndexBase = destOffset - 1;
            for (long y = 1; y <= destHeight; y++) {
                int srcIndexYNext = (int) (srcIndexStepY * (srcOriginY_8fp + deltaSrcOriginY_8fp
                        + (srcHeight_8fp * y / destHeight)
                        >> 8));
                // Multiplying by signumX*signumY gives lengthY the sign of signumX, so the area is
                // positive in every direction; e.g. lengthX -2 with signumX -1 and raw lengthY 2
                // give lengthY -2 and area 4.
                int lengthY = ((srcIndexYNext - srcIndexY) / srcIndexStepY) * signumXY;
                for (x = 1; x <= destWidth; x++) {
                    int area = lengthX[x] * lengthY;
                    // Boxes of one pixel or none, as when enlarging, take the box's first pixel
                    // and avoid a division by zero.
                    if (area <= 1) {
                        dest[destIndexBase + x] = (short) (lutOffset + src[srcIndexX[x - 1] + srcIndexY] & mask);
                    } else {
                        int sum = 0;
                        // != with signed steps walks the box whether indices rise or fall.
                        for (int indexY = srcIndexY; indexY != srcIndexYNext; indexY += signedSrcIndexStepY) {
                            for (int indexX = srcIndexX[x - 1]; indexX != srcIndexX[x]; indexX +=
                                signedSrcIndexStepX) {
                                sum += lutOffset + src[indexX + indexY] & mask;
                            }
                        }
                        // Integer division truncates toward zero, so an average of 10.75 becomes
                        // 10.
                        dest[destIndexBase + x] = (short) (sum / area);
                    }
                }
                srcIndexY = srcIndexYNext;
                destIndexBase += destLineLength;
            }
        }
    }

    /**
     * LUT twin of extractSummedSubsampling; it always uses the accessor's mask, signed or not.
     */
    @Override
    protected void extractSummedSubsamplingWithLUT(int[] dest, int destWidth,
            int destHeight, int destOffset,
            int destLineLength, int srcIndexStepX, int srcIndexStepY,
            int signumX, int signumY, int srcOriginX_8fp, int srcOriginY_8fp,
            int srcWidth_8fp, int srcHeight_8fp, int[] rgb, int lutOffset) {
        try(IPixelAccessor<?> pa = getAccessor()) {
            // The boxes and the area sign rule match the non-LUT variant.
            int mask = pa.getMask();
            short[] src = (short[])pa.getData();
            int[] srcIndexX = new int[destWidth + 1];
            int[] lengthX = new int[destWidth + 1];
            long deltaSrcOriginX_8fp = 0;
            if (srcWidth_8fp < 0) {
                deltaSrcOriginX_8fp = -256;
            }
            srcIndexX[0] = (int) (srcIndexStepX * ((srcOriginX_8fp + deltaSrcOriginX_8fp) >> 8));
            int x;
            for (x = 1; x <= destWidth; x++) {
                srcIndexX[x] = (int) (srcIndexStepX * (srcOriginX_8fp + deltaSrcOriginX_8fp
                        + (srcWidth_8fp * (long) x / destWidth)
                        >> 8));
                lengthX[x] = (srcIndexX[x] - srcIndexX[x - 1]) / srcIndexStepX;
            }
            int deltaSrcOriginY_8fp = 0;
            if (srcHeight_8fp < 0) {
                deltaSrcOriginY_8fp = -256;
            }
            int srcIndexY = srcIndexStepY * ((srcOriginY_8fp + deltaSrcOriginY_8fp) >> 8);
            int signedSrcIndexStepX = srcIndexStepX * signumX;
            int signedSrcIndexStepY = srcIndexStepY * signumY;
            int signumXY = signumX * signumY;
            int destIndexBase = destOffset - 1;
            for (long y = 1; y <= destHeight; y++) {
                int srcIndexYNext = (int) (srcIndexStepY * (srcOriginY_8fp + deltaSrcOriginY_8fp
                        + (srcHeight_8fp * y / destHeight)
                        >> 8));
                int lengthY = ((srcIndexYNext - srcIndexY) / srcIndexStepY) * signumXY;
                for (x = 1; x <= destWidth; x++) {
                    int area = lengthX[x] * lengthY;
                    if (area <= 1) {
                        dest[destIndexBase + x] = rgb[lutOffset + src[srcIndexX[x - 1] + srcIndexY] & mask];
                    } else {
                        int sum = 0;
                        for (int indexY = srcIndexY; indexY != srcIndexYNext; indexY += signedSrcIndexStepY) {
                            for (int indexX = srcIndexX[x - 1]; indexX != srcIndexX[x]; indexX +=
                                signedSrcIndexStepX) {
                                sum += lutOffset + src[indexX + indexY] & mask;
                            }
                        }
                        // The mean is masked again before indexing rgb.
                        dest[destIndexBase + x] = rgb[sum / area & mask];
                    }
                }
                srcIndexY = srcIndexYNext;
                destIndexBase += destLineLength;
            }
        }
    }

    /**
     * Writes the frame as little-endian 16-bit bytes into PixelData and sets Rows and Columns; a
     * failure is logged, not rethrown.
     */
    @Override
    public void storeToDicom(Attributes ds)
    {
        // Byte count is rows * columns * 2; the frame data is assumed to hold at least that many
        // shorts.
        int length = getRows() * getColumns();
        try(IPixelAccessor<?> pa = getAccessor()){
            Object data = pa.getData();
            short[] d = (short[]) data;
            // The buffer comes from the shared memory pool rather than a plain new array.
            byte[] bd = DataCacheProviderFactory.getMemoryPool().allocBytes(length * 2);
            for (int i=0; i < length; i++) {
                // Low byte first, then high byte: 0x1234 becomes 0x34, 0x12.
                bd[i<<1] = (byte) (d[i] & 0xffff);
                bd[(i<<1)+1] = (byte) ((d[i] >> 8) & 0xffff);
            }
            // PixelData is set only after all bytes are filled, so a failure in the loop leaves ds
            // without new pixel data.
            ds.setBytes(Tag.PixelData, VR.OB, bd);
            ds.setInt(Tag.Rows, VR.US, new int[] {getRows()});
            ds.setInt(Tag.Columns, VR.US, new int[] {getColumns()});

        } catch (Exception e) {
            // The accessor has already been closed by try-with-resources when this runs.
            log.error("Error adding pixel data to dicomobject.", e);
        }
    }
}
