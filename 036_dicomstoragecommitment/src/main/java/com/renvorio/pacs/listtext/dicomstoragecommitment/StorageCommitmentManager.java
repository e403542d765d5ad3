/*
 * Singleton registry of pending storage commitment transactions keyed by transaction UID. A
 * handler is added after its request succeeds and removed either by cancelStorageCommitment or
 * when handleResult delivers its result.
 */
package com.renvorio.pacs.listtext.dicomstoragecommitment;

import java.util.HashMap;
import java.util.Map;

import org.dcm4che3.data.Attributes;

public class StorageCommitmentManager {
	private static StorageCommitmentManager instance = new StorageCommitmentManager();

	public static StorageCommitmentManager getInstance() {
		return instance;
	}
	
	/**
	 * Every access synchronizes on this map, which guards it.
	 */
	private Map<String, StorageCommitmentHandler> handlers = new HashMap<String, StorageCommitmentHandler>();

	private StorageCommitmentManager() {
	}

	public StorageCommitmentHandler createStorageCommitmentHandler(StorageCommitmentRequest request) {
		return new StorageCommitmentHandler(request);
	}
	
	void addHandler(StorageCommitmentHandler handler) {
		synchronized (handlers) {
			handlers.put(handler.getTransactionUID(), handler);
		}
	}

	public void cancelStorageCommitment(StorageCommitmentHandler handler) {
		synchronized (handlers) {
			handlers.remove(handler.getTransactionUID());
		}
	}

	/**
	 * An unknown UID is ignored; removing the entry first means a repeated report for the same UID
	 * is ignored too. Listeners run while the map lock is held.
	 */
	public void handleResult(String transactionUID, Attributes data, int status) {
		synchronized (handlers) {
			if (handlers.containsKey(transactionUID)) {
				StorageCommitmentHandler handler = handlers.remove(transactionUID);
				StorageCommitmentResult result = new StorageCommitmentResult(data);
				handler.setResultStatus(status);
				handler.setResult(result);
			}
		}
	}
}
