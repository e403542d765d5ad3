package com.renvorio.pacs.listtext.swingx.util.message;

import java.util.BitSet;

/**
 * Interface to show a selection message on screen. Functionality must be implemented by using
 * a suitable controller for the GUI.
 *
 */
public interface ISelectionMessage {

	/**
	 * Display message on screen and provide means to confirm or abort selection.
	 */
	void showOnScreen();
	
	/**
	 * Select all images except excluded (marked red) ones.
	 */
	void selectAll();
	
	/**
	 * Select none of the images.
	 */
	void selectNone();
	
	/**
	 * Set selection according to given BitSet.
	 * Bit index corresponds to image index 0 based.
	 * 
	 * @param selection
	 *            A BitSet with selected image indexes. Selection must be applied to
	 *            the original set of images, e.g. index 1 does not confer to the second
	 *            image in the list of all selectable images, but to the second image of
	 *            all images (no matter if excluded (red) or not).
	 */
	void select(BitSet selection);
	
	/**
	 * Confirm current selection.
	 */
	void confirmSelection();
	
	/**
	 * Abort selection and close dialog.
	 */
	void abortSelection();
	
	/**
	 * Log string.
	 */
	String toLoggingString();	
}
