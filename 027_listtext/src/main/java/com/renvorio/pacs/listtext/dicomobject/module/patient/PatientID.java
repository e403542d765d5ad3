/*
 * Represents one patient identifier made of an ID, its issuer and the type of ID. It can be built
 * empty and filled through setters, or read from a dataset item. createList turns a sequence of
 * such items into a list, and toDataset writes the three attributes into a fresh dataset.
 */
package com.renvorio.pacs.listtext.dicomobject.module.patient;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class PatientID extends AbstractDatasetSource {

	private String patientID;
	private String issuerOfPatientID;
	private PatientIDType patientIDType;

	public PatientID() {
		// nothing
	}

	/**
	 * An unrecognised type-of-ID string leaves patientIDType null, because PatientIDType.get
	 * returns null when nothing matches.
	 */
	public PatientID(Attributes ds) {
		super();
		patientID = getString(ds, Tag.PatientID);
		issuerOfPatientID = getString(ds, Tag.IssuerOfPatientID);
		patientIDType = PatientIDType.get(getString(ds, Tag.TypeOfPatientID));
	}

	public static PatientID create(Attributes ds) {
		if (ds == null)
			return null;
		return new PatientID(ds);
	}

	/**
	 * Null items are skipped, because create returns null for them, so the list can be shorter
	 * than the sequence. A missing sequence gives an empty list, and ds itself must be non-null.
	 */
	public static List<PatientID> createList(Attributes ds, int tag) {
		List<PatientID> list = new ArrayList<PatientID>();
		Sequence sequence = ds.getSequence(tag);
		if (sequence == null)
			return list;
		for (int i = 0; i < sequence.size(); i++) {
			PatientID patient = create(sequence.get(i));
			if (patient != null)
				list.add(patient);
		}
		return list;
	}

	public Attributes toDataset() {
		Attributes dataset = new Attributes();
		set(patientID, dataset, Tag.PatientID, Type.Mandatory);
		set(issuerOfPatientID, dataset, Tag.IssuerOfPatientID, Type.Mandatory);
		set(patientIDType, dataset, Tag.TypeOfPatientID, Type.Mandatory);

		return dataset;
	}

	public String getIssuerOfPatientID() {
		return issuerOfPatientID;
	}

	public void setIssuerOfPatientID(String issuerOfPatientID) {
		this.issuerOfPatientID = issuerOfPatientID;
	}

	public String getPatientID() {
		return patientID;
	}

	public void setPatientID(String patientID) {
		this.patientID = patientID;
	}

	public PatientIDType getPatientIDType() {
		return patientIDType;
	}

	public void setPatientIDType(PatientIDType patientIDType) {
		this.patientIDType = patientIDType;
	}
}
