/*
 * Checks the CD viewer's decoder of uncompressed pixel data, once through PixelDataDecoderFactory
 * and otherwise by calling NativeDicomPixelDataDecoder directly. Each case builds a one-frame
 * image description with pixel() and passes either raw bytes or a ByteArrayContainer that marks
 * where the frame lies inside a larger array. Only the first rows × columns values of the result
 * are compared with hand-worked expectations.
 */
package com.renvorio.pacs.impaxee.cdviewer.decoder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.shared.pixel.DatasetImagePixel;
import com.renvorio.pacs.data.shared.pixel.decoder.PixelDataDecoderFactory;

import java.util.Arrays;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The media viewer's decoder of uncompressed pixel data: 8-bit grey values as they are, 16-bit
 * samples as little endian shorts, and the colour forms (interleaved or planar RGB, YBR_FULL) as
 * packed 0xRRGGBB pixels.
 */
class NativeDicomPixelDataDecoderTest {

	private static final String EXPLICIT_LE = "1.2.840.10008.1.2.1";

	@BeforeAll
	static void platform() throws Exception {
		PixelTestPlatform.join();
	}

	/**
	 * Builds the minimal image description the decoder reads. Photometric names starting with MONO
	 * get one sample per pixel and all others get three. All bits are stored, the high bit is bits
	 * - 1 and samples are unsigned. The given planar configuration is set even for grey images.
	 */
	private static DatasetImagePixel pixel(int rows, int columns, int bits, String photometric, int planar) {
		Attributes ds = new Attributes();
		ds.setInt(Tag.Rows, VR.US, rows);
		ds.setInt(Tag.Columns, VR.US, columns);
		ds.setInt(Tag.SamplesPerPixel, VR.US, photometric.startsWith("MONO") ? 1 : 3);
		ds.setInt(Tag.PlanarConfiguration, VR.US, planar);
		ds.setInt(Tag.BitsAllocated, VR.US, bits);
		ds.setInt(Tag.BitsStored, VR.US, bits);
		ds.setInt(Tag.HighBit, VR.US, bits - 1);
		ds.setInt(Tag.PixelRepresentation, VR.US, 0);
		ds.setString(Tag.PhotometricInterpretation, VR.CS, photometric);
		return new DatasetImagePixel(ds);
	}

	@Test
	void sixteenBitFrameOfAMediumIsDecodedThroughTheFactory() throws Exception {
		// two leading bytes belong to something else: the frame starts at the container's offset
		byte[] data = { 9, 9, 0x01, 0x00, (byte) 0xFF, 0x0F, 0x34, 0x12, 0x00, (byte) 0x80 };

		// The frame is read as little endian pairs from offset 2: 01 00 gives 1, FF 0F gives
		// 0x0FFF, 34 12 gives 0x1234 and 00 80 gives 0x8000, which is negative as a short, hence
		// the cast in the expected array.
		Object decoded = PixelDataDecoderFactory.getInstance().decode(pixel(2, 2, 16, "MONOCHROME2", 0),
				new ByteArrayContainer(data, 2, 8), EXPLICIT_LE);

		assertArrayEquals(new short[] { 1, 0x0FFF, 0x1234, (short) 0x8000 }, Arrays.copyOf((short[]) decoded, 4));
	}

	@Test
	void eightBitGreyValuesAreKept() throws Exception {
		byte[] data = { 1, 2, 3, 4 };
		// assertSame demands that the caller's own array comes back, not a copy of it.
		assertSame(data, new NativeDicomPixelDataDecoder().decode(pixel(2, 2, 8, "MONOCHROME2", 0), data, EXPLICIT_LE));
	}

	@Test
	void eightBitGreyValuesOfAFrameStartAtTheContainersOffset() throws Exception {
		// two leading bytes and one trailing byte belong to something else
		byte[] data = { 9, 9, 1, 2, 3, 4, 9 };
		Object decoded = new NativeDicomPixelDataDecoder().decode(pixel(2, 2, 8, "MONOCHROME2", 0),
				new ByteArrayContainer(data, 2, 4), EXPLICIT_LE);
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, (byte[]) decoded);
	}

	@Test
	void partialRangeYbr422IsStretchedToFullRange() throws Exception {
		// two pixels sharing neutral chroma: nominal white (235) and nominal black (16)
		byte[] ybr = { (byte) 235, 16, (byte) 128, (byte) 128 };
		// With neutral chroma (128, 128) the two luma values are stretched from 16..235 to 0..255,
		// so 235 becomes 255 (white) and 16 becomes 0 (black).
		int[] rgb = (int[]) new NativeDicomPixelDataDecoder().decode(pixel(1, 2, 8, "YBR_PARTIAL_422", 0), ybr,
				EXPLICIT_LE);
		assertArrayEquals(new int[] { 0xFFFFFF, 0x000000 }, Arrays.copyOf(rgb, 2));
	}

	@Test
	void interleavedAndPlanarRgbGiveTheSamePackedPixels() throws Exception {
		NativeDicomPixelDataDecoder decoder = new NativeDicomPixelDataDecoder();
		byte[] interleaved = { (byte) 255, 0, 0, 0, (byte) 128, 1, 10, 20, 30 };
		// Planar data holds all red samples, then all green, then all blue. Both layouts describe
		// the pixels (255,0,0), (0,128,1) and (10,20,30).
		byte[] planar = { (byte) 255, 0, 10, 0, (byte) 128, 20, 0, 1, 30 };
		int[] expected = { 0xFF0000, 0x008001, 0x0A141E };

		int[] fromInterleaved = (int[]) decoder.decode(pixel(1, 3, 8, "RGB", 0), interleaved, EXPLICIT_LE);
		int[] fromPlanar = (int[]) decoder.decode(pixel(1, 3, 8, "RGB", 1), planar, EXPLICIT_LE);

		assertArrayEquals(expected, Arrays.copyOf(fromInterleaved, 3));
		assertArrayEquals(expected, Arrays.copyOf(fromPlanar, 3));
	}

	@Test
	void fullRangeYbrIsTurnedIntoClampedRgb() throws Exception {
		// grey (no chroma), and a bright red whose red exceeds 255
		byte[] ybr = { (byte) 128, (byte) 128, (byte) 128, (byte) 200, (byte) 128, (byte) 255 };

		int[] rgb = (int[]) new NativeDicomPixelDataDecoder().decode(pixel(1, 2, 8, "YBR_FULL", 0), ybr, EXPLICIT_LE);

		// The second pixel is Y 200, Cb 128, Cr 255. Red is about 200 + 1.402 × 127 = 378 and is
		// clamped to 0xFF, green drops to 0x6D (109), and blue stays at Y, 0xC8.
		assertArrayEquals(new int[] { 0x808080, 0xFF6DC8 }, Arrays.copyOf(rgb, 2));
	}

	@Test
	void otherBitDepthsAreNotDecoded() throws Exception {
		// A 32-bit grey image is outside what this decoder handles and yields null rather than an
		// exception.
		assertNull(new NativeDicomPixelDataDecoder().decode(pixel(1, 1, 32, "MONOCHROME2", 0), new byte[4], EXPLICIT_LE));
	}
}
