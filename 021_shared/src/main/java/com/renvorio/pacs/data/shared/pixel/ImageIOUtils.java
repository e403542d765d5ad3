package com.renvorio.pacs.data.shared.pixel;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Serializes the use of the ImageIO/JAI codecs: callers bracket each use with
 * {@link #acquireJAI()} and {@link #releaseJAI()} (in finally).
 */
public class ImageIOUtils {

	/**
	 * The lock is reentrant. A thread already holding it can acquire it again, but must call
	 * releaseJAI as many times.
	 */
	private static final ReentrantLock JAI_LOCK = new ReentrantLock();

	private ImageIOUtils() {
	}

	public static void acquireJAI() {
		JAI_LOCK.lock();
	}

	public static void releaseJAI() {
		// Throws IllegalMonitorStateException if the calling thread does not hold the lock.
		JAI_LOCK.unlock();
	}
}
