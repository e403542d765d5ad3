package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.extensions.ExtensionFactory;
import com.dordarex.base.data.IPatientData;

/**
 * Implementations are found through the extension factory under the given extension point name.
 */
public interface IPatientDataMerger {

    /**
     * Shared factory used to look up merger implementations.
     */
    ExtensionFactory<IPatientDataMerger> FACTORY = new ExtensionFactory<IPatientDataMerger>("com.renvorio.pacs.impaxee.PatientDataMerger"); //$NON-NLS-1$

    /**
     * Merges Patient Data from source into target
     *
     * @param target Target instance of Patient Data
     * @param source Source instance of Patient Data
     */
    void merge(IPatientData target, IPatientData source);

}
