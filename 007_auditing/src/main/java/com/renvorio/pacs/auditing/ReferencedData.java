/*
 * Collects patients and studies from lists of DICOM attribute sets and writes them into an audit
 * message as participant object identifications. addData can be called repeatedly to build up the
 * collection. addToMessage then appends one entry per patient followed by one per study. It does
 * not clear the collected data, so calling it twice on one message adds every entry twice.
 */
package com.renvorio.pacs.auditing;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che3.audit.AuditMessage;
import org.dcm4che3.audit.AuditMessages;
import org.dcm4che3.audit.ParticipantObjectContainsStudy;
import org.dcm4che3.audit.ParticipantObjectDescription;
import org.dcm4che3.audit.ParticipantObjectIdentification;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Container to collect referenced patients and studies.
 *
 */
public class ReferencedData {

    /**
     * Keyed by patient ID, with the issuer appended when present, so a later instance with the
     * same key replaces the name stored for it.
     */
    private Map<String, PatientEntry> patients = new HashMap<>();
    private Map<String, ParticipantObjectDescription> studies = new HashMap<>();

    /**
     * Instances without a patient ID contribute no patient entry.
     */
    private void addPatient(String name, String pid) {
        if (pid != null) {
            patients.put(pid, new PatientEntry(pid, name));
        }
    }

    public void addData(List<? extends Attributes> attrs) {
        // Patients
        for (Attributes patient : attrs) {
            String pid = patient.getString(Tag.PatientID);
            
            if (patient.containsValue(Tag.IssuerOfPatientID)) {
            	// For example, ID "123" with issuer "HOSP" gives the key "123^^^HOSP", so equal
            	// IDs from different issuers stay separate patients.
            	pid = pid + "^^^" + patient.getString(Tag.IssuerOfPatientID);
            }
            
        	addPatient(patient.getString(Tag.PatientName), pid);
        }
        
        // Studies, each with its accession number if present
        Map<String,ParticipantObjectDescription> studies = new HashMap<>();
        // Only studies already in the field are skipped; a study UID repeated within this batch is
        // rebuilt and overwrites its earlier entry in the local map, so the last instance's
        // accession number wins.
        for (Attributes study : attrs) {
        	String studyID = study.getString(Tag.StudyInstanceUID);
        	
        	// Already included in the map?
        	if (this.studies.containsKey(studyID)) {
        		continue;
        	}
        	
        	ParticipantObjectDescription description = new ParticipantObjectDescription();
        	ParticipantObjectContainsStudy pocs = AuditMessages.createParticipantObjectContainsStudy(studyID);
        	
        	// Add Accession Number if it exists
        	if (study.containsValue(Tag.AccessionNumber) &&
        			!"".equals(study.getString(Tag.AccessionNumber))) {
        		description.getAccession().add(AuditMessages.createAccession(study.getString(Tag.AccessionNumber)));
        	}
        	
        	description.getParticipantObjectContainsStudy().add(pocs);
        	
        	studies.put(studyID, description);
        }
        
        // New studies are merged only after the whole batch is processed, which is why duplicates
        // within the batch are not caught by the check above.
        this.studies.putAll(studies);
    }

    public void addToMessage(AuditMessage message) {
        // Add pre-calculated patients
        for (PatientEntry pentry : patients.values()) {
        	ParticipantObjectIdentification  poi = new ParticipantObjectIdentification();
        	poi.setParticipantObjectName(pentry.name);
        	poi.setParticipantObjectID(pentry.id);
        	poi.setParticipantObjectIDTypeCode(AuditMessages.ParticipantObjectIDTypeCode.PatientNumber);
        	poi.setParticipantObjectTypeCode("1");	// Person
            poi.setParticipantObjectTypeCodeRole("1"); // Patient
            
            message.getParticipantObjectIdentification().add(poi);
        }

        // Add pre-calculated studies
        for (Map.Entry<String,ParticipantObjectDescription> entry : studies.entrySet()) {
        	// Study entries carry the description built in addData, holding the study reference
        	// and any accession number.
        	ParticipantObjectIdentification  poi = new ParticipantObjectIdentification();
        	poi.setParticipantObjectDescription(entry.getValue());
        	poi.setParticipantObjectID(entry.getKey());
        	poi.setParticipantObjectIDTypeCode(AuditMessages.ParticipantObjectIDTypeCode.StudyInstanceUID);
        	poi.setParticipantObjectTypeCode("2");	// System object
            poi.setParticipantObjectTypeCodeRole("3"); // Report
            
            message.getParticipantObjectIdentification().add(poi);
        }
    }

    /**
     * Simple holder for one patient's key and name as stored by addPatient.
     */
    private static class PatientEntry {
        String id;
        String name;

        PatientEntry(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
