package com.renvorio.pacs.data.dicom;

import org.dcm4che3.data.Attributes;

/**
 * Interface to Dicom SCU providing C-MOVE.
 * Users serve them over single {@link IDicomConnection} and
 * can use them repeatedly.
 *
 * @see DicomConnectionManager
 */
public interface ICMoveSCU extends ISCU
{
	/**
	 * Performs move request on Dicom remote node.
	 *
	 * @param destinationAET AET of destination node
	 * @param keys parameter of request, values or '*' pattern could be used
	 * @param listener reference to progress listener
	 * @throws DicomException if error occurs
	 */
	public void cMove(String destinationAET,
					  Attributes keys,
					  ICMoveSCUListener listener) throws DicomException;

	/**
	 * Performs move request on Dicom remote node returning
	 * number remaining objects to sent.
	 *
	 * @param destinationAET AET of destination node
	 * @param keys parameter of request, values or '*' pattern could be used
	 * @return remaining objects count
	 * @throws DicomException if error occurs
	 */
	public int cMove(String destinationAET, Attributes keys) throws DicomException;

	/**
	 * Can throw DicomException like the move requests, so cancelling needs the same error handling
	 * as cMove.
	 */
	public void cCancel() throws DicomException;

}
