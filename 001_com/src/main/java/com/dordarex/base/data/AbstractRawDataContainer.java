package com.dordarex.base.data;

import com.renvorio.hap.pacs.data.valuemapping.IValueMapping;
import com.renvorio.pacs.data.shared.pixel.IPixelAccessor;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.PhotometricInterpretation;
import com.renvorio.pacs.math.Matrix2d;

/**
 * An abstract super class implementation of the {@link RawDataContainer} interface.
 * It selects the matching extraction method (copy, sub-sampling, enlargement, interpolation)
 * and leaves the pixel level work to the derived classes.
 */
abstract class AbstractRawDataContainer implements RawDataContainer {

    /**
     * Concrete subclasses do the per-pixel work; this class only picks the extraction strategy
     * from scale, source size and the nearest-neighbour flag.
     */
    protected final IPixelDataFrame<?> pixelDataFrame;
    private boolean nearestNeighbour = false;
    /**
     * Must be set by subclasses before resetHistogram or getHistogram is called, otherwise they
     * throw.
     */
    protected ResetableLazyInitializer<Histogram> histogram;

    protected AbstractRawDataContainer(IPixelDataFrame<?> pf) {
        this.pixelDataFrame = pf;
        // If we have a palette photometric interpretation then we will have to use nearest neighbour extraction.
        // Otherwise we would get a smoothed interpolation of the list color scheme.
        if (pf.getPhotometricInterpretation() == PhotometricInterpretation.IndexedColor) {
            // Indexed colour pixels are palette indices, and blending indices would produce
            // colours not present in the palette.
            setNearestNeighbourInterpolation(true);
        }
    }

    protected IPixelAccessor<?> getAccessor() {
        return pixelDataFrame.getPixelAccessor();
    }

	@Override
	public int getColumns() {
		return pixelDataFrame.getWidth();
	}

	@Override
	public int getRows() {
		return pixelDataFrame.getHeight();
	}

	@Override
    public IPixelAccessor<?> getData() {
        return pixelDataFrame.getPixelAccessor();
    }

    @Override
    public IPixelDataFrame<?> getPixelDataFrame() {
        return pixelDataFrame;
    }


    /**
     * Extracts the pixel data using bilinear interpolation; used when the output size is larger than the input size.
     */
    protected abstract void extractBilinear(Object dest, int destWidth, int destHeight, int destOffSet, int destLineLgth, int xiInc, int yiInc, int xiSign, int yiSign,
            int xiOffset, int yiOffset, int destLineWidth, int destLineHeight, int lutOffset);

    protected abstract void extractBilinearWithLUT(int[] dest, int destWidth, int destHeight, int destOffSet, int destLineLgth, int xiInc, int yiInc, int xiSign, int yiSign,
            int xiOffset, int yiOffset, int destLineWidth, int destLineHeight, int[] optionalRGB, int lutOffset);

    protected abstract void extractSummedSubsampling(Object dest, int destWidth, int destHeight, int destOffSet, int destLineLgth, int xiInc, int yiInc, int xiSign, int yiSign,
            int xiOffset, int yiOffset, int destLineWidth, int destLineHeight, int lutOffset);

    protected abstract void extractSummedSubsamplingWithLUT(int[] dest, int destWidth, int destHeight, int destOffSet, int destLineLgth, int xiInc, int yiInc, int xiSign,
            int yiSign, int xiOffset, int yiOffset, int destLineWidth, int destLineHeight, int[] optionalRGB, int lutOffset);

    /**
     * Extracts pixel data into the destination pixel array using nearest neighbour interpolation.
     */
    protected abstract void extractNearestNeighbor(Object dest, int destWidth, int destHeight, int destOffSet, int destLineLgth, int xiInc, int yiInc, int xiOffset, int yiOffset,
            int destLineWidth, int destLineHeight, int lutOffset);

    protected abstract void extractNearestNeighborWithLUT(int[] dest, int destWidth, int destHeight, int destOffSet, int destLineLgth, int xiInc, int yiInc, int xiOffset,
            int yiOffset, int destLineWidth, int destLineHeight, int[] optionalRGB, int lutOffset);

