package com.renvorio.pacs.impaxee.hanging;

/**
 * Represents a generic hanging contained in a single patient.
 *
 * @see IMultiplePatientHanging
 */
public interface ISinglePatientHanging extends IHanging {

    /** Return the patient to which this hanging belongs */
    IPatientRepresentation getPatient();

}
