package com.renvorio.pacs.data.pixeldata;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.dicom.DicomTestPeers;
import com.renvorio.pacs.data.shared.export.IProcessingElement;
import com.renvorio.pacs.data.shared.pixel.decoder.IPixelDataDecoder;
import com.renvorio.pacs.data.shared.pixel.encoder.IPixelDataEncoderProvider;
import com.renvorio.pacs.instrumentation.IInstrumentor;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.ICachedObjectHandler;

import java.nio.file.Files;

/**
 * Joins the pixel data parts (017 frames, 018/019 decoders, 005 pipeline steps) for the tests as the
 * program's plugin.xml does, through {@link BaseTestPlatform}: the memory cache, the frame provider,
 * the decoders (with the media viewer's native decoder), the ImageIO and native encoder providers and
 * the export steps. An extension point that another test filled already is left as it is.
 */
public final class PixelTestPlatform {

	public static final String FRAME_EXT_PT = "com.renvorio.pacs.data.shared.PixelDataFrameProvider";

	/**
	 * The implementations the program loads by name, named here so that a test compiled alone
	 * compiles them too.
	 */
	static final Class<?>[] LOADED_BY_NAME = {
			com.renvorio.pacs.data.shared.pixel.PixelDataFrameProviderEclipseImpl.class,
			com.renvorio.pacs.data.shared.pixel.CacheStorageDecisionFactoryEclipseImpl.class,
			com.renvorio.pacs.data.shared.pixel.decoder.PixelDataDecoderFactoryEclipseImpl.class,
			com.renvorio.pacs.data.shared.pixel.encoder.PixelDataEncoderFactoryEclipseImpl.class,
			com.renvorio.pacs.data.shared.pixel.encoder.NativeDicomPixelDataEncoderProvider.class,
			com.renvorio.pacs.data.shared.export.ProcessingElementFactoryEclipseImpl.class,
			com.renvorio.pacs.data.pixeldata.frame.PixelDataFrameFactory.class,
			com.renvorio.pacs.data.pixeldata.frame.impl.DefaultCaching.class,
			com.renvorio.pacs.data.pixeldata.rle.RLEPixelDataDecoder.class,
			com.renvorio.pacs.data.pixeldata.jai.JAIPixelDataDecoder.class,
			com.renvorio.pacs.data.pixeldata.jai.JAIPixelDataEncoderProvider.class,
			com.renvorio.pacs.impaxee.cdviewer.decoder.NativeDicomPixelDataDecoder.class,
			com.renvorio.pacs.data.export.DicomProcessor.class,
			com.renvorio.pacs.data.export.TranscodeProcessor.class,
			com.renvorio.pacs.data.export.DicomFileWriter.class };

	private PixelTestPlatform() {
	}

	public static synchronized void join() throws Exception {
		BaseTestPlatform.registerConfiguration();
		BaseTestPlatform.declare(IInstrumentor.EXT_PT, ICachedObjectHandler.OBJECT_HANDLER_EXT_PT);
		// The memory cache joins only when no cache provider is there yet, so a test that
		// registered its own cache, such as DatasetDicomDataReaderTest with DummyDataCache, keeps
		// it. A temporary cache directory is made only when config.cache is not already set.
		if (!BaseTestPlatform.hasExtensions(IDataCacheProvider.DATA_CACHE_EXT_PT)) {
			if (System.getProperty("config.cache") == null) {
				System.setProperty("config.cache", Files.createTempDirectory("pixelcache").toString());
			}
			BaseTestPlatform.extend(IDataCacheProvider.DATA_CACHE_EXT_PT,
					"<cache class=\"" + DataCache.class.getName() + "\" priority=\"100\"/>");
		}
		// the SOP class and transfer syntax table of the program's settings, as the DICOM tests give it
		DicomTestPeers.register();
		IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
		// This is an assumption, not an assertion: when the configuration was read too early, the
		// pixel tests are skipped rather than failed.
		assumeTrue(config.exists("com.renvorio.memcache.UseDisk"),
				"the configuration was read before the base test source was registered");
		// the program's settings hold the (here empty) codec choice lists of this node
		config.getList("com.renvorio.pacs.data.pixeldata.decoders");
		// a test class registering its own configuration source later finds it read again
		DicomTestPeers.forgetConfigurationSources();
		extendOnce(FRAME_EXT_PT, "<provider class=\"com.renvorio.pacs.data.pixeldata.frame.PixelDataFrameFactory\"/>");
		extendOnce(com.renvorio.pacs.data.shared.pixel.CacheStorageDecisionFactoryEclipseImpl.EXT_PT,
				"<decision class=\"com.renvorio.pacs.data.pixeldata.frame.impl.DefaultCaching\"/>");
		extendOnce(IPixelDataDecoder.EXT_PT,
				"<decoder class=\"com.renvorio.pacs.data.pixeldata.jai.JAIPixelDataDecoder\"/>"
						+ "<decoder class=\"com.renvorio.pacs.data.pixeldata.rle.RLEPixelDataDecoder\"/>"
						+ "<decoder class=\"com.renvorio.pacs.impaxee.cdviewer.decoder.NativeDicomPixelDataDecoder\"/>");
		extendOnce(IPixelDataEncoderProvider.EXT_PT,
				"<encoder class=\"com.renvorio.pacs.data.pixeldata.jai.JAIPixelDataEncoderProvider\"/>"
						+ "<encoder class=\"com.renvorio.pacs.data.shared.pixel.encoder.NativeDicomPixelDataEncoderProvider\"/>");
		extendOnce(IProcessingElement.EXT_PT,
				"<processingElement name=\"Dicom\" inputType=\"Dicom\" outputType=\"ImageObject\" class=\"com.renvorio.pacs.data.export.DicomProcessor\"/>"
						+ "<processingElement name=\"Transcode\" inputType=\"ImageObject\" outputType=\"ImageObject\" class=\"com.renvorio.pacs.data.export.TranscodeProcessor\"/>"
						+ "<processingElement name=\"DicomFile\" inputType=\"ImageObject\" outputType=\"ImageObject\" class=\"com.renvorio.pacs.data.export.DicomFileWriter\"/>");
	}

	/**
	 * Adds the elements only to a point that has no extensions. A point another test filled is
	 * kept unchanged, even if it holds other classes.
	 */
	private static void extendOnce(String pointId, String elements) throws Exception {
		if (!BaseTestPlatform.hasExtensions(pointId)) {
			BaseTestPlatform.extend(pointId, elements);
		}
	}
}
