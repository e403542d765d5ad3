/*
 * The project's replacement of org.dcm4che3.audit.StudyIDs, written from the project's callers:
 * the StudyIDs element of ParticipantObjectContainsStudy (PS3.15 A.5).
 */
package org.dcm4che3.audit;

public class StudyIDs {

    private String uid;

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }
}
