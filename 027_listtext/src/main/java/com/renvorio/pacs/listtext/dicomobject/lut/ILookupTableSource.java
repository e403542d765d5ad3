package com.renvorio.pacs.listtext.dicomobject.lut;

/**
 * Interface defining the functionality that should be provided by classes that offer functionality
 * for an optional lookup table e.g. the DICOM-VOI-LUT.
 * 
 */
public interface ILookupTableSource {

    /**
     * Indicates if a Lookup-Table is available
     * 
     * @return <code>true</code> if Lookup-Table is available, otherwise <code>false</code>
     */
    boolean hasLookupTable();

    /**
     * Retrieves the Lookup-Table if any, otherwise <code>null</code> is returned
     * 
     * @return the Lookup-Table or <code>null</code> if none is available
     */
    ILookupTable getLookupTable();

}
