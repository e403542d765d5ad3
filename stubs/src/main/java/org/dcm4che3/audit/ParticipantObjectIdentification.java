/*
 * The project's replacement of org.dcm4che3.audit.ParticipantObjectIdentification, written from the project's callers:
 * a participant object (patient, study, ...) of an audit message (PS3.15 A.5).
 */
package org.dcm4che3.audit;

import java.util.ArrayList;
import java.util.List;

public class ParticipantObjectIdentification {

    private String participantObjectID;
    private ParticipantObjectIDTypeCode participantObjectIDTypeCode;
    private String participantObjectTypeCode;
    private String participantObjectTypeCodeRole;
    private String participantObjectDataLifeCycle;
    private String participantObjectSensitivity;
    private String participantObjectName;
    private byte[] participantObjectQuery;
    private ParticipantObjectDescription participantObjectDescription;
    private final List<String[]> participantObjectDetail = new ArrayList<String[]>();

    public String getParticipantObjectID() {
        return participantObjectID;
    }

    public void setParticipantObjectID(String participantObjectID) {
        this.participantObjectID = participantObjectID;
    }

    public ParticipantObjectIDTypeCode getParticipantObjectIDTypeCode() {
        return participantObjectIDTypeCode;
    }

    public void setParticipantObjectIDTypeCode(ParticipantObjectIDTypeCode code) {
        this.participantObjectIDTypeCode = code;
    }

    public String getParticipantObjectTypeCode() {
        return participantObjectTypeCode;
    }

    public void setParticipantObjectTypeCode(String participantObjectTypeCode) {
        this.participantObjectTypeCode = participantObjectTypeCode;
    }

    public String getParticipantObjectTypeCodeRole() {
        return participantObjectTypeCodeRole;
    }

    public void setParticipantObjectTypeCodeRole(String participantObjectTypeCodeRole) {
        this.participantObjectTypeCodeRole = participantObjectTypeCodeRole;
    }

    public String getParticipantObjectDataLifeCycle() {
        return participantObjectDataLifeCycle;
    }

    public void setParticipantObjectDataLifeCycle(String participantObjectDataLifeCycle) {
        this.participantObjectDataLifeCycle = participantObjectDataLifeCycle;
    }

    public String getParticipantObjectSensitivity() {
        return participantObjectSensitivity;
    }

    public void setParticipantObjectSensitivity(String participantObjectSensitivity) {
        this.participantObjectSensitivity = participantObjectSensitivity;
    }

    public String getParticipantObjectName() {
        return participantObjectName;
    }

    public void setParticipantObjectName(String participantObjectName) {
        this.participantObjectName = participantObjectName;
    }

    public byte[] getParticipantObjectQuery() {
        return participantObjectQuery;
    }

    public void setParticipantObjectQuery(byte[] participantObjectQuery) {
        this.participantObjectQuery = participantObjectQuery;
    }

    public ParticipantObjectDescription getParticipantObjectDescription() {
        return participantObjectDescription;
    }

    public void setParticipantObjectDescription(ParticipantObjectDescription description) {
        this.participantObjectDescription = description;
    }

    /** type/value pairs of ParticipantObjectDetail elements. */
    public List<String[]> getParticipantObjectDetail() {
        return participantObjectDetail;
    }
}
