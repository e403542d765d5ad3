/*
 * Holds one frame of 8-bit CT pixels and renders regions of it into caller buffers, either as
 * bytes with lutOffset added or as int colors looked up in an rgb table. Each rendering method
 * opens the pixel accessor in try-with-resources, casts its data to byte[], and walks the source
 * with fixed-point positions: as a straight copy, by nearest neighbor, bilinear, area summing, or
 * the fastSubsampling and enlarge paths. The histogram, the region statistics and storeToDicom
 * read the same array. Signedness, high bit and width come from pixelDataFrame.
 */
package com.dordarex.base.data;

import com.renvorio.hap.pacs.data.valuemapping.IValueMapping;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.shared.pixel.IPixelAccessor;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.math.Matrix2d;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * Holds the pixel data for CT Images. The pixel data is stored as byte
 * values.
 * 
 */
public class RawDataContainer8CT extends AbstractRawDataContainer {

	/**
	 * Constructs the raw data container for 8 bit CT data.
	 * 
	 * @param pdf
	 */
	public RawDataContainer8CT(final IPixelDataFrame<?> pdf) {
		super(pdf);
		// Sets the inherited histogram field to a LazyHistogram, whose initialize() scans the
		// pixel array to build the histogram.
		histogram = new LazyHistogram();
	}

	/*
	 * Extracts the data as 8 bit and widens the values to 16 bit.
	 */
	@Override
	public synchronized void extract16bitFull(short[] d, int wi, int hi,
			int iofs, int iline, int xo, int yo, int w, int h, Matrix2d t,
			int lutOffset) {
		// The temporary byte buffer has the destination's length, so the 8-bit extraction can
		// write at the same offsets that iofs and iline give for d.
		byte[] dest1 = new byte[d.length];
		// Fills dest1 with the same geometry, transform and lutOffset; the loop below then only
		// widens the values.
		extract8bitFull(dest1, wi, hi, iofs, iline, xo, yo, w, h, t, lutOffset);
		// Each of the hi rows is widened over wi entries, and rows start iline entries apart.
		for (int y = 0; y < hi; y++) {
			for (int i = iofs + y * iline; i < iofs + y * iline + wi; i++) {
				// Masking with 0xFF turns each byte into 0..255, so byte -1 becomes 255 and not
				// the -1 a plain cast to short would give.
				d[i] = (short) (dest1[i] & 0xFF);
			}
		}
	}

	/**
	 * Builds the whole-frame histogram from the accessor's byte array when it is first requested.
	 */
	private class LazyHistogram extends ResetableLazyInitializer<Histogram> {
		@Override
		protected Histogram initialize() {
			try (IPixelAccessor<?> pa = getAccessor()) {
				byte[] data = (byte[]) pa.getData();
				// The high bit sets the histogram size and, for signed data, its offset.
				int high_bit = pixelDataFrame.getHighBit();
				// For high_bit 7 the size argument is 2 << 7 = 256 and the offset is 1 << 7 = 128
				// for signed data, 0 otherwise; the cast to byte[] throws ClassCastException if
				// the accessor holds another array type.
				return new Histogram(data, pixelDataFrame.getNumPixels(),
						2 << high_bit, pixelDataFrame.isSigned() ? 1 << high_bit : 0);
			}
		}
	}

	/**
	 * Returns the <code>ImageRegionProperties</code> for the image region
	 * <code>reg</code>. If <code>reg.clip</code> is <code>null</code> the
	 * properties of the single pixel at (x,y) are returned.
	 * 
	 * @param reg
	 *            Rotated image region. If reg.clip is <code>null</code> only
	 *            values for the pixel point reg.x/reg.y are returned.
	 * @return A new ImageRegionProperties object.
	 */
	@Override
	public IImageRegionProperties getImageRegionProperties(ImageRegion reg,
			int width, int height, IValueMapping mapping, Integer lowerBound,
			Integer upperBound) {
		// Stays null only until one of the three branches below assigns it.
		IImageRegionProperties result = null;
		try (IPixelAccessor<?> pa = getAccessor()) {
			byte[] data = (byte[]) pa.getData();
			final int columns = pixelDataFrame.getWidth();
			final int rows = pixelDataFrame.getHeight();
			final int high_bit = pixelDataFrame.getHighBit();

			// A null clip asks for the single pixel at reg.x, reg.y and not for an area.
			if (reg.clip == null) {
				// A point outside the frame yields INVALID, so the array is never indexed out of
				// range here.
				if ((reg.x >= 0) && (reg.x < columns) && (reg.y >= 0)
						&& (reg.y < rows)) {
					int mean;
					// Signed data keeps the byte's sign (0xFF reads as -1); unsigned data is
					// masked, so the same byte reads as 255.
					if (pixelDataFrame.isSigned()) {
						// Pixels are stored row by row: x 3, y 2 and 512 columns give index 3 + 2
						// * 512 = 1027.
						mean = data[reg.x + reg.y * columns];
					} else {
						mean = data[reg.x + reg.y * columns] & 0xff;
					}
					result = new ImagePointProperties(mean, mapping);
				} else {
					result = IImageRegionProperties.INVALID;
				}
			} else {
				// The region histogram gets the same 2 << high_bit size and signed offset as the
				// lazy one, but limited to reg.clip and passed the mapping and bounds.
				Histogram hist = new Histogram(data, 2 << high_bit, columns,
						rows, reg.clip, mapping, lowerBound, upperBound,
						pixelDataFrame.isSigned() ? 1 << high_bit : 0);
				result = new ImageRegionProperties(hist);
			}
		}
		return result;
	}

	/**
	 * Fetches the byte array while the accessor is open and passes it to the worker that does the
	 * work.
	 */
	@Override
	protected void fastSubsampling(Object dest, int wi, int hi, int iofs,
			int iline, int xo, int yo, int w, int h, int xofrac, int yofrac,
			int wfrac, int hfrac, int lutOffset) {
		try (IPixelAccessor<?> pa = getAccessor()) {
			fastSubsamplingInt(dest, (byte[]) pa.getData(), wi, hi, iofs,
					iline, xo, yo, w, h, xofrac, yofrac, wfrac, hfrac,
					lutOffset);
		}
	}

