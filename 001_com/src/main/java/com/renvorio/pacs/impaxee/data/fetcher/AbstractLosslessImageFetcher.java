package com.renvorio.pacs.impaxee.data.fetcher;

import com.renvorio.pacs.base.swing.progress.IActivityIndicator;
import com.renvorio.pacs.base.swing.progress.IProgressIndicator;
import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.base.swing.util.ProgressUtil;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.listtext.swingx.util.SwingWorker;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.IObjectListener;
import com.dordarex.jvision.util.TwoDArrayIterator;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.util.message.Message;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Ensures that the images of a given set of images are available in
 * lossless quality before an action that requires lossless image quality
 * is executed. The requested lossless images are downloaded explicitly and
 * after the download has completed the action is continued.
 */
public abstract class AbstractLosslessImageFetcher {

	private static final ALogger LOGGER = ALogger.getLogger(AbstractLosslessImageFetcher.class);
	/**
	 * Read once when the class loads, so a later configuration change does not alter the wait
	 * time; the value is used in seconds.
	 */
	private static final long LOAD_TIMEOUT = Config.impaxee.jvision.LOADING.SeriesLoadTimeout.get();

	protected final VisDisplay2 display;
	protected final IDisplaySet displaySet;

	/**
	 * Constructs an {@link AbstractLosslessImageFetcher} for the given display
	 * set.
	 * 
	 * @param display
	 *            the {@link VisDisplay2} component where the progress dialog
	 *            should be displayed at
	 * @param displaySet
	 *            the display set that contains all frames to be downloaded in
	 *            lossless quality
	 */
	public AbstractLosslessImageFetcher(VisDisplay2 display, IDisplaySet displaySet) {
		this.display = display;
		this.displaySet = displaySet;
	}

	/**
	 * Asks the user if lossless image quality should be downloaded and, if
	 * so, downloads the lossless images and executes the requested action.
	 */
	protected void startLosslessImageDownload() {
		// The download worker starts only after the user agrees; declining goes straight to the
		// abort callback without creating a worker.
		if (queryLosslessImageDownload()) {
			new LossyImageDownloader().start();
		} else {
			abortLosslessImageDownload();
		}
	}

	/**
	 * Asks the user whether the missing lossless images should be downloaded.
	 * 
	 * @return <code>true</code> if the user wants to download lossless images,
	 *         <code>false</code> otherwise
	 */
	protected boolean queryLosslessImageDownload() {
		String title = Messages.getString("AbstractLosslessImageFetcher.DownloadLosslessImages.Title"); //$NON-NLS-1$
		StringBuilder msg = new StringBuilder();
		msg.append(getLossyImageWarningMessage());
		msg.append("\n\n"); //$NON-NLS-1$
		msg.append(Messages.getString("AbstractLosslessImageFetcher.DownloadLosslessImages.Query")); //$NON-NLS-1$
		// Only the first option (index 0) counts as consent; any other answer or closing the
		// dialog is a refusal.
		return Message.yesNo(title, msg.toString()) == 0;
	}

	/**
	 * Requests the specified action
	 */
	protected abstract void executeAction();

	/**
	 * When this method is called, the download of lossless images was aborted
	 * and the action should not be executed.
	 */
	protected abstract void abortLosslessImageDownload();

	/**
	 * The message to be shown to the user when the user is asked to download
	 * lossless images.
	 * 
	 * @return the text asking whether the missing lossless images should be
	 *         downloaded.
	 */
	protected abstract String getLossyImageWarningMessage();

	/**
	 * The error message that is shown when the download of lossless images
	 * did not complete.
	 * 
	 * @return the text explaining why the action could not be performed
	 */
	protected abstract String getLosslessImageDownloadErrorMessage();

	/**
	 * Downloads all lossless images.
	 * 
	 */
	private class LossyImageDownloader extends SwingWorker implements IObjectListener {

		private final CountDownLatch latch;
		private IProgressIndicator progress;

		LossyImageDownloader() {
			Set<IImageObjectData> images = collectImages();
			// One count per distinct image, so the latch opens only after every collected image
			// reports it has finished. With no images the count is 0 and the wait returns true at
			// once.
			latch = new CountDownLatch(images.size());
			// A failure here only loses the progress dialog and is logged; the downloads below are
			// still requested and the wait still happens.
			try {
				CursorUtil.setWaitCursor(display);

				progress = ProgressUtil.createProgressIndicator(display, ComponentFactory.instance, 1, false, IActivityIndicator.DisplayMode.DIALOG);
				progress.setText(Messages.getString("AbstractLosslessImageFetcher.DownloadLosslessImages.Progress")); //$NON-NLS-1$
				progress.setTotalProgressAmount(images.size());
				progress.show();
			} catch (Exception e) {
				LOGGER.warn("Creating progress indicator failed.", e); //$NON-NLS-1$
			}
			for (IImageObjectData image : images) {
				image.requestDownloadOfLosslessImage(IFetcher.prioActualDisplayFirstImages);
				// The listener is attached after the download request, so a finish event fired
				// before this line does not count down and the wait can run into the timeout.
				image.addListener(this);
			}
		}

		/**
		 * Several frames can share one main frame image; the set keeps each image once so the
		 * latch count matches the number of finish events expected.
		 */
		private Set<IImageObjectData> collectImages() {
			IFrameObjectData[][] frames = displaySet.getFrames();
			// The total frame count is only a capacity hint; the set may end up smaller because of
			// shared images.
			Set<IImageObjectData> images = new HashSet<IImageObjectData>(displaySet.getTotalFrameCount());
			for (IFrameObjectData frame : new TwoDArrayIterator<IFrameObjectData>(frames)) {
				images.add(frame.getMainFrame());
			}
			return images;
		}

		/**
		 * Lossy completion is ignored because only the lossless finish may count toward the latch.
		 */
		@Override
		public void lossyObjectFinished(IObjectData objectData) {
			// ignore
		}

		@Override
		public void objectFinished(IObjectData objectData) {
			// Progress may be null if creating the indicator failed, or after finished() has
			// closed it.
			if (progress != null) {
				progress.advanceProgress();
			}
			latch.countDown();
		}

		@Override
		public Object construct() {
			try {
				// Runs on the worker thread. Returns true only if all images finished within the
				// timeout; false means some are still loading.
				return latch.await(LOAD_TIMEOUT, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				LOGGER.warn("Waiting for download of lossless images interrupted.", e); //$NON-NLS-1$
				// When interrupted, the action may still proceed if the display set is no longer
				// being lossy-prefetched.
				return !displaySet.isBeingLossyPrefetched();
			}
		}

		@Override
		public void finished() {
			// Reset before get() so the cursor is restored whatever the outcome.
			CursorUtil.resetWaitCursor(display);

			if (progress != null) {
				progress.close();
				progress = null;
			}
			// Any result other than Boolean.TRUE, including null, leads to the error dialog and
			// the abort callback.
			if (Boolean.TRUE.equals(get())) {
				executeAction();
			} else {
				LOGGER.debug("Download of lessless images still ongoing, aborting action ..."); //$NON-NLS-1$
				String title = Messages.getString("AbstractLosslessImageFetcher.DownloadLosslessImages.Error.Title"); //$NON-NLS-1$
				StringBuilder msg = new StringBuilder();
				msg.append(Messages.getString("AbstractLosslessImageFetcher.DownloadLosslessImages.Error.Message")); //$NON-NLS-1$
				msg.append('\n');
				msg.append(getLosslessImageDownloadErrorMessage());
				Message.error(title, msg.toString());
				abortLosslessImageDownload();
			}
		}
	}
}
