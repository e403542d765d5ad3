package com.renvorio.pacs.data.shared.valuemapping;

/**
 * Interface that represents an algorithm to compute SUV values.
 */
public interface IStandardizedUptakeValueMethod
{
  /**
   * Gets the name of the method.
   * 
   * @return the name of this method
   */
  String getName();

  /**
   * Indicates whether it is possible to execute the algorithm with the given study data.
   * 
   * @param studyData
   *          the study data containing all necessary information
   * 
   * @return <code>true</code> if the given {@link ISUVStudyData} contains all necessary information
   */
  boolean isValidGender( IPatientBodyData studyData );

  /**
   * Indicates whether it is possible to execute the algorithm with the given study data.
   * 
   * @param studyData
   *          the study data containing all necessary information
   * 
   * @return <code>true</code> if the given {@link ISUVStudyData} contains all necessary information
   */
  boolean isValidWeight( IPatientBodyData studyData );

  /**
   * Counterpart of isValidGender and isValidWeight for the patient's height. getPatientSizeFactor
   * throws IllegalStateException when the data does not meet the method's requirements, so check
   * validity before calling it.
   */
  boolean isValidHeight( IPatientBodyData studyData );

  /**
   * Computes the patient's size factor defined by the algorithm.
   * 
   * @param studyData
   *          the patient body data
   * 
   * @return the patient's size factor as defined by the algorithm
   * 
   * @exception IllegalStateException
   *              if the studyData doesn't fulfill the requirements, or the patient's size factor is invalid
   */
  double getPatientSizeFactor( IPatientBodyData studyData );

  /**
   * Gets the unit of the value normalized by this method.
   */
  String getUnit();

  /**
   * Creates a copy of this object and keeps it's information.
   */
  IStandardizedUptakeValueMethod createCopy();

  /**
   * Get the unique key for this instance.
   */
  String getKey();
}
