/*
 * Singleton mapping that turns every stored value into NaN, so the inherited formatValue shows
 * "NA" for each one.
 */
package com.renvorio.hap.pacs.data.valuemapping;

public class InvalidValueMapping extends AbstractValueMapping
{
    public static final IValueMapping INSTANCE = new InvalidValueMapping();

    private InvalidValueMapping()
    {
        super();
    }

    @Override
    public double applyMapping(final int storedValue)
    {
        return Double.NaN;
    }

    @Override
    public String getUnit()
    {
        return "";
    }

    @Override
    public boolean isMonotonic()
    {
        return true;
    }
}
