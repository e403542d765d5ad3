/*
 * Models one series entry of a referenced-series sequence: the series UID, optional retrieve AE
 * titles and the ReferencedSOP items inside it. create and createList parse a dataset item and
 * reach its SOPs through ReferencedSOP.createList, while toDataset writes the UID, AE titles and
 * nested SOP sequence back. addReferencedSOPs points each SOP at this series, and
 * SOPInstanceReference.addReferencedSeries sets studyRef. Together these links form a
 * study-series-SOP tree that can be walked in both directions.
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
 * Container for the referenced series sequence related attributes.
 */
public class ReferencedSeries extends AbstractDatasetSource {

	private String seriesInstanceUID;

	private String[] retrieveAETs;

	// Type 3 attributes
	private String retrieveLocationUID;

	private List<ReferencedSOP> referencedSOP;

	/**
	 * Owning study reference; it stays null unless setStudyRef is called, which
	 * SOPInstanceReference.addReferencedSeries does.
	 */
	private SOPInstanceReference studyRef;

	public ReferencedSeries(String seriesUID) {
		this.seriesInstanceUID = seriesUID;
		referencedSOP = new ArrayList<>();
	}

	/**
	 * Convenience constructor.
	 * 
	 * @param seriesInstanceUID Series UID.
	 * @param sopInstanceUID SOP instance UID.
	 * @param sopClassUID SOP class UID.
	 */
	public ReferencedSeries(String seriesInstanceUID, String sopInstanceUID, String sopClassUID) {
		// The parameters run series, instance, class, but the ReferencedSOP constructor takes
		// class before instance. The SOP added here gets no series back-reference, unlike those
		// passed to addReferencedSOPs.
		this(seriesInstanceUID);
		referencedSOP.add(new ReferencedSOP(sopClassUID, sopInstanceUID));
	}

	private ReferencedSeries(Attributes dset) {

		seriesInstanceUID = getString(dset, Tag.SeriesInstanceUID);
		retrieveAETs = getStrings(dset, Tag.RetrieveAETitle);
		// Nested SOPs parsed here keep a null series back-reference, and retrieveLocationUID and
		// studyRef stay null.
		referencedSOP = ReferencedSOP.createList(dset, Tag.ReferencedSOPSequence);
	}

	public static ReferencedSeries create(Attributes dset) {
		if (dset == null)
			return null;
		// Both the series UID and the referenced SOP sequence tags must be present; otherwise null
		// is returned.
		if (!dset.contains(Tag.SeriesInstanceUID) || !dset.contains(Tag.ReferencedSOPSequence))
			return null;

		return new ReferencedSeries(dset);
	}

	public static List<ReferencedSeries> createList(Attributes dataset, int tag) {
		List<ReferencedSeries> list = new ArrayList<ReferencedSeries>();
		Sequence seq = dataset.getSequence(tag);
		if (seq == null)
			return list;
		for (int i = 0; i < seq.size(); i++) {
			ReferencedSeries rst = ReferencedSeries.create(seq.get(i));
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

	public void setRetrieveAETs(String[] retrieveAETs) {
		this.retrieveAETs = retrieveAETs;
	}

	public String getRetrieveLocationUID() {
		return retrieveLocationUID;
	}

	public void setRetrieveLocationUID(String retrieveLocationUID) {
		this.retrieveLocationUID = retrieveLocationUID;
	}

	/**
	 * Returns the live list, so callers that add to it change what toDataset writes, and no
	 * back-reference is set for those additions.
	 */
	public List<ReferencedSOP> referencedSOP() {
		return referencedSOP;
	}

	/**
	 * Adds referenced SOP instances. Same will register this object as
	 * Referenced Series for the SOP.
	 * 
	 * @param list List of referenced SOPs.
	 */
	public void addReferencedSOPs(List<ReferencedSOP> list) {
		// Each SOP gets this series as its back-reference before it is appended. A SOP that
		// already belongs to another series has its back-reference overwritten, but it stays in
		// that series' list too.
		for (ReferencedSOP rsop : list) {
			rsop.setSeries(this);
			referencedSOP.add(rsop);
		}
	}

	public Attributes toDataset() {

		Attributes d = new Attributes();
		set(seriesInstanceUID, d, Tag.SeriesInstanceUID, DatasetAccessor.Type.Mandatory);
		set(retrieveAETs, d, Tag.RetrieveAETitle, DatasetAccessor.Type.Optional);
		set(referencedSOP, d, Tag.ReferencedSOPSequence, DatasetAccessor.Type.Mandatory);
		return d;
	}

	public SOPInstanceReference getStudyRef() {
		return studyRef;
	}

	public void setStudyRef(SOPInstanceReference studyRef) {
		this.studyRef = studyRef;
	}

}
