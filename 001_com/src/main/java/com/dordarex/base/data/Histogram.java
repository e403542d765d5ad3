package com.dordarex.base.data;

import com.renvorio.hap.pacs.data.valuemapping.IValueMapping;
import com.renvorio.hap.pacs.data.valuemapping.IdentityValueMapping;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.listtext.dicomobject.module.image.IHistogram;

import java.awt.Rectangle;

/**
 * The data class for presentation of one histogram. Construction is performed by
 * contructor.
 */
public class Histogram implements IHistogram
{
	/**
	 * Bin counts indexed by raw pixel value plus signOffset; the array comes from the shared
	 * memory pool, so its length may be exactly the requested bin count.
	 */
	private int[] his;

	/**
	 * When beExact is false, calcValues trims sparse tails from minIndex and maxIndex; meanValid
	 * is false when no pixel contributed to the statistics.
	 */
	private boolean beExact = false, meanValid;
	private double mean;
	private double std;
	private double min, max;
	/**
	 * minCount and maxCount are bin frequencies, not pixel values; pixCount is the number of
	 * pixels counted.
	 */
	private int minIndex, maxIndex, minCount, maxCount, pixCount, signOffset;
	private IValueMapping mapping = IdentityValueMapping.INSTANCE;

	/**
	 * Constructs a histogram for short image data.
	 *
	 * @param d        Image data.
	 * @param num      Number of histogram bins which defines the color resolution.
	 * @param signOffs The offset to convert signed data into an array index.
	 *                 This value is added to the array data.
	 */
	public Histogram(short[] d, int num, int signOffs) {
		this(d, 0, d.length, num, false, null, signOffs, null);
	}

	/**
	 * Constructs a histogram for short image data.
	 * only the "exact" variant includes the first and last entry of the histogram in determining min-max. Only this variant can
	 * be used with shutter clipping.
	 *
	 * @param d        Image data.
	 * @param num      Number of histogram bins which defines the color resolution.
	 * @param signOffs The offset to convert signed data into an array index.
	 *                 This value is added to the array data.
	 */
	public Histogram(short[] d, int num, IValueMapping mapping, int signOffs) {
		this(d, 0, d.length, num, true, mapping, signOffs, null);
	}

	/**
	 * Constructs a histogram of a subarray for short image data.
	 *
	 * @param d        Image data.
	 * @param num      Number of histogram bins which defines the color resolution.
	 * @param offset   Offset of the array.
	 * @param len      Lenth of the subarray.
	 * @param signOffs The offset to convert signed data into an array index.
	 *                 This value is added to the array data.
	 */
	Histogram(short[] d, int offset, int len, int num, int signOffs) {
		this(d, offset, len, num, (Integer)null, (Integer)null, signOffs);
	}

	/**
	 * Constructs a histogram of a subarray for short image data, computing the statistics
	 * only within the given value range.
	 *
	 * @param data     Image data.
	 * @param num      Number of histogram bins which defines the color resolution.
	 * @param min      Optional lower bound of the value range used for the statistics.
	 * @param max      Optional upper bound of the value range used for the statistics.
	 * @param signOffs The offset to convert signed data into an array index.
	 */
	@SuppressWarnings("unused")
	private Histogram(short[] data, int offset, int len, int num, Integer min, Integer max, int signOffs) {
		signOffset = signOffs;
		his = DataCacheProviderFactory.getMemoryPool().allocAndClearInts(num);

		// The mask wraps indices into range only when num is a power of two, e.g. num 4096 gives
		// mask 0xFFF, so value 5000 lands in bin 904.
		final int mask = num - 1;

		for (int i = offset; i < offset + len; i++)
			his[(data[i] + signOffset) & mask]++;

		calcValues(len, min, max);
	}

	/**
	 * Constructs a histogram for the picked int channel of an ARGB array.
	 *
	 * @param data    Image data. Must be an ARGB array, without any padding.
	 * @param offset  Offset of the rectangle (in int units).
	 * @param numpix  Number of pixels.
	 * @param channel A value within [0,3].
	 */
	public Histogram(int[] data, int offset, int numpix, int channel) {
		this(data, offset, numpix, channel, (Integer)null, (Integer)null);
	}

