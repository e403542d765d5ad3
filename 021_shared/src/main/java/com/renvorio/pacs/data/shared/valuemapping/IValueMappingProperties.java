package com.renvorio.pacs.data.shared.valuemapping;

import java.util.Date;

import org.dcm4che3.data.Attributes;

/**
 * Read access interface for the necessary properties to construct a {@link IValueMapping}.
 */
public interface IValueMappingProperties
{

  IValueMapping getModalityLUT();
  
  Date getAcquisitionDateTime();

  /**
   * The wildcard lets implementations return a collection of any IValueMapping subtype.
   */
  Iterable<? extends IValueMapping> getRealWorldValueMappings();
 
  /** Access to the raw attributes. This is only to be used if really necessary! */
  Attributes getAttributes();

}
