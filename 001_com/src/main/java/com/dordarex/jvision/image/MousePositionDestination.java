/*
 * Returns a text description for a pointer position, cursor size and layer.
 */
package com.dordarex.jvision.image;

public interface MousePositionDestination {
	public String getInfoAt (int x, int y, int cursorSize, int layerIndex);
}
