package com.dordarex.jvision.renderer;

/**
 * Interface to read image position information from an image sequence.
 */
public interface OrderedImageSequence {
	/**
	 * Gets a string representation of the current image position
	 * Depending on the view this might be slice, time or phase
	 */
	String getCurrentPositionValue();
	
	/**
	 * Gets the current image position
	 */
	int getCurrentPosition();

	/**
	 * Gets a string representation of the minimum image position
	 * Depending on the view this might be slice, time or phase
	 */
	String getMinimumPositionValue();

	/**
	 * Gets a string representation of the maximum image position
	 * Depending on the view this might be slice, time or phase
	 */
	String getMaximumPositionValue();
}