	/**
	 * Positions use 10 fraction bits, so step 1024 is one source pixel; the 8-fraction-bit inputs
	 * are shifted left by 2 to match. A position is rounded to the nearest source pixel by moving
	 * on whenever it reaches half a pixel, and each destination pixel is the average of the 2x2
	 * block at that pixel.
	 */
	private void fastSubsamplingInt(Object dest, byte[] data, int wi, int hi,
			int iofs, int iline, int xo, int yo, int w, int h, int xofrac,
			int yofrac, int wfrac, int hfrac, int lutOffset) {
		final int columns = pixelDataFrame.getWidth();
		byte[] d = (byte[]) dest;
		final int shiftFactor = 10;
		int relPositionX = 0;
		int relPositionY = 0;
		int startRelPosX = 0;
		int startIndexSrc = 0;
		int startIndexDest = 0;
		int zoomFactorX = 0;
		int zoomFactorY = 0;
		// 512, half a source pixel in this scale, the point at which a position rounds up to the
		// next pixel.
		int comparator = (1 << shiftFactor) / 2;
		int step = 1 << shiftFactor;
		// Removing 256, one source pixel in 8-bit units, before dividing by wi - 1 spaces the
		// samples so the first and last destination pixels fall on the first and last source
		// pixels. Example: wfrac 262144 (1024 pixels) and wi 512 give ((262144 - 256) << 2) / 511
		// = 2050, about two pixels per step.
		zoomFactorX = (((wfrac - (1 << (shiftFactor - 2))) << 2) / (wi - 1));
		zoomFactorY = (((hfrac - (1 << (shiftFactor - 2))) << 2) / (hi - 1));
		relPositionX = xofrac << 2;
		relPositionY = yofrac << 2;

		// Only the fraction below one source pixel is kept; the whole-pixel origin comes from xo
		// and yo below.
		while (relPositionX >= step) {
			relPositionX -= step;
		}
		while (relPositionY >= step) {
			relPositionY -= step;
		}

		startRelPosX = relPositionX;
		// Row-major start of the source window.
		startIndexSrc = xo + yo * columns;
		startIndexDest = iofs;
		int indexSrc = startIndexSrc;

		for (int i = 0; i < hi; i++) {

			// Rounds the row position: 1600 becomes 576 and then -448, moving down two rows, since
			// 1600 / 1024 = 1.56 rounds to 2.
			while (relPositionY >= comparator) {
				relPositionY -= step;
				startIndexSrc += columns;
			}

			indexSrc = startIndexSrc;

			int indexDest = startIndexDest;

			// Advanced after the row has been chosen, so the step takes effect on the next
			// destination row.
			relPositionY += zoomFactorY;
			// Each row restarts from the same horizontal fraction, so columns sample the same
			// source offsets on every row.
			relPositionX = startRelPosX;

			for (int j = 0; j < wi; j++) {
				// indexSrc carries over between destination pixels of a row, so only the newly
				// crossed source columns are added.
				if (relPositionX >= comparator) {
					while (relPositionX >= comparator) {
						relPositionX -= step;
						indexSrc++;
					}
				}

				// The last row and column average fewer pixels, so the block never reaches past
				// the last sampled row or column.
				if (j == wi - 1 && i == hi - 1) {
					// Adding lutOffset and masking wraps into 0..255: byte 100 with offset 200
					// gives 300 & 0xFF = 44.
					d[indexDest] = (byte) ((data[indexSrc] + lutOffset) & 0xFF);
				} else if (i == hi - 1) {
					d[indexDest] = (byte) ((((data[indexSrc] + lutOffset) & 0xFF) + ((data[indexSrc + 1] + lutOffset) & 0xFF)) >> 1);
				} else if (j == wi - 1) {
					d[indexDest] = (byte) ((((data[indexSrc] + lutOffset) & 0xFF) + ((data[indexSrc
							+ columns] + lutOffset) & 0xFF)) >> 1);
				} else {
					// Four masked values summed and shifted by 2: 10, 20, 30 and 40 give 100 >> 2
					// = 25.
					d[indexDest] = (byte) ((((data[indexSrc] + lutOffset) & 0xFF)
							+ ((data[indexSrc + 1] + lutOffset) & 0xFF)
							+ ((data[indexSrc + columns] + lutOffset) & 0xFF) + ((data[indexSrc
							+ columns + 1] + lutOffset) & 0xFF)) >> 2);
				}

				relPositionX += zoomFactorX;
				indexDest++;
			}

			// Destination rows start iline entries apart, so the buffer can be wider than wi.
			startIndexDest += iline;
		}
	}

	/**
	 * Same delegation as fastSubsampling, for the color-table path.
	 */
	@Override
	protected void fastSubsamplingWithLUT(int[] d, int wi, int hi, int iofs,
			int iline, int xo, int yo, int w, int h, int xofrac, int yofrac,
			int wfrac, int hfrac, int[] rgb, int lutOffset) {
		try (IPixelAccessor<?> pa = getAccessor()) {		
			fastSubsamplingWithLUTInt(d, (byte[]) pa.getData(), wi, hi, iofs,
					iline, xo, yo, w, h, xofrac, yofrac, wfrac, hfrac, rgb,
					lutOffset);
		}
	}
	
