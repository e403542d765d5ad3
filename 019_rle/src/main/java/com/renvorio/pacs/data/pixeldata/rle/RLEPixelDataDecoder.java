/*
 * Decodes RLE Lossless compressed frames into pixel arrays. readFrame reads a little-endian header
 * holding a segment count and segment offsets. It expands each segment's runs into one pooled byte
 * buffer, writing segment i at every numSegments-th position so the segments end up interleaved
 * per pixel. decode then reads that buffer according to bits allocated and photometric
 * interpretation. It returns the buffer as is, packs RGB or converted YCbCr into ints, or joins
 * byte pairs into shorts.
 */
package com.renvorio.pacs.data.pixeldata.rle;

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
import java.util.List;

public class RLEPixelDataDecoder implements IPixelDataDecoder {

	/**
	 * The pool is shared across all instances. Converted results are allocated from it, and the
	 * raw frame is freed back to it once converted.
	 */
	private static final IMemoryPool memPool = DataCacheProviderFactory.getMemoryPool();
	/**
	 * The getter returns this list itself rather than a copy.
	 */
	private final List<String> supportedTransferSyntaxUIDs = new ArrayList<String>();

	public RLEPixelDataDecoder() {
		// RLE Lossless
		supportedTransferSyntaxUIDs.add("1.2.840.10008.1.2.5");
	}

	@Override
	public List<String> getSupportedTransferSyntaxUIDs() {
		return this.supportedTransferSyntaxUIDs;
	}

	@Override
	public String getType() {
		return "RLE";
	}

	private static byte[] readFrame(ByteArrayContainer data, int numPixel) {

		ByteBuffer bb = ByteBuffer.wrap(data.getData(), data.getOffset(), data.getDataLength());
		bb.order(ByteOrder.LITTLE_ENDIAN);

		// The header starts at the container's offset, so the first int read is the segment count.
		int numSegments = bb.getInt();

		// the RLE header holds the segment count followed by 15 segment offsets
		if (numSegments < 0 || numSegments > 15) {
			throw new IllegalArgumentException("Invalid number of RLE segments: " + numSegments);
		}

		// The product is computed as a long so it cannot wrap. For example, 512x512 pixels with 3
		// segments needs 786432 bytes.
		long requiredSize = (long) numPixel * numSegments;
		if (numPixel < 0 || requiredSize > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("Invalid RLE frame size: " + requiredSize);
		}

		int[] offsets = new int[numSegments];

		int c;
		int pos = 0;
		int size = (int) requiredSize;

		for (int i = 0; i < numSegments; i++) {
			offsets[i] = bb.getInt();
			// Only the start of each segment is checked. Reads past the buffer's end are stopped
			// by the hasRemaining checks while decoding.
			if (offsets[i] < 0 || offsets[i] >= data.getDataLength()) {
				throw new IllegalArgumentException("Invalid RLE segment offset: " + offsets[i]);
			}
		}

		byte[] out = memPool.allocBytes(size);

		// Stride between bytes of one segment. With 3 segments, segment 1 fills positions 1, 4, 7
		// and so on.
		int inc = numSegments;

		for (int i = 0; i < numSegments; i++) {
			// segment offsets are relative to the start of the RLE header
			bb.position(data.getOffset() + offsets[i]);
			pos = i;
			while (pos < size) {
				byte b = bb.get();
				// A control byte that is the last byte of the data has no payload after it, so
				// decoding of this segment stops.
				if (!bb.hasRemaining()) {
					break;
				}

				if (b >= 0) {
					// copy next c bytes
					c = b + 1;
					for (int j = 0; j < c && pos < size && bb.hasRemaining(); j++) {
						out[pos] = bb.get();
						pos += inc;
					}
				} else if (b > -128) {
					// copy next byte c times
					c = -b + 1;
					byte b2 = bb.get();
					for (int j = 0; j < c && pos < size; j++) {
						out[pos] = b2;
						pos += inc;
					}
				} else {
					// A control byte of -128 writes nothing and moves on to the next control byte.
					continue;
				}
			}
		}

		return out;

	}

