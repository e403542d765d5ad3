/*
 * Represents one referenced document item, holding study and series UIDs, purpose-of-reference
 * codes and a title. It is read from an item dataset and rebuilt into a new one by toDataset.
 * Instances come only from create, which rejects items lacking either UID, and createList applies
 * create to each sequence item.
 */
package com.renvorio.pacs.listtext.dicomobject.module.patient;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class PertinentDocument extends AbstractDatasetSource {
	private String studyInstanceUID;
	private String seriesInstanceUID;
	private List<Code> purposeOfReference;

	private String documentTitle;

	private PertinentDocument(Attributes ds) {
		studyInstanceUID = getString(ds, Tag.StudyInstanceUID);
		seriesInstanceUID = getString(ds, Tag.SeriesInstanceUID);
		purposeOfReference = Code.createList(ds,
				Tag.PurposeOfReferenceCodeSequence);

		documentTitle = getString(ds, Tag.DocumentTitle);
	}

	public Attributes toDataset() {
		Attributes ds = new Attributes();
		set(studyInstanceUID, ds, Tag.StudyInstanceUID, Type.Mandatory);
		set(seriesInstanceUID, ds, Tag.SeriesInstanceUID, Type.Mandatory);
		set(purposeOfReference, ds, Tag.PurposeOfReferenceCodeSequence,
				Type.Mandatory);

		set(documentTitle, ds, Tag.DocumentTitle, Type.Mandatory);

		return ds;
	}

	/**
	 * Returns null for a null item or for one missing StudyInstanceUID or SeriesInstanceUID;
	 * purpose codes and title are not checked here, even though toDataset writes them as
	 * Type.Mandatory.
	 */
	public static PertinentDocument create(Attributes ds) {
		if (ds == null) {
			return null;
		}
		if (!ds.contains(Tag.StudyInstanceUID)
				|| !ds.contains(Tag.SeriesInstanceUID)) {
			return null;
		}
		return new PertinentDocument(ds);
	}

	/**
	 * ds must be non-null because getSequence is called on it; an absent sequence yields an empty
	 * list and items rejected by create are dropped, so a three-item sequence whose second item
	 * lacks SeriesInstanceUID gives a two-item list.
	 */
	public static List<PertinentDocument> createList(Attributes ds, int tag) {
		Sequence de = ds.getSequence(tag);
		List<PertinentDocument> l = new ArrayList<PertinentDocument>();
		if (de == null) {
			return l;
		}
		for (int i = 0; i < de.size(); i++) {
			PertinentDocument e = PertinentDocument.create(de.get(i));
			if (e != null) {
				l.add(e);
			}
		}
		return l;
	}

	public List<Code> getPurposeOfReference() {
		return purposeOfReference;
	}

	public String getSeriesInstanceUID() {
		return seriesInstanceUID;
	}

	public String getStudyInstanceUID() {
		return studyInstanceUID;
	}

	public String getDocumentTitle() {
		return documentTitle;
	}
}