	/**
	 * Same traversal and rounding as fastSubsamplingInt; the masked average, always 0..255,
	 * indexes rgb, so rgb needs at least 256 entries.
	 */
	private void fastSubsamplingWithLUTInt(int[] d, byte[] data, int wi, int hi,
			int iofs, int iline, int xo, int yo, int w, int h, int xofrac,
			int yofrac, int wfrac, int hfrac, int[] rgb, int lutOffset) {
		final int columns = pixelDataFrame.getWidth();
		final int shiftFactor = 10;
		int comparator = (1 << shiftFactor) / 2;
		int step = 1 << shiftFactor;
		int zoomFactorX = (((wfrac - (1 << (shiftFactor - 2))) << 2) / (wi - 1));
		int zoomFactorY = (((hfrac - (1 << (shiftFactor - 2))) << 2) / (hi - 1));
		int relPositionX = xofrac << 2;
		int relPositionY = yofrac << 2;

		while (relPositionX >= step) {
			relPositionX -= step;
		}
		while (relPositionY >= step) {
			relPositionY -= step;
		}

		final int startRelPosX = relPositionX;
		int startIndexSrc = xo + yo * columns;
		int startIndexDest = iofs;

		for (int i = 0; i < hi; i++) {
			while (relPositionY >= comparator) {
				relPositionY -= step;
				startIndexSrc += columns;
			}

			int indexSrc = startIndexSrc;
			int indexDest = startIndexDest;

			relPositionY += zoomFactorY;
			relPositionX = startRelPosX;

			for (int j = 0; j < wi; j++) {
				if (relPositionX >= comparator) {
					while (relPositionX >= comparator) {
						relPositionX -= step;
						indexSrc++;
					}
				}

				if (j == wi - 1 && i == hi - 1) {
					// Single pixel in the bottom-right corner, looked up directly.
					d[indexDest] = rgb[(data[indexSrc] + lutOffset) & 0xFF];
				} else if (i == hi - 1) {
					d[indexDest] = rgb[(((data[indexSrc] + lutOffset) & 0xFF) + ((data[indexSrc + 1] + lutOffset) & 0xFF)) >> 1];
				} else if (j == wi - 1) {
					d[indexDest] = rgb[(((data[indexSrc] + lutOffset) & 0xFF) + ((data[indexSrc
							+ columns] + lutOffset) & 0xFF)) >> 1];
				} else {
					d[indexDest] = rgb[(((data[indexSrc] + lutOffset) & 0xFF)
							+ ((data[indexSrc + 1] + lutOffset) & 0xFF)
							+ ((data[indexSrc + columns] + lutOffset) & 0xFF) + ((data[indexSrc
							+ columns + 1] + lutOffset) & 0xFF)) >> 2];
				}

				relPositionX += zoomFactorX;
				indexDest++;
			}

			// Moves to the start of the next destination row.
			startIndexDest += iline;
		}
	}

	/**
	 * Copies a wi by hi window one to one, with no scaling.
	 */
	@Override
	protected void copyFull(Object dest, int wi, int hi, int iofs, int iline,
			int xo, int yo, int lutOffset) {
		try (IPixelAccessor<?> pa = getAccessor()) {
			byte[] data = (byte[]) pa.getData();
			final int columns = pixelDataFrame.getWidth();
			byte[] d = (byte[]) dest;
			int desto = iofs;
			int src = xo + yo * columns;
			for (int y = 0; y < hi; y++) {
				for (int x = 0; x < wi; x++) {
					// No mask is needed because the cast to byte keeps the same low 8 bits that &
					// 0xFF would.
					d[desto + x] = (byte) (data[src + x] + lutOffset);
				}
				desto += iline;
				src += columns;
			}
		}
	}

	@Override
	protected void copyFullWithLUT(int[] d, int wi, int hi, int iofs,
			int iline, int xo, int yo, int[] rgb, int lutOffset) {
		try (IPixelAccessor<?> pa = getAccessor()) {		
			byte[] data = (byte[]) pa.getData();
			final int columns = pixelDataFrame.getWidth();
			int desto = iofs;
			int src = xo + yo * columns;
			for (int y = 0; y < hi; y++) {
				for (int x = 0; x < wi; x++) {
					// Here the mask is needed: the sum is an array index and must stay within
					// 0..255.
					d[desto + x] = rgb[(data[src + x] + lutOffset) & 0xFF];
				}
				desto += iline;
				src += columns;
			}
		}
	}

	/**
	 * Fetches the byte array and hands it to the enlarging worker while the accessor is open.
	 */
	@Override
	protected void enlarge(Object destArr, int wi, int hi, int iofs,
			int iline, int xofrac, int yofrac, int wfrac, int hfrac,
			int lutOffset) {
		try (IPixelAccessor<?> pa = getAccessor()) {
			enlargeInt(destArr, (byte[]) pa.getData(), wi, hi, iofs, iline,
					xofrac, yofrac, wfrac, hfrac, lutOffset);
		}
	}