    protected abstract void copyFull(Object dest, int destWidth, int destHeight, int destOffSet, int destLineLgth, int xiOffset, int yiOffset, int lutOffset);

    protected abstract void copyFullWithLUT(int[] dest, int destWidth, int destHeight, int destOffSet, int destLineLgth, int xiOffset, int yiOffset, int[] optionalRGB, int lutOffset);

    protected abstract void fastSubsampling(Object dest, int destWidth, int destHeight, int destOffSet, int destLineLgth, int xiStart, int yiStart, int xiEnd, int yiEnd, int xiOffset,
            int yiOffset, int destLineWidth, int destLineHeight, int lutOffset);

    protected abstract void fastSubsamplingWithLUT(int[] dest, int destWidth, int destHeight, int destOffSet, int destLineLgth, int xiStart, int yiStart, int xiEnd, int yiEnd,
            int xiOffset, int yiOffset, int destLineWidth, int destLineHeight, int[] optionalRGB, int lutOffset);

    /**
     * @see RawDataContainer#setNearestNeighbourInterpolation
     */
    @Override
	public void setNearestNeighbourInterpolation(boolean doit) {
        nearestNeighbour = doit;
    }

    /**
     * Source row stride is the full source width, so offsets and region sizes are passed through
     * as 8-bit fixed point.
     */
    private void summedSubsampling(Object dest, int destWidth, int destHeight, int destOffSet, int destLineLgth, int xiOffset, int yiOffset, int destLineWidth, int destLineHeight,
            int lutOffset) {
        int wi = pixelDataFrame.getWidth(), hi = pixelDataFrame.getHeight(); // size of the original image
        int xiInc = 1;
        int yiInc = wi;

        // Small source images or forced nearest neighbour interpolation use nearest neighbour extraction.
        if (wi <= 256 && hi <= 256 || nearestNeighbour) {
            extractNearestNeighbor(dest, destWidth, destHeight, destOffSet, destLineLgth, xiInc, yiInc, xiOffset, yiOffset, destLineWidth, destLineHeight, lutOffset);
        } else {
            extractSummedSubsampling(dest, destWidth, destHeight, destOffSet, destLineLgth, xiInc, yiInc, 1, 1, xiOffset, yiOffset, destLineWidth, destLineHeight, lutOffset);
        }
    }

    private void summedSubsamplingWithLUT(int[] dest, int destWidth, int destHeight, int destOffSet, int destLineLgth, int xiOffset, int yiOffset, int destLineWidth, int destLineHeight,
            int[] optionalRGB, int lutOffset) {
        int wi = pixelDataFrame.getWidth(), hi = pixelDataFrame.getHeight(); // size of the original image
        int xiInc = 1;
        int yiInc = wi;

        // Small source images or forced nearest neighbour interpolation use nearest neighbour extraction.
        if (wi <= 256 && hi <= 256 || nearestNeighbour) {
            extractNearestNeighborWithLUT(dest, destWidth, destHeight, destOffSet, destLineLgth, xiInc, yiInc, xiOffset, yiOffset, destLineWidth, destLineHeight, optionalRGB,
                    lutOffset);
        } else {
            extractSummedSubsamplingWithLUT(dest, destWidth, destHeight, destOffSet, destLineLgth, xiInc, yiInc, 1, 1, xiOffset, yiOffset, destLineWidth, destLineHeight,
                    optionalRGB, lutOffset);
        }
    }

    protected abstract void enlarge(Object dest, int destWidth, int destHeight, int destOffSet, int destLineLgth, int xiOffset, int yiOffset, int destLineWidth, int destLineHeight,
            int lutOffset);

    protected abstract void enlargeWithLUT(int[] dest, int destWidth, int destHeight, int destOffSet, int destLineLgth, int xiOffset, int yiOffset, int destLineWidth, int destLineHeight,
            int[] optionalRGB, int lutOffset);

