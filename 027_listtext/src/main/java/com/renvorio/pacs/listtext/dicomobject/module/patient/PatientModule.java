/*
 * Holds the patient-level attributes of a DICOM dataset as plain fields. readFrom fills them
 * through the inherited getString, getDate and getStrings helpers, and writeTo writes them back
 * through set, giving each one its tag and a Type category. Between the two calls, the getters and
 * setters (several required by IExtendedPatientIdentifier) let callers inspect or change values.
 * Single-valued text and dates map one to one onto tags. The referenced patient, other IDs and
 * names, the identity-removed flag and the de-identification codes go through ReferencedSOP,
 * string arrays, YesNo and Code lists.
 */
package com.renvorio.pacs.listtext.dicomobject.module.patient;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.dicom.YesNo;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.interfaces.IExtendedPatientIdentifier;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PatientModule extends AbstractModule implements
		IExtendedPatientIdentifier {

	private String patientName;
	private String patientID;
	private String issuerOfPatientID;
	private Date patientBirthDate;
	private String patientSex;
	/**
	 * Built by ReferencedSOP.create from the first item of ReferencedPatientSequence, and written
	 * back under that sequence tag.
	 */
	private ReferencedSOP referencedPatient;
	/**
	 * Read with the same getDate helper as patientBirthDate but from its own tag, and written as
	 * Type.Optional while the birth date is Type.MandatoryOrEmpty.
	 */
	private Date patientBirthTime;
	private String[] otherPatientIDs;
	private String[] otherPatientNames;
	private String patientComments;

	/**
	 * Stored as the YesNo that YesNo.get parses from the tag's string in readFrom; writeTo hands
	 * the YesNo object itself to set.
	 */
	private YesNo patientIdentityRemoved;

	private String deidentificationMethod;
	/**
	 * Filled by Code.createList from DeidentificationMethodCodeSequence; there is no setter, and
	 * the deidentificationMethodCodes accessor returns this same list reference.
	 */
	private List<Code> deidentificationMethodCodes;

	private String ethnicGroup;

	public PatientModule() {
		// Patient is the level handed to AbstractModule, as in the other two patient modules.
		super(Level.Patient);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		// Answers true for any dataset, whatever tags it holds.
		return true;
	}

	@Override
	public void readFrom(Attributes ds) {
		// Every field is reassigned here whether or not its tag is present, so values set through
		// setters before this call are replaced by whatever the helpers return for this dataset.
		patientName = getString(ds, Tag.PatientName);
		patientID = getString(ds, Tag.PatientID);
		issuerOfPatientID = getString(ds, Tag.IssuerOfPatientID);
		patientBirthDate = getDate(ds, Tag.PatientBirthDate);
		patientSex = getString(ds, Tag.PatientSex);
		// getNestedDataset gives the first item of the sequence, or null when the sequence is
		// absent, and that result goes to ReferencedSOP.create unchanged.
		referencedPatient = ReferencedSOP.create(ds
				.getNestedDataset(Tag.ReferencedPatientSequence));
		patientBirthTime = getDate(ds, Tag.PatientBirthTime);
		otherPatientIDs = getStrings(ds, Tag.OtherPatientIDs);
		otherPatientNames = getStrings(ds, Tag.OtherPatientNames);
		patientComments = getString(ds, Tag.PatientComments);

		// The raw string is parsed by YesNo.get; what comes back for an absent or unexpected value
		// is decided inside YesNo.
		patientIdentityRemoved = YesNo.get(getString(ds,
				Tag.PatientIdentityRemoved));
		deidentificationMethod = getString(ds, Tag.DeidentificationMethod);
		deidentificationMethodCodes = Code.createList(ds,
				Tag.DeidentificationMethodCodeSequence);

		ethnicGroup = getString(ds, Tag.EthnicGroup);
	}

	/**
	 * Writes the fields back under the same tags readFrom uses: name, ID, birth date and sex as
	 * Type.MandatoryOrEmpty, the two de-identification attributes as Type.ConditionalMandatory,
	 * the rest as Type.Optional; how each category treats a null value is decided inside set.
	 */
	@Override
	public void writeTo(Attributes ds) {
		set(patientName, ds, Tag.PatientName, Type.MandatoryOrEmpty);
		set(patientID, ds, Tag.PatientID, Type.MandatoryOrEmpty);
		set(issuerOfPatientID, ds, Tag.IssuerOfPatientID, Type.Optional);
		set(patientBirthDate, ds, Tag.PatientBirthDate, Type.MandatoryOrEmpty);
		set(patientSex, ds, Tag.PatientSex, Type.MandatoryOrEmpty);
		set(referencedPatient, ds, Tag.ReferencedPatientSequence, Type.Optional);
		set(patientBirthTime, ds, Tag.PatientBirthTime, Type.Optional);
		set(otherPatientIDs, ds, Tag.OtherPatientIDs, Type.Optional);
		set(otherPatientNames, ds, Tag.OtherPatientNames, Type.Optional);
		set(patientComments, ds, Tag.PatientComments, Type.Optional);
		set(ethnicGroup, ds, Tag.EthnicGroup, Type.Optional);
		set(patientIdentityRemoved, ds, Tag.PatientIdentityRemoved, Type.Optional);
		set(deidentificationMethod, ds, Tag.DeidentificationMethod,
				Type.ConditionalMandatory);
		set(deidentificationMethodCodes, ds,
				Tag.DeidentificationMethodCodeSequence,
				Type.ConditionalMandatory);
	}

	@Override
	public String getIssuerOfPatientID() {
		return issuerOfPatientID;
	}

	@Override
	public Date getPatientBirthDate() {
		return patientBirthDate;
	}

	@Override
	public String getPatientID() {
		return patientID;
	}

	@Override
	public String getPatientName() {
		return patientName;
	}

	@Override
	public String getPatientSex() {
		return patientSex;
	}

	@Override
	public String[] getOtherPatientIDs() {
		return otherPatientIDs;
	}

	@Override
	public String[] getOtherPatientNames() {
		return otherPatientNames;
	}

	public Date getPatientBirthTime() {
		return patientBirthTime;
	}

	public String getPatientComments() {
		return patientComments;
	}

	public ReferencedSOP getReferencedPatient() {
		return referencedPatient;
	}

	public String getDeidentificationMethod() {
		return deidentificationMethod;
	}

	public void setDeidentificationMethod(String deidentificationMethod) {
		this.deidentificationMethod = deidentificationMethod;
	}

	public YesNo getPatientIdentityRemoved() {
		return patientIdentityRemoved;
	}

	public void setPatientIdentityRemoved(YesNo patientIdentityRemoved) {
		this.patientIdentityRemoved = patientIdentityRemoved;
	}

	/**
	 * Unlike the other accessors this one has no get prefix; it returns the stored list reference,
	 * not a copy.
	 */
	public List<Code> deidentificationMethodCodes() {
		return deidentificationMethodCodes;
	}

	@Override
	public void setIssuerOfPatientID(String issuerOfPatientID) {
		this.issuerOfPatientID = issuerOfPatientID;
	}

	public void setOtherPatientIds(String[] otherPatientIds) {
		// The array is stored as given, so later changes to the caller's array show up in what
		// writeTo emits.
		this.otherPatientIDs = otherPatientIds;
	}

	public void setOtherPatientNames(String[] otherPatientNames) {
		this.otherPatientNames = otherPatientNames;
	}

	@Override
	public void setPatientBirthDate(Date patientBirthDate) {
		this.patientBirthDate = patientBirthDate;
	}

	public void setPatientBirthTime(Date patientBirthTime) {
		this.patientBirthTime = patientBirthTime;
	}

	public void setPatientComments(String patientComments) {
		this.patientComments = patientComments;
	}

	@Override
	public void setPatientID(String patientID) {
		this.patientID = patientID;
	}

	@Override
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	@Override
	public void setPatientSex(String patientSex) {
		this.patientSex = patientSex;
	}

	public void setReferencedPatient(ReferencedSOP referencedPatient) {
		this.referencedPatient = referencedPatient;
	}

	public String getEthnicGroup() {
		return ethnicGroup;
	}

	public void setEthnicGroup(String ethnicGroup) {
		this.ethnicGroup = ethnicGroup;
	}

}
