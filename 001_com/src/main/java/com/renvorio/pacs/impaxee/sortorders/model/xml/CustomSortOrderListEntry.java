package com.renvorio.pacs.impaxee.sortorders.model.xml;

import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

/**
 * One value of a custom sort order; its position in the order gives its rank.
 */
public class CustomSortOrderListEntry extends AbstractIntermediateXMLElement
{
    private String value;

    /**
     * Leaves the value null until setValue is called.
     */
    public CustomSortOrderListEntry()
    {
    }

    public CustomSortOrderListEntry(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        // Gives the bare value, so an unset entry prints as null.
        return value;
    }
}
