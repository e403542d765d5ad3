package com.dordarex.jvision.overlay;

/**
 * Copies the geometry of an overlay of the exact same class, converting it through a point
 * mapping.
 */
public interface ITransformableOverlay {
    /**
     * Updates this overlay based on another overlay object.
     * 
     * @param baseOverlay
     *            The overlay object to use as basis for this one. It must have the exact same class.
     * @param pointModifier
     *            A mechanism to convert the points of the other overlay object to points of this overlay.
     * @throws OverlayTransformationException 
     *             If the overlay cannot be converted.
     */
    void updateOverlayPoints(ITransformableOverlay baseOverlay, IOverlayPointModifier pointModifier) throws OverlayTransformationException;
}
