/*
 * An SUV mapping that turns results below zero into NaN: a base result of -0.5 returns NaN, while
 * 0.0 and positive values pass through unchanged.
 */
package com.renvorio.pacs.impaxee.valuemapping.suv;

import com.renvorio.hap.pacs.data.valuemapping.ISUVData;
import com.renvorio.hap.pacs.data.valuemapping.IValueMappingProperties;
import com.renvorio.hap.pacs.data.valuemapping.SUVMapping;

public class ImpaxEESUVMapping extends SUVMapping {

    public ImpaxEESUVMapping(ISUVData suvData, IValueMappingProperties properties) {
        super(suvData, properties);
    }

    @Override
    public double applyMapping(int originalValue) {
        double value = super.applyMapping(originalValue);
        if (value < 0.0) {
            return Double.NaN;
        }
        return value;
    }

}
