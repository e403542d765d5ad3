/*
 * Builds RLE Lossless frames in the test and decodes them, either through the decoder factory or
 * with an RLEPixelDataDecoder called directly. packBits compresses each byte plane, and rleFrame
 * puts a 64-byte little endian header of segment count and offsets in front of the segments. pixel
 * builds the matching image description. The cases cover 8-bit grey frames, RGB and YBR_FULL
 * planes joined into packed pixels, and 16-bit samples split into high and low byte planes.
 * Headers with too many segments or an offset past the end must throw IllegalArgumentException.
 */
package com.renvorio.pacs.data.pixeldata.rle;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.shared.pixel.DatasetImagePixel;
import com.renvorio.pacs.data.shared.pixel.decoder.PixelDataDecoderFactory;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * RLE Lossless frames (one PackBits segment per byte plane, after a 64-byte header of the segment
 * count and offsets), encoded in the test and decoded as the pixel data decoder factory hands them
 * to the RLE decoder.
 */
class RLEPixelDataDecoderTest {

	private static final String RLE = "1.2.840.10008.1.2.5";

	@BeforeAll
	static void platform() throws Exception {
		PixelTestPlatform.join();
	}

	/** PackBits of one plane: runs of 3 or more equal bytes are replicated, the rest copied literally. */
	private static byte[] packBits(byte[] plane) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (i < plane.length) {
			// Counts equal bytes starting at i, capped at 128, the longest run a single replicate
			// code can express.
			int run = 1;
			while (i + run < plane.length && run < 128 && plane[i + run] == plane[i]) {
				run++;
			}
			if (run >= 3) {
				// The replicate code is 1 - run as a signed byte: a run of 5 writes -4 and then
				// the byte, which the decoder repeats 5 times.
				out.write(-(run - 1));
				out.write(plane[i]);
				i += run;
				continue;
			}
			// A literal stretch ends before any 3 equal bytes that could start a run, or after 128
			// bytes.
			int start = i;
			while (i < plane.length && i - start < 128
					&& !(i + 2 < plane.length && plane[i] == plane[i + 1] && plane[i] == plane[i + 2])) {
				i++;
			}
			// The literal code is count - 1: 3 literal bytes write 2 and then the 3 bytes.
			out.write(i - start - 1);
			out.write(plane, start, i - start);
		}
		// A zero byte pads the segment to an even length, so every following offset stays even.
		if ((out.size() & 1) != 0) {
			out.write(0);
		}
		return out.toByteArray();
	}

	private static byte[] rleFrame(byte[]... planes) {
		// The 64 bytes hold the segment count and then up to 15 offsets; slots not used stay zero.
		ByteBuffer header = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
		header.putInt(planes.length);
		ByteArrayOutputStream segments = new ByteArrayOutputStream();
		for (byte[] plane : planes) {
			// Each offset counts from the start of the frame, so the first segment begins at 64
			// and the next at 64 plus the first segment's size.
			header.putInt(64 + segments.size());
			segments.writeBytes(packBits(plane));
		}
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.writeBytes(header.array());
		frame.writeBytes(segments.toByteArray());
		return frame.toByteArray();
	}

	private static DatasetImagePixel pixel(int rows, int columns, int samples, String photometric) {
		return pixel(rows, columns, samples, 8, photometric);
	}

	/**
	 * BitsStored equals BitsAllocated, the high bit is one less, and samples are unsigned; 16 bits
	 * gives two byte planes per sample.
	 */
	private static DatasetImagePixel pixel(int rows, int columns, int samples, int bits, String photometric) {
		Attributes ds = new Attributes();
		ds.setInt(Tag.Rows, VR.US, rows);
		ds.setInt(Tag.Columns, VR.US, columns);
		ds.setInt(Tag.SamplesPerPixel, VR.US, samples);
		ds.setInt(Tag.BitsAllocated, VR.US, bits);
		ds.setInt(Tag.BitsStored, VR.US, bits);
		ds.setInt(Tag.HighBit, VR.US, bits - 1);
		ds.setInt(Tag.PixelRepresentation, VR.US, 0);
		ds.setString(Tag.PhotometricInterpretation, VR.CS, photometric);
		return new DatasetImagePixel(ds);
	}

	@Test
	void decodesMonochromeFrameThroughTheFactory() throws Exception {
		byte[] pixels = new byte[16 * 8];
		for (int i = 0; i < pixels.length; i++) {
			// literal stretches and long runs
			pixels[i] = (byte) (i < 40 ? i * 7 : i < 100 ? 200 : i);
		}
		// The frame sits at offset 3 of a buffer that is 6 bytes longer, and the container exposes
		// only that range, so the stray bytes on either side must not be read.
		byte[] frame = rleFrame(pixels);
		byte[] padded = new byte[frame.length + 6];
		System.arraycopy(frame, 0, padded, 3, frame.length);

		Object decoded = PixelDataDecoderFactory.getInstance().decode(pixel(8, 16, 1, "MONOCHROME2"),
				new ByteArrayContainer(padded, 3, frame.length), RLE);

		assertArrayEquals(pixels, Arrays.copyOf((byte[]) decoded, pixels.length));
	}

	@Test
	void decodesRgbPlanesIntoPackedPixels() throws Exception {
		// The planes are red, green and blue in that order, and pixel i is r << 16 | g << 8 | b;
		// pixel 3 gives 0x0A1780.
		byte[] r = { 10, 10, 10, 10, (byte) 255, 0 };
		byte[] g = { 20, 21, 22, 23, 24, 25 };
		byte[] b = { 0, 0, 0, (byte) 128, (byte) 128, (byte) 128 };

		int[] decoded = (int[]) new RLEPixelDataDecoder().decode(pixel(2, 3, 3, "RGB"), rleFrame(r, g, b), RLE);

		int[] expected = new int[6];
		for (int i = 0; i < 6; i++) {
			expected[i] = (r[i] & 0xFF) << 16 | (g[i] & 0xFF) << 8 | b[i] & 0xFF;
		}
		assertArrayEquals(expected, Arrays.copyOf(decoded, 6));
	}

	@Test
	void clampsSaturatedYbrFullColoursToTheRgbRange() throws Exception {
		// Y 255 with Cr 255 gives red above 255, Y 0 with Cr 0 gives red below 0
		byte[] y = { (byte) 255, 0 };
		byte[] cb = { (byte) 128, (byte) 128 };
		byte[] cr = { (byte) 255, 0 };

		int[] decoded = (int[]) new RLEPixelDataDecoder().decode(pixel(1, 2, 3, "YBR_FULL"), rleFrame(y, cb, cr), RLE);

		// Green is 255 - 0.714 * 127 ≈ 164 (0xA4) and 0 + 0.714 * 128 ≈ 91 (0x5B), both in range.
		// Red 255 + 1.402 * 127 is clamped to 0xFF, and 0 - 1.402 * 128 is clamped to 0.
		assertArrayEquals(new int[] { 0xFFA4FF, 0x005B00 }, Arrays.copyOf(decoded, 2));
	}

	@Test
	void decodesSixteenBitFrameFromHighAndLowBytePlanes() throws Exception {
		// 0xABCD and -1 set the top bit of the high plane, and the four 1000s (0x03E8) make runs
		// in both planes.
		short[] samples = { 0, 1, 255, 256, 4095, (short) 0xABCD, 1000, 1000, 1000, 1000, -1, 2 };
		byte[] high = new byte[samples.length];
		byte[] low = new byte[samples.length];
		for (int i = 0; i < samples.length; i++) {
			// The high byte plane comes first, as the RLE segment order puts the most significant
			// byte first.
			high[i] = (byte) (samples[i] >> 8);
			low[i] = (byte) samples[i];
		}

		short[] decoded = (short[]) new RLEPixelDataDecoder().decode(pixel(3, 4, 1, 16, "MONOCHROME2"),
				rleFrame(high, low), RLE);

		assertArrayEquals(samples, Arrays.copyOf(decoded, samples.length));
	}

	@Test
	void rejectsDamagedHeaders() {
		RLEPixelDataDecoder decoder = new RLEPixelDataDecoder();
		byte[] frame = rleFrame(new byte[] { 1, 2, 3, 4 });

		byte[] tooManySegments = frame.clone();
		// Byte 0 is the low byte of the segment count; 16 is more than the 15 offset slots the
		// header holds.
		tooManySegments[0] = 16;
		assertThrows(IllegalArgumentException.class,
				() -> decoder.decode(pixel(2, 2, 1, "MONOCHROME2"), tooManySegments, RLE));

		byte[] offsetBeyondData = frame.clone();
		// Offset slot 1, at byte 4, now equals frame.length, which points past the last byte of
		// the data.
		ByteBuffer.wrap(offsetBeyondData).order(ByteOrder.LITTLE_ENDIAN).putInt(4, frame.length);
		assertThrows(IllegalArgumentException.class,
				() -> decoder.decode(pixel(2, 2, 1, "MONOCHROME2"), offsetBeyondData, RLE));
	}
}
