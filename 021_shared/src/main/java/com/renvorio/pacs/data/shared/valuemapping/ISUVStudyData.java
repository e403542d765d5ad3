package com.renvorio.pacs.data.shared.valuemapping;

/**
 * Interface for PET study data.
 */
public interface ISUVStudyData extends IPatientBodyData
{
  /**
   * Indicates whether this data is needed to perform a computation using the currently given SUV method.
   * 
   * @return <code>true</code> if the data is needed, <code>false</code> otherwise
   */
  boolean needsData();

  /**
   * Gets the SUV method which will be used to compute the SUV values.
   */
  IStandardizedUptakeValueMethod getMethod();

  /**
   * Sets the method to be used during computation of SUV value.
   * 
   * @param method
   *          the SUV method
   */
  void setMethod( IStandardizedUptakeValueMethod method );

  /**
   * Sets the patient's sex.
   * 
   * @param sex
   *          the patient's sex
   */
  void setPatientSex( PatientSex sex );

  /**
   * Set the patient's weight.
   * 
   * @param patientWeight
   *          the weight of the patient in kilograms, or <code>null</code> if the patient's weight is not available
   */
  void setPatientWeight( Double patientWeight );

  /**
   * Sets the patient's height.
   * 
   * @param patientHeight
   *          the height of the patient in centimeters, or <code>null</code> if the patient's height is not available
   */
  void setPatientHeight( Double patientHeight );

  /**
   * Creates a new copy of this object.
   */
  ISUVStudyData createCopy();
}
