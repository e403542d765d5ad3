package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.impaxee.data.fetcher.FetcherUtils;
import com.renvorio.pacs.listtext.lta.util.WaitingUtil;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameListener;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

public class WaitForImagesUtil {

	private static final ALogger log = ALogger.getLogger(WaitForImagesUtil.class);

	/**
	 * Waits for images to appear within the specified time.
	 * Repeats in case of layout changes.
	 * When finally there was no layout change, but images are still missing, no more waiting.
	 *
	 * @param maxWaitingTime
	 */
	public static void awaitImages(long maxWaitingTime) {
		// A ConcurrentModificationException means the layout changed while the displays were being
		// walked; the whole wait is retried once after 500 ms.
		try {
			awaitImagesImpl(maxWaitingTime);
		} catch (ConcurrentModificationException cme) {
			log.warn("Layout change while waiting for available images, repeating ...", cme);
			WaitingUtil.sleep(WaitingUtil.WaitingType.OTHER, 500);
			try {
				awaitImagesImpl(maxWaitingTime);
			} catch (ConcurrentModificationException cme2) {
				// no further retry, just wait the full time
				log.warn("Layout change again while waiting for available images, aborting ...", cme2);
				// After the second layout change no third scan is made; the caller still gets a
				// delay of the full maximum time instead of returning early.
				WaitingUtil.sleep(WaitingUtil.WaitingType.OTHER, maxWaitingTime);
			}
		}
	}

	/**
	 * Waits for image to appear within the specified time.
	 *
	 * @param display        the display to wait for data to be set
	 * @param maxWaitingTime
	 */
	public static void awaitImages(VisDisplay2 display, long maxWaitingTime) {
		if (display == null) {
			return;
		}
		// Download priority is raised before the clock starts, so the time spent here does not
		// count against maxWaitingTime.
		FetcherUtils.prioritizeDownload(display.getData().getDisplaySet());
		long startTime = System.currentTimeMillis();
		awaitDisplayWithData(Collections.singletonList(display), maxWaitingTime);
		for (VisData visData : display.getVisDatas()) {
			// Each Vis gets only what is left of the shared budget, so the total wait stays near
			// maxWaitingTime however many views the display has; a view that misses its turn is
			// only logged.
			if (!awaitImage(visData, WaitingUtil.getRemainingWaitingTime(startTime, maxWaitingTime))) {
				registerFrameListener(visData.getFrameData());
			}
		}
	}

	/**
	 * Checks if the displays are empty. A display is non-empty when it
	 * contains at least one Vis that has data.
	 *
	 * @param displays the displays to check or {@code null} for all registered displays
	 * @return {@code true} if the display is assumed to be empty (no data)
	 */
	static boolean areDisplaysEmpty(List<VisDisplay2> displays) {
		// A null list means every display of the main frame is checked, not an empty list.
		for (VisDisplay2 display : displays == null ? JVision2.getMainFrame().getDisplays() : displays) {
			// A display counts as non-empty only when it has data and at least one of its views
			// has data as well.
			if (!display.hasData()) {
				continue;
			}
			// Display has data
			if (display.getVisViews().stream().anyMatch(Vis2::hasData)) {
				// Now true. This display is non-empty
				return false;
			}
		}
		return true;
	}

	private static void awaitImagesImpl(long maxWaitingTime) {
		// test each display for a completely loaded study
		// perhaps this last study is on some later display or in
		// a layout that is not yet visible
		// so we have to test all displays
		long startTime = System.currentTimeMillis();

		IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
		if (hanging != null) {
			// The wait for any display to get data is skipped when there is no active hanging, and
			// the image checks then run straight away.
			awaitDisplayWithData(null, maxWaitingTime);
		}

		for (VisDisplay2 vd : JVision2.getMainFrame().getDisplays()) {
			if (vd.hasData()) {
				List<Vis2> views = vd.getVisViews();
				for (Vis2 vis : views) {
					if (vis.hasData()) {
						if (!awaitImage(vis, WaitingUtil.getRemainingWaitingTime(startTime, maxWaitingTime))) {
							registerFrameListener(vis.getView().getFrameData());
						}
					}
				}
			}
		}

	}

	private static boolean awaitImage(VisData visData, long maxWaitingTime) {
		return WaitingUtil.waitUntil(visData::isImageAvailable, WaitingUtil.WaitingType.IMAGE_DISPLAY, maxWaitingTime);
	}

	public static boolean awaitImage(Vis2 vis, long maxWaitingTime) {
		// The data is checked for null inside the condition because a Vis may get its data only
		// while the wait is running.
		return WaitingUtil.waitUntil(() -> vis.getData() != null && vis.getData().isImageAvailable(), WaitingUtil.WaitingType.IMAGE_DISPLAY, maxWaitingTime);
	}

	private static void registerFrameListener(IFrameObjectData frame) {
		// Listeners are attached only when debug logging is on; they do nothing but log.
		if (!log.isDebugEnabled()) {
			// we don't want to register listeners in production mode!
			return;
		}
		final String frameKey = frame.getKey();
		log.debug("Frame {} not yet available", frameKey);
		frame.addListener(new IFrameListener() {

			@Override
			public void notifyHasError(String errorMessage) {
				log.debug("Loading frame {} failed: {}", frameKey, errorMessage);
			}

			@Override
			public boolean frameAvailable(IFrameObjectData frameObjectData, String additionalInfo) {
				log.debug("Frame {} loaded successfully", frameObjectData.getKey());
				// Returning false from frameAvailable is left exactly as the listener contract
				// handles it; the callback only logs.
				return false;
			}
		});
	}

	private static boolean awaitDisplayWithData(List<VisDisplay2> displays, long maxWaitingTime) {
		return WaitingUtil.waitUntil(() -> !areDisplaysEmpty(displays), WaitingUtil.WaitingType.DISPLAY_INIT, maxWaitingTime);
	}

}