	/**
	 * channel selects the byte: 0 is bits 0-7, 3 is bits 24-31, and masking with 0xff keeps the
	 * arithmetic shift of the alpha byte within 0..255.
	 */
	private Histogram(int[] data, int offset, int numpix, int channel, Integer min, Integer max) {
		final int shift = 8 * channel;
		his = DataCacheProviderFactory.getMemoryPool().allocAndClearInts(256);

		for (int i = offset; i < offset + numpix; i++)
			his[(data[i] >> shift) & 0xff]++;

		calcValues(numpix, min, max);
	}

	/**
	 * Constructs a histogram of a subarray for short image data.
	 * only the "exact" variant includes the first and last entry of the histogram in determining min-max. Only this variant can
	 * be used with shutter clipping.
	 *
	 * @param d        Image data.
	 * @param offset   Offset of the array.
	 * @param len      Length of the subarray.
	 * @param num      Number of histogram bins which defines the color resolution.
	 * @param beExact  Use exact min & max values
	 * @param mapping  The value mapping which will be used to map the pixel data to its real values
	 * @param signOffs The offset to convert signed data into an array index.
	 *                 This value is added to the array data.
	 * @param min      Optional lower bound of the value range used for the statistics.
	 */
	public Histogram(short[] d, int offset, int len, int num, boolean beExact, IValueMapping mapping, int signOffs,
			Integer min) {
		this(d, offset, len, num, beExact, mapping, min, (Integer)null, signOffs);
	}

	private Histogram(short[] data, int offset, int len, int num, boolean beExact, IValueMapping mapping, Integer min,
			Integer max, int signOffs) {
		signOffset = signOffs;
		this.beExact = beExact;
		his = DataCacheProviderFactory.getMemoryPool().allocAndClearInts(num);

		final int mask = num - 1;

		for (int i = offset; i < offset + len; i++)
			his[(data[i] + signOffset) & mask]++;

		// The mapping must be set before calcValues, because the statistics and min/max are
		// computed through it.
		setValueMapping(mapping);

		calcValues(len, min, max);
	}

	/**
	 * Constructs a histogram of a subarray for byte image data.
	 *
	 * @param data Image data.
	 * @param num  Number of histogram bins which defines the color resolution.
	 * @param len  Length of the subarray.
	 */
	Histogram(byte[] data, int len, int num, int signOffs) {
		this(data, len, num, (Integer)null, (Integer)null, signOffs);
	}

	/**
	 * Constructs a histogram of a subarray for byte image data.
	 *
	 * @param data Image data.
	 * @param num  Number of histogram bins which defines the color resolution.
	 * @param len  Length of the subarray.
	 */
	private Histogram(byte[] data, int len, int num, Integer min, Integer max, int signOffs) {
		signOffset = signOffs;
		his = DataCacheProviderFactory.getMemoryPool().allocAndClearInts(num);

		for (int i = 0; i < len; i++)
			his[(signOffs + data[i]) & 0xFF]++;

		calcValues(len, min, max);
	}

	/**
	 * Constructs a histogram for byte image data using a clipping shape.
	 *
	 * @param data     Image data array.
	 * @param num      Number of histogram bins which defines the color resolution.
	 * @param columns  Columns of the image.
	 * @param rows     Rows of the image.
	 * @param shape    Clipping shape of the region of interest for the histogram.
	 * @param mapping  The value mapping which will be used to map the pixel data to its real values
	 * @param signOffs The offset to convert signed data into an array index.
	 *                 This value is added to the array data.
	 */
	Histogram(byte[] data, int num, int columns, int rows, ClippingShape shape, IValueMapping mapping, Integer min,
			Integer max, int signOffs) {
		this(data, 0, num, columns, rows, shape, mapping, min, max, signOffs);
	}

	@SuppressWarnings("unused")
	private Histogram(byte[] data, int offset, int num, int columns, int rows, ClippingShape shape, IValueMapping mapping,
			Integer min, Integer max, int signOffs) {
		signOffset = signOffs;
		// Shape histograms always keep the full min/max range, so shutter-clipped zero regions are
		// not trimmed as sparse tails.
		beExact = true;
		his = DataCacheProviderFactory.getMemoryPool().allocAndClearInts(num);

		Rectangle bood = new Rectangle();
		if (shape != null) {
			bood = shape.getImageSpaceBoundingBox();
		}

		int xs = bood.x;
		int ys = bood.y;
		// The end coordinates are inclusive after clamping, so a box of width w covers w+1 columns
		// unless clamped at the image edge.
		int xe = xs + bood.width;
		int ye = ys + bood.height;
		xs = limitValue(xs, 0, columns - 1);
		xe = limitValue(xe, 0, columns - 1);
		ys = limitValue(ys, 0, rows - 1);
		ye = limitValue(ye, 0, rows - 1);

		// With a null shape no pixel is counted and pcnt stays 0.
		int pcnt = 0;

		if (shape != null) {
			if (shape.useBBoxOnly()) {

				for (int y = ys; y <= ye; ++y) {
					final int ofs = offset + y * columns;
					for (int x = xs; x <= xe; ++x) {
						his[(data[ofs + x] + signOffs) & 0xff]++;
						++pcnt;
					}
				}
			} else {
				for (int y = ys; y <= ye; ++y) {
					final int ofs = offset + y * columns;
					for (int x = xs; x <= xe; ++x) {
						if (shape.isInside(x, y) && ofs + x >= 0 && ofs + x < data.length) {
							his[(data[ofs + x] + signOffs) & 0xff]++;
							++pcnt;
						}
					}
				}
			}
		}

		setValueMapping(mapping);

		calcValues(pcnt, min, max);
	}

