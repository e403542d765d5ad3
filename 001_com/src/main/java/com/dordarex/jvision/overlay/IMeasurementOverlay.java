package com.dordarex.jvision.overlay;

/**
 * The interface of an overlay measurement item.
 */
public interface IMeasurementOverlay {
    /**
     * Calculates the measurement result.
     * 
     * @return The measurement result.
     */
    double getMeasurementResult();
}
