package com.dordarex.jvision.overlay;

/**
 * An overlay for a polygon marker.
 */
public class PolygonMarkerOverlay extends PolygonOverlay {
}
