package com.renvorio.pacs.listtext.pixeldata.frame;

/**
 * A selection of frames of pixel data.
 */
public interface IFrameSelection {

	/**
	 * Get an array of the selected frames. The numbering of the frames starts with 0 and can be employed on the pixel data associated
	 * with this selection.
	 * 
	 * @return the selected frames
	 */
	public int[] getContainedFrames();

	/**
	 * Checks if the selection contains the frame with the specified number. The numbering of the frame starts with 0.
	 * 
	 * @param frame the frame to be tested
	 * @return <code>true</code> if the frame is contained within the selection, <code>false</code> otherwise
	 */
	public boolean containsFrame(int frame);
}
