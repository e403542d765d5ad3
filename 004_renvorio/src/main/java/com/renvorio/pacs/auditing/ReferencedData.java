/*
 * Gathers patient and study identifiers from DICOM instance attributes and writes them into an
 * audit message as participant objects. addData may be called several times: patients are keyed by
 * patient ID, with the issuer appended when present, and studies by Study Instance UID, so repeats
 * collapse to one entry. addToMessage then appends one patient entry per distinct key and one
 * study entry per distinct UID, in HashMap iteration order rather than input order.
 */
package com.renvorio.pacs.auditing;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che3.audit.Accession;
import org.dcm4che3.audit.AuditMessage;
import org.dcm4che3.audit.AuditMessages;
import org.dcm4che3.audit.AuditMessages.ParticipantObjectIDTypeCode;
import org.dcm4che3.audit.ParticipantObjectContainsStudy;
import org.dcm4che3.audit.ParticipantObjectDescription;
import org.dcm4che3.audit.ParticipantObjectIdentification;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ReferencedData {

	private static class PatientEntry {

		PatientEntry(String pid, String nam) {
			id = pid;
			name = nam;
		}

		public String id, name;

	}

	/**
	 * Keyed by the combined ID built in addData; a later instance with the same key replaces the
	 * stored name.
	 */
	private Map<String, PatientEntry> patients = new HashMap<>();

	private Map<String, ParticipantObjectDescription> studies = new HashMap<>();

	private void addPatient(String name, String id) {
		// A null ID is dropped rather than stored under a null key.
		if (id != null)
			patients.put(id, new PatientEntry(id, name));
	}

	/**
	 * Extract all relevant data out of a list of instances.
	 * 
	 * @param instances
	 *            the instances. They should contain: {@link Tag#StudyInstanceUID},
	 *            {@link Tag#AccessionNumber}, {@link Tag#PatientName},
	 *            {@link Tag#PatientID}, {@link Tag#IssuerOfPatientID}
	 * @see Tag
	 */
	public void addData(List<? extends Attributes> instances) {
		// Patient
		for (Attributes attr : instances) {
			String pid = attr.getString(Tag.PatientID);

			// Example: PatientID 123 with issuer HOSP gives the key 123^^^HOSP, so the same ID
			// from two issuers stays as two separate patients.
			if (attr.containsValue(Tag.IssuerOfPatientID)) {
				pid += "^^^";
				pid += attr.getString(Tag.IssuerOfPatientID);
			}

			addPatient(attr.getString(Tag.PatientName), pid);
		}

		// Studies
		Map<String, ParticipantObjectDescription> newStudies = new HashMap<>();

		for (Attributes attr : instances) {
			String studyId = attr.getString(Tag.StudyInstanceUID);

			// Studies from an earlier addData call keep their first description; within one call,
			// a later instance of the same study replaces the earlier one in newStudies.
			if (studies.containsKey(studyId))
				continue; // There is no point fetching the already fetched study and overwriting it.

			ParticipantObjectDescription description;
			description = new ParticipantObjectDescription();

			ParticipantObjectContainsStudy study = AuditMessages.createParticipantObjectContainsStudy(studyId);

			// Extract Accession ID
			if (attr.containsValue(Tag.AccessionNumber) && !"".equals(attr.getString(Tag.AccessionNumber))) {
				Accession accession;
				accession = AuditMessages.createAccession(attr.getString(Tag.AccessionNumber));
				description.getAccession().add(accession);
			}

			description.getParticipantObjectContainsStudy().add(study);

			newStudies.put(studyId, description);
		}

		studies.putAll(newStudies);
	}

	/**
	 * Appends to the message without clearing anything, so calling it twice adds each patient and
	 * study twice.
	 */
	public void addToMessage(AuditMessage msg) {
		for (PatientEntry entry : patients.values()) {
			ParticipantObjectIdentification part = new ParticipantObjectIdentification();
			part.setParticipantObjectName(entry.name);
			part.setParticipantObjectID(entry.id);
			part.setParticipantObjectIDTypeCode(ParticipantObjectIDTypeCode.PatientNumber);
			part.setParticipantObjectTypeCode("1");
			part.setParticipantObjectTypeCodeRole("1");
			msg.getParticipantObjectIdentification().add(part);
		}

		for (Map.Entry<String, ParticipantObjectDescription> entry : studies.entrySet()) {
			ParticipantObjectIdentification part = new ParticipantObjectIdentification();
			part.setParticipantObjectDescription(entry.getValue());
			part.setParticipantObjectID(entry.getKey());
			part.setParticipantObjectIDTypeCode(ParticipantObjectIDTypeCode.StudyInstanceUID);
			part.setParticipantObjectTypeCode("2");
			part.setParticipantObjectTypeCodeRole("3");
			msg.getParticipantObjectIdentification().add(part);
		}
	}
}
