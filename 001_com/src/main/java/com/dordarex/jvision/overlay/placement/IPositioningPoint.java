/*
 * Contract for a screen point that a label can be placed around.
 */
package com.dordarex.jvision.overlay.placement;

public interface IPositioningPoint {
	/**
	 * The four corners of the point at which a label box can sit.
	 */
	public enum PositioningOrientation {
		RIGHT_BOTTOM, RIGHT_TOP, LEFT_TOP, LEFT_BOTTOM
	}

	int getX();

	int getY();

	int getPriority();
}
