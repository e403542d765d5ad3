package com.renvorio.pacs.impaxee.data.fetcher;

/**
 * A timeout returns false rather than throwing; loading continues in the background.
 */
public interface IImageDownloadLatch {

	/**
	 * Waits until all image frames are loaded into memory. The thread becomes
	 * unblocked when the loading successfully finished, when an exception
	 * occurred or after maximumWaitTime elapsed. This means the caller has
	 * to handle the case that the frame data was not loaded into memory
	 * when the latch releases.
	 *
	 * A warning is logged if the thread is unblocked because the download timed
	 * out.
	 *
	 * @param maximumWaitTime the maximum wait time in seconds
	 * @return <code>true</code> if all frames of all images were successfully loaded,
	 * <code>false</code> if the frames are loading in background even after the timeout has elapsed.
	 */
	boolean await(long maximumWaitTime);
}
