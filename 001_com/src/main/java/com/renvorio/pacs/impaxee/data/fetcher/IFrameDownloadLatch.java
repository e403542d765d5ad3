package com.renvorio.pacs.impaxee.data.fetcher;

/**
 * Used to be notified when an IFrameData was loaded into memory.
 */
public interface IFrameDownloadLatch {

	/**
	 * Waits until the frame data was loaded into memory. The thread becomes
	 * unblocked when the loading successfully finished or when an exception
	 * occurred.
	 */
	void await();

	/**
	 * Waits until the frame data was loaded into memory. The thread becomes
	 * unblocked when the loading successfully finished, when an exception
	 * occurred or after maximumWaitTime elapsed. This means the caller has
	 * to handle the case that the frame data was not loaded into memory
	 * when the latch releases.
	 *
	 * A warning is logged if the thread is unblocked because the download timed
	 * out.
	 *
	 * @param maximumWaitTime the maximum wait time in seconds
	 */
	void await(long maximumWaitTime);

}
