/*
 * Builds padded overlay data for one frame from bytes in the persistent cache, and supplies
 * writers that build such data pixel by pixel. Any exception while reading is logged and answered
 * with an EmptyOverlayData. The cache reference is released whether or not reading succeeds.
 */
package com.renvorio.pacs.listtext.dicomobject.presentation.overlay;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.shared.BitReader;
import com.renvorio.pacs.logging.ALogger;

import java.io.ByteArrayOutputStream;

public class PaddedOverlayDataFactory {

	private final static ALogger logger = ALogger.getLogger(PaddedOverlayDataFactory.class);
	
	public IOverlayData createOverlayData(CacheID id, int width, int height, int frame) {
		try (ByteArrayOutputStream bw = new ByteArrayOutputStream()) {
			byte[] persistentBytes = DataCacheProviderFactory.getPersistentCache().referencePersistentBytes(id);
			// Reading starts at width*height*frame, the number of one-bit pixels in all earlier
			// frames; for example, a 10 by 4 overlay at frame 2 starts at 80.
			BitReader br = new BitReader(persistentBytes, width * height * frame);

			for (int h = 0; h < height; h++) {
				byte[] line = br.getBits(width);
				bw.write(line);
			}
			return new PaddedOverlayData(bw.toByteArray(), width, height);
		} catch (Exception e) {
			logger.error("Error creating overlay data - returning empty instance", e);
			return new EmptyOverlayData();
		} finally {
			DataCacheProviderFactory.getPersistentCache().releaseReference(id);
		}
	}

	public IOverlayDataWriter createOverlayDataWriter() {
		return new PaddedOverlayDataWriter();
	}

}
