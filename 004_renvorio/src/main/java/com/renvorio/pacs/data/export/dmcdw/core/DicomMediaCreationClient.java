package com.renvorio.pacs.data.export.dmcdw.core;

import com.renvorio.pacs.data.export.dmcdw.IDicomMediaCreationNServiceSCU;

import org.dcm4che3.data.Attributes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DicomMediaCreationClient provides access to the DMCS by wrapping the
 * necessary N-ACTION and N-CREATE calls with the corresponding high-level
 * methods of this class. So the client does not have to be aware of the
 * low-level DICOM operations but rather interacts with the DMCS on a higher
 * level.
 *
 */

public class DicomMediaCreationClient {
	
	private static final Logger log = LoggerFactory.getLogger(DicomMediaCreationClient.class);

	/**
	 * -1 is local and marks an exception while cancelling. The other values are compared against
	 * getLastStatus, which is returned unchanged.
	 */
	public static final int CancelStatusError = -1;
	public static final int CancelStatusSucceeded = 0;
	public static final int CancelStatusAlreadyCompleted = 0xC201;
	public static final int CancelStatusCreationInProgress = 0xC202;
	public static final int CancelStatusDenied = 0xC203;
	
	private final IDicomMediaCreationNServiceSCU nService;
	
	/**
	 * Create {@link DicomMediaCreationClient} with a DICOM SCU.
	 * 
	 */
	public DicomMediaCreationClient(IDicomMediaCreationNServiceSCU service) {
		nService = service;
	}
	
	/**
	 * Return the node name this client accesses
	 */
	public String getDicomNodeName() {
		return nService.getNodeName();
	}
	
	
	/**
	 * Connect to the DICOM server if not already connected. Failures are logged, not thrown.
	 */
	private void connect() {
		// We want to open the next available connection
		try {
			if (!nService.isConnected()) {
				nService.connect();
			}
			
		} catch (Exception e) {
			log.error("Connecting to media creation server failed", e);
		}
	}
	
	/**
	 * Every public operation opens and closes its own connection, so no connection is held between
	 * polls.
	 */
	private void disconnect() {
		try {
			nService.close();
			
		} catch (Exception e) {
			log.error("Disconnecting from media creation server failed", e);
		}
	}
	
	/**
	 * Calls the given {@link IDicomMediaCreationNServiceSCU} to create a new media creation instance with the given DICOM media creation request.The
	 * response of the SCP will contain the SOP Instance UID (in particular the DestinationSOPInstanceUID of the N-CREATE
	 * response, see DICOM Part 7 5.9) which will be returned as String result of this method if creation was successful.
	 * 
	 * @param request
	 *            The media creation request that is to be sent to the DICOM server.
	 * @return The Instance UID in case of successfully created media creation instance or <code>null</code> if an error occured or the connection
	 *         failed.
	 */
	public String createMediaCreationInstance(DicomMediaCreationRequest request) {
		try {
			connect();
			return nService.nCreateInstance(request.toDataset());
		} catch (Exception e) {
			log.error("Creating media creation instance failed", e);
			return null;
		} finally {
			disconnect();
		}
	}
	
	/**
	 * Initiates the media creation for the given instance.
	 * 
	 * @param instanceUID the media creation instance
	 * @param informationSource the initiation data
	 * @return True if successful, false otherwise
	 */
	public boolean initiateCreation(String instanceUID, DicomMediaCreationInitiation informationSource) {
		try {
			connect();
			
			Attributes dataSet = informationSource.toDataset();
			return nService.nActionInitiate(dataSet, instanceUID);
		} catch (Exception e) {
			log.error("Initiating meda creation failed", e);
			return false;
		} finally {
			disconnect();
		}
	}
	
	/**
	 * The boolean result of nActionCancel is ignored. The caller decides only from getLastStatus,
	 * or from CancelStatusError if an exception was thrown.
	 */
	public int cancelCreation(String instanceUID) {
		try {
			connect();
			nService.nActionCancel(instanceUID);
			return nService.getLastStatus();
		} catch (Exception e) { 
			log.error("Cancelling media creation failed", e);
			return CancelStatusError;
		} finally {
			disconnect();
		}
	}

	
	/**
	 * Calls the given {@link IDicomMediaCreationNServiceSCU} to get the status of the DICOM SCP for the given Instance UID. If
	 * querying the status was successful the {@link DicomMediaCreationStatus} will be returned, otherwise
	 * <code>null</code> will.
	 * 
	 * @param instanceUID the media creation instance
	 * @return the status or <code>null</code>
	 */
	public DicomMediaCreationStatus statusOfCreation(String instanceUID) {
		// Returns null both when the call throws and when the server returns no dataset. Callers
		// cannot tell these two cases apart.
		try {
			connect();
			Attributes dataSet = nService.nGetStatus(instanceUID);
			if (dataSet == null)
				return null;
			return new DicomMediaCreationStatus(dataSet);
		} catch (Exception e) {
			log.error("Querying the media creation status failed", e);
			return null;
		} finally {
			disconnect();
		}
	}
	
}
