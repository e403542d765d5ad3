/*
 * Holds patient sex, weight and height read from the dataset together with the chosen SUV method.
 * The method's validity checks decide needsData, and setters let a user replace any value. A copy
 * duplicates the method through its own createCopy and takes over the other fields.
 */
package com.renvorio.hap.pacs.data.valuemapping;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class SUVStudyData implements ISUVStudyData {

	private IStandardizedUptakeValueMethod method;

	private PatientSex patientSex;

	private Double patientWeight;

	private Double patientHeight;

	public SUVStudyData(Attributes attributes, IStandardizedUptakeValueMethod defaultMethod) {
		this.method = defaultMethod;
		this.patientSex = PatientSex.getByCode(attributes.getString(Tag.PatientSex));
		// A missing tag leaves the weight null, which the methods treat as invalid.
		this.patientWeight = SUVData.getDouble(attributes, Tag.PatientWeight);
		this.patientHeight = SUVData.getDouble(attributes, Tag.PatientSize);

		// Patient size is read in metres; for example, 1.75 becomes 175.0.
		if (this.patientHeight != null) {
			this.patientHeight = Double.valueOf(100 * this.patientHeight.doubleValue()); // convert height to cm
		}
	}

	private SUVStudyData(SUVStudyData other) {
		this.method = other.method.createCopy();
		this.patientSex = other.patientSex;
		this.patientWeight = other.patientWeight;
		this.patientHeight = other.patientHeight;
	}

	@Override
	public boolean needsData() {
		// Each method decides which fields it requires; body weight accepts any sex and height, so
		// only a non-zero weight matters for it.
		return !(method.isValidGender(this) && method.isValidWeight(this) && method.isValidHeight(this));
	}

	@Override
	public IStandardizedUptakeValueMethod getMethod() {
		return method;
	}

	@Override
	public void setMethod(IStandardizedUptakeValueMethod method) {
		// Null is rejected so that needsData and the size factor can call into the method set
		// here.
		if (method == null) {
			throw new IllegalArgumentException("Null values are not allowed.");
		}
		this.method = method;
	}

	@Override
	public PatientSex getPatientSex() {
		return patientSex;
	}

	@Override
	public void setPatientSex(PatientSex patientSex) {
		this.patientSex = patientSex;
	}

	@Override
	public Double getPatientWeight() {
		return patientWeight;
	}

	@Override
	public void setPatientWeight(Double patientWeight) {
		this.patientWeight = patientWeight;
	}

	@Override
	public Double getPatientHeight() {
		return patientHeight;
	}

	@Override
	public void setPatientHeight(Double patientHeight) {
		// No unit conversion happens here, while the lean body mass factors treat height as
		// centimetres.
		this.patientHeight = patientHeight;
	}

	@Override
	public ISUVStudyData createCopy() {
		return new SUVStudyData(this);
	}

}
