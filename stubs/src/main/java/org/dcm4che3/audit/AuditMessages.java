/*
 * The project's replacement of org.dcm4che3.audit.AuditMessages, written from the project's
 * callers: the DICOM audit codes (PS3.15 A.5, PS3.16 CID 400-405 "DCM" codes), factory methods
 * for parts of a message, and the message's XML form (PS3.15 A.5.1 schema element names).
 */
package org.dcm4che3.audit;

import java.text.SimpleDateFormat;
import java.util.Calendar;


public class AuditMessages {

    private AuditMessages() {
    }

    public static final class EventActionCode {
        public static final String Create = "C";
        public static final String Read = "R";
        public static final String Update = "U";
        public static final String Delete = "D";
        public static final String Execute = "E";

        private EventActionCode() {
        }
    }

    public static final class EventOutcomeIndicator {
        public static final String Success = "0";
        public static final String MinorFailure = "4";
        public static final String SeriousFailure = "8";
        public static final String MajorFailure = "12";

        private EventOutcomeIndicator() {
        }
    }

    public static class EventID extends org.dcm4che3.audit.EventID {
        public static final EventID ApplicationActivity = new EventID("110100", "DCM", "Application Activity");
        public static final EventID AuditLogUsed = new EventID("110101", "DCM", "Audit Log Used");
        public static final EventID BeginTransferringDICOMInstances = new EventID("110102", "DCM",
                "Begin Transferring DICOM Instances");
        public static final EventID DICOMInstancesAccessed = new EventID("110103", "DCM", "DICOM Instances Accessed");
        public static final EventID DICOMInstancesTransferred = new EventID("110104", "DCM",
                "DICOM Instances Transferred");
        public static final EventID DICOMStudyDeleted = new EventID("110105", "DCM", "DICOM Study Deleted");
        public static final EventID Export = new EventID("110106", "DCM", "Export");
        public static final EventID Import = new EventID("110107", "DCM", "Import");
        public static final EventID NetworkEntry = new EventID("110108", "DCM", "Network Entry");
        public static final EventID OrderRecord = new EventID("110109", "DCM", "Order Record");
        public static final EventID PatientRecord = new EventID("110110", "DCM", "Patient Record");
        public static final EventID ProcedureRecord = new EventID("110111", "DCM", "Procedure Record");
        public static final EventID Query = new EventID("110112", "DCM", "Query");
        public static final EventID SecurityAlert = new EventID("110113", "DCM", "Security Alert");
        public static final EventID UserAuthentication = new EventID("110114", "DCM", "User Authentication");

        public EventID(String code, String codeSystemName, String originalText) {
            super(code, codeSystemName, originalText);
        }
    }

    public static class EventTypeCode extends org.dcm4che3.audit.EventTypeCode {
        public static final EventTypeCode ApplicationStart = new EventTypeCode("110120", "DCM", "Application Start");
        public static final EventTypeCode ApplicationStop = new EventTypeCode("110121", "DCM", "Application Stop");
        public static final EventTypeCode Login = new EventTypeCode("110122", "DCM", "Login");
        public static final EventTypeCode Logout = new EventTypeCode("110123", "DCM", "Logout");
        public static final EventTypeCode Attach = new EventTypeCode("110124", "DCM", "Attach");
        public static final EventTypeCode Detach = new EventTypeCode("110125", "DCM", "Detach");
        public static final EventTypeCode NodeAuthentication = new EventTypeCode("110126", "DCM", "Node Authentication");
        public static final EventTypeCode EmergencyOverrideStarted = new EventTypeCode("110127", "DCM",
                "Emergency Override Started");
        public static final EventTypeCode NetworkConfiguration = new EventTypeCode("110128", "DCM",
                "Network Configuration");
        public static final EventTypeCode SecurityConfiguration = new EventTypeCode("110129", "DCM",
                "Security Configuration");
        public static final EventTypeCode HardwareConfiguration = new EventTypeCode("110130", "DCM",
                "Hardware Configuration");
        public static final EventTypeCode SoftwareConfiguration = new EventTypeCode("110131", "DCM",
                "Software Configuration");
        public static final EventTypeCode UseOfRestrictedFunction = new EventTypeCode("110132", "DCM",
                "Use of Restricted Function");
        public static final EventTypeCode AuditRecordingStopped = new EventTypeCode("110133", "DCM",
                "Audit Recording Stopped");
        public static final EventTypeCode AuditRecordingStarted = new EventTypeCode("110134", "DCM",
                "Audit Recording Started");
        public static final EventTypeCode ObjectSecurityAttributesChanged = new EventTypeCode("110135", "DCM",
                "Object Security Attributes Changed");
        public static final EventTypeCode SecurityRolesChanged = new EventTypeCode("110136", "DCM",
                "Security Roles Changed");
        public static final EventTypeCode UserSecurityAttributesChanged = new EventTypeCode("110137", "DCM",
                "User security Attributes Changed");
        public static final EventTypeCode EmergencyOverrideStopped = new EventTypeCode("110138", "DCM",
                "Emergency Override Stopped");

