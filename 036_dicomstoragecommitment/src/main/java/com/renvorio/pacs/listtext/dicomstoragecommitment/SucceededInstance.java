/*
 * Models one succeeded item of a reference sequence: the referenced SOP class and instance UIDs
 * plus an optional storage media file-set ID and UID. Instances come either from a dcm4che
 * Attributes item through create and createList, or directly from the public constructors. The SOP
 * UIDs can be changed afterwards through the setters. toDataset writes the UIDs as Mandatory and
 * the file-set values as Optional attributes of a new Attributes.
 */
package com.renvorio.pacs.listtext.dicomstoragecommitment;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class SucceededInstance extends AbstractDatasetSource {
	private String sopInstanceUID;
	private String sopClassUID;
	private String storageMediaFileSetID;
	private String storageMediaFileSetUID;

	/**
	 * File-set fields come out null when the item lacks those tags, since only the two UIDs are
	 * checked before this runs.
	 */
	private SucceededInstance(Attributes dataset) {
		this.sopClassUID = dataset.getString(Tag.ReferencedSOPClassUID);
		this.sopInstanceUID = dataset.getString(Tag.ReferencedSOPInstanceUID);
		this.storageMediaFileSetID = dataset
				.getString(Tag.StorageMediaFileSetID);
		this.storageMediaFileSetUID = dataset
				.getString(Tag.StorageMediaFileSetUID);
	}

	/**
	 * Leaves both file-set fields null; they then reach toDataset as Optional values.
	 */
	public SucceededInstance(String sopClassUID, String sopInstanceUID) {
		super();
		this.sopClassUID = sopClassUID;
		this.sopInstanceUID = sopInstanceUID;
	}

	public SucceededInstance(String sopClassUID, String sopInstanceUID,
			String storageMediaFileSetID, String storageMediaFileSetUID) {
		super();
		this.sopInstanceUID = sopInstanceUID;
		this.sopClassUID = sopClassUID;
		this.storageMediaFileSetID = storageMediaFileSetID;
		this.storageMediaFileSetUID = storageMediaFileSetUID;
	}

	public static SucceededInstance create(Attributes dataset) {
		if (dataset == null) {
			return null;
		}
		// Only the two UIDs are required; an item with both UIDs but no file-set tags is still
		// accepted, with its file-set fields null.
		if (dataset.contains(Tag.ReferencedSOPClassUID)
				&& dataset.contains(Tag.ReferencedSOPInstanceUID)) {
			return new SucceededInstance(dataset);
		}
		return null;
	}

	public static List<SucceededInstance> createList(Attributes dataset, int tag) {
		List<SucceededInstance> ret = new ArrayList<>();
		// A missing sequence gives an empty list rather than null.
		Sequence seq = dataset.getSequence(tag);
		if (seq == null) {
			return ret;
		} else {
			for (int i = 0; i < seq.size(); i++) {
				// Items lacking either UID come back null here and are left out, so the list can
				// be shorter than the sequence.
				SucceededInstance succ = SucceededInstance.create(seq.get(i));
				if (succ != null) {
					ret.add(succ);
				}
			}
			return ret;
		}
	}

	public String getSOPClassUID() {
		return sopClassUID;
	}

	public String getSOPInstanceUID() {
		return sopInstanceUID;
	}

	/**
	 * Mutable, unlike the failed counterpart, so an instance built by a constructor or create can
	 * be retargeted before toDataset is called.
	 */
	public void setSOPClassUID(String sopClassUID) {
		this.sopClassUID = sopClassUID;
	}

	public void setSOPInstanceUID(String sopInstanceUID) {
		this.sopInstanceUID = sopInstanceUID;
	}

	@Override
	public Attributes toDataset() {
		// Builds a fresh Attributes on each call, so each returned dataset reflects the fields as
		// they are at that moment, including changes made through the setters.
		Attributes dataset = new Attributes();
		set(sopClassUID, dataset, Tag.ReferencedSOPClassUID, DatasetAccessor.Type.Mandatory);
		set(sopInstanceUID, dataset, Tag.ReferencedSOPInstanceUID,
				DatasetAccessor.Type.Mandatory);
		set(storageMediaFileSetID, dataset, Tag.StorageMediaFileSetID,
				DatasetAccessor.Type.Optional);
		set(storageMediaFileSetUID, dataset, Tag.StorageMediaFileSetUID,
				DatasetAccessor.Type.Optional);
		return dataset;
	}
}
