package com.dordarex.jvision.overlay;

import com.dordarex.jvision.image.DoubleRectangle;

/**
 * Holds the position of an overlay synchronization list element. Allows to
 * mark this item for deletion.
 */
public class OverlaySyncData {
	public final DoubleRectangle position;
	/**
	 * This is only a flag. Clearing or removing the item is left to whoever holds it.
	 */
	private boolean isMarkedForDeletion;

	/**
	 * Creates a new overlay sync data instance.
	 * @param x the left border of the bounding box
	 * @param y the upper border of the bounding box
	 * @param w the width of the bounding box
	 * @param h the height of the bounding box
	 */
	public OverlaySyncData(double x, double y, double w, double h) {
		// Image coordinates are not required here; the four values are stored as given.
		this.position = new DoubleRectangle(x, y, w, h);
	}

	/**
	 * Marks this item for deletion (e.g. if the managed {@link Overlay} is deleted).
	 */
	public void markForDeletion() {
		isMarkedForDeletion = true;
	}

	/**
	 * @return <code>true</code> if the managed {@link Overlay} is marked for deletion,
	 * <code>false</code> otherwise
	 */
	public boolean isMarkedForDeletion() {
		return isMarkedForDeletion;
	}
}