        public EventTypeCode(String code, String codeSystemName, String originalText) {
            super(code, codeSystemName, originalText);
        }
    }

    public static class RoleIDCode extends org.dcm4che3.audit.RoleIDCode {
        public static final RoleIDCode Application = new RoleIDCode("110150", "DCM", "Application");
        public static final RoleIDCode ApplicationLauncher = new RoleIDCode("110151", "DCM", "Application Launcher");
        public static final RoleIDCode Destination = new RoleIDCode("110152", "DCM", "Destination Role ID");
        public static final RoleIDCode Source = new RoleIDCode("110153", "DCM", "Source Role ID");
        public static final RoleIDCode DestinationMedia = new RoleIDCode("110154", "DCM", "Destination Media");
        public static final RoleIDCode SourceMedia = new RoleIDCode("110155", "DCM", "Source Media");

        public RoleIDCode(String code, String codeSystemName, String originalText) {
            super(code, codeSystemName, originalText);
        }
    }

    public static class ParticipantObjectIDTypeCode extends org.dcm4che3.audit.ParticipantObjectIDTypeCode {
        public static final ParticipantObjectIDTypeCode MedicalRecordNumber = new ParticipantObjectIDTypeCode("1",
                "RFC-3881", "Medical Record Number");
        public static final ParticipantObjectIDTypeCode PatientNumber = new ParticipantObjectIDTypeCode("2",
                "RFC-3881", "Patient Number");
        public static final ParticipantObjectIDTypeCode EncounterNumber = new ParticipantObjectIDTypeCode("3",
                "RFC-3881", "Encounter Number");
        public static final ParticipantObjectIDTypeCode ReportNumber = new ParticipantObjectIDTypeCode("9",
                "RFC-3881", "Report Number");
        public static final ParticipantObjectIDTypeCode URI = new ParticipantObjectIDTypeCode("12", "RFC-3881", "URI");
        public static final ParticipantObjectIDTypeCode StudyInstanceUID = new ParticipantObjectIDTypeCode("110180",
                "DCM", "Study Instance UID");
        public static final ParticipantObjectIDTypeCode SOPClassUID = new ParticipantObjectIDTypeCode("110181", "DCM",
                "SOP Class UID");
        public static final ParticipantObjectIDTypeCode NodeID = new ParticipantObjectIDTypeCode("110182", "DCM",
                "Node ID");

        public ParticipantObjectIDTypeCode(String code, String codeSystemName, String originalText) {
            super(code, codeSystemName, originalText);
        }
    }

    public static class AuditSourceTypeCode extends org.dcm4che3.audit.AuditSourceTypeCode {
        public static final AuditSourceTypeCode EndUserDisplayDevice = new AuditSourceTypeCode("1");
        public static final AuditSourceTypeCode DataAcquisitionDevice = new AuditSourceTypeCode("2");
        public static final AuditSourceTypeCode WebServerProcess = new AuditSourceTypeCode("3");
        public static final AuditSourceTypeCode ApplicationServerProcess = new AuditSourceTypeCode("4");
        public static final AuditSourceTypeCode DatabaseServerProcess = new AuditSourceTypeCode("5");
        public static final AuditSourceTypeCode SecurityServerProcess = new AuditSourceTypeCode("6");
        public static final AuditSourceTypeCode NetworkComponent = new AuditSourceTypeCode("7");
        public static final AuditSourceTypeCode OperatingSoftware = new AuditSourceTypeCode("8");
        public static final AuditSourceTypeCode Other = new AuditSourceTypeCode("9");

        public AuditSourceTypeCode(String code) {
            super(code, null, null);
        }

        public AuditSourceTypeCode(String code, String codeSystemName, String originalText) {
            super(code, codeSystemName, originalText);
        }
    }