    /**
     * Handles rotated or flipped output. xiOffset/yiOffset and destLineWidth/destLineHeight here
     * hold the region start and size in 8-bit fixed point, so 256 means one source pixel.
     */
    private void extractNonIdentityFull(Object dest, int destWidth, int destHeight, int destOffSet, int destLineLgth, int xiOffset, int yiOffset, int destLineWidth, int destLineHeight,
            Matrix2d matrix, int[] optionalRGB, int lutOffset) {
        int wi = pixelDataFrame.getWidth(), hi = pixelDataFrame.getHeight();

        if (destWidth <= 0 || destHeight <= 0) {
			return;
		}

        // source region size without fractions:
        int srcWidth = destLineWidth >> 8;
        int srcHeight = destLineHeight >> 8;

        double[] newRegion = new double[] {wi, hi};
        // Transforming the full source size shows which axes the matrix flips; a negative
        // component means that axis runs backwards.
        matrix.transform(newRegion); // size of the transformed image

        double[] sourceSize = new double[] {1, 0};
        matrix.transform(sourceSize);
        // Source index step for one destination pixel in x, as a linear offset: x part plus y part
        // times row width. For a 90 degree rotation, (1,0) maps to (0,1) and the step is wi. The
        // sign is dropped here and carried by xiSign.
        int xiInc = (int) (sourceSize[0] + sourceSize[1] * wi);
        if (xiInc < 0) {
			xiInc *= -1;
		}

        sourceSize[0] = 0;
        sourceSize[1] = 1;
        matrix.transform(sourceSize);
        int yiInc = (int) (sourceSize[0] + sourceSize[1] * wi);
        if (yiInc < 0) {
			yiInc *= -1;
		}

        int xOffset = 0;
        int yOffset = 0;
        int xiSign = 1;
        int yiSign = 1;

        if (newRegion[0] < 0) {
            // When an axis is flipped, reading starts at the far edge, stored as the flipped
            // extent in fixed point.
            xOffset = -(int) newRegion[0] << 8;
            xiSign = -1;
        }
        if (newRegion[1] < 0) {
            yOffset = -(int) newRegion[1] << 8;
            yiSign = -1;
        }
        xOffset += (xiSign * xiOffset);
        yOffset += (yiSign * yiOffset);
        // The region size also takes the axis direction, so subclasses walk the source in the
        // flipped direction.
        destLineWidth *= xiSign;
        destLineHeight *= yiSign;

        // Bilinear interpolation only when both axes grow and nearest neighbour is not forced;
        // otherwise the source is sub-sampled.
        if (destWidth > srcWidth && destHeight > srcHeight && !nearestNeighbour) { /* Scaling up: */
            if (optionalRGB == null) {
                extractBilinear(dest, destWidth, destHeight, destOffSet, destLineLgth, xiInc, yiInc, xiSign, yiSign, xOffset, yOffset, destLineWidth, destLineHeight, lutOffset);
            } else {
                // A lookup table is only given with int destinations, so the cast to int[] relies
                // on callers passing optionalRGB only through the 32-bit entry.
                extractBilinearWithLUT((int[]) dest, destWidth, destHeight, destOffSet, destLineLgth, xiInc, yiInc, xiSign, yiSign, xOffset, yOffset, destLineWidth, destLineHeight,
                        optionalRGB, lutOffset);
            }
        } else { /* Scaling down (Sub-sampling): */
            // Here the threshold is strictly below 256 pixels, while summedSubsampling uses at
            // most 256, so an image exactly 256 wide and high is handled differently on the two
            // paths.
            if (wi < 256 && hi < 256 || nearestNeighbour) {
                if (optionalRGB == null) {
                    extractNearestNeighbor(dest, destWidth, destHeight, destOffSet, destLineLgth, xiInc, yiInc, xOffset, yOffset, destLineWidth, destLineHeight, lutOffset);
                } else {
                    extractNearestNeighborWithLUT((int[]) dest, destWidth, destHeight, destOffSet, destLineLgth, xiInc, yiInc, xOffset, yOffset, destLineWidth, destLineHeight, optionalRGB,
                            lutOffset);
                }
            } else {
                if (optionalRGB == null) {
                    extractSummedSubsampling(dest, destWidth, destHeight, destOffSet, destLineLgth, xiInc, yiInc, xiSign, yiSign, xOffset, yOffset, destLineWidth, destLineHeight,
                            lutOffset);
                } else {
                    extractSummedSubsamplingWithLUT((int[]) dest, destWidth, destHeight, destOffSet, destLineLgth, xiInc, yiInc, xiSign, yiSign, xOffset, yOffset, destLineWidth,
                            destLineHeight, optionalRGB, lutOffset);
                }
            }
        }
    }

