package com.dordarex.jvision.overlay.curve;

import com.dordarex.jvision.overlay.ICleanable;

/**
 * A copy taken at a given modification count is unaffected by later edits to the original.
 */
public interface IInterpolatable extends IClosable, ICleanable {
    /**
     * Returns the current modification count of this instance.
     *
     * @return modification count of this instance
     */
    long getModificationCount();

    /**
     * Interpolates control points contained in this instance and adds the interpolated
     * points to the given {@code CurvePolyLine pts} instance. Control points are
     * counted as interpolated points.
     *
     * @param pts the poly line receiving the interpolated points
     * @param samplingMetricsX sampling metric for x direction
     * @param samplingMetricsY sampling metric for y direction
     * @param samplingMetricsZ sampling metric for z direction
     * @param maxSampleDist maximum allowed sampling distance
     */
    void interpolate(CurvePolyLine pts, float samplingMetricsX, float samplingMetricsY, float samplingMetricsZ,
                     float maxSampleDist);

    /**
     * Creates a deep copy of this instance at the current modification count.
     * This means, that any modification to this instance
     * <ul>
     *     <li>after creation of the copy will not be contained in the copy and</li>
     *     <li>before creation of the copy will be also contained in the copy.</li>
     * </ul>
     *
     * @return a deep copy of this instance
     */
    IInterpolatable copy();
}
