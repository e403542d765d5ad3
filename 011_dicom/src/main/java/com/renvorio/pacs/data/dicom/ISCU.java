package com.renvorio.pacs.data.dicom;

import com.renvorio.pacs.data.shared.dicom.UIDMap;

/**
 * Base interface for all SCUs objects.
 * It handles communication.
 *
 * @see IDicomConnection
 * @see DicomConnectionManager
 *
 */
public interface ISCU {

	/**
	 * It returns the UIDs supported by this SCU.
	 *
	 * @return allowed Dicom Requests
	 * @throws DicomException if communications with server prevents from obtaining allowed supports
	 */
	public UIDMap getSupportedUIDs() throws DicomException;

	/**
	 * It opens communication channel.
	 *
	 * @throws DicomException if server preferences are not met
	 */
	public void connect() throws DicomException;

	/**
	 * Closes communication to Server.
	 *
	 * @throws DicomException if Dicom protocol error occurs
	 */
	public void close() throws DicomException;

	/**
	 * Returns information if connection was successfully established.
	 *
	 * @return <code>true</code> if connected
	 */
	public boolean isConnected();

	/**
	 * It performs Dicom 'echo' on serving connection.
	 *
	 * @throws DicomException if Dicom protocol error occurs
	 */
	public void echo() throws DicomException;

}