	/**
	 * Positions are 16.16 fixed point: bits above 16 select the source pixel and bits 4 to 15 give
	 * a 12-bit weight, 0..4095, for the next pixel. Example: wfrac 25600 (100 pixels) and wi 400
	 * give xstep ((25600 - 256) << 8) / 399 = 16261, about a quarter pixel per destination pixel.
	 */
	private void enlargeInt(Object destArr, byte[] data, int wi, int hi,
			int iofs, int iline, int xofrac, int yofrac, int wfrac, int hfrac,
			int lutOffset) {
		final int columns = pixelDataFrame.getWidth();
		byte[] d = (byte[]) destArr;
		final int xstep = ((wfrac - 0x100) << 8) / (wi - 1);
		final int ystep = ((hfrac - 0x100) << 8) / (hi - 1);
		int dj = 0;
		int dj1 = 0;

		// Steps below 0xFFFF move less than one source pixel per destination pixel, which lets
		// column values be reused.
		if (xstep < 0xFFFF && ystep < 0xFFFF) {
			/*
			 * small steps: the column values are only recomputed when a new
			 * source column is reached
			 */
			int lastColumnIndex = columns - 1;
			int yoffs = yofrac << 8;
			for (int y = 0; y < hi; y++) {
				int xoffs = xofrac << 8;
				// yc1 is the start of the upper source row and yc2 the start of the row below it.
				int yc1 = (yoffs >> 16) * columns;
				int yc2 = yc1 + columns;
				// yw weights the lower row and iyw the upper: yoffs 0x18000 gives row 1 and yw
				// 0x800, a half-and-half blend.
				int yw = (yoffs >> 4) & 0xFFF;
				int iyw = 0x1000 - yw;
				int dest = iofs + y * iline;
				// Set above any 12-bit weight, so the first column of each row always computes dj
				// and dj1.
				int oldxw = 0xFFFFF;
				for (int x = 0; x < wi; x++) {
					int xc = xoffs >> 16;
					int xw = (xoffs >> 4) & 0xFFF;
					xoffs += xstep;
					// With a step under one pixel, the weight only fails to grow after xoffs
					// enters a new source column, so the two vertically blended values are
					// recomputed then and reused otherwise.
					if (xw <= oldxw) {
						if (yw == 0)
							dj = (data[yc1 + xc] + lutOffset) & 0xFF;
						else
							dj = ((data[yc1 + xc] + lutOffset) & 0xFF)
									* iyw
									+ ((data[yc2 + xc] + lutOffset) & 0xFF)
									* yw >> 12;
						// At the last source column, dj1 is 0 and the pixel to its right is not
						// read.
						if (xc == lastColumnIndex)
							dj1 = 0;
						else if (yw == 0)
							dj1 = (data[yc1 + xc + 1] + lutOffset) & 0xFF;
						else
							dj1 = ((data[yc1 + xc + 1] + lutOffset) & 0xFF)
									* iyw
									+ ((data[yc2 + xc + 1] + lutOffset) & 0xFF)
									* yw >> 12;
					}
					oldxw = xw;
					// Blends the two columns: dj 100, dj1 200 and xw 1024 give (100 * 3072 + 200 *
					// 1024) >> 12 = 125.
					d[dest + x] = (byte) (dj * (0x1000 - xw) + dj1 * xw >> 12);
				}

				yoffs += ystep;
			}
		} else {
			/*
			 * large steps: every destination pixel is interpolated separately
			 */
			int yoffs = yofrac << 8;
			for (int y = 0; y < hi; y++) {
				int xoffs = xofrac << 8;
				int yc1 = (yoffs >> 16) * columns;
				int yc2 = yc1 + columns;
				int yw = (yoffs >> 4) & 0xFFF;
				int iyw = 0x1000 - yw;
				int dest = iofs + y * iline;

				// A weight of 0 means the row falls exactly on a source row, so the row below is
				// not read.
				if (yw == 0) {
					/*
					 * no need to interpolate along Y
					 */
					for (int x = 0; x < wi; x++) {
						int xc = xoffs >> 16;
						int xw = (xoffs >> 4) & 0xFFF;
						xoffs += xstep;
						dj = (data[yc1 + xc] + lutOffset) & 0xFF;
						// With xw 0 the right neighbour has no weight, so it is set to 0 and not
						// read.
						if (xw == 0)
							dj1 = 0;
						else
							dj1 = (data[yc1 + xc + 1] + lutOffset) & 0xFF;
						d[dest + x] = (byte) (dj * (0x1000 - xw) + dj1 * xw >> 12);
					}
				} else {
					for (int x = 0; x < wi; x++) {
						int xc = xoffs >> 16;
						int xw = (xoffs >> 4) & 0xFFF;
						xoffs += xstep;
						dj = ((data[yc1 + xc] + lutOffset) & 0xFF)
								* iyw + ((data[yc2 + xc] + lutOffset) & 0xFF)
								* yw >> 12;
						if (xw == 0)
							dj1 = 0;
						else
							dj1 = ((data[yc1 + xc + 1] + lutOffset) & 0xFF)
									* iyw
									+ ((data[yc2 + xc + 1] + lutOffset) & 0xFF)
									* yw >> 12;
						d[dest + x] = (byte) (dj * (0x1000 - xw) + dj1 * xw >> 12);
					}
				}
				yoffs += ystep;
			}
		}
	}

	/**
	 * Same delegation as enlarge, for the color-table path.
	 */
	@Override
	protected void enlargeWithLUT(int[] d, int wi, int hi, int iofs,
			int iline, int xofrac, int yofrac, int wfrac, int hfrac, int[] rgb,
			int lutOffset) {
		try (IPixelAccessor<?> pa = getAccessor()) {		
			enlargeWithLUTInt(d, (byte[]) pa.getData(), wi, hi, iofs, iline,
					xofrac, yofrac, wfrac, hfrac, rgb, lutOffset);
		}
	}

