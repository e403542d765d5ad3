/*
 * Maps stored integer values to real values, with unit, range, monotonicity and display
 * formatting.
 */
package com.renvorio.hap.pacs.data.valuemapping;

public interface IValueMapping
{
    double applyMapping(int storedValue);

    String getUnit();

    Integer getFirstValueMapped();

    Integer getLastValueMapped();

    boolean isMonotonic();

    String formatValue(double mappedValue);

}
