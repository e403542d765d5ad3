package com.renvorio.pacs.impaxee.statistics;

/**
 * Statistics of the pixel values in an image region.
 */
public interface IStatistics {

    /**
     * @return false if no statistics could be computed; the values are then NaN
     */
    boolean isValid();

    /**
     * NaN when isValid returns false, so check isValid before using the value.
     */
    double getMean();

    double getStdDev();

    double getMin();

    double getMax();

    /**
     * @return the unit of the values
     */
    String getUnit();
}
