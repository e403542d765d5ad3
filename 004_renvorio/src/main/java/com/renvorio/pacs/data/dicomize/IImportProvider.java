package com.renvorio.pacs.data.dicomize;

/**
 * Marks the class that prepares the series and instance attributes of files imported as DICOM.
 */
public interface IImportProvider {

}