	/**
	 * Constructs a histogram for short image data using a clipping shape.
	 *
	 * @param data     Image data array.
	 * @param num      Number of histogram bins which defines the color resolution.
	 * @param columns  Columns of the image.
	 * @param rows     Rows of the image.
	 * @param shape    Clipping shape of the region of interest for the histogram.
	 * @param mapping  The value mapping which will be used to map the pixel data to its real values
	 * @param signOffs The offset to convert signed data into an array index.
	 *                 This value is added to the array data.
	 */
	public Histogram(short[] data, int num, int columns, int rows, ClippingShape shape, IValueMapping mapping, Integer min,
			Integer max, int signOffs) {
		this(data, 0, num, columns, rows, shape, mapping, min, max, signOffs);
	}

	@SuppressWarnings("unused")
	private Histogram(short[] data, int offset, int num, int columns, int rows, ClippingShape shape, IValueMapping mapping,
			Integer min, Integer max, int signOffs) {
		signOffset = signOffs;
		beExact = true;
		his = DataCacheProviderFactory.getMemoryPool().allocAndClearInts(num);

		Rectangle bounds = new Rectangle();
		if (shape != null) {
			bounds = shape.getImageSpaceBoundingBox();
		}

		int xs = bounds.x;
		int ys = bounds.y;
		int xe = xs + bounds.width;
		int ye = ys + bounds.height;

		int pcnt = 0;
		xs = limitValue(xs, 0, columns - 1);
		xe = limitValue(xe, 0, columns - 1);
		ys = limitValue(ys, 0, rows - 1);
		ye = limitValue(ye, 0, rows - 1);

		if (shape != null) {
			if (shape.useBBoxOnly()) {

				for (int y = ys; y <= ye; ++y) {
					final int ofs = offset + y * columns;
					for (int x = xs; x <= xe; ++x) {
						final int s = ofs + x;
						// Bin 0 is skipped and values beyond the bin array are dropped instead of
						// wrapped, so pcnt counts only accepted pixels.
						if (s >= 0 && s < data.length && ((data[s] + signOffset) & 0xffff) != 0
								&& ((data[s] + signOffset) & 0xffff) < his.length) {
							his[(data[ofs + x] + signOffs) & 0xffff]++;
							++pcnt;
						}
					}
				}
			} else {
				for (int y = ys; y <= ye; ++y) {
					final int ofs = offset + y * columns;
					for (int x = xs; x <= xe; ++x) {
						if (shape.isInside(x, y) && y * columns + x < data.length && y * columns + x > 0
								&& ((data[ofs + x] + signOffs) & 0xffff) < his.length) {
							his[(data[ofs + x] + signOffs) & 0xffff]++;
							++pcnt;
						}
					}
				}
			}
		}

		setValueMapping(mapping);

		calcValues(pcnt, min, max);
	}

