/*
 * Saves a Session as a DICOM Key Object Selection document that carries the serialized session
 * bytes. A session without a key object gets a new study, a "KO" series and one instance on its
 * patient; a session that already has one is updated in place, or, when the inferred store target
 * is the archive type tested by DicomNodeTypeUtils, deleted and written again into its old study.
 * Both paths serialize through Session.write into a SessionStorageData, copy its ordering,
 * snapshot, 4D and extension data onto the SessionKeyObject, add a reference for every session
 * object, and rebuild the key object dataset. The result pairs the key object with the base study
 * of the active hanging.
 */
package com.renvorio.pacs.impaxee.sessions;

import com.renvorio.pacs.base.util.DicomUtils;
import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactory;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.store.StoreProviderFactory;
import com.renvorio.pacs.impaxee.hanging.HangingUtil;
import com.renvorio.pacs.listtext.dicom.DicomNodeTypeUtils;
import com.renvorio.pacs.listtext.dicomobject.iod.sr.KeyObjectSelectionDocumentInformationObject;
import com.renvorio.pacs.listtext.lta.deletion.DeletionUtils;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IKeyObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.util.SaveData;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;

/**
 * Captures a session for storage.
 */
public class SessionStorage {
    
    private static final ALogger log = ALogger.getLogger(SessionStorage.class);
    
    public SaveData writeSession(Session toSave) throws IOException {
        // The presence of a session key object decides between update and first save.
        SaveData data;
        if (toSave.getSessionKeyObject() != null) {
            data = updateSession(toSave);
        } else {
            IStudyData sessionStudy = toSave.getPatient().getPatientData().createStudyData();
            Attributes sessionStudyAttrs = sessionStudy.getDicomObject();
            // A new session study is named after the session and declares exactly one series and
            // one instance, matching the single key object written into it.
            sessionStudyAttrs.setString(Tag.StudyDescription, VR.LO, toSave.getVisibleName());
            sessionStudyAttrs.setInt(Tag.NumberOfStudyRelatedSeries, VR.IS, 1);
            sessionStudyAttrs.setInt(Tag.NumberOfStudyRelatedInstances, VR.IS, 1);
            data = writeSession(toSave, sessionStudy);
        }
        return data;
    }
    
    private SaveData writeSession(Session toSave, IStudyData sessionStudy) throws IOException {
        // The bytes are only complete after toSave.write, so baos.toByteArray is read after that
        // call.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        SessionStorageData session = toSave.write(out);
        ISeriesData sessionSeries = sessionStudy.createSeriesData("KO");
        sessionSeries.getDicomObject().setInt(Tag.NumberOfSeriesRelatedInstances, VR.IS, 1);
        // The instance uses the Key Object Selection Document Storage SOP class with explicit VR
        // little endian, and its dataset is wrapped so the SessionKeyObject can build on it.
        IKeyObjectData kod = sessionSeries.createObjectData(IKeyObjectData.class, 
                UID.KeyObjectSelectionDocumentStorage, UID.ExplicitVRLittleEndian);
        KeyObjectSelectionDocumentInformationObject kosdio = KeyObjectSelectionDocumentInformationObject.createInstance(kod.getDicomObject());
        SessionKeyObject sessionKeyObject = session.createSessionKeyObject(kosdio, baos.toByteArray(), toSave.getStudyContainer());
        sessionKeyObject.setDescription(session.getVisibleName());
        sessionKeyObject.setStudyOrdering(session.getStudyOrdering());
        sessionKeyObject.setSessionKeyObjectSOPInstanceUIDs(session.getSessionKeyObjectSOPInstanceUIDs());
        sessionKeyObject.setAdditionalSnapshotInformation(session.getAdditionalSnapshotInformation());
        sessionKeyObject.set4DInformation(session.get4DInformation());
        sessionKeyObject.setExtensions(session.getExtensions());
        // add to the SessionKeyObject the references to all objects belonging to the session
        collectReferences(session, sessionKeyObject);
        IStudyData studyRef = getStudyRef(session);
        IDataInfo dataInfo = studyRef.getQueryObject();
        Attributes sessionSeriesAttrs = sessionSeries.getDicomObject();
        // Each value comes from the first series of the base study; a missing value leaves its
        // attribute unset.
        PersonName refPhysician = DicomUtils.getPersonNameFromFirstSeries(dataInfo, Tag.ReferringPhysicianName);
        if (refPhysician != null) {
            sessionSeriesAttrs.setString(Tag.ReferringPhysicianName, VR.PN, refPhysician.toString());
        }
        // The request sequence always gets exactly one item, even when neither requesting value is
        // found.
        Sequence reqSeq = sessionSeriesAttrs.newSequence(Tag.RequestAttributesSequence, 1);
        Attributes request = new Attributes();
        reqSeq.add(request);
        String reqService = DicomUtils.getStringFromFirstSeries(dataInfo, Tag.RequestingService);
        if (reqService != null) {
            request.setString(Tag.RequestingService, VR.LO, reqService);
        }
        String reqPhysician = DicomUtils.getStringFromFirstSeries(dataInfo, Tag.RequestingPhysician);
        if (reqPhysician != null) {
            request.setString(Tag.RequestingPhysician, VR.PN, reqPhysician);
        }
        String institutionName = DicomUtils.getStringFromFirstSeries(dataInfo, Tag.InstitutionName);
        if (institutionName != null) {
            sessionSeriesAttrs.setString(Tag.InstitutionName, VR.LO, institutionName);
        }
        String institutionalDepartmentName = DicomUtils.getStringFromFirstSeries(dataInfo, Tag.InstitutionalDepartmentName);
        if (institutionalDepartmentName != null) {
            sessionSeriesAttrs.setString(Tag.InstitutionalDepartmentName, VR.LO, institutionalDepartmentName);
        }
        // The dataset is replaced by the one built from the SessionKeyObject, so TransferSyntaxUID
        // is set on the new dataset afterwards.
        kod.setDicomObject(sessionKeyObject.toDataset(kod));
        kod.getDicomObject().setString(Tag.TransferSyntaxUID, VR.UI, UID.ExplicitVRLittleEndian);        
        // Storing the key object on the session sends the next writeSession call down the update
        // path.
        session.setSessionKeyObject(sessionKeyObject, kod);
        return new SaveData(studyRef, kod);
    }