    // ---------------------------------------------------------------- factories

    /** The Alternative User ID of an AE: "AETITLES=" with the titles separated by ';' (PS3.15 A.5.2). */
    public static String alternativeUserIDForAETitle(String... aets) {
        if (aets == null || aets.length == 0)
            return null;
        StringBuilder sb = new StringBuilder("AETITLES=");
        for (int i = 0; i < aets.length; i++) {
            if (i > 0)
                sb.append(';');
            sb.append(aets[i]);
        }
        return sb.toString();
    }

    public static ParticipantObjectContainsStudy createParticipantObjectContainsStudy(String... studyUIDs) {
        ParticipantObjectContainsStudy study = new ParticipantObjectContainsStudy();
        for (String uid : studyUIDs) {
            StudyIDs ids = new StudyIDs();
            ids.setUID(uid);
            study.getStudyIDs().add(ids);
        }
        return study;
    }

    public static Accession createAccession(String accessionNumber) {
        Accession accession = new Accession();
        accession.setNumber(accessionNumber);
        return accession;
    }

    public static EventIdentification createEventIdentification(org.dcm4che3.audit.EventID eventID,
            String action, Calendar eventDateTime, String outcome, String outcomeDescription,
            org.dcm4che3.audit.EventTypeCode... types) {
        EventIdentification ei = new EventIdentification();
        ei.setEventID(eventID);
        ei.setEventActionCode(action);
        ei.setEventDateTime(eventDateTime != null ? eventDateTime : Calendar.getInstance());
        ei.setEventOutcomeIndicator(outcome);
        ei.setEventOutcomeDescription(outcomeDescription);
        if (types != null)
            for (org.dcm4che3.audit.EventTypeCode type : types)
                ei.getEventTypeCode().add(type);
        return ei;
    }

    public static EventIdentification toEventIdentification(EventIdentificationBuilder b) {
        return createEventIdentification(b.eventID, b.eventActionCode, b.eventDateTime, b.outcome, b.outcomeDesc,
                b.eventTypeCodes);
    }

    // ---------------------------------------------------------------- XML

    /** The message as XML (PS3.15 A.5.1 element and attribute names), indented when asked. */
    public static String toXML(AuditMessage msg, boolean indent) {
        // The library's AuditMessages.toXML marshals the message with JAXB onto an OutputStream;
        // this stub instead returns a String built by hand with the Xml writer below, and it
        // writes no XML declaration.
        Xml x = new Xml(indent);
        x.start("AuditMessage");
        EventIdentification ei = msg.getEventIdentification();
        if (ei != null) {
            x.start("EventIdentification", "EventActionCode", ei.getEventActionCode(), "EventDateTime",
                    format(ei.getEventDateTime()), "EventOutcomeIndicator", ei.getEventOutcomeIndicator());
            code(x, "EventID", ei.getEventID());
            for (org.dcm4che3.audit.EventTypeCode c : ei.getEventTypeCode())
                code(x, "EventTypeCode", c);
            x.text("EventOutcomeDescription", ei.getEventOutcomeDescription());
            x.end("EventIdentification");
        }
        for (ActiveParticipant ap : msg.getActiveParticipant()) {
            x.start("ActiveParticipant", "UserID", ap.getUserID(), "AlternativeUserID", ap.getAlternativeUserID(),
                    "UserName", ap.getUserName(), "UserIsRequestor", String.valueOf(ap.isUserIsRequestor()),
                    "NetworkAccessPointID", ap.getNetworkAccessPointID(), "NetworkAccessPointTypeCode",
                    ap.getNetworkAccessPointTypeCode());
            for (org.dcm4che3.audit.RoleIDCode c : ap.getRoleIDCode())
                code(x, "RoleIDCode", c);
            x.end("ActiveParticipant");
        }
        for (AuditSourceIdentification asi : msg.getAuditSourceIdentification()) {
            x.start("AuditSourceIdentification", "AuditEnterpriseSiteID", asi.getAuditEnterpriseSiteID(),
                    "AuditSourceID", asi.getAuditSourceID());
            for (org.dcm4che3.audit.AuditSourceTypeCode c : asi.getAuditSourceTypeCode())
                code(x, "AuditSourceTypeCode", c);
            x.end("AuditSourceIdentification");
        }
        for (ParticipantObjectIdentification poi : msg.getParticipantObjectIdentification()) {
            x.start("ParticipantObjectIdentification", "ParticipantObjectID", poi.getParticipantObjectID(),
                    "ParticipantObjectTypeCode", poi.getParticipantObjectTypeCode(), "ParticipantObjectTypeCodeRole",
                    poi.getParticipantObjectTypeCodeRole(), "ParticipantObjectDataLifeCycle",
                    poi.getParticipantObjectDataLifeCycle(), "ParticipantObjectSensitivity",
                    poi.getParticipantObjectSensitivity());
            code(x, "ParticipantObjectIDTypeCode", poi.getParticipantObjectIDTypeCode());
            x.text("ParticipantObjectName", poi.getParticipantObjectName());
            if (poi.getParticipantObjectQuery() != null)
                x.text("ParticipantObjectQuery",
                        java.util.Base64.getEncoder().encodeToString(poi.getParticipantObjectQuery()));
            for (String[] d : poi.getParticipantObjectDetail())
                x.empty("ParticipantObjectDetail", "type", d[0], "value", d[1]);
            ParticipantObjectDescription pod = poi.getParticipantObjectDescription();
            if (pod != null) {
                x.start("ParticipantObjectDescription");
                for (Accession a : pod.getAccession())
                    x.empty("Accession", "Number", a.getNumber());
                for (String cuid : pod.getSOPClasses())
                    x.empty("SOPClass", "UID", cuid);
                for (ParticipantObjectContainsStudy s : pod.getParticipantObjectContainsStudy()) {
                    x.start("ParticipantObjectContainsStudy");
                    for (StudyIDs ids : s.getStudyIDs())
                        x.empty("StudyIDs", "UID", ids.getUID());
                    x.end("ParticipantObjectContainsStudy");
                }
                if (pod.isEncrypted() != null)
                    x.text("Encrypted", pod.isEncrypted().toString());
                if (pod.isAnonymized() != null)
                    x.text("Anonymized", pod.isAnonymized().toString());
                x.end("ParticipantObjectDescription");
            }
            x.end("ParticipantObjectIdentification");
        }
        x.end("AuditMessage");
        return x.toString();
    }

