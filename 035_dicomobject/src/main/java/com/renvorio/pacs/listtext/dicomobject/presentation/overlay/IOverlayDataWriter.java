package com.renvorio.pacs.listtext.dicomobject.presentation.overlay;

public interface IOverlayDataWriter {
	
	/**
	 * Called before writing.
	 */
	public void start();

	/**
	 * Called after writing.
	 */
	public void end();

	/**
	 * Start writing new line.
	 */
	public void nextLine();

	/**
	 * Sets the bit at the current pixel position.
	 * 
	 * @param bit
	 *            - bit 2^0
	 */
	public void setBit(int bit);

	/**
	 * width and height describe the bits written since start.
	 */
	public IOverlayData getOverlayData(int width, int height);
}