    /**
     * The public entry points are synchronized, so extractions on one container never overlap.
     * With a null RGB table, 16-bit output goes through the non-LUT paths.
     */
    @Override
    public synchronized void extract16bitFull(short[] destination, int destWidth, int destHeight, int destOffSet, int destLineLgth, int xiStart, int yiStart, int xiEnd, int yiEnd,
            Matrix2d matrix, int lutOffset) {
        extract(destination, destWidth, destHeight, destOffSet, destLineLgth, xiStart, yiStart, xiEnd, yiEnd, matrix, null, lutOffset); // 16 bit
    }

    /**
     * Extracts pixel data into the destination pixel array the fastest and matching way.
     * 
     * @param dest
     *            the destination pixel array.
     * @param destWidth
     *            the full width of the destination image/pixel array.
     * @param destHeight
     *            the full height of the destination image/pixel array.
     * @param destOffSet
     *            the top left offset of the block to copy source data into within the destination image.
     * @param destLineLgth
     *            the length of one destination array line
     * @param xiStart
     *            the source region's top left x coordinate 8-bit fixed point in this image.
     * @param yiStart
     *            the source region's top left y coordinate 8-bit fixed point in this image.
     * @param xiEnd
     *            the source region's width 8-bit fixed point in this image.
     * @param yiEnd
     *            the source region's height 8-bit fixed point in this image.
     * @param matrix
     *            an optional transformation matrix. If null or identity, no transformation is applied.
     * @param optionalRGB
     *            the optional RGB conversion table (in ARGB format).
     * @param lutOffset
     *            the lookup table offset passed on to the extraction methods.
     */
    private void extract(Object dest, int destWidth, int destHeight, int destOffSet, int destLineLgth, int xiStart, int yiStart, int xiEnd, int yiEnd, Matrix2d matrix, int[] optionalRGB,
            int lutOffset) {
        if (destWidth <= 0 || destHeight <= 0) { // nothing to extract
            return;
        }

        // A null matrix or an identity matrix takes the direct paths below, which read the region
        // unrotated.
        if (matrix != null && !matrix.isIdentity()) { // is a transform given and no identity mapping?
            extractNonIdentityFull(dest, destWidth, destHeight, destOffSet, destLineLgth, xiStart, yiStart, xiEnd, yiEnd, matrix, optionalRGB, lutOffset);
        } else {
            // The fixed-point originals are kept because the scaling paths need the fractional
            // start and size; only the copy and fast sub-sampling paths use whole pixels.
            int xofrac = xiStart; // 8-bit fixed point values of the source region
            int yofrac = yiStart;
            int wfrac = xiEnd;
            int hfrac = yiEnd;
            // Remove fractions :
            xiStart >>= 8;
            yiStart >>= 8;
            xiEnd >>= 8;
            yiEnd >>= 8;

            // Extract the total image :
            if (destWidth == xiEnd && destHeight == yiEnd) { // no scaling ?
                if (optionalRGB == null) {
                    copyFull(dest, destWidth, destHeight, destOffSet, destLineLgth, xiStart, yiStart, lutOffset);
                } else {
                    copyFullWithLUT((int[]) dest, destWidth, destHeight, destOffSet, destLineLgth, xiStart, yiStart, optionalRGB, lutOffset);
                }
            }
            /* Sub-sampling ? */
            else if (destWidth <= 128 && destHeight <= 128 && (destWidth < xiEnd && destHeight < yiEnd) && !nearestNeighbour) {
                try {
                    if (optionalRGB == null) {
                        fastSubsampling(dest, destWidth, destHeight, destOffSet, destLineLgth, xiStart, yiStart, xiEnd, yiEnd, xofrac, yofrac, wfrac, hfrac, lutOffset);
                    } else {
                        fastSubsamplingWithLUT((int[]) dest, destWidth, destHeight, destOffSet, destLineLgth, xiStart, yiStart, xiEnd, yiEnd, xofrac, yofrac, wfrac, hfrac, optionalRGB,
                                lutOffset);
                    }
                } catch (Exception e) {
                    // Any exception from the fast path falls back to summed sub-sampling into the
                    // same destination, so a partly written destination gets overwritten.
                    if (optionalRGB == null) { // try the slower method "summedSubsampling"
                        summedSubsampling(dest, destWidth, destHeight, destOffSet, destLineLgth, xofrac, yofrac, wfrac, hfrac, lutOffset);
                    } else {
                        summedSubsamplingWithLUT((int[]) dest, destWidth, destHeight, destOffSet, destLineLgth, xofrac, yofrac, wfrac, hfrac, optionalRGB, lutOffset);
                    }
                }
            } else if (destWidth > xiEnd / 2 && destHeight > yiEnd / 2 && !nearestNeighbour) { // enlargement
                if (optionalRGB == null) {
                    enlarge(dest, destWidth, destHeight, destOffSet, destLineLgth, xofrac, yofrac, wfrac, hfrac, lutOffset);
                } else {
                    enlargeWithLUT((int[]) dest, destWidth, destHeight, destOffSet, destLineLgth, xofrac, yofrac, wfrac, hfrac, optionalRGB, lutOffset);
                }
            } else { // strong reduction or forced nearest neighbour:
                if (optionalRGB == null) {
                    summedSubsampling(dest, destWidth, destHeight, destOffSet, destLineLgth, xofrac, yofrac, wfrac, hfrac, lutOffset);
                } else {
                    summedSubsamplingWithLUT((int[]) dest, destWidth, destHeight, destOffSet, destLineLgth, xofrac, yofrac, wfrac, hfrac, optionalRGB, lutOffset);
                }
            }
        }
    }

