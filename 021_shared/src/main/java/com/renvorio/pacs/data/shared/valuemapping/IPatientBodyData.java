package com.renvorio.pacs.data.shared.valuemapping;

/**
 * Interface for patient body data.
 */
public interface IPatientBodyData
{
  /** Gets the patient's sex. */
  PatientSex getPatientSex();

  /** Gets the patient's weight. */
  Double getPatientWeight();

  /** Gets the patient's height. */
  Double getPatientHeight();
}
