/*
 * Palette color lookup table whose red, green and blue output tables are resampled from the source
 * channel tables into a window set by a center and a width. setWindow turns the window into an
 * offset and a length, and scale builds one byte table of grays entries for each channel. Values
 * below the window take the first source entry, values above it take the last, and values inside
 * are interpolated linearly.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.data.shared.lut.IColorLookupTableSource;
import com.renvorio.pacs.data.shared.lut.ILookupTable;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PaletteColorLUTModule;

import org.dcm4che3.data.Attributes;

public class SegmentedPaletteColorLUT extends PaletteColorLUT {
    private int center;
    private int width;

    /**
     * paddingValue is assigned before setWindow, so the window tables are built with it already in
     * place.
     */
    public SegmentedPaletteColorLUT(IColorLookupTableSource clts,
            int storedBits, WindowDef windowDef, int paddingValue,
            boolean useNearestNeighbourInterpolation) {
        super(clts, storedBits, useNearestNeighbourInterpolation);
        this.paddingValue = paddingValue;
        setWindow(windowDef);
    }

    /**
     * Center and width are copied so that a later setWindow with the same values skips the
     * rebuild.
     */
    public SegmentedPaletteColorLUT(SegmentedPaletteColorLUT original) {
        super(original);

        this.center = original.center;
        this.width = original.width;
    }

    /**
     * Fills positions before offset with the first entry and then interpolates in 8-bit fixed
     * point. With lutData.length 4 and length 9, i=3 gives fpos=3072/9=341, so dpos=1 and frac=85.
     * The loop stops at i=7, where dpos reaches the last index, and the tail fills the rest.
     * Positions below zero are counted but not written, so a negative offset clips the window's
     * start.
     */
    private byte[] scale(ILookupTable lut, final int length, final int offset) {
        final int[] lutData = lut.getLUT();
        final byte[] newLUT = new byte[grays];
        // Shifting right by outputBits-8 brings each entry down to 8 bits; for 16-bit output, the
        // shift is 8.
        final int shift = lut.getOutputBits() - 8;
        final int lowerBound = Math.min(offset, grays);
        int pos = (offset >= 0) ? 0 : offset;
        for (int i = 0; i < lowerBound; i++) {
            newLUT[pos++] = (byte) (lutData[0] >> shift);
        }

        for (int i = 0; i < length; i++) {
            final int fpos = (int)(i * 256L * lutData.length / length);
            final int dpos = fpos / 256; // integral part
            final int frac = fpos & 0xff; // fractional part

            if ((pos >= newLUT.length) || (dpos >= (lutData.length - 1))) {
                break;
            }

            if (pos >= 0) {
                newLUT[pos] = (byte) (((lutData[dpos] * (256 - frac) + lutData[dpos + 1]
                        * frac) / 256) >> shift);
            }
            pos++;
        }
        for (; pos < newLUT.length; pos++) {
            if (pos >= 0) {
                newLUT[pos] = (byte) (lutData[lutData.length - 1] >> shift);
            }
        }
        return newLUT;
    }

    @Override
    public final void setWindow(WindowDef w) {
        int newCenter = w.getDataCenter();
        int newWidth = w.getDataWidth();
        if (newCenter != center || newWidth != width) {
            this.width = newWidth;
            this.center = newCenter;

            this.ccRed = this.scale(redLUT, width + 1,  center - (width >> 1) );
            this.ccGreen = this.scale(greenLUT, width + 1, center - (width >> 1) );
            this.ccBlue = this.scale(blueLUT, width + 1, center - (width >> 1));
            this.modified = true;
        }
    }

    @Override
    public WindowTransferFunction getClone() {
        return new SegmentedPaletteColorLUT(this);
    }

    public int getCenter() {
        return center;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Writes the source channel tables, not the windowed byte tables, into the dataset through the
     * palette module.
     */
    @Override
    public void storeTo(Attributes dataset) {
        final PaletteColorLUTModule pclm = new PaletteColorLUTModule();
        pclm.setTo(IColorLookupTableSource.Channel.Red, redLUT);
        pclm.setTo(IColorLookupTableSource.Channel.Green, greenLUT);
        pclm.setTo(IColorLookupTableSource.Channel.Blue, blueLUT);
        pclm.writeTo(dataset);
    }

    /**
     * Normalizes by the gray count: with 4096 grays, center 2048 becomes 0.5.
     */
    @Override
    public WindowDef getWindowDef()
    {
        return new WindowDef(getGrays(), (double)center / (double)getGrays(), (double)width / (double)getGrays());
    }
}