	/**
	 * Same fixed-point walk as enlargeInt; each blended value, 0..255, indexes rgb.
	 */
	private void enlargeWithLUTInt(int[] d, byte[] data, int wi, int hi, int iofs,
			int iline, int xofrac, int yofrac, int wfrac, int hfrac, int[] rgb,
			int lutOffset) {
		final int columns = pixelDataFrame.getWidth();
		final int xstep = ((wfrac - 0x100) << 8) / (wi - 1);
		final int ystep = ((hfrac - 0x100) << 8) / (hi - 1);
		int dj = 0;
		int dj1 = 0;

		if (xstep < 0xFFFF && ystep < 0xFFFF) {
			/*
			 * small steps: the column values are only recomputed when a new
			 * source column is reached
			 */
			final int lastColumnIndex = columns - 1;
			int yoffs = yofrac << 8;
			for (int y = 0; y < hi; y++) {
				int xoffs = xofrac << 8;
				int yc1 = (yoffs >> 16) * columns;
				int yc2 = yc1 + columns;
				int yw = (yoffs >> 4) & 0xFFF;
				int iyw = 0x1000 - yw;
				int dest = iofs + y * iline;
				int oldxw = 0xFFFFF;
				for (int x = 0; x < wi; x++) {
					int xc = xoffs >> 16;
					int xw = (xoffs >> 4) & 0xFFF;
					xoffs += xstep;
					if (xw <= oldxw) {
						if (yw == 0)
							dj = (data[yc1 + xc] + lutOffset) & 0xFF;
						else
							dj = ((data[yc1 + xc] + lutOffset) & 0xFF)
									* iyw
									+ ((data[yc2 + xc] + lutOffset) & 0xFF)
									* yw >> 12;
						if (xc == lastColumnIndex)
							dj1 = 0;
						else if (yw == 0)
							dj1 = (data[yc1 + xc + 1] + lutOffset) & 0xFF;
						else
							dj1 = ((data[yc1 + xc + 1] + lutOffset) & 0xFF)
									* iyw
									+ ((data[yc2 + xc + 1] + lutOffset) & 0xFF)
									* yw >> 12;
					}
					oldxw = xw;
					// The blended value is the rgb index; the loop's reuse of dj and dj1 is as in
					// enlargeInt.
					d[dest + x] = rgb[(dj * (0x1000 - xw) + dj1 * xw >> 12)];
				}

				yoffs += ystep;
			}
		} else {
			/*
			 * large steps: every destination pixel is interpolated separately
			 */
			int yoffs = yofrac << 8;
			for (int y = 0; y < hi; y++) {
				int xoffs = xofrac << 8;
				int yc1 = (yoffs >> 16) * columns;
				int yc2 = yc1 + columns;
				int yw = (yoffs >> 4) & 0xFFF;
				int iyw = 0x1000 - yw;
				int dest = iofs + y * iline;

				if (yw == 0) {
					/*
					 * no need to interpolate along Y
					 */
					for (int x = 0; x < wi; x++) {
						int xc = xoffs >> 16;
						int xw = (xoffs >> 4) & 0xFFF;
						xoffs += xstep;
						dj = (data[yc1 + xc] + lutOffset) & 0xFF;
						if (xw == 0)
							dj1 = 0;
						else
							dj1 = (data[yc1 + xc + 1] + lutOffset) & 0xFF;
						d[dest + x] = rgb[(dj * (0x1000 - xw) + dj1 * xw >> 12)];
					}
				} else {
					for (int x = 0; x < wi; x++) {
						int xc = xoffs >> 16;
						int xw = (xoffs >> 4) & 0xFFF;
						xoffs += xstep;
						dj = ((data[yc1 + xc] + lutOffset) & 0xFF)
								* iyw + ((data[yc2 + xc] + lutOffset) & 0xFF)
								* yw >> 12;
						if (xw == 0)
							dj1 = 0;
						else
							dj1 = ((data[yc1 + xc + 1] + lutOffset) & 0xFF)
									* iyw
									+ ((data[yc2 + xc + 1] + lutOffset) & 0xFF)
									* yw >> 12;
						d[dest + x] = rgb[(dj * (0x1000 - xw) + dj1 * xw >> 12)];
					}
				}
				yoffs += ystep;
			}
		}
	}

	/**
	 * Source positions carry 8 fraction bits (256 is one pixel). srcIndexStepX and srcIndexStepY
	 * are the array strides for one step along each destination axis, and signumX and signumY give
	 * the direction. Column indices and weights are computed once and then reused for every row.
	 */
	@Override
	protected void extractBilinear(Object destination, final int destWidth,
			final int destHeight, final int destOffset,
			final int destLineLength, final int srcIndexStepX,
			final int srcIndexStepY, final int signumX, final int signumY,
			final int srcOriginX_8fp, final int srcOriginY_8fp,
			final int srcWidth_8fp, final int srcHeight_8fp, final int lutOffset) {
		try (IPixelAccessor<?> pa = getAccessor()) {
			final byte[] src = (byte[]) pa.getData();
			final byte[] dest = (byte[]) destination;

			final int[] srcIndexX = new int[destWidth];
			final int[] srcWeightX_8fp = new int[destWidth];

			// The numerator is one pixel shorter than the span, so the last column lands on the
			// last source pixel: width 131072 (512 pixels) with signumX 1 gives 130816, and x 1023
			// of 1024 maps to pixel 511 with weight 0.
			final long numeratorX_8fp = srcWidth_8fp - signumX * 256L;
			final long divisorX = destWidth - 1L;

			int deltaSrcOriginX_8fp = 0;
			// A negative width runs backwards, so the origin moves back by one pixel.
			if (srcWidth_8fp < 0) {
				deltaSrcOriginX_8fp = -256;
			}

			int x;
			for (x = 0; x < destWidth; x++) {
				int srcIndexX_8fp = (int) (srcOriginX_8fp + deltaSrcOriginX_8fp + numeratorX_8fp
						* x / divisorX);
				// The integer pixel times the stride gives the array offset; the low 8 bits,
				// below, are the weight of the following pixel.
				srcIndexX[x] = srcIndexStepX * (srcIndexX_8fp >> 8);
				srcWeightX_8fp[x] = srcIndexX_8fp & 0xff;
			}

			final long numeratorY_8fp = srcHeight_8fp - signumY * 256L;
			final long divisorY = destHeight - 1L;

			int deltaSrcOriginY_8fp = 0;
			if (srcHeight_8fp < 0) {
				deltaSrcOriginY_8fp = -256;
			}

			int destIndexBase = destOffset;
			for (int y = 0; y < destHeight; y++) {
				int srcIndexY_8fp = (int) (srcOriginY_8fp + deltaSrcOriginY_8fp + numeratorY_8fp * y
						/ divisorY);
				int srcIndexY = srcIndexStepY * (srcIndexY_8fp >> 8);

				int srcWeightY_8fp = srcIndexY_8fp & 0xff;
				// A row weight of 0 needs only horizontal blending, so the next source row is not
				// read.
				if (srcWeightY_8fp == 0) {
					for (x = 0; x < destWidth; x++) {
						final int srcIndex = srcIndexX[x] + srcIndexY;
						final byte destValue;
						if (srcWeightX_8fp[x] == 0) {
							destValue = (byte) ((src[srcIndex] + lutOffset) & 0xFF);
						} else {
							// Values 100 and 200 with weight 64 give (100 * 192 + 200 * 64) >> 8 =
							// 125.
							destValue = (byte) (((((src[srcIndex] + lutOffset) & 0xFF)
									* (256 - srcWeightX_8fp[x]) + ((src[srcIndex
									+ srcIndexStepX] + lutOffset) & 0xFF)
									* srcWeightX_8fp[x]) >> 8));
						}
						dest[destIndexBase + x] = destValue;
					}
				} else {
					for (x = 0; x < destWidth; x++) {
						final int srcIndex = srcIndexX[x] + srcIndexY;
						final byte destValue;
						if (srcWeightX_8fp[x] == 0) {
							destValue = (byte) (((((src[srcIndex] + lutOffset) & 0xFF)
									* (256 - srcWeightY_8fp) + ((src[srcIndex
									+ srcIndexStepY] + lutOffset) & 0xFF)
									* srcWeightY_8fp) >> 8));
						} else {
							// Two horizontal blends, each scaled by 256, are blended vertically
							// and shifted by 16 in total.
							destValue = (byte) (((((src[srcIndex] + lutOffset) & 0xFF)
									* (256 - srcWeightX_8fp[x]) + ((src[srcIndex
									+ srcIndexStepX] + lutOffset) & 0xFF)
									* srcWeightX_8fp[x])
									* (256 - srcWeightY_8fp) + (((src[srcIndex
									+ srcIndexStepY] + lutOffset) & 0xFF)
									* (256 - srcWeightX_8fp[x]) + ((src[srcIndex
									+ srcIndexStepX + srcIndexStepY] + lutOffset) & 0xFF)
									* srcWeightX_8fp[x])
									* srcWeightY_8fp) >> 16);
						}
						dest[destIndexBase + x] = destValue;
					}
				}
				// Destination rows are destLineLength entries apart.
				destIndexBase += destLineLength;
			}
		}
	}

