package com.renvorio.pacs.data.export.dmcdw;

import com.renvorio.pacs.data.export.dmcdw.core.DicomMediaCreationClient;
import com.renvorio.pacs.data.export.dmcdw.core.DicomMediaCreationStatus;
import com.renvorio.pacs.data.export.dmcdw.core.ExecutionStatus;
import com.renvorio.pacs.data.export.dmcdw.core.ExecutionStatusInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Polls a media creation instance that has already been created and initiated on the DMCS. It
 * reports progress to a listener and forwards user cancel requests.
 */
public class DMCSCreationImpl  {
	
	private static final Logger log = LoggerFactory.getLogger(DMCSCreationImpl.class);
	
	private final DicomMediaCreationClient client;
	private final String dmcsInstance;
	private final int copies;
	private String message;
	private IDMCSCreationListener advancer;
	private static final int REFRESH_TIME_IN_MS = 10000;
	
	public DMCSCreationImpl(String dmcsInstance, DicomMediaCreationClient client, int numCopies) {
		super();
		this.client = client;
		this.copies = numCopies;
		this.dmcsInstance = dmcsInstance;
		this.message = "Media Creation on "+client.getDicomNodeName();
	}
	
	public String getInfo() {
		return message;
	}
	
	/**
	 * Blocks the calling thread until the DMCS reports DONE, FAILURE or no status, or until the
	 * user cancels. setListener must be called first, because the listener is used without a null
	 * check.
	 */
	public boolean execute() {
		ExecutionStatus execStatus;
		int lastCreated = -1;
		message = null;
		advancer.setProgress(0.02);
		// Each round sleeps first and only then queries, so even a finished job is reported no
		// sooner than one REFRESH_TIME_IN_MS.
		do {
			try {
				Thread.sleep(REFRESH_TIME_IN_MS); // Check for current state
			} catch (Exception e) {
			}
			
			if (advancer.isCancelled()) {
				message = ""; // Clear current message
				// Retries cancelCreation until the DMCS answers with success, already completed,
				// denied or error. Any other status, such as creation in progress, waits a third
				// of the refresh time and tries again.
				do {
					int res = client.cancelCreation(dmcsInstance);
					if (res==DicomMediaCreationClient.CancelStatusSucceeded || res == DicomMediaCreationClient.CancelStatusAlreadyCompleted) {
						break;
					}
					if (res==DicomMediaCreationClient.CancelStatusDenied || res == DicomMediaCreationClient.CancelStatusError) {
						message = "DMCS Could not cancel";
						return false;
					}
					
					try {
						Thread.sleep(REFRESH_TIME_IN_MS/3);						// Wait for current operations to check state
					} catch (Exception e) {
					}
					
				} while (true);
				// Cancelled - return
				return false;
			}
			
			
			DicomMediaCreationStatus status = client.statusOfCreation(dmcsInstance);
			if (status != null) {
				ExecutionStatusInfo statusInfo = status.getExecutionStatusInfo();
				if (statusInfo != null) {
					message = statusInfo.toString();
				}
				int numCreated = status.getTotalNumberOfPiecesOfMediaCreated();
				if (numCreated < 0) numCreated = 0;
				if (lastCreated!=numCreated) {
					// Example: 1 of 4 copies created gives 0.25. With 0 of 4 created, the floor is
					// 1/(4*2) = 0.125.
					double currentState = numCreated/(double)copies;
					if (currentState < 0.001) { // Show some progress before the first copy is done
						currentState = 1.0/(copies*2);
					}
					advancer.setProgress(currentState);
					lastCreated = numCreated;
				}
				execStatus = status.getExecutionStatus();
			} else {
				// A missing status is treated like a failure, so a single failed query ends the
				// wait.
				execStatus = ExecutionStatus.Failure;
			}
			if (execStatus == ExecutionStatus.Failure) {
				message = "DMCS Status Failed";
				
				log.error("DMCS returned failed");
				advancer.setProgress(1.0);
				return false;
			}
		}
		while (execStatus != ExecutionStatus.Done);
		
		
		log.info("DMCS Done");
		message = "Done";
		advancer.setProgress(1.0);
		return true;
	}
	
	/**
	 * Set a listener to receive status changes while waiting for creation to end. Also
	 * check for cancel requests by the user to send a cancel request to DMCS
	 */
	public void setListener(IDMCSCreationListener advancer) {
		this.advancer = advancer;
	}
	

	
	/**
	 * @return The DMCSUID
	 */
	public String getUID() {
		return dmcsInstance;
	}

	
	public static interface IDMCSCreationListener {
		/**
		 * Receive the progress update as decimal number 0 (0%) to 1.0 (100%)
		 * @param percentage
		 */
		public void setProgress(double percentage);
		
		/**
		 * A query for cancelled. If returned true a cancel request will be set to DMCS
		 * @return
		 */
		public boolean isCancelled();
	}
	
	
}
