package com.renvorio.pacs.data.shared.valuemapping;

/**
 * Interface for mapping pixel values.
 * 
 */
public interface IValueMapping
{

  /**
   * Applies the mapping on one single value.
   * 
   * @param originalValue
   *          the unmapped, original value
   * 
   * @return the mapped value
   */
  double applyMapping( int originalValue );

  /**
   * Gets the unit of the values.
   * 
   * @return the unit that describes the resulting values, or <code>null</code> if not applicable
   */
  String getUnit();

  /**
   * Gets first pixel value that is left mapped.
   * 
   * @return the first mapped pixel value
   */
  Integer getFirstValueMapped();

  /**
   * Gets last pixel value that is left mapped.
   * 
   * @return the last mapped pixel value
   */
  Integer getLastValueMapped();

  /**
   * Indicates whether the mapping function always increases with increasing argument.
   */
  boolean isMonotonic();

  /**
   * Formats the value for presentation in readable notation and a uniform precision.
   *
   * @param value the value to format
   * @return the formatted value
   */
  String formatValue( double value );
}
