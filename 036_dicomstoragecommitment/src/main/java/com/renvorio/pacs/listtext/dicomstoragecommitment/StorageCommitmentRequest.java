/*
 * Holds the contents of a storage commitment request, a transaction UID, optional storage media
 * file set ID and UID, and the referenced instances, and turns them into the dataset sent in the
 * N-ACTION. StorageCommitmentHandler sets the transaction UID in its constructor, so a request
 * should be built through a handler before toDataset is called.
 */
package com.renvorio.pacs.listtext.dicomstoragecommitment;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class StorageCommitmentRequest extends AbstractDatasetSource {
	private String transactionUID;
	private String storageMediaFileSetID;
	private String storageMediaFileSetUID;
	private List<ReferencedInstance> referencedInstances;

	/**
	 * Starts with an empty, mutable list so callers can add instances right away.
	 */
	public StorageCommitmentRequest() {
		referencedInstances = new ArrayList<ReferencedInstance>();
	}
	
	public String getStorageMediaFileSetID() {
		return storageMediaFileSetID;
	}
	
	public void setStorageMediaFileSetID(String storageMediaFileSetID) {
		this.storageMediaFileSetID = storageMediaFileSetID;
	}

	public String getStorageMediaFileSetUID() {
		return storageMediaFileSetUID;
	}
	
	public void setStorageMediaFileSetUID(String storageMediaFileSetUID) {
		this.storageMediaFileSetUID = storageMediaFileSetUID;
	}

	public String getTransactionUID() {
		return transactionUID;
	}
	
	public void setTransactionUID(String transactionUID) {
		this.transactionUID = transactionUID;
	}

	/**
	 * Returns the live list, not a copy; callers add ReferencedInstance objects to it directly.
	 */
	public List<ReferencedInstance> referencedInstances() {
		return referencedInstances;
	}
	
	/**
	 * The transaction UID and reference list are passed as mandatory, the file set ID and UID as
	 * optional.
	 */
	@Override
	public Attributes toDataset() {
		Attributes ds = new Attributes();
		
		set(transactionUID, ds, Tag.TransactionUID, DatasetAccessor.Type.Mandatory);
		set(storageMediaFileSetID, ds, Tag.StorageMediaFileSetID, DatasetAccessor.Type.Optional);
		set(storageMediaFileSetUID, ds, Tag.StorageMediaFileSetUID, DatasetAccessor.Type.Optional);
		set(referencedInstances, ds, Tag.ReferencedSOPSequence, DatasetAccessor.Type.Mandatory);

		return ds;
	}
}
