package com.renvorio.pacs.data.export.dmcdw;

import org.dcm4che3.data.Attributes;

/**
 * An interface to be implemented by a class that wants to access a server that is to process media creation requests.
 *
 */
public interface IDicomMediaCreationNServiceSCU extends IDicomSCU {
	
	/**
	 * Initiate the creation of a DICOM media
	 * 
	 * @param dataset Contains the media creation initiation data.
	 * @param instanceUID The UID of the instance to initiate the creation for.
	 * @return True if successful, false otherwise.
	 * @throws Exception If something goes wrong.
	 */
	boolean nActionInitiate(Attributes dataset, String instanceUID) throws Exception;
	
	/**
	 * Cancel the creation of a DICOM media
	 * @param instanceUID The UID of the instance to be cancelled
	 * @return True if successful, false otherwise.
	 * @throws Exception If something goes wrong.
	 */
	boolean nActionCancel(String instanceUID) throws Exception;
	
	/**
	 * Create and configure an instance on the server according to the given request.
	 * 
	 * @param dataset Containing the media creation request data.
	 * @return The instance uid
	 * @throws Exception If something goes wrong.
	 */
	String nCreateInstance(Attributes dataset) throws Exception;
	
	/**
	 * Return the status of an action
	 * 
	 * @param instanceUID
	 *            The UID of the instance to query the status for.
	 * @return The status of a previous action
	 * @throws Exception If something goes wrong.
	 */
	Attributes nGetStatus(String instanceUID) throws Exception;
	
	/**
	 * Which status was received from the last operation
	 * 
	 * @return int The status returned by the last operation
	 */
	int getLastStatus();
	
}
