/*
 * A value-mapping option whose label combines the localized default text with an optional unit,
 * and which has no description.
 */
package com.renvorio.pacs.impaxee.valuemapping;

import com.renvorio.hap.pacs.data.valuemapping.IValueMapping;
import com.renvorio.hap.pacs.data.valuemapping.IValueMappingOption;
import com.renvorio.hap.pacs.data.valuemapping.IValueMappingProperties;
import com.renvorio.pacs.impaxee.Messages;

public class DefaultValueMappingOption implements IValueMappingOption {

    private final String unit;

    public DefaultValueMappingOption(String unit) {
        this.unit = unit;
    }

    @Override
    public String getLabel() {
        return IValueMappingOption.createLabel(Messages.getString("ValueMapping.Default"), unit);
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * Returns null for any properties, so choosing this option yields no mapping object.
     */
    public IValueMapping createValueMapping(IValueMappingProperties properties) {
        return null;
    }

}
