/*
 * Tracks one storage commitment transaction from request to result. The constructor gives the
 * request a fresh transaction UID, and requestCommit sends it over an association and registers
 * the handler with StorageCommitmentManager only when the peer answers with status 0. When the
 * matching event report comes in, the manager stores the event type as result status and calls
 * setResult, which notifies the listeners. Request and result status fields are unsynchronized,
 * unlike the other accessors.
 */
package com.renvorio.pacs.listtext.dicomstoragecommitment;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.listtext.dicomstoragecommitment.comm.StorageCommitmentNServiceSCU;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.util.UIDUtils;

public class StorageCommitmentHandler {
	private static final ALogger log = ALogger.getLogger(StorageCommitmentHandler.class);
	
	/**
	 * The values that StorageCommitmentSCU reads from the event type ID and the manager stores
	 * through setResultStatus.
	 */
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_SOMEFAILED = 2;
	
	private String transactionUID;
	private StorageCommitmentRequest request;
	private StorageCommitmentResult result;
	
	private List<IStorageCommitmentListener> listener = new ArrayList<IStorageCommitmentListener>();
	private int requestStatus;
	private int resultStatus;

	/**
	 * The request must be non-null; it receives the same UID the manager later uses as the map
	 * key, so both sides match on it.
	 */
	public StorageCommitmentHandler(StorageCommitmentRequest request) {
		this.transactionUID = UIDUtils.createUID();
		this.request = request;
		this.request.setTransactionUID(transactionUID);
	}
	
	public synchronized void addListener(IStorageCommitmentListener l) {
		listener.add(l);
	}

	public synchronized void removeListener(IStorageCommitmentListener l) {
		listener.remove(l);
	}
	
	public synchronized StorageCommitmentRequest getRequest() {
		return request;
	}
	
	public synchronized StorageCommitmentResult getResult() {
		return result;
	}
	
	/**
	 * Listeners run on the calling thread while this handler's lock is held, after the result is
	 * stored, so they can read it through getResult.
	 */
	public synchronized void setResult(StorageCommitmentResult result) {
		this.result = result;
		
		for (IStorageCommitmentListener l : listener) {
			l.resultAvailable(this);
		}
	}
	
	public synchronized String getTransactionUID() {
		return transactionUID;
	}

	public int getRequestStatus() {
		return requestStatus;
	}

	public void setRequestStatus(int requestStatus) {
		this.requestStatus = requestStatus;
	}
	
	public int getResultStatus() {
		return resultStatus;
	}
	
	public void setResultStatus(int resultStatus) {
		this.resultStatus = resultStatus;
	}

	/**
	 * Status 0 means accepted; any other value is logged and kept in requestStatus, and the
	 * handler is then not registered, so no result will ever reach its listeners.
	 */
	public void requestCommit(IDicomNode node) throws DicomException {
		StorageCommitmentNServiceSCU scu = new StorageCommitmentNServiceSCU(node);
		try {
			scu.connect();
			scu.requestStorageCommitment(getRequest().toDataset());
			
			int status = scu.getLastStatus();
			if (status == 0xa801) {
				log.error("Could not obtain a commitment, as the move destination is unknown");
			} else if (status != 0) {
				log.error("Other error:" + status);
			}
			
			setRequestStatus(status);
			
			if (status == 0) {
				StorageCommitmentManager.getInstance().addHandler(this);
			}
		} finally {
			// Runs even when connect or the request throws, so the association is always released.
			scu.close();
		}
	}
}
