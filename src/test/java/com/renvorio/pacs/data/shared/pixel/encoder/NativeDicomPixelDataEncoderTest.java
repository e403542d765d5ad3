/*
 * Checks the encoder that PixelDataEncoderFactory returns for the little endian syntaxes. The
 * tests run 16-bit monochrome samples and 8-bit RGB, both interleaved and planar, through it. The
 * bytes are checked exactly and then decoded back through PixelDataDecoderFactory to the input
 * pixels. A frame with too few samples for its described size must be refused.
 */
package com.renvorio.pacs.data.shared.pixel.encoder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.shared.pixel.DatasetImagePixel;
import com.renvorio.pacs.data.shared.pixel.PixelDataException;
import com.renvorio.pacs.data.shared.pixel.decoder.PixelDataDecoderFactory;

import java.util.Arrays;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The encoder of uncompressed (native) pixel data, as the encoder factory finds it for the little
 * endian transfer syntaxes: samples in BitsAllocated / 8 bytes, low byte first, packed RGB as
 * interleaved or planar bytes; what it writes decodes back to the same pixels.
 */
class NativeDicomPixelDataEncoderTest {

	private static final String IMPLICIT_LE = "1.2.840.10008.1.2";
	private static final String EXPLICIT_LE = "1.2.840.10008.1.2.1";

	@BeforeAll
	static void platform() throws Exception {
		// Joins the shared pixel test platform so the encoder and decoder factories can resolve.
		PixelTestPlatform.join();
	}

	private static DatasetImagePixel pixel(int rows, int columns, int bits, String photometric, int planar) {
		Attributes ds = new Attributes();
		ds.setInt(Tag.Rows, VR.US, rows);
		ds.setInt(Tag.Columns, VR.US, columns);
		// MONOCHROME gets 1 sample per pixel and any other photometric 3; stored bits equal
		// allocated bits, and the samples are unsigned.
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
	void sixteenBitSamplesAreWrittenLowByteFirstAndDecodeBack() throws Exception {
		// 0x8000 does not fit a positive short, so the cast stores -32768, which exercises the top
		// bit.
		short[] samples = { 1, 0x0FFF, 0x1234, (short) 0x8000 };
		IPixelDataEncoder encoder = PixelDataEncoderFactory.getInstance().createPixelDataEncoder(EXPLICIT_LE);

		byte[] encoded = encoder.encode(pixel(2, 2, 16, "MONOCHROME2", 0), samples);

		assertFalse(encoder.isEncapsulated());
		// Each sample takes two bytes, low first: 0x0FFF becomes FF 0F, 0x1234 becomes 34 12,
		// 0x8000 becomes 00 80.
		assertArrayEquals(new byte[] { 1, 0, (byte) 0xFF, 0x0F, 0x34, 0x12, 0, (byte) 0x80 }, encoded);
		Object decoded = PixelDataDecoderFactory.getInstance().decode(pixel(2, 2, 16, "MONOCHROME2", 0), encoded,
				EXPLICIT_LE);
		// copyOf compares only the four pixels, whatever length the decoder's array has.
		assertArrayEquals(samples, Arrays.copyOf((short[]) decoded, 4));
	}

	@Test
	void packedRgbIsSplitAsThePlanarConfigurationSays() throws Exception {
		// Packed as 0xRRGGBB: 0xFF0000 is 255,0,0, 0x008001 is 0,128,1 and 0x0A141E is 10,20,30.
		int[] rgb = { 0xFF0000, 0x008001, 0x0A141E };
		IPixelDataEncoder encoder = PixelDataEncoderFactory.getInstance().createPixelDataEncoder(IMPLICIT_LE);

		byte[] interleaved = encoder.encode(pixel(1, 3, 8, "RGB", 0), rgb);
		byte[] planar = encoder.encode(pixel(1, 3, 8, "RGB", 1), rgb);

		// Planar configuration 0 writes R, G, B for each pixel in turn.
		assertArrayEquals(new byte[] { (byte) 255, 0, 0, 0, (byte) 128, 1, 10, 20, 30 }, interleaved);
		// Planar configuration 1 writes all reds (255,0,10), then all greens (0,128,20), then all
		// blues (0,1,30).
		assertArrayEquals(new byte[] { (byte) 255, 0, 10, 0, (byte) 128, 20, 0, 1, 30 }, planar);
		int[] decoded = (int[]) PixelDataDecoderFactory.getInstance().decode(pixel(1, 3, 8, "RGB", 1), planar,
				IMPLICIT_LE);
		assertArrayEquals(rgb, Arrays.copyOf(decoded, 3));
	}

	@Test
	void aFrameWithFewerSamplesThanTheDescriptionIsRefused() throws Exception {
		IPixelDataEncoder encoder = PixelDataEncoderFactory.getInstance().createPixelDataEncoder(EXPLICIT_LE);

		// A 2×2 frame needs 4 samples; 3 are given, so encode throws PixelDataException.
		assertThrows(PixelDataException.class,
				() -> encoder.encode(pixel(2, 2, 8, "MONOCHROME2", 0), new byte[] { 1, 2, 3 }));
	}
}
