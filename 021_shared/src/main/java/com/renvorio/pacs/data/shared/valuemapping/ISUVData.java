package com.renvorio.pacs.data.shared.valuemapping;

import java.util.Date;

import org.dcm4che3.data.Attributes;

/**
 * Interface for a set of configuration parameters for computing PET specific function values.
 */
public interface ISUVData extends ISUVStudyData
{
  /**
   * Indicates whether all required attributes are available according to the currently given SUV method.
   */
  boolean isDataFromDicomComplete();

  /**
   * Gets the {@link IIsotope isotope} which is defined by the attribute (0054,1102).
   * 
   * @return the isotope as defined in attribute (0054,1102), or <code>null</code> if the attribute wasn't specified
   */
  IIsotope getIsotopeFromData();

  /**
   * Gets the isotope that is currently set.
   * 
   * @return the isotope, or <code>null</code> if it is not set
   */
  IIsotope getIsotope();

  /**
   * Sets the isotope to be used in the computation.
   * 
   * @param isotope
   *          the new isotope, or <code>null</code> to use the isotope found in dicom
   */
  void setIsotope( IIsotope isotope );

  /**
   * Gets the injected dose, either from attribute (0018,1074) "Radionuclide Total Dose" or as a manually specified
   * value.
   * 
   * @return the injected dose in Bq, or <code>null</code> if the attribute was not specified and no value has been set
   *         using {@link #setInjectedDose(Double)}
   */
  Double getInjectedDose();

  /**
   * Sets the injected dose to be used in the computation.
   * 
   * @param injectedDose
   *          the new injected dose in Bq,
   *          or <code>null</code> to use the injected dose defined by attribute (0018,1074)
   */
  void setInjectedDose( Double injectedDose );

  /**
   * Gets the injection time that is used for the computation. In the case that it was not specified, this object does
   * not contain sufficient information to perform a computation.
   * 
   * @return the base date and time, or <code>null</code> if not sufficient information is provided
   */
  Date getInjectionTime();

  /**
   * Acquisition delay for one image. It is boxed, so callers must handle null;
   * DecayCorrectionMethod.getAcquisitionDelay on the same image returns null when no injection
   * time is known.
   */
  Double getAcquisitionDelay( Attributes image );

  /**
   * Takes a base time together with a delay value; both are object types, so either may be passed
   * as null.
   */
  void setAcquisitionDelay( Date baseTime,
                            Double acquisitionDelay );

  /**
   * Summarises the delays of several images as one status, for example DIFFERENT when one image
   * disagrees with the others.
   */
  AcquisitionDelayStatus getAcquisitionDelayStatus( Iterable<Attributes> images );

  /**
   * Creates a copy of this object.
   */
  @Override
  ISUVData createCopy();

  /**
   * The status describes the result of analyzing the correct acquisition delay. This way the user has a hint which
   * image should serve for the acquisition delay.
   */
  enum AcquisitionDelayStatus
  {
    /** The status is currently unknown. */
    UNKNOWN,

    /** Indicating that the acquisition delay is null at all. */
    NULL_VALUES,
    /**
     * Indicating that at least one of the images in the given collection has a different acquisition delay as the
     * others
     */
    DIFFERENT,
    /** All image have the same and valid acquisition delay. */
    ALL_EQUAL
  }
}
