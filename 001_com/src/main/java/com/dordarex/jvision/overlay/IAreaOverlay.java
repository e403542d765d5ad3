package com.dordarex.jvision.overlay;

/**
 * Implemented by overlays that enclose an area.
 */
public interface IAreaOverlay {
    /**
     * Calculates the area.
     * 
     * @return The area of the object.
     */
    double getArea();
}
