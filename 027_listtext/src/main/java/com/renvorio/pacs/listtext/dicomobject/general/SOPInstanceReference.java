/*
 * Models one study entry of a SOP-instance reference: the study UID and the ReferencedSeries under
 * it. create and createList parse nested items down through ReferencedSeries and ReferencedSOP,
 * and toDataset writes the study UID and series sequence back. addReferencedSeries is the only
 * path here that links a series back to its study.
 */
package com.renvorio.pacs.listtext.dicomobject.general;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class SOPInstanceReference extends AbstractDatasetSource {

	private String studyInstanceUID;
	private List<ReferencedSeries> referencedSeries;

	public SOPInstanceReference(String studyInstanceUID) {
		referencedSeries = new ArrayList<ReferencedSeries>();
		this.studyInstanceUID = studyInstanceUID;
	}

	/**
	 * Convenience constructor.
	 * 
	 * @param studyInstanceUID Study UID.
	 * @param seriesInstanceUID Series UID.
	 * @param sopInstanceUID SOP instance UID.
	 * @param sopClassUID SOP class UID.
	 */
	public SOPInstanceReference(
			String studyInstanceUID, 
			String seriesInstanceUID,
			String sopInstanceUID, 
			String sopClassUID){
		this(studyInstanceUID);
		// The series built here gets no study back-reference, because setStudyRef is called only
		// by addReferencedSeries.
		referencedSeries.add(new ReferencedSeries(seriesInstanceUID, sopInstanceUID, sopClassUID));
	}

	private SOPInstanceReference(Attributes dset) {

		studyInstanceUID = getString(dset, Tag.StudyInstanceUID);
		// Series parsed from the dataset also keep a null studyRef.
		referencedSeries = ReferencedSeries.createList(dset, Tag.ReferencedSeriesSequence);
	}

	public static SOPInstanceReference create(Attributes dset) {
		if (dset == null)
			return null;
		// Both the study UID and the referenced series sequence must be present; otherwise null is
		// returned.
		if (!dset.contains(Tag.StudyInstanceUID) || !dset.contains(Tag.ReferencedSeriesSequence))
			return null;
		return new SOPInstanceReference(dset);
	}

	public static List<SOPInstanceReference> createList(Attributes dataset, int tag) {
		List<SOPInstanceReference> list = new ArrayList<SOPInstanceReference>();
		Sequence seq = dataset.getSequence(tag);
		if (seq == null)
			return list;
		for (int i = 0; i < seq.size(); i++) {
			SOPInstanceReference sopref = SOPInstanceReference.create(seq.get(i));
			if (sopref != null)
				list.add(sopref);
		}
		return list;
	}

	public String getStudyInstanceUID() {
		return studyInstanceUID;
	}

	/**
	 * Returns the live list; adding to it directly skips the back-reference that
	 * addReferencedSeries sets.
	 */
	public List<ReferencedSeries> referencedSeries() {
		return referencedSeries;
	}

	public Attributes toDataset() {
		Attributes d = new Attributes();
		set(studyInstanceUID, d, Tag.StudyInstanceUID, DatasetAccessor.Type.Mandatory);
		set(referencedSeries, d, Tag.ReferencedSeriesSequence, DatasetAccessor.Type.Mandatory);
		return d;
	}

	/**
	 * Adds referenced series object. Same will register this object as referenced
	 * study for the series.
	 * 
	 * @param rs Series to add.
	 */
	public void addReferencedSeries(ReferencedSeries rs) {
		referencedSeries.add(rs);
		// The series is appended before its back-reference is set, so a null argument is already
		// in the list when the call to setStudyRef throws.
		rs.setStudyRef(this);
	}
}
