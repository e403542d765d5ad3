package com.renvorio.pacs.listtext.dicomobject.presentation.overlay;

import com.renvorio.pacs.listtext.dicomobject.presentation.OverlayContainer;

import java.awt.Graphics;

/**
 * Storage for overlay data in form of packed bits
 */
public class OverlayFrame {
	/**
	 * Overlay description; not used for rendering here.
	 */
	private OverlayContainer overlay;
	private int imageFrame;
	// overlay coordinates in image non zoomed
	protected IOverlayData overlayData;
	private int width;
	private int height;
	protected int origX;
	protected int origY;
	private boolean shutter;

	/**
	 * Constructs an OverlayFrame for the frame imageFrame and the overlay
	 * description overlay
	 * 
	 * @param overlay
	 *            overlay description
	 * @param imageFrame
	 *            image frame of overlay
	 */
	public OverlayFrame(OverlayContainer overlay, int imageFrame) {
		this.overlay = overlay;
		this.imageFrame = imageFrame;
		this.shutter = false;
	}

	/**
	 * The width and height stored here are separate from those of overlayData and are not checked
	 * against it.
	 */
	public void setOverlayData(int origX, int origY, int width, int height,
			IOverlayData overlayData) {
		this.origX = origX;
		this.origY = origY;
		this.width = width;
		this.height = height;
		this.overlayData = overlayData;
	}

	public void renderTo(Graphics g) {
		// Draws at the unzoomed image coordinates held in origX and origY.
		overlayData.renderTo(origX, origY, g);
	}

	public int getFrameNumber() {
		return imageFrame;
	}

	public OverlayContainer getOverlay() {
		return overlay;
	}

	/**
	 * Gets the shutter flag of this overlay frame
	 * @return shutter flag
	 */
	public boolean isShutter() {
		return shutter;
	}

	/**
	 * Sets the shutter flag of this overlay frame.
	 * @param shutter flag
	 */
	public void setShutter(boolean shutter) {
		this.shutter = shutter;
	}

	public int getHeight() {
		return height;
	}

	public int getOrigX() {
		return origX;
	}

	public int getOrigY() {
		return origY;
	}

	public int getWidth() {
		return width;
	}

	public IOverlayData getOverlayData() {
		return overlayData;
	}
}
