package com.renvorio.pacs.data.dicom;

import org.dcm4che3.data.Attributes;

/**
 * Interface to Dicom SCU providing C-STORE.
 * Users serve them over single {@link IDicomConnection} and
 * can use them repeatedly.
 *
 * @see DicomConnectionManager
 */
public interface ICStoreSCU extends ISCU
{
	/**
	 * Store request sends a dataset to a destination node.
	 *
	 * @param dataset data to send
	 * @throws DicomException if error occurs
	 */
	public void store(Attributes dataset) throws DicomException;
}
