/*
 * Singleton mapping that returns each stored value unchanged as a double, with an empty unit and
 * the inherited null range.
 */
package com.renvorio.hap.pacs.data.valuemapping;

public class IdentityValueMapping extends AbstractValueMapping
{
    public static final IValueMapping INSTANCE = new IdentityValueMapping();

    /**
     * Private, so INSTANCE stays the only instance.
     */
    private IdentityValueMapping()
    {
        super();
    }

    @Override
    public double applyMapping(final int storedValue)
    {
        return storedValue;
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
