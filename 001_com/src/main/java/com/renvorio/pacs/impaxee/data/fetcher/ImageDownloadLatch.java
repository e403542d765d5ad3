/*
 * Lets a caller block until every distinct main-frame image of a fetchable collection has finished
 * downloading, or a capped timeout passes. The constructor raises the fetch priority of the
 * collection's loadables, requests lossless downloads and registers itself on each image. Each
 * objectFinished callback counts the shared latch down and notifies the given listeners at zero.
 * await waits on that same latch.
 */
package com.renvorio.pacs.impaxee.data.fetcher;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.IObjectListener;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ImageDownloadLatch implements IImageDownloadLatch, IObjectListener {
	private static final ALogger LOGGER = ALogger.getLogger(ImageDownloadLatch.class);

	private static final IFetcher DATA_FETCHER = DataManager.getInstance().getFetcher();

	/**
	 * Upper bound in seconds; await never waits longer than this, whatever the caller passes.
	 */
	private static final long MAXIMUM_DOWNLOAD_TIMEOUT = Config.impaxee.jvision.LOADING.SeriesLoadTimeout.get(); // in
																												// seconds

	private final CountDownLatch latch;
	private final IImageDownloadListener[] listeners;

	ImageDownloadLatch(IFetchableCollection data, IImageDownloadListener... listeners) {
		// Frames sharing one main frame collapse into one set entry, so the latch counts distinct
		// images, not frames.
		Collection<IImageObjectData> images = getImageObjects(data.getFrames());

		// With no images the count starts at zero, and await then returns true at once.
		this.latch = new CountDownLatch(images.size());
		this.listeners = listeners;

		DATA_FETCHER.changeToHigherPriorityIfExists(data.getLoadables(), IFetcher.prioActualDisplayFirstImages);

		for (IImageObjectData image : images) {
			image.requestDownloadOfLosslessImage(IFetcher.prioActualDisplayFirstImages);
			image.addListener(this);
		}
	}

	private Collection<IImageObjectData> getImageObjects(Iterable<IFrameObjectData> imageFrames) {
		Set<IImageObjectData> imageObjects = new HashSet<IImageObjectData>();

		for (IFrameObjectData frame : imageFrames) {
			imageObjects.add(frame.getMainFrame());
		}

		return imageObjects;
	}

	public boolean await(long maximumWaitTime) {
		try {
			// Example: a configured timeout of 30 with maximumWaitTime 60 waits at most 30
			// seconds; a timeout or interrupt yields false.
			if (latch.await(Math.min(MAXIMUM_DOWNLOAD_TIMEOUT, maximumWaitTime), TimeUnit.SECONDS)) {
				return true;
			} else {
				LOGGER.warn("Downloading images timed out with {} missing images.", latch.getCount());
			}
		} catch (InterruptedException ex) {
			LOGGER.error("Waiting for image download interrupted", ex);
		}
		return false;
	}

	@Override
	public void lossyObjectFinished(IObjectData objectData) {
	}

	@Override
	public void objectFinished(IObjectData objectData) {
		latch.countDown();

		// The count never drops below zero, so each objectFinished after completion notifies the
		// listeners again.
		if (latch.getCount() <= 0) {
			for (IImageDownloadListener listener : listeners) {
				listener.onDownloadComplete();
			}
		}
	}

}
