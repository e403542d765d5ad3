package com.renvorio.pacs.base.swing.progress;

/**
 * Adds determinate progress on top of the activity contract; the fraction runs from 0 to 1, not 0
 * to 100.
 */
public interface IProgressIndicator extends IActivityIndicator {

	/**
	 * Sets the current progress in relative percent (0-1).
	 *
	 * @param progress
	 * 		current progress in relative percent (0: 0%, 1: 100%).
	 */
	void setProgress(float progress);

	/**
	 * @param longProgress
	 * 		amount to process overall.
	 */
	void setTotalProgressAmount(long longProgress);

	/**
	 * Advances the progress by 1 (step).
	 */
	void advanceProgress();

	/**
	 * Resets the progress to start.
	 */
	void reset();
}
