/*
 * Models one series entry of a SOP instance referenced series sequence. It holds the series UID,
 * optional retrieve AE titles, the storage media file-set ID and UID, and a list of
 * SOPInstanceReferencedSOP items. create and createList parse items and nest through
 * SOPInstanceReferencedSOP.createList, while toDataset writes every field back. Unlike
 * ReferencedSeries, no back-references link the SOP items to their series.
 */
package com.renvorio.pacs.listtext.dicomobject.general;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * Referenced series module within SOP Instance Referenced IOD.
 * 
 */
public class SOPInstanceReferencedSeries extends AbstractDatasetSource {

	// Type 1 required
	private String seriesInstanceUID;

	/**
	 * Multi-valued retrieve AE titles, read with getStrings.
	 */
	private String[] retrieveAETs;
	private String storageMediaFileSetID;
	private String storageMediaFileSetUID;

	private List<SOPInstanceReferencedSOP> referencedSOP;

	public SOPInstanceReferencedSeries(String seriesUID) {
		this.seriesInstanceUID = seriesUID;
		referencedSOP = new ArrayList<SOPInstanceReferencedSOP>();
	}
	
	/**
	 * Takes the instance UID before the class UID and swaps them for SOPInstanceReferencedSOP,
	 * whose constructor expects the class first.
	 */
	public SOPInstanceReferencedSeries(String seriesInstanceUID, String sopInstanceUID, String SOPClassUID){
		this(seriesInstanceUID);
		referencedSOP.add(new SOPInstanceReferencedSOP(SOPClassUID, sopInstanceUID));
	}

	private SOPInstanceReferencedSeries(Attributes dset) {

		// Type 1
		seriesInstanceUID = getString(dset, Tag.SeriesInstanceUID);

		retrieveAETs = getStrings(dset, Tag.RetrieveAETitle);
		storageMediaFileSetID = getString(dset, Tag.StorageMediaFileSetID);
		storageMediaFileSetUID = getString(dset, Tag.StorageMediaFileSetUID);

		referencedSOP = SOPInstanceReferencedSOP.createList(dset, Tag.ReferencedSOPSequence);
	}

	public static SOPInstanceReferencedSeries create(Attributes dset) {
		if (dset == null)
			return null;
		// Both the series UID and the referenced SOP sequence must be present; otherwise null is
		// returned.
		if (!dset.contains(Tag.SeriesInstanceUID) || !dset.contains(Tag.ReferencedSOPSequence))
			return null;

		return new SOPInstanceReferencedSeries(dset);
	}

	/**
	 * Never returns null: an absent sequence yields an empty list, and items that create rejects
	 * are left out. The dataset must be non-null.
	 */
	public static List<SOPInstanceReferencedSeries> createList(Attributes dataset, int tag) {
		List<SOPInstanceReferencedSeries> list = new ArrayList<SOPInstanceReferencedSeries>();
		Sequence seq = dataset.getSequence(tag);
		if (seq == null)
			return list;
		for (int i = 0; i < seq.size(); i++) {
			SOPInstanceReferencedSeries rst = SOPInstanceReferencedSeries.create(seq.get(i));
			if (rst != null)
				list.add(rst);
		}
		return list;
	}

	public String getSeriesInstanceUID() {
		return seriesInstanceUID;
	}

	public String[] getRetrieveAETs() {
		return retrieveAETs;
	}

	public String getStorageMediaFileSetID() {
		return storageMediaFileSetID;
	}

	public String getStorageMediaFileSetUID() {
		return storageMediaFileSetUID;
	}

	/**
	 * Returns the live list, so callers can add SOPs that toDataset will then write.
	 */
	public List<SOPInstanceReferencedSOP> getReferencedSOP() {
		return referencedSOP;
	}

	/**
	 * The series UID and SOP sequence are written as mandatory; the AE titles and file-set values
	 * are written as optional.
	 */
	public Attributes toDataset() {

		Attributes d = new Attributes();
		set(seriesInstanceUID, d, Tag.SeriesInstanceUID, DatasetAccessor.Type.Mandatory);
		set(retrieveAETs, d, Tag.RetrieveAETitle, DatasetAccessor.Type.Optional);
		set(storageMediaFileSetID, d, Tag.StorageMediaFileSetID, DatasetAccessor.Type.Optional);
		set(storageMediaFileSetUID, d, Tag.StorageMediaFileSetUID, DatasetAccessor.Type.Optional);
		set(referencedSOP, d, Tag.ReferencedSOPSequence, DatasetAccessor.Type.Mandatory);
		return d;
	}
}
