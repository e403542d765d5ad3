/*
 * Creates one value mapping from a set of mapping properties.
 */
package com.renvorio.hap.pacs.data.valuemapping;

public interface IValueMappingFactory
{
    IValueMapping createValueMapping(IValueMappingProperties properties);
}
