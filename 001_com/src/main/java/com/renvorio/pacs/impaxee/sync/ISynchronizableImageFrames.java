package com.renvorio.pacs.impaxee.sync;

import com.dordarex.base.data.IImagePlaneInformationContainer;

/**
 * Enhanced {@link IImagePlaneInformationContainer} implementation with
 * synchronizable properties.
 */
public interface ISynchronizableImageFrames extends
		IImagePlaneInformationContainer {

	/**
	 * Computes the relative slice location between the specified frame and the
	 * first frame in this container on the anatomical image axis. E. g. the
	 * slice location of the first image would be 0.0, the slice location of the
	 * (first+2)-th image is 2.0.
	 * 
	 * @param frame
	 *            the frame containing the image displayed in the current
	 *            synchronized display section
	 * @return the slice location of the frame relative to the first image
	 */
	public double getRelativeSliceLocation(int frame);

	/**
	 * True when the frames carry the spatial data that location-based sync needs.
	 */
	public boolean hasLocationInformation();

	/**
	 * The navigation is assumed to be in space for the primary navigation.<br>
	 * For secondary navigation the frames in the displayed direction may be not
	 * on the same line in space.
	 * 
	 * @return true if some navigation occurs in space against a background
	 *         image.
	 */
	public boolean isPrimaryNavigationInSpace();

}
