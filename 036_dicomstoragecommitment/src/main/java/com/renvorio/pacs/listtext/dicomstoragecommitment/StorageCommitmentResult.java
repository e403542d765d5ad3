/*
 * Read-only view of the storage commitment event report dataset, copied into fields once when the
 * object is built.
 */
package com.renvorio.pacs.listtext.dicomstoragecommitment;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class StorageCommitmentResult {
	private String transactionUID;
	private String storageMediaFileSetID;
	private String storageMediaFileSetUID;
	private String[] retrieveAETitle;

	public StorageCommitmentResult(Attributes ds) {
		 transactionUID = ds.getString(Tag.TransactionUID);
		 // Multi-valued, so all AE titles are kept as an array rather than just the first.
		 retrieveAETitle = ds.getStrings(Tag.RetrieveAETitle);
		 storageMediaFileSetID = ds.getString(Tag.StorageMediaFileSetID);
		 storageMediaFileSetUID = ds.getString(Tag.StorageMediaFileSetUID);
	}

	public String getStorageMediaFileSetID() {
		return storageMediaFileSetID;
	}

	public String getStorageMediaFileSetUID() {
		return storageMediaFileSetUID;
	}

	public String getTransactionUID() {
		return transactionUID;
	}

	public String[] getRetrieveAETitle() {
		return retrieveAETitle;
	}
}
