/*
 * One-shot wait on a single frame. The latch starts at a count of one and is released by the first
 * availability or error notification from the frame it listens to, after which every await returns
 * at once. The return of await does not tell success, error, timeout or interruption apart.
 */
package com.renvorio.pacs.impaxee.data.fetcher;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameListener;
import com.dordarex.base.data.IFrameObjectData;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class FrameDownloadLatch implements IFrameDownloadLatch, IFrameListener {

	private final static ALogger LOGGER = ALogger.getLogger(FrameDownloadLatch.class);

	private final String name;
	private final CountDownLatch latch;

	FrameDownloadLatch(String name) {
		this.name = name;
		latch = new CountDownLatch(1);
	}

	@Override
	public boolean frameAvailable(IFrameObjectData frameObjectData, String additionalInfo) {
		// Later notifications are harmless because a CountDownLatch that has reached zero stays at
		// zero.
		latch.countDown();
		return false;
	}

	@Override
	public void notifyHasError(String reason) {
		LOGGER.error("{}: Loading frame failed ({})", name, reason); //$NON-NLS-1$
		latch.countDown();
	}

	@Override
	public void await() {
		try {
			latch.await();
		} catch (InterruptedException e) {
			LOGGER.warn("{}: Waiting for loaded frame interrupted", name, e); //$NON-NLS-1$
			// Restores the interrupt flag that latch.await cleared, so the calling thread still
			// sees the interruption.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void await(long maximumWaitTime) {
		try {
			// The wait is measured in seconds; on timeout only a warning is logged and the method
			// returns normally.
			if (!latch.await(maximumWaitTime, TimeUnit.SECONDS)) {
				LOGGER.warn("{}: Waiting for loaded frame timed out", name); //$NON-NLS-1$
			}
		} catch (InterruptedException e) {
			LOGGER.warn("{}: Waiting for loaded frame interrupted", name, e); //$NON-NLS-1$
			Thread.currentThread().interrupt();
		}
	}
}
