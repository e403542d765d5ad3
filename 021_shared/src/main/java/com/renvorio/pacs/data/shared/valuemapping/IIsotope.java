package com.renvorio.pacs.data.shared.valuemapping;

/**
 * Interface that provides access to the properties of an isotope.
 */
public interface IIsotope
{
  /**
   * Returns the half life value.
   * 
   * @return the corresponding half life in seconds, or <code>null</code> if the property is not available
   */
  Double getHalfLife();

  /**
   * Specifies whether properties of the isotope may be edited.
   */
  boolean isEditable();
}