    private SaveData updateSession(Session toSave) throws IOException {
        IKeyObjectData kod = toSave.getKeyObjectData();
        IObjectInfo objectInfo = (IObjectInfo) kod.getQueryObject();
        IStudyInfo studyInfo = objectInfo.getSeries().getStudy();
        // In this case the stored instance is deleted and a new key object is written into the
        // same study, found or created by the old study key, so it gets new series and instance
        // data.
        if (isInferredStoreTargetNodeIMPAXEE3xArchive(studyInfo)) {
            IStudyData sessionStudy = toSave.getPatient().getPatientData().getOrCreateStudyData(studyInfo.getKey());
            DeletionUtils.deleteInstances(Collections.singletonList(objectInfo));
            return writeSession(toSave, sessionStudy);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        SessionStorageData session = toSave.write(out);
        // Reuses the key object kept from the previous save and refreshes its data from the new
        // snapshot, including the temporary-merge patient key.
        SessionKeyObject sessionKeyObject = session.getSessionKeyObject();
        sessionKeyObject.setStudyContainer(toSave.getStudyContainer());
        sessionKeyObject.setSessionData(baos.toByteArray());
        sessionKeyObject.setPatientKeyIfTemporaryMerged(session.getPatientKeyIfTemporaryMerged());
        sessionKeyObject.setStudyOrdering(session.getStudyOrdering());
        sessionKeyObject.setSessionKeyObjectSOPInstanceUIDs(session.getSessionKeyObjectSOPInstanceUIDs());
        sessionKeyObject.setAdditionalSnapshotInformation(session.getAdditionalSnapshotInformation());
        sessionKeyObject.set4DInformation(session.get4DInformation());
        sessionKeyObject.setExtensions(session.getExtensions());
        // References are cleared first so that objects no longer in the session are not kept in
        // the rewritten key object.
        sessionKeyObject.clearReferences();
        // add to the SessionKeyObject the references to all objects belonging to the session
        collectReferences(session, sessionKeyObject);
        IStudyData study = getStudyRef(session);
        // Unlike a first save, the series attributes copied from the base study are not set again
        // here.
        kod.setDicomObject(sessionKeyObject.toDataset(kod));
        // drop the cached dataset of the rewritten key object
        DicomCacheFactory.getInstance().getDicomCache().removeDataset(kod.getDicomObject().getString(Tag.StudyInstanceUID), kod.getSOPInstanceUID());
        return new SaveData(study, kod);
    }

    private boolean isInferredStoreTargetNodeIMPAXEE3xArchive(IStudyInfo study) {
        return DicomNodeTypeUtils.isIMPAXEE3xArchive(StoreProviderFactory.getInstance().getStoreProvider().inferStoreTargetNode(study));
    }

    private IStudyData getStudyRef(SessionStorageData session) {
        try {
            // Any exception from the active hanging lookup is logged and replaced by the first
            // study of the session's base study group.
            return HangingUtil.getFirstBaseStudy(DataSelectionManager.getInstance().getActiveHanging());
        } catch (Exception e) {
            log.warn("Failed to determine base study", e);
            return session.getSessionBaseStudy().getStudies().get(0); // just take first available one
        }
    }

    private void collectReferences(SessionStorageData session, SessionKeyObject sessionKeyObject) {
        // References come from the objects of every filtered display set, then from the filtered
        // additional objects.
        for (ISessionDisplaySet sessionDisplaySet : session.getSessionDisplaySets()) {
            collectReferences(sessionDisplaySet.getSessionObjects(), sessionKeyObject);
        }
        collectReferences(session.getAdditionalObjects(), sessionKeyObject);
    }

    private void collectReferences(Iterable<SessionObject> toAdd, SessionKeyObject sessionKeyObject) {
        for (SessionObject sessionObject : toAdd) {
            String studyUID = sessionObject.getStudyUID();
            String seriesUID = sessionObject.getSeriesUID();
            String sopInstanceUID = sessionObject.getInstanceUID();
            String classUID = sessionObject.getClassUID();
            // Each reference carries class, instance, series and study UIDs in that argument
            // order; the last argument is always null here.
            sessionKeyObject.insertReference(classUID, sopInstanceUID, seriesUID, studyUID, null);
        }
    }

}
