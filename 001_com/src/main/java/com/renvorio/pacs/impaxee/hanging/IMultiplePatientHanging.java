package com.renvorio.pacs.impaxee.hanging;

import java.util.Collection;

/**
 * Represents a generic hanging containing display sets from multiple patients.
 *
 */
public interface IMultiplePatientHanging extends IHanging {

    /**
     * A hanging contains display sets for multiple patients.
     *
     * @return A collection of all involved patients.
     */
    Collection<IPatientRepresentation> getPatients();

}
