/*
 * An isotope's half-life, which may be null, and whether it is editable.
 */
package com.renvorio.hap.pacs.data.valuemapping;

public interface IIsotope
{
    Double getHalfLife();
    
    boolean isEditable();
}