	@Override
	public Object decode(IImagePixel imagePixel, byte[] data, String transferSyntaxUID) throws PixelDataException {
		return decode(imagePixel, new ByteArrayContainer(data), transferSyntaxUID);
	}

	@Override
	public Object decode(IImagePixel imagePixel, ByteArrayContainer data, String transferSyntaxUID) throws PixelDataException {
		int bitsAllocated = imagePixel.getBitsAllocated();

		int rows = imagePixel.getRows();
		int cols = imagePixel.getColumns();
		// If the int product overflows to a negative value, readFrame rejects it.
		int numPixel = rows * cols;

		PhotometricInterpretation photometricInterpretation = imagePixel.getPhotometricInterpretation();

		byte[] frame = readFrame(data, numPixel);

		switch (bitsAllocated) {
		case 8:
			if (PhotometricInterpretation.InverseMonochrome.equals(photometricInterpretation)
					|| PhotometricInterpretation.Monochrome.equals(photometricInterpretation)) {
				// The pooled frame is handed to the caller as is and is not freed here.
				return frame;
			} else if (PhotometricInterpretation.IndexedColor.equals(photometricInterpretation)) {
				return frame;
			} else if (PhotometricInterpretation.RGBColor.equals(photometricInterpretation)) {
				int[] pixels = memPool.allocInts(numPixel);
				for (int i = 0; i < numPixel; i++) {
					// Three segments interleave R, G and B. For example, bytes 0x12, 0x34, 0x56
					// pack to 0x123456; the masks drop sign extension.
					pixels[i] = (frame[3 * i] << 16) & 0xFF0000 | (frame[3 * i + 1] << 8) & 0xFF00 | frame[3 * i + 2] & 0xFF;
				}
				memPool.free(frame);
				return pixels;
			} else if (PhotometricInterpretation.YBRFull.equals(photometricInterpretation)) {
				// Convert YCbCr to RGB
				// R = Y + (1.402 * (Cr-128))
				// G = Y - (0.34414 * (Cb-128)) - (0.71414 * (Cr-128))
				// B = Y + (1.772 * (Cb-128))
				int[] pixels = memPool.allocInts(numPixel);
				for (int i = 0; i < numPixel; i++) {
					int y = frame[3 * i] & 0xFF;
					int cb = frame[3 * i + 1] & 0xFF;
					int cr = frame[3 * i + 2] & 0xFF;

					// Results are clamped to 0..255. For example, Y=200 and Cr=255 give 378, which
					// is stored as 255.
					int r = Math.max(0, Math.min(255, (int) (y + 1.402 * (cr - 128))));
					int g = Math.max(0, Math.min(255, (int) (y - 0.34414 * (cb - 128) - 0.71414 * (cr - 128))));
					int b = Math.max(0, Math.min(255, (int) (y + 1.772 * (cb - 128))));

					pixels[i] = ((r << 16) & 0xFF0000) | ((g << 8) & 0xFF00) | b & 0xFF;
				}
				memPool.free(frame);
				return pixels;
			}
			break;
		case 16:
			// one segment of most and one of least significant bytes per sample
			if (imagePixel.getSamplesPerPixel() == 1) {
				short[] pixels = memPool.allocShorts(numPixel);
				for (int i = 0; i < numPixel; i++) {
					// Segment 0 supplies the high byte. For example, bytes 0x01 and 0x02 form 258.
					pixels[i] = (short) ((frame[2 * i] & 0xFF) << 8 | frame[2 * i + 1] & 0xFF);
				}
				memPool.free(frame);
				return pixels;
			}
		}

		// Other bit depths, multi-sample 16-bit data and unlisted interpretations all end here
		// with null.
		return null;
	}

}
