package com.renvorio.pacs.data.shared.valuemapping;

/**
 * Extends {@link IValueMapping} by invertable
 */
public interface IInvertableValueMapping extends IValueMapping
{
  /**
   * invertable real world value to original value conversion
   */
  public double invertMapping( double realValue );
}