	/**
	 * Computes the statistics of 16 or 32 bit little-endian image data stored in a byte array,
	 * restricted to a clipping shape.
	 *
	 * @param data      Image data array.
	 * @param offset    Offset of the image data in the array.
	 * @param columns   Columns of the image.
	 * @param rows      Rows of the image.
	 * @param shape     Clipping shape of the region of interest for the histogram.
	 * @param mapping   The value mapping which will be used to map the pixel data to its real values
	 * @param bit       Bits per pixel, 16 or 32.
	 */
	private Histogram(byte[] data, int offset, int columns, int rows, ClippingShape shape, IValueMapping mapping, int bit) {
		// This variant keeps no bin array; his stays null, so getPercentile and getPercentage
		// throw for it.
		Rectangle bood = shape.getImageSpaceBoundingBox();
		int xs = bood.x;
		int ys = bood.y;
		int xe = xs + bood.width;
		int ye = ys + bood.height;
		xs = limitValue(xs, 0, columns - 1);
		xe = limitValue(xe, 0, columns - 1);
		ys = limitValue(ys, 0, rows - 1);
		ye = limitValue(ye, 0, rows - 1);
		min = Integer.MAX_VALUE;
		max = Integer.MIN_VALUE;

		double sum = 0;
		double ssum = 0;

		int points = 0;
		if (shape.useBBoxOnly()) {
			for (int y = ys; y <= ye; ++y) {
				// The row stride is columns times bytes per pixel, e.g. 512 columns at 16 bit
				// gives 1024 bytes per row.
				final int ofs = offset + y * columns * (bit >> 3);
				for (int x = xs; x <= xe; ++x) {
					long value;
					if (bit == 16)
						value = get2ByteValue(data, ofs + (x << 1));
					else
						value = get4ByteValue(data, ofs + (x << 2));
					if (value < min) {
						min = value;
					}
					if (value > max) {
						max = value;
					}
					sum += value;
					// Squares are accumulated in long before widening, so 32-bit values near 2^32
					// overflow the product.
					ssum += value * value;

					++points;
				}
			}
		} else {
			for (int y = ys; y <= ye; ++y) {
				final int ofs = offset + y * columns * (bit >> 3);
				for (int x = xs; x <= xe; ++x) {
					if (shape.isInside(x, y)) {
						long value;
						if (bit == 16)
							value = get2ByteValue(data, ofs + (x << 1));
						else
							value = get4ByteValue(data, ofs + (x << 2));
						if (value < min) {
							min = value;
						}
						if (value > max) {
							max = value;
						}
						sum += value;
						ssum += value * value;
						++points;
					}
				}
			}
		}
		setValueMapping(mapping);

		// apply mapping
		min = this.mapping.applyMapping((int) min);
		max = this.mapping.applyMapping((int) max);
		if (points > 0) {
			final double m = sum / points;
			mean = this.mapping.applyMapping((int) m);
			// Standard deviation is derived as sqrt(E[x^2] - mean^2) on raw values and then passed
			// through the mapping relative to the mapped zero value.
			std = this.mapping.applyMapping((int) Math.sqrt(ssum / points - m * m)) - this.mapping.applyMapping(0);
		}
		meanValid = points > 0;
		pixCount = points;
	}

	public static Histogram create32BitHistogramFromByteArray(byte[] data, int offset, int columns, int rows,
			ClippingShape shape, IValueMapping mapping) {
		return new Histogram(data, offset, columns, rows, shape, mapping, 32);
	}

	public static Histogram create16BitHistogramFromByteArray(byte[] data, int offset, int columns, int rows,
			ClippingShape shape, IValueMapping mapping) {
		return new Histogram(data, offset, columns, rows, shape, mapping, 16);
	}

	private static long get4ByteValue(byte[] srcD, int off) {
		// Little-endian unsigned read; the top byte is widened to long first so values at or above
		// 2^31 stay positive.
		return (srcD[off] & 0xff) + ((srcD[off + 1] & 0xff) << 8) + ((srcD[off + 2] & 0xff) << 16)
				+ ((((long) srcD[off + 3]) & 0xff) << 24);
	}

	private static int get2ByteValue(byte[] srcD, int off) {
		return (srcD[off] & 0xff) + ((srcD[off+1] & 0xff) << 8);
	}

	private static int limitValue(int currValue, int minValue, int maxValue) {
		if (currValue < minValue)
			return minValue;
		else if (currValue > maxValue)
			return maxValue;
		else
			return currValue;
	}

	public boolean isMeanValid() {
		return meanValid;
	}

	/**
	 * Statistics are restricted to bins in [min, max] shifted by signOffset and clamped to the
	 * occupied range minIndex..maxIndex.
	 */
	private void calcStats(Integer min, Integer max) {
		int size = 0;
		mean = 0f;

		double diff = 0;

		int lBound = 0;
		if (min != null)
			lBound = min + signOffset;
		if (lBound < minIndex)
			lBound = minIndex;

		int uBound = his.length - 1;
		if (max != null)
			uBound = max + signOffset;
		if (uBound > maxIndex)
			uBound = maxIndex;

		for (int i = lBound; i <= uBound; i++) {
			if (his[i] > 0) {
				final double value = mapping.applyMapping(i - signOffset);
				mean += value * his[i];
				size += his[i];
			}
		}

		// With size 0 the division below yields NaN, so meanValid must be tested before mean is
		// used.
		meanValid = size > 0 && !Double.isNaN(mean);
		mean /= size;

		if (meanValid) {

			for (int i = lBound; i <= uBound; i++) {
				if (his[i] > 0) {
					final double factor = mapping.applyMapping(i - signOffset) - mean;
					diff += factor * factor * his[i];
				}
			}

			std = Math.sqrt(diff / size);
		}
	}

