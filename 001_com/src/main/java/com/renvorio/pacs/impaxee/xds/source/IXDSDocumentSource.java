package com.renvorio.pacs.impaxee.xds.source;

import org.dcm4che3.data.Attributes;

/**
 * The interface for the module responsible for exporting DICOM objects to the XDS Repository.
 * 
 */
public interface IXDSDocumentSource {
	
	/**
	 * Extension point id; only the first extension and its first element are used.
	 */
	public static final String EXT_PT = "com.renvorio.pacs.impaxee.XDSDocumentSourceProvider";

	/**
	 * Returns whether an XDS Repository is available for exporting or not.
	 * @return true if an XDS Repository is available, false otherwise.
	 */
	public boolean xdsRepositoryAvailable();
	
	/**
	 * Exports the given DICOM object and registers it in the XDS Repository.
	 * @param dataset the data set holding the object to be exported
	 * @return true on success, false otherwise
	 * @throws XDSDocumentSourceException
	 */
	public boolean provideAndRegister(Attributes dataset) throws XDSDocumentSourceException;
}