	/**
	 * Same sampling as extractBilinear; the blended value, 0..255, indexes rgb.
	 */
	@Override
	protected void extractBilinearWithLUT(int[] dest, final int destWidth,
			final int destHeight, final int destOffset,
			final int destLineLength, final int srcIndexStepX,
			final int srcIndexStepY, final int signumX, final int signumY,
			final int srcOriginX_8fp, final int srcOriginY_8fp,
			final int srcWidth_8fp, final int srcHeight_8fp, final int[] rgb,
			final int lutOffset) {
		try (IPixelAccessor<?> pa = getAccessor()) {
			final byte[] src = (byte[]) pa.getData();

			final int[] srcIndexX = new int[destWidth];
			final int[] srcWeightX_8fp = new int[destWidth];

			final long numeratorX_8fp = srcWidth_8fp - signumX * 256L;
			final long divisorX = destWidth - 1L;

			int deltaSrcOriginX_8fp = 0;
			if (srcWidth_8fp < 0) {
				deltaSrcOriginX_8fp = -256;
			}

			int x;
			for (x = 0; x < destWidth; x++) {
				int srcIndexX_8fp = (int) (srcOriginX_8fp + deltaSrcOriginX_8fp + numeratorX_8fp
						* x / divisorX);
				srcIndexX[x] = srcIndexStepX * (srcIndexX_8fp >> 8);
				srcWeightX_8fp[x] = srcIndexX_8fp & 0xff;
			}

			final long numeratorY_8fp = srcHeight_8fp - signumY * 256L;
			final long divisorY = destHeight - 1L;

			int deltaSrcOriginY_8fp = 0;
			if (srcHeight_8fp < 0) {
				deltaSrcOriginY_8fp = -256;
			}

			int destIndexBase = destOffset;
			for (int y = 0; y < destHeight; y++) {
				int srcIndexY_8fp = (int) (srcOriginY_8fp + deltaSrcOriginY_8fp + numeratorY_8fp * y
						/ divisorY);
				int srcIndexY = srcIndexStepY * (srcIndexY_8fp >> 8);

				int srcWeightY_8fp = srcIndexY_8fp & 0xff;
				if (srcWeightY_8fp == 0) {
					for (x = 0; x < destWidth; x++) {
						final int srcIndex = srcIndexX[x] + srcIndexY;
						final int srcValue;
						if (srcWeightX_8fp[x] == 0) {
							srcValue = (src[srcIndex] + lutOffset) & 0xFF;
						} else {
							srcValue = (((src[srcIndex] + lutOffset) & 0xFF)
									* (256 - srcWeightX_8fp[x]) + ((src[srcIndex
									+ srcIndexStepX] + lutOffset) & 0xFF)
									* srcWeightX_8fp[x]) >> 8;
						}
						dest[destIndexBase + x] = rgb[srcValue];
					}
				} else {
					for (x = 0; x < destWidth; x++) {
						final int srcIndex = srcIndexX[x] + srcIndexY;
						final int srcValue;
						if (srcWeightX_8fp[x] == 0) {
							srcValue = (((src[srcIndex] + lutOffset) & 0xFF)
									* (256 - srcWeightY_8fp) + ((src[srcIndex
									+ srcIndexStepY] + lutOffset) & 0xFF)
									* srcWeightY_8fp) >> 8;
						} else {
							srcValue = (((src[srcIndex] + lutOffset) & 0xFF)
									* (256 - srcWeightX_8fp[x]) + ((src[srcIndex
									+ srcIndexStepX] + lutOffset) & 0xFF)
									* srcWeightX_8fp[x])
									* (256 - srcWeightY_8fp) + (((src[srcIndex
									+ srcIndexStepY] + lutOffset) & 0xFF)
									* (256 - srcWeightX_8fp[x]) + ((src[srcIndex
									+ srcIndexStepX + srcIndexStepY] + lutOffset) & 0xFF)
									* srcWeightX_8fp[x])
									* srcWeightY_8fp >> 16;
						}
						// The interpolated value is looked up in rgb.
						dest[destIndexBase + x] = rgb[srcValue];
					}
				}
				destIndexBase += destLineLength;
			}
		}
	}