	/**
	 * numpix is only stored and used for the trimming threshold; it need not equal the sum of the
	 * bins.
	 */
	private void calcValues(int numpix, Integer min, Integer max) {
		pixCount = numpix;
		minCount = Integer.MAX_VALUE;
		maxCount = Integer.MIN_VALUE;

		for (int i = 0; i < his.length; i++) {
			if (his[i] > maxCount) maxCount = his[i];
			if (his[i] < minCount) minCount = his[i];
		}

		int i;

		for (i = 0; i < his.length && his[i] == 0; i++)
			;
		// An empty histogram gives minIndex 0 and maxIndex -1, so later loops over
		// minIndex..maxIndex run zero times.
		if (i == his.length) i = 0; // no pixel at all

		minIndex = i;

		for (i = his.length - 1; i >= 0 && his[i] == 0; i--)
			;

		maxIndex = i;
		// Statistics use the untrimmed range, so trimming below affects only min, max and the
		// percentiles.
		calcStats(min, max);
		if (!beExact)
		{
			int i2;
			int oldmax = maxIndex;
			int oldmin = minIndex;

			if (maxIndex - minIndex > 20) {
				i = 1; // don't take the first
				// Skips about 4*sqrt(numpix) of the lowest pixels, bin 0 excluded; for 262144
				// pixels that is 2048 pixels.
				final int pcnt = (int) (4 * Math.sqrt(numpix));

				for (i2 = 0; i < his.length && i2 < pcnt; i2 += his[i++])
					;
				minIndex = i;
			}

			i = his.length - 1;

			while (i >= 0 && his[i] == 0)
				i--;

			maxIndex = i;

			// If trimming crossed the upper bound, the untrimmed range is restored.
			if (minIndex > maxIndex) {
				maxIndex = oldmax;
				minIndex = oldmin;
			}
		}
		calcMinMax();
	}

	private void calcMinMax() {
		// A monotonic mapping maps the end bins to the extremes; otherwise every occupied bin has
		// to be mapped.
		if (mapping.isMonotonic()) {
			// calculate min and max using only the minIndex/maxIndex
			min = mapping.applyMapping(getRawMin());
			max = mapping.applyMapping(getRawMax());
		} else {
			// calculate min and max for all values > 0 in the histogram
			calcMinMaxNonMonotonic();
		}
	}

	private void calcMinMaxNonMonotonic() {
		min = Double.POSITIVE_INFINITY;
		max = Double.NEGATIVE_INFINITY;

		for (int i = 0; i < his.length; i++) {
			if (his[i] > 0) {
				final double value = mapping.applyMapping(i - signOffset);

				if (value < min) {
					min = value;
				}
				if (value > max) {
					max = value;
				}
			}
		}
	}

	/**
	 * Returns the bin array of the histogram, where array index == pixel value (offset
	 * by <code>-getSignOffset()</code>), and the array values give the frequency of pixels
	 * with that pixel value.
	 * @return the bin array of the histogram
	 */
	public int[] getRawHistogram() {
		return his;
	}

	private void setValueMapping(IValueMapping mapping) {
		if (mapping == null) {
			this.mapping = IdentityValueMapping.INSTANCE;
		}
		else {
			this.mapping = mapping;
		}
	}

	/**
	 * Returns the unit string for values mapped using the {@link IValueMapping} supplied
	 * to the constructor {@link Histogram#Histogram(short[], int, int, int, boolean, IValueMapping, int, Integer)}
	 * or the one mapped from that assigned to
	 * {@link Histogram#Histogram(short[], int, int, int, ClippingShape, IValueMapping, Integer, Integer, int)}.
	 * @return the unit string for values
	 */
	public String getUnit() {
		return mapping.getUnit();
	}

	@Override
	public double getMean() {
		return mean;
	}

	@Override
	public double getStdDev() {
		return std;
	}

	@Override
	public double getMin() {
		return min;
	}

