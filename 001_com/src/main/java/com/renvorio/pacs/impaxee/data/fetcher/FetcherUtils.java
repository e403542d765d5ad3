/*
 * Static helpers for the fetcher package: a test for whether pixel data came from a lossy
 * prefetch, a latch that waits for one frame, and factories that wrap a display set or a
 * collection, together with listeners, in an image download latch.
 */
package com.renvorio.pacs.impaxee.data.fetcher;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.base.data.IFrameObjectData;

public class FetcherUtils {

	/**
	 * Read once at class load, so the product check is not repeated on each call.
	 */
	private static final boolean isCDViewer = Product.isCDViewer();
	
	public static boolean isLossyPrefetchData(IPixelDataFrame<?> pdf) {
        // In the CD viewer, without image pixels, or without an encoded-data cache ID, the data
        // never counts as lossy prefetch; otherwise the cache group name decides.
        if (isCDViewer) {
			return false;
		} else if (pdf.getImagePixel() == null) {
            return false;
		} else {
            CacheID cacheId = pdf.getEncodedDataCacheID();
            if (cacheId == null) {
				return false;
			}
            return cacheId.getGroup().contains("LOSSY"); //$NON-NLS-1$
        }
    }

	public static IFrameDownloadLatch createDownloadLatch(IFrameObjectData frame, String name) {
		FrameDownloadLatch latch = new FrameDownloadLatch(name); 
		// The latch is registered as a frame listener before it is returned, so the caller can
		// await it directly.
		frame.addListener(latch);
		return latch;
	}

	public static IImageDownloadLatch prioritizeDownload(IDisplaySet displaySet, IImageDownloadListener... listeners) {
		return new ImageDownloadLatch(new DisplaySetFetchable(displaySet), listeners);
	}

	public static IImageDownloadLatch prioritizeDownload(IFetchableCollection data, IImageDownloadListener... listeners) {
		return new ImageDownloadLatch(data, listeners);
	}

}
