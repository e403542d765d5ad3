/*
 * The project's replacement of org.dcm4che3.audit.AuditMessage, written from the project's callers:
 * the audit message model (PS3.15 A.5): event, participants, source, objects.
 */
package org.dcm4che3.audit;

import java.util.ArrayList;
import java.util.List;

public class AuditMessage {

    private EventIdentification eventIdentification;
    private final List<ActiveParticipant> activeParticipant = new ArrayList<ActiveParticipant>();
    private final List<AuditSourceIdentification> auditSourceIdentification = new ArrayList<AuditSourceIdentification>();
    private final List<ParticipantObjectIdentification> participantObjectIdentification = new ArrayList<ParticipantObjectIdentification>();

    public EventIdentification getEventIdentification() {
        return eventIdentification;
    }

    public void setEventIdentification(EventIdentification eventIdentification) {
        this.eventIdentification = eventIdentification;
    }

    public List<ActiveParticipant> getActiveParticipant() {
        return activeParticipant;
    }

    public List<AuditSourceIdentification> getAuditSourceIdentification() {
        return auditSourceIdentification;
    }

    public List<ParticipantObjectIdentification> getParticipantObjectIdentification() {
        return participantObjectIdentification;
    }

    @Override
    public String toString() {
        return AuditMessages.toXML(this, true);
    }
}
