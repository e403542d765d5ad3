package com.renvorio.pacs.data.shared.valuemapping;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Contain the study data for a SUV transform (will be the same for all Attributes of the same study).
 *
 */
public class SUVStudyData implements ISUVStudyData {

	private IStandardizedUptakeValueMethod method;
	private PatientSex patientSex;
	private Double patientWeight;
	private Double patientHeight;

	/**
	 * Constructs a new SUVStudyData object.
	 *
	 * @param dcm
	 * 		the current study attributes containing the MetaInformation 
	 * 		needed to find the values PatientSex, PatientWeight, and so on.
	 * @param defaultMethod
	 * 		the default standard we use, {@link IStandardizedUptakeValueMethod}.
	 */
	public SUVStudyData(Attributes dcm, IStandardizedUptakeValueMethod defaultMethod) {
		this.method = defaultMethod;
		this.patientSex = PatientSex.getByCode(dcm.getString(Tag.PatientSex));
		this.patientWeight = SUVData.getDouble(dcm, Tag.PatientWeight);
		// PatientSize is read in meters and stored in centimeters; for example, 1.75 becomes
		// 175.0.
		this.patientHeight = SUVData.getDouble(dcm, Tag.PatientSize);
		if (patientHeight != null) {
			// Meter -> Centimeter
			patientHeight = Double.valueOf(patientHeight.doubleValue() * 100d);
		}
	}

	private SUVStudyData(SUVStudyData other) {
		// The method is copied so that copies can change it independently. This throws if the
		// method is null.
		this.method = other.method.createCopy();
		this.patientSex = other.patientSex;
		this.patientWeight = other.patientWeight;
		this.patientHeight = other.patientHeight;
	}

	@Override
	public boolean needsData() {
		// Each check is delegated to the method, so which fields are required depends on the SUV
		// method selected.
		return !method.isValidGender(this)
				|| !method.isValidWeight(this)
				|| !method.isValidHeight(this);
	}

	@Override
	public IStandardizedUptakeValueMethod getMethod() {
		return method;
	}

	@Override
	public void setMethod(IStandardizedUptakeValueMethod method) {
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
	public void setPatientSex(PatientSex sex) {
		this.patientSex = sex;
	}

	@Override
	public Double getPatientWeight() {
		return patientWeight;
	}

	@Override
	public void setPatientWeight(Double weight) {
		this.patientWeight = weight;
	}

	@Override
	public Double getPatientHeight() {
		return patientHeight;
	}

	@Override
	public void setPatientHeight(Double height) {
		this.patientHeight = height;
	}

	@Override
	public ISUVStudyData createCopy() {
		return new SUVStudyData(this);
	}

}
