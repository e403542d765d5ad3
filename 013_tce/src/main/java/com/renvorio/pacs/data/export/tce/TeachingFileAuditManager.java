/*
 * Builds and sends DICOM audit messages for teaching file creation and viewing. A singleton,
 * created lazily, reads the teaching file configuration to set up an alternative audit channel,
 * with TLS from the certificate provider when configured. Creation events go to the default Audit
 * instance and, when usable, to that channel; view events go only to the channel. Each public log
 * method first checks that auditing is enabled, and failures while building or sending a message
 * are logged as warnings rather than thrown.
 */
package com.renvorio.pacs.data.export.tce;

import com.renvorio.pacs.auditing.Audit;
import com.renvorio.pacs.auditing.IAuditing;
import com.renvorio.pacs.base.util.PersonNameUtilities;
import com.renvorio.pacs.data.dicom.lw.datainfo.AbstractDicomDataInfoNode;
import com.renvorio.pacs.data.shared.certificate.CertificateFactory;
import com.renvorio.pacs.data.shared.certificate.ICertificateProvider;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dcm4che3.audit.ActiveParticipant;
import org.dcm4che3.audit.AuditMessage;
import org.dcm4che3.audit.AuditMessages;
import org.dcm4che3.audit.EventIdentification;
import org.dcm4che3.audit.ParticipantObjectContainsStudy;
import org.dcm4che3.audit.ParticipantObjectDescription;
import org.dcm4che3.audit.ParticipantObjectIdentification;
import org.dcm4che3.audit.RoleIDCode;
import org.dcm4che3.audit.StudyIDs;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Tag;

public class TeachingFileAuditManager {
    
    private static final ALogger log = ALogger.getLogger(TeachingFileAuditManager.class);
    
    private static TeachingFileAuditManager instance;
    /**
     * Alternative audit channel built from the configured application name, host, port and
     * protocol; isUseable is checked before each use.
     */
    private IAuditing delegate;

    /**
     * Runs only on the first getInstance call. TLS is switched on only when configured, using the
     * trust and key managers of the shared certificate provider and the configured cipher suites.
     */
    private TeachingFileAuditManager() {
        ITeachingFileConfig config = TCEProviderFactory.getInstance().getConfiguration();
        delegate = Audit.getInstance().createAlternativeAuditing(config.getAuditApplicationName(), config.getAuditHost(), config.getAuditPort(), config.getAuditProtocol());
        if (config.isAuditTLSEnabled()) {
            ICertificateProvider provider = CertificateFactory.getProvider();
            delegate.setTLSEnabled(provider.getTrustManager(), provider.getKeyManager(), config.getTLSCipherSuites());
        }
    }

    public static final synchronized TeachingFileAuditManager getInstance() {
        if (instance == null)
            instance = new TeachingFileAuditManager();
        return instance;
    }

    /**
     * Collects patients and study UIDs once, then sends an Export event to the default audit. If
     * the delegate is usable, it also receives a freshly built message with the same content. A
     * null sourceNode means no source participant is recorded.
     */
    public void logTFCreated(TeachingFile<Attributes> tf, IDataInfoSource sourceNode) {
        if (TCEProviderFactory.getInstance().getConfiguration().isAuditingEnabled()) {
            try {
                List<Attributes> patients = getPatients(tf);
                List<String> studyUIDs = getStudyUIDs(tf);
                IDicomNode targetNode = tf.getTargetNode();
                AuditMessage msg = createTFCreatedMessage(patients, studyUIDs, sourceNode, targetNode);
                // The default audit is attempted first; if it throws, the delegate is not reached,
                // because the catch covers both sends.
                Audit.getInstance().logAuditMessage(msg, AuditMessages.EventOutcomeIndicator.Success);
                if (delegate.isUseable()) {
                    msg = createTFCreatedMessage(patients, studyUIDs, sourceNode, targetNode);
                    delegate.logAuditMessage(msg, AuditMessages.EventOutcomeIndicator.Success);
                }
            } catch (Exception e) {
                log.warn("Unable to log teaching-file created event!", e);
            }
        }
    }

    /**
     * Records a DICOM instances accessed event listing the studies the teaching file references;
     * unlike creation, nothing goes to the default audit instance.
     */
    public void logTFViewed(TeachingFile<TeachingFile.ObjectReference> tf) {
        if (TCEProviderFactory.getInstance().getConfiguration().isAuditingEnabled()) {
            try {
                if (delegate.isUseable())
                    delegate.logAuditMessage(createTFViewedMessage(tf, getStudyUIDs2(tf), false), AuditMessages.EventOutcomeIndicator.Success);
            } catch (Exception e) {
                log.warn("Unable to log teaching-file viewed event!", e);
            }
        }
    }

