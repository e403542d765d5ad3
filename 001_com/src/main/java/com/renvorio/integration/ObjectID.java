package com.renvorio.integration;

import java.io.Serializable;

/**
 * Identifies a patient, a study or a single object for the messages exchanged with integrated
 * desktop applications: patient ID (with issuer), study instance UID, SOP instance UID and
 * accession number, each of them optional.
 */
public class ObjectID implements Serializable {

	private static final long serialVersionUID = 1L;

	private String patientID;
	private String issuerOfPatientID;
	private String studyUID;
	private String instanceUID;
	private String accessionNr;

	/**
	 * Protected so instances come from the factory methods or subclasses; fields that are not set
	 * stay null.
	 */
	protected ObjectID() {
	}

	public static ObjectID forStudyUID(String studyUID) {
		ObjectID id = new ObjectID();
		id.studyUID = studyUID;
		return id;
	}

	/**
	 * The issuer may be null; toString then leaves out the "^issuer" part.
	 */
	public static ObjectID forStudyUIDPatient(String patientID, String issuerOfPatientID, String studyUID) {
		ObjectID id = forStudyUID(studyUID);
		id.patientID = patientID;
		id.issuerOfPatientID = issuerOfPatientID;
		return id;
	}

	/**
	 * Has no study UID; setStudyUID can add one later.
	 */
	public static ObjectID forSingleInstance(String patientID, String instanceUID) {
		ObjectID id = new ObjectID();
		id.patientID = patientID;
		id.instanceUID = instanceUID;
		return id;
	}

	public String getPatientID() {
		return patientID;
	}

	public String getIssuerOfPatientID() {
		return issuerOfPatientID;
	}

	public String getStudyUID() {
		return studyUID;
	}

	public void setStudyUID(String studyUID) {
		this.studyUID = studyUID;
	}

	public String getInstanceUID() {
		return instanceUID;
	}

	public String getAccessionNr() {
		return accessionNr;
	}

	public void setAccessionNr(String accessionNr) {
		this.accessionNr = accessionNr;
	}

	@Override
	public String toString() {
		return "ObjectID[patient=" + patientID + (issuerOfPatientID != null ? "^" + issuerOfPatientID : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ ", study=" + studyUID + ", instance=" + instanceUID + ", accession=" + accessionNr + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
