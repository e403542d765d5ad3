/*
 * Converts uncompressed DICOM pixel bytes into arrays for display. For 8-bit data, grayscale and
 * palette images come back as one byte per pixel, while RGB and YBR variants are packed into
 * pooled int arrays as 0xRRGGBB. 16-bit data comes back as a pooled short array. The layout is
 * chosen from bits allocated, photometric interpretation and planar configuration on the
 * IImagePixel, and other combinations yield null. The byte[] overload wraps its array and
 * delegates to the container overload, which reads only the container's offset/length window.
 */
package com.renvorio.pacs.impaxee.cdviewer.decoder;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IMemoryPool;
import com.renvorio.pacs.data.shared.pixel.IImagePixel;
import com.renvorio.pacs.data.shared.pixel.PhotometricInterpretation;
import com.renvorio.pacs.data.shared.pixel.PixelDataException;
import com.renvorio.pacs.data.shared.pixel.decoder.IPixelDataDecoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dcm4che3.data.UID;

/**
 * A pixel data decoder for all native dicom transfer syntax.
 */
public class NativeDicomPixelDataDecoder implements IPixelDataDecoder {

	/**
	 * Decoded arrays are allocated from this pool; the input stays with the cache that holds it.
	 */
	private final IMemoryPool memPool = DataCacheProviderFactory.getMemoryPool();
	/**
	 * Kept in the order the constructor adds them; callers of the getter receive only a copy.
	 */
	private final List<String> supportedTransferSyntaxUIDs = new ArrayList<String>();

	public NativeDicomPixelDataDecoder() {

		this.supportedTransferSyntaxUIDs.add(UID.ImplicitVRLittleEndian);
		this.supportedTransferSyntaxUIDs.add(UID.ExplicitVRLittleEndian);
		this.supportedTransferSyntaxUIDs.add(UID.DeflatedExplicitVRLittleEndian);
		this.supportedTransferSyntaxUIDs.add(UID.ExplicitVRBigEndian);
	}

	@Override
	public List<String> getSupportedTransferSyntaxUIDs() {
		return new ArrayList<String>(this.supportedTransferSyntaxUIDs);
	}

	@Override
	public String getType() {
		return "NATIVE";
	}

	@Override
	public Object decode(IImagePixel imagePixel, byte[] data, String tsUID) throws PixelDataException {
		// Wraps the whole array, so decoding starts at index 0 and may use every byte.
		return this.decode(imagePixel, new ByteArrayContainer(data), tsUID);
	}