	/**
	 * Each destination pixel takes the source pixel at origin + width * x / destWidth, truncated
	 * to a whole pixel; long arithmetic avoids overflow in the product. Width 131072 (512 pixels)
	 * into 256 columns gives x * 512 >> 8 = 2x, every second pixel.
	 */
	@Override
	protected void extractNearestNeighbor(final Object destination,
			final int destWidth, final int destHeight, final int destOffset,
			final int destLineLength, final int srcIndexStepX,
			final int srcIndexStepY, final int srcOriginX_8fp,
			final int srcOriginY_8fp, final int srcWidth_8fp,
			final int srcHeight_8fp, final int lutOffset) {
		try (IPixelAccessor<?> pa = getAccessor()) {
			final byte[] src = (byte[]) pa.getData();
			final byte[] dest = (byte[]) destination;

			final int[] srcIndexX = new int[destWidth];

			long deltaX = 0;
			// With a negative width, sampling moves one destination step along, so reversed output
			// starts inside the source span.
			if (srcWidth_8fp < 0) {
				deltaX = 1;
			}

			int x;
			for (x = 0; x < destWidth; x++) {
				srcIndexX[x] = (int) (srcIndexStepX * (srcOriginX_8fp
						+ srcWidth_8fp * (x + deltaX) / destWidth >> 8));
			}

			int firstY = 0;
			int endY = destHeight;
			// A negative height shifts the row range to 1..destHeight for the same reason.
			if (srcHeight_8fp < 0) {
				firstY += 1;
				endY += 1;
			}

			int destIndexBase = destOffset;
			for (long y = firstY; y < endY; y++) {
				int srcIndexY = (int) (srcIndexStepY * (srcOriginY_8fp
						+ srcHeight_8fp * y / destHeight >> 8));
				for (x = 0; x < destWidth; x++) {
					// The cast to byte keeps the low 8 bits, so no mask is needed.
					dest[destIndexBase + x] = (byte) (src[srcIndexX[x]
							+ srcIndexY] + lutOffset);
				}
				destIndexBase += destLineLength;
			}
		}
	}

	/**
	 * Same sampling as extractNearestNeighbor; the masked value indexes rgb.
	 */
	@Override
	protected void extractNearestNeighborWithLUT(int[] dest,
			final int destWidth, final int destHeight, final int destOffset,
			final int destLineLength, final int srcIndexStepX,
			final int srcIndexStepY, final int srcOriginX_8bit,
			final int srcOriginY_8bit, final int srcWidth_8fp,
			final int srcHeight_8bit, final int[] rgb, final int lutOffset) {
		try (IPixelAccessor<?> pa = getAccessor()) {		
			final byte[] src = (byte[]) pa.getData();

			final int[] srcIndexX = new int[destWidth];

			long deltaX = 0;
			if (srcWidth_8fp < 0) {
				deltaX = 1;
			}

			int x;
			for (x = 0; x < destWidth; x++) {
				srcIndexX[x] = (int) (srcIndexStepX * (srcOriginX_8bit
						+ srcWidth_8fp * (x + deltaX) / destWidth >> 8));
			}

			int firstY = 0;
			int endY = destHeight;
			if (srcHeight_8bit < 0) {
				firstY += 1;
				endY += 1;
			}

			int destIndexBase = destOffset;
			for (long y = firstY; y < endY; y++) {
				int srcIndexY = (int) (srcIndexStepY * (srcOriginY_8bit
						+ srcHeight_8bit * y / destHeight >> 8));
				for (x = 0; x < destWidth; x++) {
					// Masked so the index stays within 0..255.
					dest[destIndexBase + x] = rgb[(src[srcIndexX[x]
													   + srcIndexY] + lutOffset) & 0xFF];
				}
				destIndexBase += destLineLength;
			}
		}
	}

	/**
	 * Averages every source pixel that falls into a destination pixel's block. srcIndexX holds
	 * destWidth + 1 boundary offsets, so column x covers srcIndexX[x - 1] up to srcIndexX[x], and
	 * lengthX[x] is that block's signed width in pixels.
	 */
	@Override
	protected void extractSummedSubsampling(Object destination,
			final int destWidth, final int destHeight, final int destOffset,
			final int destLineLength, final int srcIndexStepX,
			final int srcIndexStepY, final int signumX, final int signumY,
			final int srcOriginX_8fp, final int srcOriginY_8fp,
			final int srcWidth_8fp, final int srcHeight_8fp, final int lutOffset) {
		try (IPixelAccessor<?> pa = getAccessor()) {
			final byte[] src = (byte[]) pa.getData();
			final byte[] dest = (byte[]) destination;

			final int[] srcIndexX = new int[destWidth + 1];
			final int[] lengthX = new int[destWidth + 1];

			long deltaSrcOriginX_8fp = 0;
			if (srcWidth_8fp < 0) {
				deltaSrcOriginX_8fp = -256;
			}

			// The first boundary is the origin itself; each later one is origin + width * x /
			// destWidth.
			srcIndexX[0] = (int) (srcIndexStepX * (srcOriginX_8fp
					+ deltaSrcOriginX_8fp >> 8));

			int x;
			for (x = 1; x <= destWidth; x++) {
				srcIndexX[x] = (int) (srcIndexStepX * (srcOriginX_8fp
						+ deltaSrcOriginX_8fp + ((long) srcWidth_8fp) * x
						/ destWidth >> 8));
				lengthX[x] = (srcIndexX[x] - srcIndexX[x - 1]) / srcIndexStepX;
			}

			int deltaSrcOriginY_8fp = 0;
			if (srcHeight_8fp < 0) {
				deltaSrcOriginY_8fp = -256;
			}

			int srcIndexY = srcIndexStepY * (srcOriginY_8fp
					+ deltaSrcOriginY_8fp >> 8);
			// Signed strides walk the block in the direction of travel.
			final int signedSrcIndexStepX = srcIndexStepX * signumX;
			final int signedSrcIndexStepY = srcIndexStepY * signumY;
			final int signumXY = signumX * signumY;

			// One less than destOffset because x runs from 1.
			int destIndexBase = destOffset - 1;
			for (long y = 1; y <= destHeight; y++) {
				int srcIndexY_Next = (int) (srcIndexStepY * (srcOriginY_8fp
						+ deltaSrcOriginY_8fp + srcHeight_8fp * y / destHeight >> 8));
				// Multiplying by signumX * signumY matches the sign of lengthY to that of lengthX:
				// lengthX -2, signumX -1 and a raw length of 3 with signumY 1 give -3, so the area
				// is 6.
				final int lengthY = (srcIndexY_Next - srcIndexY)
						/ srcIndexStepY * signumXY;
				for (x = 1; x <= destWidth; x++) {
					final int area = lengthX[x] * lengthY;
					// Blocks of one pixel, or with an area of 0 or less, copy the pixel at the
					// block's start.
					if (area > 1) {
						int sum = 0;
						int indexY = srcIndexY;
						// The loops stop on an exact match with the next boundary, which they
						// reach in whole signed strides.
						while (indexY != srcIndexY_Next) {
							int indexX = srcIndexX[x - 1];
							while (indexX != srcIndexX[x]) {
								sum += ((src[indexX + indexY] + lutOffset) & 0xFF);
								indexX += signedSrcIndexStepX;
							}
							indexY += signedSrcIndexStepY;
						}
						// Integer division floors: 10, 11, 12 and 13 give 46 / 4 = 11.
						dest[destIndexBase + x] = (byte) (sum / area);
					} else {
						dest[destIndexBase + x] = (byte) (src[srcIndexX[x - 1]
								+ srcIndexY] + lutOffset);
					}
				}

				// The next row's block starts where this one ended, so blocks tile without gaps or
				// overlap.
				srcIndexY = srcIndexY_Next;
				destIndexBase += destLineLength;
			}
		}
	}

