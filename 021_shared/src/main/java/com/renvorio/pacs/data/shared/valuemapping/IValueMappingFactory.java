package com.renvorio.pacs.data.shared.valuemapping;

/**
 * Interface that provides a method to create {@link IValueMapping IValueMappings}.
 */
public interface IValueMappingFactory
{

  /**
   * Creates a {@link IValueMapping} based on the given properties.
   */
  IValueMapping createValueMapping( IValueMappingProperties properties );
  
  /**
   * Gets the type of the factory.
   */
  ValueMappingFactoryType getType();
  
  /**
   * Enum that lists available {@link IValueMapping} types.
   */
  public enum ValueMappingFactoryType
  {
    /** Default type. */
    DEFAULT,

    /** Type that contains a real world value mapping from DICOM. */
    REAL_WORLD_VALUE_MAPPING,

    /** Type that implements the SUV normalization. */
    SUV
  }
}