	@Override
	public Object decode(IImagePixel imagePixel, ByteArrayContainer bac, String transferSyntaxUID)
			throws PixelDataException {
		int bitsAllocated = imagePixel.getBitsAllocated();
		int rows = imagePixel.getRows();
		int cols = imagePixel.getColumns();
		long pixelCount = (long) rows * cols;
		// Negative dimensions, or a pixel count too large for an int index, return null; for
		// example 70000 by 70000 gives 4.9 billion pixels.
		if (rows < 0 || cols < 0 || pixelCount > Integer.MAX_VALUE) {
			return null;
		}
		int numPixel = (int) pixelCount;
		int planarConfiguration = imagePixel.getPlanarConfiguration();
		// Number of 16-bit samples to read, later capped to what the input holds.
		int toCopy = numPixel;

		PhotometricInterpretation photometricInterpretation = imagePixel.getPhotometricInterpretation();

		// The container's array can be longer than its valid window; offset and length mark the
		// pixel bytes.
		byte[] data = bac.data;
		switch (bitsAllocated) {
		case 8:
			// A window that does not start at 0 or does not span the whole array is copied, so the
			// indexing below starts at 0. Otherwise the container's own array is used and, for
			// grayscale or palette images, returned as is.
			if (bac.offset != 0 || bac.length != data.length) {
				data = Arrays.copyOfRange(data, bac.offset, bac.offset + bac.length);
			}
			switch (photometricInterpretation) {
			case Monochrome:
			case InverseMonochrome:
			case IndexedColor:
				// One unsigned byte per pixel, returned unconverted.
				return data;

			case RGBColor:
				switch (planarConfiguration) {
				// Interleaved R,G,B triplets; count stops at the last complete triplet, so 4
				// pixels with 10 bytes decode 3, and the rest keep whatever the pool gave. Masking
				// after each shift undoes Java's sign extension of bytes.
				case 0: { // RGB - Configuration
					int[] pixels = this.memPool.allocInts(numPixel);
					int count = Math.min(numPixel, data.length / 3);
					for (int i = 0; i < count; i++) {
						pixels[i] = ((data[3 * i] << 16) & 0xff0000) | ((data[3 * i + 1] << 8) & 0xff00)
								| (data[3 * i + 2] & 0xff);
					}
					return pixels;
				}

				case 1: { // RGB Planar Configuration
					int[] pixels = this.memPool.allocInts(numPixel);
					// Each plane is numPixel bytes long, and count is how many blue bytes exist.
					// For example, 100 pixels with 250 bytes decode the first 50, and data under
					// 2*numPixel bytes decodes none.
					int count = (int) Math.min(numPixel, Math.max(0L, data.length - 2L * numPixel));
					for (int i = 0; i < count; i++) {
						pixels[i] = ((data[i] << 16) & 0xff0000) | ((data[i + numPixel] << 8) & 0xff00)
								| (data[i + 2 * numPixel] & 0xff);
					}
					return pixels;
				}
				}
				// Planar configurations other than 0 and 1 give null.
				return null;

			case YBRFull:

				switch (planarConfiguration) {
				case 0: { // YBRFull - Configuration

					int[] pixels = this.memPool.allocInts(numPixel);
					int count = Math.min(numPixel, data.length / 3);
					for (int i = 0; i < count; i++) {
						int y = data[3 * i] & 0xff;
						int cb = (data[3 * i + 1] & 0xff) - 128;
						int cr = (data[3 * i + 2] & 0xff) - 128;

						// Full-range conversion with Cb and Cr centred on 128. For example, Y 128,
						// Cb 128 and Cr 255 give cr 127, r 306 clamped to 255, g 37 and b 128. The
						// casts truncate toward zero before clamping.
						int r = (int) (y + 1.402 * cr);
						int g = (int) (y - 0.34414 * cb - 0.71414 * cr);
						int b = (int) (y + 1.772 * cb);

						r = Math.max(0, Math.min(255, r));
						g = Math.max(0, Math.min(255, g));
						b = Math.max(0, Math.min(255, b));

						pixels[i] = ((r << 16) & 0xff0000) | ((g << 8) & 0xff00) | (b & 0xff);
					}
					return pixels;
				}
				case 1: { // YBRFull Planar Configuration

					int[] pixels = this.memPool.allocInts(numPixel);
					// Same bounds rule as the planar RGB case: only pixels whose Cr byte exists
					// are decoded.
					int count = (int) Math.min(numPixel, Math.max(0L, data.length - 2L * numPixel));
					for (int i = 0; i < count; i++) {
						int y = data[i] & 0xff;
						int cb = (data[numPixel + i] & 0xff) - 128;
						int cr = (data[2 * numPixel + i] & 0xff) - 128;

						int r = (int) (y + 1.402 * cr);
						int g = (int) (y - 0.34414 * cb - 0.71414 * cr);
						int b = (int) (y + 1.772 * cb);

						r = Math.max(0, Math.min(255, r));
						g = Math.max(0, Math.min(255, g));
						b = Math.max(0, Math.min(255, b));

						pixels[i] = ((r << 16) & 0xff0000) | ((g << 8) & 0xff00) | (b & 0xff);
					}
					return pixels;
				}
				}
				return null;

			case YBRFull422: {
				int[] pixels = this.memPool.allocInts(numPixel);

				try {
					int srcIdx = 0;
					// Each 4-byte group Y0 Y1 Cb Cr yields two pixels sharing one chroma pair, so
					// srcIdx advances 4 for every 2 pixels. If the data runs out, the
					// out-of-bounds exception is caught and printed, and the partly filled array
					// is returned.
					for (int i = 0; i < numPixel; i += 2) {
						int y0 = data[srcIdx] & 0xff;
						int y1 = data[srcIdx + 1] & 0xff;

						int cb = (data[srcIdx + 2] & 0xff) - 128;
						int cr = (data[srcIdx + 3] & 0xff) - 128;
						srcIdx += 4;

						// pixel 0
						int r = (int) (y0 + 1.402 * cr);
						int g = (int) (y0 - 0.34414 * cb - 0.71414 * cr);
						int b = (int) (y0 + 1.772 * cb);

						if (r < 0) {
							r = 0;
						}

						if (g < 0) {
							g = 0;
						}

						if (b < 0) {
							b = 0;
						}

						if (r > 255) {
							r = 255;
						}

						if (g > 255) {
							g = 255;
						}

						if (b > 255) {
							b = 255;
						}

						// The values are already clamped to 0..255, so packing needs no masks.
						pixels[i] = (r << 16) | (g << 8) | b;

						// pixel 1
						r = (int) (y1 + 1.402 * cr);
						g = (int) (y1 - 0.34414 * cb - 0.71414 * cr);
						b = (int) (y1 + 1.772 * cb);

						if (r < 0) {
							r = 0;
						}

						if (g < 0) {
							g = 0;
						}

						if (b < 0) {
							b = 0;
						}

						if (r > 255) {
							r = 255;
						}

						if (g > 255) {
							g = 255;
						}

						if (b > 255) {
							b = 255;
						}

						pixels[i + 1] = (r << 16) | (g << 8) | b;
					}
				} catch (ArrayIndexOutOfBoundsException ex) {
					ex.printStackTrace();
				}
				return pixels;
			}

			case YBRPartial422: {

				int[] pixels = this.memPool.allocInts(numPixel);

				try {
					int srcIdx = 0;
					for (int i = 0; i < numPixel; i += 2) {
						// Partial range rescales luma (16..235) and chroma (16..240) to full range,
						// then applies the full-range coefficients.
						int y0 = ((data[srcIdx] & 0xff) - 16) * 255 / 219;
						// Luma byte 16 gives 0 and 235 gives 255. A byte of 10 gives -6, because
						// integer division truncates toward zero, and only the later clamping
						// removes such negatives.
						int y1 = ((data[srcIdx + 1] & 0xff) - 16) * 255 / 219;

						// Chroma byte 240 gives 112*255/224 = 127 and byte 16 gives -127, matching
						// the full-range spread.
						int cb = ((data[srcIdx + 2] & 0xff) - 128) * 255 / 224;
						int cr = ((data[srcIdx + 3] & 0xff) - 128) * 255 / 224;
						srcIdx += 4;

						// pixel 0
						int r = (int) (y0 + 1.402 * cr);
						int g = (int) (y0 - 0.34414 * cb - 0.71414 * cr);
						int b = (int) (y0 + 1.772 * cb);

						if (r < 0) {
							r = 0;
						}

						if (g < 0) {
							g = 0;
						}

						if (b < 0) {
							b = 0;
						}

						if (r > 255) {
							r = 255;
						}

						if (g > 255) {
							g = 255;
						}

						if (b > 255) {
							b = 255;
						}

						pixels[i] = (r << 16) | (g << 8) | b;

						// pixel 1
						r = (int) (y1 + 1.402 * cr);
						g = (int) (y1 - 0.34414 * cb - 0.71414 * cr);
						b = (int) (y1 + 1.772 * cb);

						if (r < 0) {
							r = 0;
						}

						if (g < 0) {
							g = 0;
						}

						if (b < 0) {
							b = 0;
						}

						if (r > 255) {
							r = 255;
						}

						if (g > 255) {
							g = 255;
						}

						if (b > 255) {
							b = 255;
						}

						pixels[i + 1] = (r << 16) | (g << 8) | b;
					}
				} catch (ArrayIndexOutOfBoundsException ex) {
					ex.printStackTrace();
				}
				return pixels;
			}
			}
			// Other photometric interpretations at 8 bits fall through to the null result.
			break;
		case 16: {
			// Caps the copy at whole samples in the window: 1001 bytes give 500 shorts, and any
			// samples past that keep whatever the pool gave.
			if (toCopy > bac.length / 2) {
				toCopy = bac.length / 2;
			}
			// The buffer's position starts at bac.offset, so asShortBuffer begins at the first
			// pixel byte; samples are read little-endian and transferSyntaxUID is not consulted.
			ByteBuffer bb = ByteBuffer.wrap(data, bac.offset, bac.length);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			short[] fs = this.memPool.allocShorts(numPixel);
			bb.asShortBuffer().get(fs, 0, toCopy);
			return fs;
		}
		}
		// Bit depths other than 8 and 16 return null.
		return null;
	}

}
