/*
 * Reads and writes the patient's age, size, weight and additional history as recorded for one
 * study, each as Optional. The module counts as present as soon as any one of the four tags
 * appears.
 */
package com.renvorio.pacs.listtext.dicomobject.module.study;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Patient Study Module: the patient's age, size and weight at the time of the study, all optional.
 */
public class PatientStudyModule extends AbstractModule {

	/**
	 * Kept as the attribute's raw text, without parsing its units.
	 */
	private String patientAge;
	/**
	 * Boxed, so null means the tag was absent or never set.
	 */
	private Double patientSize;
	private Double patientWeight;
	private String additionalPatientHistory;

	public PatientStudyModule() {
		super(Level.Study);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		// Any single one of the four tags is enough, including additional history on its own.
		return ds.contains(Tag.PatientAge) || ds.contains(Tag.PatientSize) || ds.contains(Tag.PatientWeight)
				|| ds.contains(Tag.AdditionalPatientHistory);
	}

	@Override
	public void readFrom(Attributes ds) {
		// Each read replaces the held value, with null where the dataset lacks the tag.
		patientAge = getString(ds, Tag.PatientAge);
		patientSize = getDouble(ds, Tag.PatientSize);
		patientWeight = getDouble(ds, Tag.PatientWeight);
		additionalPatientHistory = getString(ds, Tag.AdditionalPatientHistory);
	}

	@Override
	public void writeTo(Attributes ds) {
		set(patientAge, ds, Tag.PatientAge, Type.Optional);
		set(patientSize, ds, Tag.PatientSize, Type.Optional);
		set(patientWeight, ds, Tag.PatientWeight, Type.Optional);
		set(additionalPatientHistory, ds, Tag.AdditionalPatientHistory, Type.Optional);
	}

	public String getPatientAge() {
		return patientAge;
	}

	public void setPatientAge(String patientAge) {
		this.patientAge = patientAge;
	}

	public Double getPatientSize() {
		return patientSize;
	}

	public void setPatientSize(Double patientSize) {
		this.patientSize = patientSize;
	}

	public Double getPatientWeight() {
		return patientWeight;
	}

	public void setPatientWeight(Double patientWeight) {
		this.patientWeight = patientWeight;
	}
}
