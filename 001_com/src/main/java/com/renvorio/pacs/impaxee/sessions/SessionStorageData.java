/*
 * Holds a snapshot of a Session prepared for saving: filtered study ordering, display sets,
 * additional objects and 4D information are fixed at construction, while name, key object UIDs,
 * snapshot information, extensions and the key object itself are read from or written to the live
 * session. The two lists are stored as unmodifiable views, so callers cannot change them through
 * this object, though changes to the lists passed in still show through. SessionStorage reads it
 * to fill a SessionKeyObject.
 */
package com.renvorio.pacs.impaxee.sessions;

import com.renvorio.pacs.base.util.PatientMergeUtilities;
import com.renvorio.pacs.impaxee.hanging.IHangingSessionExtension;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.listtext.dicomobject.iod.sr.KeyObjectSelectionDocumentInformationObject;
import com.dordarex.base.data.IKeyObjectData;
import com.dordarex.base.data.IPatientData;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SessionStorageData {
    
    private final Session session;
    private final SessionStudyOrdering filteredStudyOrdering;
    private final List<ISessionDisplaySet> filteredDisplaySets;
    private final List<SessionObject> filteredAdditionalObjects;
    private final Collection<Session4DInfo> fourDInfos;
    
    SessionStorageData(Session session, SessionStudyOrdering filteredStudyOrdering, List<ISessionDisplaySet> filteredDisplaySets, 
            List<SessionObject> filteredAdditionalObjects, Collection<Session4DInfo> fourDInfos) {
        this.session = session;
        this.filteredStudyOrdering = filteredStudyOrdering;
        // Collections.unmodifiableList wraps without copying, so the caller must not keep changing
        // the lists it passed in.
        this.filteredDisplaySets = Collections.unmodifiableList(filteredDisplaySets);
        this.filteredAdditionalObjects = Collections.unmodifiableList(filteredAdditionalObjects);
        this.fourDInfos = fourDInfos;
    }

    String getVisibleName() {
        return session.getVisibleName();
    }
    
    IStudyDataGroup getSessionBaseStudy() {
        // Read from the session's current study container, not from the filtered data.
        return session.getStudyContainer().getBaseStudy();
    }
    
    SessionStudyOrdering getStudyOrdering() {
        return filteredStudyOrdering;
    }
    
    String[] getSessionKeyObjectSOPInstanceUIDs() {
        return session.getSessionKeyObjectSOPInstanceUIDs();
    }

    List<SessionSnapshotInformation> getAdditionalSnapshotInformation() {
        return session.getAdditionalSnapshotInformation();
    }
    
    List<IHangingSessionExtension> getExtensions() {
        return session.getExtensions();
    }

    Iterable<ISessionDisplaySet> getSessionDisplaySets() {
        return filteredDisplaySets;
    }
    
    Iterable<SessionObject> getAdditionalObjects() {
        return filteredAdditionalObjects;
    }
    
    Collection<Session4DInfo> get4DInformation() {
        return fourDInfos;
    }
    
    /**
     * Null for a patient whose merge status is NotMerged; any other status yields the patient key.
     */
    String getPatientKeyIfTemporaryMerged() {
        IPatientData patientData = session.getPatient().getPatientData();
        if (PatientMergeUtilities.getPatientMergeStatus(patientData.getQueryObject().getAttributes()) == PatientMergeUtilities.PatientMergeStatus.NotMerged) {
            return null;
        }
        return patientData.getKey();
    }

    SessionKeyObject createSessionKeyObject(KeyObjectSelectionDocumentInformationObject kosdo, byte[] sessionData, IStudyContainer container) {
        // The temporary-merge patient key is worked out at creation time, so a first save records
        // the merge state as it is then.
        String patientKey = getPatientKeyIfTemporaryMerged();
        return new SessionKeyObject(kosdo, sessionData, patientKey, container);
    }
    
    void setSessionKeyObject(SessionKeyObject sessionKeyObject, IKeyObjectData kod) {
        // Forwards to the session, so later saves see this key object and take the update path.
        session.setSessionKeyObject(sessionKeyObject, kod);
    }
    
    SessionKeyObject getSessionKeyObject() {
        return session.getSessionKeyObject();
    }

}
