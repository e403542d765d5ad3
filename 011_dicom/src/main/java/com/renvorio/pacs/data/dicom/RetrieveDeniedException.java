package com.renvorio.pacs.data.dicom;

/**
 * Specific Exception for single retrieve denied.
 *
 */
public class RetrieveDeniedException extends DicomException
{
	public static final int RETRIEVE_DENIED_STATUS = 0xce20;

	public RetrieveDeniedException(String message) {
		// Passes the fixed status, so getStatus() returns RETRIEVE_DENIED_STATUS. The handler is
		// notified as with every DicomException.
		super( RETRIEVE_DENIED_STATUS, message);
	}
}