    @Override
    public synchronized void extract8bitFull(byte[] destination, int destWidth, int destHeight, int destOffSet, int destLineLgth, int xiStart, int yiStart, int xiEnd, int yiEnd,
            Matrix2d transformationMatrix, int lutOffset) {
        extract(destination, destWidth, destHeight, destOffSet, destLineLgth, xiStart, yiStart, xiEnd, yiEnd, transformationMatrix, null, lutOffset);
    }

    @Override
    public synchronized void extract32bitFull(int[] destination, int destWidth, int destHeight, int destOffSet, int destLineLgth, int xiStart, int yiStart, int xiEnd, int yiEnd,
            Matrix2d transformationMatrix, int[] optionalRGB, int lutOffset) {
        extract(destination, destWidth, destHeight, destOffSet, destLineLgth, xiStart, yiStart, xiEnd, yiEnd, transformationMatrix, optionalRGB, lutOffset);
    }

    /**
     * Fixed priority returned to callers that compare information sources.
     */
    @Override
	public int getInfoSourcePriority() {
        return 1;
    }

    @Override
	public IImageRegionProperties getImageRegionProperties(ImageRegion reg, int width, int height, IValueMapping valueMapping) {
        // Passes null for the two remaining optional arguments of the fuller overload.
        return getImageRegionProperties(reg, width, height, valueMapping, null, null);
    }

    @Override
    public void resetHistogram() {
        histogram.reset();
    }

    @Override
	public Histogram getHistogram() {
        return histogram.get();
    }

}