	@Override
	public double getMax() {
		return max;
	}

	/**
	 * Returns the lowest (unmasked) pixel value in the source image
	 * @return the lowest (unmasked) pixel value in the source image
	 */
	public int getRawMin() {
		return (minIndex - signOffset);
	}

	/**
	 * Returns the highest (unmasked) pixel value in the source image
	 * @return the highest (unmasked) pixel value in the source image
	 */
	public int getRawMax() {
		return (maxIndex - signOffset);
	}

	/**
	 * Gets the lowest occupied array index of the histogram.
	 * @see #getSignOffset()
	 */
	public int getMinIndex() {
		return minIndex;
	}

	/**
	 * Gets the highest occupied array index of the histogram.
	 * @see #getSignOffset()
	 */
	public int getMaxIndex() {
		return maxIndex;
	}

	/**
	 * Returns the offset of each array index in the histogram from the underlying unmasked pixel values.
	 * @see #getMinIndex()
	 * @see #getMaxIndex()
	 */
	public int getSignOffset() {
		return signOffset;
	}

	/**
	 * Returns the lowest array index covered by the value mapping.
	 */
	public int getMinValidIndex() {
		// Clamped to 0 so the index is usable on the bin array.
		int index = 0;
		if (mapping.getFirstValueMapped() != null) {
			index = Math.max(mapping.getFirstValueMapped().intValue() + signOffset, index);
		}
		return index;
	}

	/**
	 * Returns the highest array index covered by the value mapping.
	 */
	public int getMaxValidIndex() {
		int index = his.length - 1;
		if (mapping.getLastValueMapped() != null) {
			index = Math.min(mapping.getLastValueMapped().intValue() + signOffset, index);
		}
		return index;
	}

	/**
	 * Returns the smallest frequency count in the histogram.
	 */
	public int getMinCount() {
		return minCount;
	}

	/**
	 * Returns the highest frequency count in the histogram.
	 */
	public int getMaxCount() {
		return maxCount;
	}

	/**
	 * Returns the number of pixels included in the histogram.
	 * @return the number of pixels included in the histogram
	 */
	public int getPixelCount() {
		return pixCount;
	}

	/**
	 * Returns <code>true</code> is the value mapping is monotonic, i.e. it preserves the order of the input data.
	 * @return <code>true</code> is the value mapping is monotonic
	 * @see IValueMapping#isMonotonic()
	 */
	public boolean hasMonotonicValueMapping() {
		return mapping.isMonotonic();
	}

	/**
	 * Applies the raw pixel mapping to translate a pixel value
	 * @param originalPixelValue A pixel value included in the histogram
	 * @return the corresponding mapped value
	 */
	public double applyMapping(int originalPixelValue) {
		return mapping.applyMapping(originalPixelValue);
	}

	/**
	 * Formats the numeric value to a string appropriate for the mapping,
	 * see {@link IValueMapping#formatValue(double)}.
	 * @param value the numeric value to format
	 * @return the formatted value
	 */
	public String formatValue(double value) {
		return mapping.formatValue(value);
	}

	/**
	 * Returns the percentile, i.e. that value (index) for which <code>percentile</code> of the
	 * pixels are below.
	 *
	 * @param percentile the percentile in [0,100]
	 * @return the percentile
	 */
	public double getPercentile(double percentile) {
		if (his == null) {
			throw new UnsupportedOperationException();
		}

		long sum = 0;
		percentile /= 100;
		// The first bin whose cumulative share reaches the fraction is returned; e.g. 50 with 100
		// pixels returns the bin where the count reaches 50.
		for (int i = minIndex; i <= maxIndex; i++) {
			sum += his[i];
			if (((double) sum / pixCount) >= percentile) {
				return mapping.applyMapping(i - signOffset);
			}
		}
		return max;
	}

	/**
	 * Returns the cumulative percentage of the pixels up to and including the first bin
	 * whose mapped value is greater than the given value.
	 * @param value the mapped value to compare against
	 * @return the percentage in [0,100]
	 */
	public double getPercentage(double value) {
		if (his == null) {
			throw new UnsupportedOperationException();
		}

		long sum = 0;
		for (int i = minIndex; i <= maxIndex; i++) {
			sum += his[i];
			// The bin exceeding value is included in the sum, so the result errs upward by that
			// bin.
			if (mapping.applyMapping(i - signOffset) > value) {
				return (double) sum / pixCount * 100.0;
			}
		}
		return 100.;
	}
}
