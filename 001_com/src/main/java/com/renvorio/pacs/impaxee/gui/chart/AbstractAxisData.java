/*
 * Tracks the value range of one chart axis and maps values to pixel positions along a straight
 * line. registerDataValue records the smallest and largest data values and widens the displayed
 * range to cover them, while setMinimum and setMaximum can only widen that range further.
 * setPixelRange then fixes the slope and offset from the current range, and convertToPixelSpace
 * uses them. Subclasses supply the tick marks.
 */
package com.renvorio.pacs.impaxee.gui.chart;

abstract class AbstractAxisData implements IAxisData {

    private String unit;

    /**
     * Start at opposite extremes so the first registered value replaces both the data bounds and
     * the displayed bounds.
     */
    private double minDataValue = Double.MAX_VALUE;
    private double maxDataValue = -Double.MAX_VALUE;

    private double min = Double.MAX_VALUE;
    private double max = -Double.MAX_VALUE;

    private double slope;
    private int intercept;

    AbstractAxisData() {
        super();
    }

    @Override
    public String getUnit() {
        return unit;
    }

    @Override
    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public double getMinimum() {
        return min;
    }

    @Override
    public double getMaximum() {
        return max;
    }

    @Override
    public void setMinimum(double min) {
        // Accepted only if no registered value would fall below it; before any value is
        // registered, minDataValue is still Double.MAX_VALUE, so every value is accepted.
        if (min <= minDataValue) {
            this.min = min;
        }
    }

    @Override
    public void setMaximum(double max) {
        if (max >= maxDataValue) {
            this.max = max;
        }
    }

    @Override
    public void registerDataValue(double value) {
        if (value < minDataValue) {
            minDataValue = value;

            if (min > minDataValue) {
                min = minDataValue;
            }
        }

        if (value > maxDataValue) {
            maxDataValue = value;

            if (max < maxDataValue) {
                max = maxDataValue;
            }
        }
    }

    /**
     * Must run after all values are registered, or the mapping uses a stale range. If max equals
     * min, every value maps to minPixel.
     */
    @Override
    public void setPixelRange(int minPixel, int maxPixel) {
        // Example: pixels 70 to 540 with range 0 to 10 give a slope of 47, so a value of 5 maps to
        // pixel 305.
        slope = max == min ? 0 : (maxPixel - minPixel) / (max - min);
        intercept = minPixel;
    }

    @Override
    public int convertToPixelSpace(double value) {
        // Adding 0.5 before the cast rounds to the nearest pixel when the result is non-negative.
        return (int) (intercept + slope * (value - min) + 0.5);
    }

    static double roundToOneDecimal(double value) {
        // For non-negative input, 2.36 becomes 23.6 + 0.5 = 24.1, is cut to 24, and gives 2.4.
        return (int) (value * 10 + 0.5) / 10.0;
    }

}