    /**
     * Same as logTFViewed, but takes the study UIDs from object infos instead of object
     * references.
     */
    public void logTFImagesViewed(TeachingFile<IObjectInfo> tf) {
        if (TCEProviderFactory.getInstance().getConfiguration().isAuditingEnabled()) {
            try {
                if (delegate.isUseable())
                    delegate.logAuditMessage(createTFViewedMessage(tf, getStudyUIDs3(tf), true), AuditMessages.EventOutcomeIndicator.Success);
            } catch (Exception e) {
                log.warn("Unable to log teaching-file viewed event!", e);
            }
        }
    }

    /**
     * Returns study UIDs in first-seen order without duplicates, starting with the ATFI_STUID
     * client property when it is set. For example, property A and references to studies A, B, B
     * give [A, B]. Null UIDs are skipped.
     */
    private List<String> getStudyUIDs(TeachingFile<Attributes> tf) {
        List<String> uids = new ArrayList<String>();
        String stuid = (String) tf.getClientProperty(TeachingFile.ClientProperty.ATFI_STUID);
        if (stuid != null)
            uids.add(stuid);
        for (Attributes ref : tf.getReferencedObjects()) {
            String uid = ref.getString(Tag.StudyInstanceUID);
            if (uid != null && !uids.contains(uid))
                uids.add(uid);
        }
        return uids;
    }

    /**
     * Same ordering and duplicate rules as getStudyUIDs, reading the studyUID field of each object
     * reference.
     */
    private List<String> getStudyUIDs2(TeachingFile<TeachingFile.ObjectReference> tf) {
        List<String> uids = new ArrayList<String>();
        String stuid = (String) tf.getClientProperty(TeachingFile.ClientProperty.ATFI_STUID);
        if (stuid != null)
            uids.add(stuid);
        for (TeachingFile.ObjectReference ref : tf.getReferencedObjects()) {
            String uid = ref.studyUID;
            if (uid != null && !uids.contains(uid))
                uids.add(uid);
        }
        return uids;
    }

    /**
     * Same ordering and duplicate rules as getStudyUIDs, reading getStudyUID of each object info.
     */
    private List<String> getStudyUIDs3(TeachingFile<IObjectInfo> tf) {
        List<String> uids = new ArrayList<String>();
        String stuid = (String) tf.getClientProperty(TeachingFile.ClientProperty.ATFI_STUID);
        if (stuid != null)
            uids.add(stuid);
        for (IObjectInfo ref : tf.getReferencedObjects()) {
            String uid = ref.getStudyUID();
            if (uid != null && !uids.contains(uid))
                uids.add(uid);
        }
        return uids;
    }

    /**
     * The event time is the current time. Only the study list is added, with no active
     * participants and no patients.
     */
    private AuditMessage createTFViewedMessage(TeachingFile<?> tf, List<String> stuids, boolean withImages) {
        AuditMessage msg = new AuditMessage();
        EventIdentification id = Audit.createEventIdentification(
                AuditMessages.EventID.DICOMInstancesAccessed, 
                AuditMessages.EventActionCode.Read, 
                Calendar.getInstance(), 
                AuditMessages.EventOutcomeIndicator.Success, 
                null, 
                new AuditMessages.EventTypeCode[0]);
        msg.setEventIdentification(id);
        addStudies(msg, stuids);
        return msg;
    }
    
    /**
     * Adds one participant object per study UID, identified by study instance UID and also listed
     * in its description; a null list adds nothing.
     */
    private void addStudies(AuditMessage msg, List<String> studyUIDs) {
        if (studyUIDs != null) {
            for (String stuid : studyUIDs) {
                ParticipantObjectIdentification poi = 
                    new ParticipantObjectIdentification();
                ParticipantObjectDescription pod = 
                    new ParticipantObjectDescription();
                pod.setParticipantObjectContainsStudy(
                        createParticipantObjectContainsStudy(stuid));
                poi.setParticipantObjectDescription(pod);
                poi.setParticipantObjectID(stuid);
                poi.setParticipantObjectIDTypeCode(
                        AuditMessages.ParticipantObjectIDTypeCode.StudyInstanceUID);
                poi.setParticipantObjectTypeCode("2");
                poi.setParticipantObjectTypeCodeRole("3");
                msg.getParticipantObjectIdentification().add(poi);
            }
        }
    }
    
