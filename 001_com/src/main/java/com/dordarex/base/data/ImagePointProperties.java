/*
 * Reports statistics for a single pixel value: the raw value is mapped once in the constructor,
 * and mean, min and max all return that mapped value, with zero deviation and no histogram.
 */
package com.dordarex.base.data;

import com.renvorio.hap.pacs.data.valuemapping.IValueMapping;
import com.renvorio.hap.pacs.data.valuemapping.IdentityValueMapping;

import org.apache.commons.lang3.StringUtils;

public class ImagePointProperties implements IImageRegionProperties {

    private final IValueMapping mapping;

    private final double mean;

    /**
     * A null mapping falls back to the identity mapping, so the unit and formatting calls never
     * receive a null mapping.
     */
    public ImagePointProperties(int v, IValueMapping mapping) {
        if (mapping == null) {
            this.mapping = IdentityValueMapping.INSTANCE;
        } else {
            this.mapping = mapping;
        }
        mean = this.mapping.applyMapping(v);
    }

    @Override
    public boolean isValid() {
        // Validity depends only on whether the mapping produced NaN.
        return !Double.isNaN(mean);
    }

    @Override
    public double getMean() {
        return mean;
    }

    @Override
    public double getStdDev() {
        return 0;
    }

    @Override
    public double getMin() {
        return getMean();
    }

    @Override
    public double getMax() {
        return getMean();
    }

    @Override
    public String getUnit() {
        return mapping.getUnit();
    }

    @Override
    public Histogram getHistogram() {
        return null;
    }

    @Override
    public String getStatistics() {
        // NaN yields "NA"; otherwise the formatted value is returned, followed by a space and the
        // unit only when the unit is non-empty.
        if (Double.isNaN(mean)) {
            return "NA";
        }
        StringBuilder str = new StringBuilder();
        str.append(mapping.formatValue(mean));
        String unit = getUnit();
        if (StringUtils.isNotEmpty(unit)) {
            str.append(' ');
            str.append(unit);
        }
        return str.toString();
    }

    @Override
    public String toString() {
        return getStatistics();
    }
}
