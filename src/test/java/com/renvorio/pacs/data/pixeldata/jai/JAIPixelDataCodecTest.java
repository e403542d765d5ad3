/*
 * Checks JPEG Baseline decoding and encoding through the decoder and encoder factories after the
 * shared platform is joined. Source images are drawn as BufferedImages and compressed with
 * ImageIO. pixel builds an 8-bit, 16 by 16 description, and results are compared with a tolerance
 * of 3 because JPEG is lossy. The tests also check that JPEG 2000 is not offered while ImageIO has
 * no jp2 reader, and that an encoded grey frame starts with the JPEG start-of-image marker and
 * decodes back close to its input.
 */
package com.renvorio.pacs.data.pixeldata.jai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.shared.pixel.DatasetImagePixel;
import com.renvorio.pacs.data.shared.pixel.decoder.PixelDataDecoderFactory;
import com.renvorio.pacs.data.shared.pixel.encoder.IPixelDataEncoder;
import com.renvorio.pacs.data.shared.pixel.encoder.PixelDataEncoderFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * JPEG Baseline pixel data through the ImageIO coders as the decoder and encoder factories join
 * them: a frame written by ImageIO in the test is decoded to grey samples or packed RGB, and a
 * grey frame encoded by the encoder decodes back to nearly the same samples. A syntax is offered only
 * while ImageIO has a reader for it.
 */
class JAIPixelDataCodecTest {

	private static final String JPEG_BASELINE = "1.2.840.10008.1.2.4.50";
	/**
	 * With 16 by 16 frames, the middle index SIZE * SIZE / 2 = 128 is row 8, column 0.
	 */
	private static final int SIZE = 16;

	@BeforeAll
	static void platform() throws Exception {
		PixelTestPlatform.join();
	}

	private static DatasetImagePixel pixel(int samples, String photometric) {
		Attributes ds = new Attributes();
		ds.setInt(Tag.Rows, VR.US, SIZE);
		ds.setInt(Tag.Columns, VR.US, SIZE);
		ds.setInt(Tag.SamplesPerPixel, VR.US, samples);
		ds.setInt(Tag.BitsAllocated, VR.US, 8);
		ds.setInt(Tag.BitsStored, VR.US, 8);
		ds.setInt(Tag.HighBit, VR.US, 7);
		ds.setInt(Tag.PixelRepresentation, VR.US, 0);
		ds.setString(Tag.PhotometricInterpretation, VR.CS, photometric);
		return new DatasetImagePixel(ds);
	}

	/**
	 * ImageIO.write returns false when it finds no writer for the format, so the assert stops the
	 * test there instead of decoding empty bytes.
	 */
	private static byte[] jpeg(BufferedImage image) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(ImageIO.write(image, "jpeg", out));
		return out.toByteArray();
	}

	/**
	 * Allows a difference of up to 3 on a sample of 0 to 255, to cover JPEG's lossy rounding.
	 */
	private static void assertNear(int expected, int actual) {
		assertTrue(Math.abs(expected - actual) <= 3, expected + " != " + actual);
	}

	@Test
	void decodesGreyFrame() throws Exception {
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_BYTE_GRAY);
		image.getRaster().setSample(0, 0, 0, 0);
		for (int i = 0; i < SIZE * SIZE; i++) {
			image.getRaster().setSample(i % SIZE, i / SIZE, 0, 200);
		}
		byte[] data = jpeg(image);
		// The JPEG is copied to offset 2 of a buffer that is 4 bytes longer, and the container
		// exposes only that range, so decoding must honour the container's offset and length
		// rather than read the whole array.
		byte[] framed = new byte[data.length + 4];
		System.arraycopy(data, 0, framed, 2, data.length);

		byte[] decoded = (byte[]) PixelDataDecoderFactory.getInstance().decode(pixel(1, "MONOCHROME2"),
				new ByteArrayContainer(framed, 2, data.length), JPEG_BASELINE);

		assertEquals(SIZE * SIZE, decoded.length);
		// & 0xFF reads the signed byte as 0 to 255, so 200 compares as 200 and not -56.
		assertNear(200, decoded[SIZE * SIZE / 2] & 0xFF);
	}

	@Test
	void decodesColourFrameToPackedRgb() throws Exception {
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < SIZE * SIZE; i++) {
			image.setRGB(i % SIZE, i / SIZE, 0xC83C14);
		}

		// Here the decoder gets the raw JPEG array rather than a container, and three samples per
		// pixel, so the result is an int array.
		int[] decoded = (int[]) PixelDataDecoderFactory.getInstance().decode(pixel(3, "YBR_FULL_422"), jpeg(image),
				JPEG_BASELINE);

		int rgb = decoded[SIZE * SIZE / 2];
		// packed like the other decoders' colour pixels: no alpha
		assertEquals(0, rgb >>> 24);
		// 0xC83C14 splits into red 0xC8, green 0x3C and blue 0x14, read back by shifting 16, 8 and
		// 0 bits and masking with 0xFF.
		assertNear(0xC8, rgb >> 16 & 0xFF);
		assertNear(0x3C, rgb >> 8 & 0xFF);
		assertNear(0x14, rgb & 0xFF);
	}

	@Test
	void offersJpeg2000OnlyWithAReader() {
		// This precondition makes the missing 1.2.840.10008.1.2.4.90 (JPEG 2000 lossless) entry
		// depend only on the absence of a jp2 reader.
		assertFalse(ImageIO.getImageReadersByMIMEType("image/jp2").hasNext());
		List<String> offered = PixelDataDecoderFactory.getInstance().getSupportedTransferSyntaxUIDs();
		assertTrue(offered.contains(JPEG_BASELINE));
		assertFalse(offered.contains("1.2.840.10008.1.2.4.90"));
	}

	@Test
	void encodesGreyFrameThatDecodesBack() throws Exception {
		byte[] samples = new byte[SIZE * SIZE];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (byte) (i < samples.length / 2 ? 40 : 220);
		}
		IPixelDataEncoder encoder = PixelDataEncoderFactory.getInstance().createPixelDataEncoder(JPEG_BASELINE);
		encoder.setCompressionRate(0.95f);

		byte[] encoded = encoder.encode(pixel(1, "MONOCHROME2"), samples);

		// The first two bytes combine to 0xFFD8, the JPEG start-of-image marker, so encode returns
		// a bare JPEG stream with no framing in front.
		assertEquals(0xFFD8, (encoded[0] & 0xFF) << 8 | encoded[1] & 0xFF);
		byte[] decoded = (byte[]) PixelDataDecoderFactory.getInstance().decode(pixel(1, "MONOCHROME2"), encoded,
				JPEG_BASELINE);
		// Index SIZE (16) is row 1, within the half of 40s, and index 240 is row 15, within the
		// half of 220s; both lie away from the edge at index 128, where the two values blur
		// together.
		assertNear(40, decoded[SIZE] & 0xFF);
		assertNear(220, decoded[samples.length - SIZE] & 0xFF);
	}
}
