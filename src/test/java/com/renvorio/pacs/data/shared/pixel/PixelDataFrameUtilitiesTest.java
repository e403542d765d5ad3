/*
 * Checks pixel data handling through the shared pixel interfaces on a minimal platform. platform
 * registers a configuration source built from inline XML, a dummy data cache if none exists yet,
 * the frame factory as frame provider, and the default caching decision, and it declares the
 * decoder extension point. The tests cover three paths: a frame built from decoded pixel info and
 * read back through its accessor, the frame array type chosen from the pixel module, and
 * DatasetImagePixel defaults along with encoder and decoder lookup from configuration.
 */
package com.renvorio.pacs.data.shared.pixel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.config.IConfigurationCache;
import com.renvorio.pacs.config.IConfigurationSource;
import com.renvorio.pacs.config.PacsConfigParser;
import com.renvorio.pacs.data.pixeldata.frame.PixelDataFrameFactory;
import com.renvorio.pacs.data.pixeldata.frame.impl.DefaultCaching;
import com.renvorio.pacs.memcache.internal.DummyDataCache;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reading pixel data through the shared interfaces: the frame type follows photometric
 * interpretation and bits allocated, the pixels come back through the accessor, and the image
 * pixel module is read with its defaults.
 */
class PixelDataFrameUtilitiesTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?>[] FACTORIES = { PixelDataFrameProviderEclipseImpl.class,
			CacheStorageDecisionFactoryEclipseImpl.class,
			com.renvorio.pacs.data.shared.pixel.decoder.PixelDataDecoderFactoryEclipseImpl.class,
			com.renvorio.pacs.cache.DataCacheProviderFactoryEclipseImpl.class,
			com.renvorio.pacs.config.ConfigurationProviderFactoryEclipseImpl.class,
			com.renvorio.pacs.config.ConfigurationSourceFactoryEclipseImpl.class };

	/** the pixel data settings node the frame provider reads */
	public static class PixelSource extends BaseTestPlatform.Source {
		/**
		 * Makes the source hand over its settings only once; later requests return false.
		 */
		private boolean loaded;

		@Override
		public boolean requestKey(IConfigurationCache cache, String key, String pluginName, String role) {
			if (loaded) {
				return false;
			}
			try {
				// The XML lists one SC SOP class typed image and sc, explicit VR little endian as
				// default, image and lossless, JPEG baseline as image and lossy, and an encoder of
				// type JAI for the JPEG syntax.
				PacsConfigParser.readModuleConfig(null, new ByteArrayInputStream(("<PacsConfiguration><LookupSequence>"
						+ "<Sequence Key=\"com\" Value=\"Manufacturer\"/></LookupSequence><Manufacturer>"
						+ "<Config Key=\"com\"><Config Key=\"renvorio\"><Config Key=\"pacs\"><Config Key=\"data\">"
						+ "<Config Key=\"base\"><Config Key=\"uids\"><ConfigList Key=\"sopclasses\"><Config Order=\"0\">"
						+ "<Config Key=\"uid\" Type=\"String\">1.2.840.10008.5.1.4.1.1.7</Config>"
						+ "<Config Key=\"types\" Type=\"String\">image,sc</Config></Config></ConfigList>"
						+ "<ConfigList Key=\"transfersyntaxes\"><Config Order=\"0\">"
						+ "<Config Key=\"uid\" Type=\"String\">1.2.840.10008.1.2.1</Config>"
						+ "<Config Key=\"types\" Type=\"String\">default,image,lossless</Config></Config>"
						+ "<Config Order=\"1\"><Config Key=\"uid\" Type=\"String\">1.2.840.10008.1.2.4.50</Config>"
						+ "<Config Key=\"types\" Type=\"String\">image,lossy</Config></Config></ConfigList>"
						+ "</Config></Config>"
						+ "<Config Key=\"pixeldata\"><ConfigList Key=\"encoders\"><Config Order=\"0\">"
						+ "<Config Key=\"transferSyntaxUID\" Type=\"String\">1.2.840.10008.1.2.4.50</Config>"
						+ "<Config Key=\"type\" Type=\"String\">JAI</Config></Config></ConfigList></Config>"
						+ "</Config></Config></Config></Config></Manufacturer></PacsConfiguration>")
						.getBytes(StandardCharsets.UTF_8)), cache);
			} catch (Exception e) {
				// requestKey declares no checked exceptions, so a parse failure is rethrown
				// unchecked.
				throw new IllegalStateException(e);
			}
			// Set only after a successful parse, so a failed parse leaves it false and a later
			// request tries again.
			loaded = true;
			return true;
		}
	}

	@BeforeAll
	static void platform() throws Exception {
		BaseTestPlatform.extend(IConfigurationSource.CONFIGURATION_SOURCE_EXT_PT,
				"<source class=\"" + PixelSource.class.getName() + "\"/>");
		// A cache is added only when none is registered, so one declared earlier on the same
		// platform is kept.
		if (!BaseTestPlatform.hasExtensions(IDataCacheProvider.DATA_CACHE_EXT_PT)) {
			BaseTestPlatform.extend(IDataCacheProvider.DATA_CACHE_EXT_PT,
					"<cache class=\"" + DummyDataCache.class.getName() + "\" priority=\"1\"/>");
		}
		BaseTestPlatform.extend("com.renvorio.pacs.data.shared.PixelDataFrameProvider",
				"<provider class=\"" + PixelDataFrameFactory.class.getName() + "\"/>");
		BaseTestPlatform.extend(CacheStorageDecisionFactoryEclipseImpl.EXT_PT,
				"<decision class=\"" + DefaultCaching.class.getName() + "\"/>");
		// The decoder point is declared with no extensions.
		BaseTestPlatform.declare(com.renvorio.pacs.data.shared.pixel.decoder.IPixelDataDecoder.EXT_PT);
	}

	private static Attributes pixelModule(String photometric, int samples, int bitsAllocated, int bitsStored, int signed) {
		Attributes ds = new Attributes();
		ds.setInt(Tag.Rows, VR.US, 2);
		ds.setInt(Tag.Columns, VR.US, 2);
		ds.setInt(Tag.SamplesPerPixel, VR.US, samples);
		ds.setString(Tag.PhotometricInterpretation, VR.CS, photometric);
		ds.setInt(Tag.BitsAllocated, VR.US, bitsAllocated);
		ds.setInt(Tag.BitsStored, VR.US, bitsStored);
		// High bit is always one below bits stored, e.g. 12 stored bits give high bit 11.
		ds.setInt(Tag.HighBit, VR.US, bitsStored - 1);
		ds.setInt(Tag.PixelRepresentation, VR.US, signed);
		return ds;
	}

	@Test
	void readsDecodedPixelsThroughTheFrame() {
		// A signed 12-bit value held in 16 bits covers -2048 to 2047, and the pixels include both
		// ends and -1.
		Attributes ds = pixelModule("MONOCHROME2", 1, 16, 12, 1);
		short[] pixels = { -2048, -1, 0, 2047 };
		IPixelDataInfo pdi = new DecodedPixelDataInfo(pixels, ds);
		IPixelDataFrame<?> frame = PixelDataFrameUtilities.createPixelDataFrame(
				PixelDataFrameUtilities.DefaultPixelDataFrameProvider, pdi, "1.2.3");
		// 16 bits allocated gives a short array, while the bits per pixel reported is the stored
		// 12.
		assertEquals(short[].class, frame.getPixelDataClass());
		assertTrue(frame.isSigned());
		assertEquals(12, frame.getBitsPerPixel());
		assertEquals(4, frame.getNumPixels());
		assertEquals(PhotometricInterpretation.Monochrome, frame.getPhotometricInterpretation());
		// The accessor is closed by try-with-resources once the pixels are read.
		try (IPixelAccessor<?> accessor = frame.getPixelAccessor()) {
			assertArrayEquals(pixels, (short[]) accessor.getData());
		}
		// a frame handed on as pixel data info comes back as the same frame
		PixelDataFramePixelDataInfo wrapped = new PixelDataFramePixelDataInfo(frame, ds);
		assertSame(frame, PixelDataFrameUtilities.createPixelDataFrame(
				PixelDataFrameUtilities.DefaultPixelDataFrameProvider, wrapped, "1.2.3"));
		assertTrue(wrapped.isLossless());
	}

	@Test
	void choosesTheFrameTypeFromThePixelModule() {
		Attributes rgb = pixelModule("RGB", 3, 8, 8, 0);
		// RGB with 3 samples of 8 bits gives one int per pixel, so four ints hold the 2×2 image.
		IPixelDataFrame<?> color = PixelDataFrameUtilities.createPixelDataFrame(rgb, new int[] { 1, 2, 3, 4 });
		assertEquals(int[].class, color.getPixelDataClass());
		assertTrue(color.getImagePixel().isColor());

		Attributes palette = pixelModule("PALETTE COLOR", 1, 8, 8, 0);
		// Palette colour has one 8-bit sample, so it gets a byte array, and its image pixel is not
		// reported as colour.
		IPixelDataFrame<?> indexed = PixelDataFrameUtilities.createPixelDataFrame(palette, new byte[] { 1, 2, 3, 4 });
		assertEquals(byte[].class, indexed.getPixelDataClass());
		assertFalse(indexed.getImagePixel().isColor());
	}

	@Test
	void readsTheImagePixelModuleWithDefaults() {
		Attributes ds = new Attributes();
		// Only Rows and BitsAllocated are set, so the other values come from the defaults.
		ds.setInt(Tag.Rows, VR.US, 4);
		ds.setInt(Tag.BitsAllocated, VR.US, 16);
		ds.setString(Tag.LossyImageCompression, VR.CS, "01");
		IImagePixel ip = new DatasetImagePixel(ds);
		// Bits stored defaults to the 16 allocated, which makes the high bit 16 - 1 = 15.
		assertEquals(16, ip.getBitsStored());
		assertEquals(15, ip.getHighBit());
		assertEquals(PhotometricInterpretation.Monochrome, ip.getPhotometricInterpretation());
		assertFalse(ip.isSigned());
		// LossyImageCompression "01" marks the image as lossy.
		assertTrue(ip.isLossy());
		assertNull(PhotometricInterpretation.get("HSV"));
		// Lookup ignores the trailing space that a padded CS value can carry.
		assertEquals(PhotometricInterpretation.YBRFull422, PhotometricInterpretation.get("YBR_FULL_422 "));
		// The JPEG encoder type comes from the XML encoders list; no decoder is configured, hence
		// null.
		assertEquals("JAI", PixelDataConfiguration.instance.getEncoderType("1.2.840.10008.1.2.4.50"));
		assertNull(PixelDataConfiguration.instance.getDecoderType("1.2.840.10008.1.2.4.50"));
	}
}
