/*
 * Converts a point of a base overlay into the matching point of the overlay being updated from it.
 */
package com.dordarex.jvision.overlay;

public interface IOverlayPointModifier {
    double[] convert(double[] point);
}
