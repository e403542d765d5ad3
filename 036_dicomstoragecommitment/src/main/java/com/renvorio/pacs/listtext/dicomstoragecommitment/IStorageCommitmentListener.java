/*
 * Callback that StorageCommitmentHandler.setResult runs for each registered listener once a result
 * arrives.
 */
package com.renvorio.pacs.listtext.dicomstoragecommitment;

public interface IStorageCommitmentListener {
	void resultAvailable(StorageCommitmentHandler handler);
}