	/**
	 * Same summing as extractSummedSubsampling; the average, 0..255, indexes rgb.
	 */
	@Override
	protected void extractSummedSubsamplingWithLUT(int[] dest, final int destWidth,
			final int destHeight, final int destOffset,
			final int destLineLength, final int srcIndexStepX,
			final int srcIndexStepY, final int signumX, final int signumY,
			final int srcOriginX_8fp, final int srcOriginY_8fp,
			final int srcWidth_8fp, final int srcHeight_8fp, final int[] rgb,
			final int lutOffset) {
		try (IPixelAccessor<?> pa = getAccessor()) {		
			final byte[] src = (byte[]) pa.getData();

			final int[] srcIndexX = new int[destWidth + 1];
			final int[] lengthX = new int[destWidth + 1];

			long deltaSrcOriginX_8fp = 0;
			if (srcWidth_8fp < 0) {
				deltaSrcOriginX_8fp = -256;
			}

			srcIndexX[0] = (int) (srcIndexStepX * (srcOriginX_8fp
					+ deltaSrcOriginX_8fp >> 8));

			int x;
			for (x = 1; x <= destWidth; x++) {
				srcIndexX[x] = (int) (srcIndexStepX * (srcOriginX_8fp
						+ deltaSrcOriginX_8fp + ((long) srcWidth_8fp) * x / destWidth >> 8));
				lengthX[x] = (srcIndexX[x] - srcIndexX[x - 1]) / srcIndexStepX;
			}

			int deltaSrcOriginY_8fp = 0;
			if (srcHeight_8fp < 0) {
				deltaSrcOriginY_8fp = -256;
			}

			int srcIndexY = srcIndexStepY * (srcOriginY_8fp
					+ deltaSrcOriginY_8fp >> 8);
			final int signedSrcIndexStepX = srcIndexStepX * signumX;
			final int signedSrcIndexStepY = srcIndexStepY * signumY;
			final int signumXY = signumX * signumY;

			int destIndexBase = destOffset - 1;
			for (long y = 1; y <= destHeight; y++) {
				int srcIndexY_Next = (int) (srcIndexStepY * (srcOriginY_8fp
						+ deltaSrcOriginY_8fp + srcHeight_8fp * y / destHeight >> 8));
				final int lengthY = (srcIndexY_Next - srcIndexY)
						/ srcIndexStepY * signumXY;
				for (x = 1; x <= destWidth; x++) {
					final int area = lengthX[x] * lengthY;
					if (area > 1) {
						int sum = 0;
						int indexY = srcIndexY;
						while (indexY != srcIndexY_Next) {
							int indexX = srcIndexX[x - 1];
							while (indexX != srcIndexX[x]) {
								sum += ((src[indexX + indexY] + lutOffset) & 0xFF);
								indexX += signedSrcIndexStepX;
							}
							indexY += signedSrcIndexStepY;
						}
						// Every summed value is masked to 0..255, so the average is a valid rgb
						// index.
						dest[destIndexBase + x] = rgb[sum / area];
					} else {
						dest[destIndexBase + x] = rgb[(src[srcIndexX[x - 1]
																 + srcIndexY] + lutOffset) & 0xFF];
					}
				}
				srcIndexY = srcIndexY_Next;
				destIndexBase += destLineLength;
			}	
		}
	}
	
	/**
	 * Writes a copy of the frame, taken from the memory pool, into the dataset, so the dataset
	 * does not hold the container's own array.
	 */
	@Override
	public void storeToDicom(Attributes ds) {
		try (IPixelAccessor<?> pa = getAccessor()) {	
			byte[] data = (byte[]) pa.getData();
			byte[] ndata = DataCacheProviderFactory.getMemoryPool().allocBytes(
					data.length);
			System.arraycopy(data, 0, ndata, 0, data.length);

			// Rows and Columns are written as US with the container's own dimensions.
			ds.setInt(Tag.Rows, VR.US, getRows());
			ds.setInt(Tag.Columns, VR.US, getColumns());

			// OB is the byte-valued VR, matching the one byte per pixel stored here.
			ds.setBytes(Tag.PixelData, VR.OB, ndata);
		}
	}
}
