/*
 * The project's replacement of org.dcm4che3.audit.ParticipantObjectDescription, written from the project's callers:
 * the DICOM-specific description of a participant object (PS3.15 A.5).
 */
package org.dcm4che3.audit;

import java.util.ArrayList;
import java.util.List;

public class ParticipantObjectDescription {

    private final List<Accession> accession = new ArrayList<Accession>();
    private final List<ParticipantObjectContainsStudy> containsStudy = new ArrayList<ParticipantObjectContainsStudy>();
    private final List<String> sopClasses = new ArrayList<String>();
    private Boolean encrypted;
    private Boolean anonymized;

    public List<Accession> getAccession() {
        return accession;
    }

    public List<ParticipantObjectContainsStudy> getParticipantObjectContainsStudy() {
        return containsStudy;
    }

    /** Replaces the studies with the given one. */
    public void setParticipantObjectContainsStudy(ParticipantObjectContainsStudy study) {
        containsStudy.clear();
        if (study != null)
            containsStudy.add(study);
    }

    /** SOP Class UIDs of the object (the SOPClass elements). */
    public List<String> getSOPClasses() {
        return sopClasses;
    }

    public Boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(Boolean encrypted) {
        this.encrypted = encrypted;
    }

    public Boolean isAnonymized() {
        return anonymized;
    }

    public void setAnonymized(Boolean anonymized) {
        this.anonymized = anonymized;
    }
}
