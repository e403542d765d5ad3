/*
 * The project's replacement of org.dcm4che3.audit.ParticipantObjectContainsStudy, written from the project's callers:
 * the studies a participant object description names (PS3.15 A.5).
 */
package org.dcm4che3.audit;

import java.util.ArrayList;
import java.util.List;

public class ParticipantObjectContainsStudy {

    private final List<StudyIDs> studyIDs = new ArrayList<StudyIDs>();

    public List<StudyIDs> getStudyIDs() {
        return studyIDs;
    }
}
