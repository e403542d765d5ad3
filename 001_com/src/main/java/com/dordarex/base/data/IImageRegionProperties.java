/*
 * Extends the statistics contract with a histogram and a formatted statistics string, and supplies
 * a shared INVALID instance for regions without data.
 */
package com.dordarex.base.data;

import com.renvorio.pacs.impaxee.statistics.IStatistics;

/**
 * Provide information about measurements and statistics on an image
 * region.
 */
public interface IImageRegionProperties extends IStatistics {

    Histogram getHistogram();

    String getStatistics();

    /**
     * Shared sentinel; its isValid is false, so callers can check either identity or validity.
     */
    public static final IImageRegionProperties INVALID = new InvalidImageRegionProperties();

    /**
     * Every numeric getter returns NaN, the unit is empty, and both histogram and statistics text
     * are null, so callers must handle null from those two.
     */
    static class InvalidImageRegionProperties implements IImageRegionProperties {

        @Override
        public boolean isValid() {
            return false;
        }

        @Override
        public double getMean() {
            return Double.NaN;
        }

        @Override
        public double getStdDev() {
            return Double.NaN;
        }

        @Override
        public double getMin() {
            return Double.NaN;
        }

        @Override
        public double getMax() {
            return Double.NaN;
        }

        @Override
        public String getUnit() {
            return "";
        }

        @Override
        public Histogram getHistogram() {
            return null;
        }

        @Override
        public String getStatistics() {
            return null;
        }

    }

}
