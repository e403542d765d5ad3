/*
 * A value mapping that can also map a mapped value back.
 */
package com.renvorio.hap.pacs.data.valuemapping;

public interface IInvertableValueMapping extends IValueMapping
{
    double invertMapping(double value);

}
