package com.renvorio.pacs.data.shared.pixel;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IPersistentCache;
import com.renvorio.pacs.logging.ALogger;

import org.dcm4che3.data.Attributes;

public class PixelDataFrameUtilities {

	private static final IPersistentCache cache = DataCacheProviderFactory.getPersistentCache();
	
	public static final IPixelDataFrameProvider DefaultPixelDataFrameProvider = PixelDataFrameProvider.getInstance();

	private static final ALogger LOGGER = ALogger.getLogger(PixelDataFrameUtilities.class);

	/**
	 * Data of any other type is not stored in the cache, but a frame is still created with the
	 * fresh, empty cache ID. A null data throws on getClass.
	 */
	public static IPixelDataFrame<?> createPixelDataFrame(Attributes pixelInfo, Object data) {
		IImagePixel imagePixel = new DatasetImagePixel(pixelInfo);
		CacheID cid = cache.createNewTemporaryCacheID();
		if (data instanceof byte[]) {
			cache.addPersistentBytes((byte[]) data, cid);
		} else if (data instanceof short[]) {
			cache.addPersistentShorts((short[]) data, cid);
		} else if (data instanceof int[]) {
			cache.addPersistentInts((int[]) data, cid);
		}
		return DefaultPixelDataFrameProvider.createPixelDataFrame(pixelInfo, cid, null, data.getClass(), imagePixel);

	}

	/**
	 * creates an IPixelDataFrame from a IPixelDataInfo and an IPixelDataFrameProvider
	 * 
	 * @param pixelDataFrameProvider
	 *            the provider that will create the PixelDataFrame
	 * @param pdi
	 *            the source data
	 * @return the IPixelDataFrame
	 */
	private static IPixelDataFrame<?> createPixelDataFrame(IPixelDataFrameProvider pixelDataFrameProvider,
			IPixelDataInfo pdi) {
		// A frame already wrapped in the info is returned as is, without touching the cache or the
		// provider.
		if (pdi instanceof PixelDataFramePixelDataInfo) {
			return ((PixelDataFramePixelDataInfo) pdi).getPixelDataFrame();
		}
		IImagePixel imagePixel = new DatasetImagePixel(pdi.getDescription());
		CacheID cacheID = pdi.getCacheID();
		// Without a cache ID the raw data is copied into a new temporary cache entry so the
		// provider can always work from a cache ID.
		if (cacheID == null) {
			cacheID = cache.createNewTemporaryCacheID();
			Object data = pdi.getData();
			if (data instanceof byte[]) {
				cache.addPersistentBytes((byte[]) data, cacheID);
			}
			if (data instanceof short[]) {
				cache.addPersistentShorts((short[]) data, cacheID);
			}
			if (data instanceof int[]) {
				cache.addPersistentInts((int[]) data, cacheID);
			}
		}
		return pixelDataFrameProvider.createPixelDataFrame(pdi.getDescription(), cacheID, null, pdi.getDataClass(),
				imagePixel);
	}

	/**
	 * creates an IPixelDataFrame from a IPixelDataInfo and an IPixelDataFrameProvider
	 * 
	 * @param pixelDataFrameProvider
	 *            the provider that will create the PixelDataFrame
	 * @param pixelDataInfo
	 *            the source data
	 * @param instanceUID
	 *            the SOP Instance UID of the data
	 * @return the IPixelDataFrame
	 */
	public static IPixelDataFrame<?> createPixelDataFrame(IPixelDataFrameProvider pixelDataFrameProvider,
			IPixelDataInfo pixelDataInfo, String instanceUID) {
		// A transfer syntax means the data is still encoded, so the frame class is chosen from the
		// photometric interpretation. Otherwise the data is taken as already decoded.
		if (pixelDataInfo.getTransferSyntaxUID() != null) {
			return createPixelDataFrame(pixelDataFrameProvider, pixelDataInfo.getTransferSyntaxUID(),
					pixelDataInfo.getDescription(), pixelDataInfo.getCacheID(), instanceUID);
		}
		return createPixelDataFrame(pixelDataFrameProvider, pixelDataInfo);
	}

	/**
	 * creates an IPixelDataFrame from a IPixelDataInfo and an IPixelDataFrameProvider
	 * 
	 * @param provider
	 *            the provider that will create the PixelDataFrame
	 * @param transferSyntaxUID
	 *            the transferSyntaxUID of the source data
	 * @param pixelInfo
	 *            used as IImagePixel
	 * @param cacheID
	 *            identifies the persistent source data
	 * @param sopInstanceUID
	 *            the SOP Instance UID of the data
	 * @return the IPixelDataFrame
	 */

	private static IPixelDataFrame<?> createPixelDataFrame(IPixelDataFrameProvider provider, String transferSyntaxUID,
			Attributes pixelInfo, CacheID cacheID, String sopInstanceUID) {
		// Returns null for any photometric interpretation not listed in the switch.
		IImagePixel imagePixel = new DatasetImagePixel(pixelInfo);

		int bitsAllocated = imagePixel.getBitsAllocated();

		PhotometricInterpretation photometricInterpretation = imagePixel.getPhotometricInterpretation();

		IPixelDataFrame<?> pdf = null;

		switch (photometricInterpretation) {
		case Monochrome:
		case InverseMonochrome:
		case IndexedColor:
			Class<?> pixelDataClass = null;
			// Above 16 bits allocated, pixelDataClass stays null and the provider gets no data
			// class.
			if (bitsAllocated <= 8) {
				pixelDataClass = byte[].class;
			}
			if (bitsAllocated > 8 && bitsAllocated <= 16) {
				pixelDataClass = short[].class;
			}
			pdf = provider.createPixelDataFrame(pixelInfo, cacheID, transferSyntaxUID, pixelDataClass, imagePixel);
			break;
		case RGBColor:
		case YBRFull:
		case YBRFull422:
		case YBRPartial422:
		case YBRPartial420:
		case YBRIrreversibleColorTransforamtion:
		case YBRReversibleColorTransforamtion:
			// All colour interpretations use int[], one int per pixel holding all samples.
			pdf = provider.createPixelDataFrame(pixelInfo, cacheID, transferSyntaxUID, int[].class, imagePixel);
			break;
		default:
			LOGGER.warn("photometric Interpretation " + photometricInterpretation + " not impelmented ");
			break;
		}
		return pdf;
	}
}
