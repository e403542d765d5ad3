/*
 * Adapts a histogram to the region properties contract: each statistic, the unit and the value
 * formatting are delegated to the wrapped histogram. getStatistics assembles these into one
 * summary line using localized words from Messages.
 */
package com.dordarex.base.data;

import com.renvorio.pacs.impaxee.Messages;

public class ImageRegionProperties implements IImageRegionProperties {

    private final Histogram histogram;

    /**
     * The histogram is required; with null, every getter throws NullPointerException.
     */
    public ImageRegionProperties(Histogram histogram) {
        this.histogram = histogram;
    }

    @Override
    public boolean isValid() {
        return histogram.isMeanValid();
    }

    @Override
    public double getMean() {
        return histogram.getMean();
    }

    @Override
    public double getStdDev() {
        return histogram.getStdDev();
    }

    @Override
    public double getMin() {
        return histogram.getMin();
    }

    @Override
    public double getMax() {
        return histogram.getMax();
    }

    @Override
    public String getUnit() {
        return histogram.getUnit();
    }

    @Override
    public Histogram getHistogram() {
        return histogram;
    }

    /**
     * Builds "min TO max unit (AVERAGE mean unit)", with TO and AVERAGE taken from the
     * VIEW_INFO_TO and VIEW_INFO_AVERAGE messages. The unit follows both max and mean only when it
     * is non-null and non-empty; otherwise only the formatted numbers appear.
     */
    @Override
    public String getStatistics() {
        final String unit = getUnit();
        boolean isUnitDefined = unit != null && unit.length() > 0;
        StringBuilder str = new StringBuilder();
        str.append(histogram.formatValue(getMin()));
        str.append(' ');
        str.append(Messages.getString("VIEW_INFO_TO"));
        str.append(' ');
        str.append(histogram.formatValue(getMax()));
        if (isUnitDefined) {
            str.append(' ');
            str.append(unit);
        }
        str.append(" (");
        str.append(Messages.getString("VIEW_INFO_AVERAGE"));
        str.append(' ');
        str.append(histogram.formatValue(getMean()));
        if (isUnitDefined) {
            str.append(' ');
            str.append(unit);
        }
        str.append(')');
        return str.toString();
    }

    @Override
    public String toString() {
        return getStatistics();
    }
}