    private ParticipantObjectContainsStudy createParticipantObjectContainsStudy(
            String studyUID) {
        ParticipantObjectContainsStudy study = new ParticipantObjectContainsStudy();
        StudyIDs studyID = new StudyIDs();
        studyID.setUID(studyUID);
        study.getStudyIDs().add(studyID);
        return study;
    }

    /**
     * Unlike the viewed message, the event time is passed as null. Entries are added in the order
     * source, destination, patients, then studies.
     */
    private AuditMessage createTFCreatedMessage(List<Attributes> patients, List<String> stuids, IDataInfoSource sourceNode, IDicomNode targetNode) {
        AuditMessage msg = new AuditMessage();
        EventIdentification id = Audit.createEventIdentification(
                AuditMessages.EventID.Export, 
                AuditMessages.EventActionCode.Read, 
                null, 
                AuditMessages.EventOutcomeIndicator.Success, 
                null, 
                new AuditMessages.EventTypeCode[0]);
        msg.setEventIdentification(id);
        // source node info
        if (sourceNode instanceof AbstractDicomDataInfoNode) {
            addActiveParticipant(msg, null, ((AbstractDicomDataInfoNode)sourceNode).getDicomNode(), AuditMessages.RoleIDCode.Source);
        } else if (sourceNode != null) {
            ActiveParticipant source = new ActiveParticipant();
            source.setUserID(sourceNode.getSourceAET());
            source.setAlternativeUserID(AuditMessages.alternativeUserIDForAETitle(new String[] { sourceNode.getSourceAET() }));
            source.getRoleIDCode().add(AuditMessages.RoleIDCode.Source);
            msg.getActiveParticipant().add(source);
        }
        // target node info
        addActiveParticipant(msg, "TFA", targetNode, AuditMessages.RoleIDCode.Destination);
        addPatients(msg, patients);
        addStudies(msg, stuids);
        return msg;
    }

    /**
     * The node's toString becomes the user ID, its host the network access point, and its called
     * AE title the alternative user ID; a null node adds nothing.
     */
    private void addActiveParticipant(AuditMessage msg, 
            String userName, IDicomNode node, RoleIDCode roleID) {
        if (node != null) {
            ActiveParticipant participant = new ActiveParticipant();
            participant.setUserName(userName);
            participant.setUserID(node.toString());
            participant.setNetworkAccessPointID(node.getHost());
            participant.setAlternativeUserID(AuditMessages.alternativeUserIDForAETitle(new String[] { node.getCalledAET() }));
            participant.getRoleIDCode().add(roleID);
            msg.getActiveParticipant().add(participant);
        }
    }

    /**
     * Keeps the first referenced object for each patient, keyed by joining patient ID and issuer.
     * A missing value adds the text null, so ID 123 with no issuer gives the key 123null. Objects
     * whose attributes cannot be read are skipped.
     */
    private List<Attributes> getPatients(TeachingFile<Attributes> tf) {
        List<Attributes> list = tf.getReferencedObjects();
        Set<String> patientKeys = new HashSet<String>();
        List<Attributes> patients = new ArrayList<Attributes>(4);
        if (list != null) {
            for (Attributes o : list) {
                try {
                    String id = o.getString(Tag.PatientID);
                    String issuer = o.getString(Tag.IssuerOfPatientID);
                    String key = id + issuer;
                    if (!patientKeys.contains(key)) {
                        patientKeys.add(key);
                        patients.add(o);
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
        return patients;
    }

    /**
     * Each patient becomes a participant object identified by patient number. The name is
     * converted through PersonNameUtilities when present. If one patient's entry fails, that
     * patient is left out and the rest are still added.
     */
    private void addPatients(AuditMessage msg, List<Attributes> patients) {
        if (patients != null) {
            for (Attributes o : patients) {
                try {
                    String id = o.getString(Tag.PatientID);
                    String name = o.getString(Tag.PatientName);
                    if (name != null)
                        name = PersonNameUtilities.personNameToHRReverse(new PersonName(name));
                    ParticipantObjectIdentification poi = 
                        new ParticipantObjectIdentification();
                    poi.setParticipantObjectName(name);
                    poi.setParticipantObjectID(id);
                    poi.setParticipantObjectIDTypeCode(
                            AuditMessages.ParticipantObjectIDTypeCode.PatientNumber);
                    poi.setParticipantObjectTypeCode("1");
                    poi.setParticipantObjectTypeCodeRole("1");
                    msg.getParticipantObjectIdentification().add(poi);
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }
}