    private static void code(Xml x, String name, AuditCode c) {
        if (c != null)
            x.empty(name, "csd-code", c.getCsdCode(), "codeSystemName", c.getCodeSystemName(), "originalText",
                    c.getOriginalText());
    }

    private static String format(Calendar cal) {
        if (cal == null)
            return null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        f.setTimeZone(cal.getTimeZone());
        return f.format(cal.getTime());
    }

    /** A small XML writer: escaped attribute values, attributes with null values left out. */
    private static final class Xml {
        private final StringBuilder sb = new StringBuilder();
        private final boolean indent;
        private int depth;

        Xml(boolean indent) {
            this.indent = indent;
        }

        private void open(String name, String[] attrs) {
            if (indent) {
                if (sb.length() > 0)
                    sb.append('\n');
                for (int i = 0; i < depth; i++)
                    sb.append("  ");
            }
            sb.append('<').append(name);
            for (int i = 0; i + 1 < attrs.length; i += 2)
                if (attrs[i + 1] != null)
                    sb.append(' ').append(attrs[i]).append("=\"").append(escape(attrs[i + 1])).append('"');
        }

        void start(String name, String... attrs) {
            open(name, attrs);
            sb.append('>');
            depth++;
        }

        void empty(String name, String... attrs) {
            open(name, attrs);
            sb.append("/>");
        }

        void text(String name, String text) {
            if (text == null)
                return;
            open(name, new String[0]);
            sb.append('>').append(escape(text)).append("</").append(name).append('>');
        }

        void end(String name) {
            depth--;
            if (indent) {
                sb.append('\n');
                for (int i = 0; i < depth; i++)
                    sb.append("  ");
            }
            sb.append("</").append(name).append('>');
        }

        private static String escape(String s) {
            StringBuilder e = new StringBuilder(s.length());
            for (char c : s.toCharArray()) {
                switch (c) {
                case '<': e.append("&lt;"); break;
                case '>': e.append("&gt;"); break;
                case '&': e.append("&amp;"); break;
                case '"': e.append("&quot;"); break;
                default:
                    if (c < 0x20 && c != '\n' && c != '\r' && c != '\t')
                        e.append(' ');
                    else
                        e.append(c);
                }
            }
            return e.toString();
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }

}
