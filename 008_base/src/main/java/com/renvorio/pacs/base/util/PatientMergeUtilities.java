package com.renvorio.pacs.base.util;

import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;

import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Marks a loaded patient as merged with a patient of another key (found as the same person by
 * similarity, by the merge list or by an MPI query) and tells whether a patient is merged.
 * <p>
 * The mark is a property of the patient's attributes, not a DICOM attribute, so it is never stored.
 */
@SuppressWarnings("nls")
public class PatientMergeUtilities {

	/**
	 * Property of the patient attributes holding its {@link PatientMergeStatus}.
	 */
	public static final String MERGE_STATUS_PROPERTY = "PATIENT_MERGE_STATUS";

	/**
	 * Merge state of a patient.
	 */
	public enum PatientMergeStatus {
		/** not merged with another patient */
		NotMerged,
		/** merged with patients of the same name */
		MergedSameName,
		/** merged with a patient of another name */
		MergedDifferentName
	}

	private PatientMergeUtilities() {
	}

	/**
	 * @param patientAttributes
	 *            the attributes of a patient, may be null
	 * @return the merge state of the patient
	 */
	public static PatientMergeStatus getPatientMergeStatus(Attributes patientAttributes) {
		if (patientAttributes == null) {
			return PatientMergeStatus.NotMerged;
		}
		// Only a PatientMergeStatus value counts. A missing property or a value of another type
		// reads as NotMerged.
		Object status = patientAttributes.getProperty(MERGE_STATUS_PROPERTY, null);
		return status instanceof PatientMergeStatus ? (PatientMergeStatus) status : PatientMergeStatus.NotMerged;
	}

	/**
	 * Marks the patient as merged with the other one. Once merged with a patient of another name,
	 * the patient stays marked so.
	 *
	 * @param patient
	 *            the patient kept (already loaded)
	 * @param mergedPatient
	 *            the patient merged into it
	 */
	public static void markPatientMerged(IPatientInfo patient, IPatientInfo mergedPatient) {
		Attributes attributes = patient.getAttributes();
		PatientMergeStatus status = isSameName(patient, mergedPatient) ? PatientMergeStatus.MergedSameName
				: PatientMergeStatus.MergedDifferentName;
		// MergedDifferentName is sticky. A later same-name merge must not downgrade it, so only a
		// patient not yet marked MergedDifferentName gets the new status.
		if (getPatientMergeStatus(attributes) != PatientMergeStatus.MergedDifferentName) {
			attributes.setProperty(MERGE_STATUS_PROPERTY, status);
		}
	}

	/**
	 * Attaches the studies found by an MPI query to the base patient: a study under another patient
	 * (another patient ID of the same person) gets the base patient as its tree parent, and the base
	 * patient is marked as merged.
	 */
	public static void addMPIStudiesToPatient(IPatientInfo patient, List<IStudyInfo> studies) {
		if (patient == null || studies == null) {
			return;
		}
		for (IStudyInfo study : studies) {
			IDataInfo parent = study.getTreeParent();
			// Studies whose parent is not a patient, or is the base patient itself (same key), are
			// left as they are. Each moved study marks the merge once more.
			if (parent instanceof IPatientInfo && !patient.getKey().equals(parent.getKey())) {
				markPatientMerged(patient, (IPatientInfo) parent);
				study.setTreeParent(patient);
			}
		}
	}

	private static boolean isSameName(IPatientInfo patient, IPatientInfo mergedPatient) {
		// Names are compared without case after normalizing, and a missing name normalizes to "".
		// Two patients both without a name therefore count as the same name.
		return normalizeName(patient.getString(Tag.PatientName))
				.equalsIgnoreCase(normalizeName(mergedPatient.getString(Tag.PatientName)));
	}

	/**
	 * Drops empty trailing name components, so "DOE^JOHN^^" equals "DOE^JOHN".
	 */
	private static String normalizeName(String name) {
		if (name == null) {
			return "";
		}
		String normalized = name.trim();
		// Strips repeatedly, trimming after each cut. For example, "DOE^JOHN=^ " becomes
		// "DOE^JOHN".
		while (normalized.endsWith("^") || normalized.endsWith("=")) {
			normalized = normalized.substring(0, normalized.length() - 1).trim();
		}
		return normalized;
	}
}
