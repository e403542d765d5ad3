/*
 * The project's replacement of org.dcm4che3.audit.EventIdentificationBuilder, written from the project's callers:
 * collects the parts of an EventIdentification (see AuditMessages.toEventIdentification).
 */
package org.dcm4che3.audit;

import java.util.Calendar;

public class EventIdentificationBuilder {

    final EventID eventID;
    final String eventActionCode;
    final Calendar eventDateTime;
    final String outcome;
    final String outcomeDesc;
    final EventTypeCode[] eventTypeCodes;

    private EventIdentificationBuilder(Builder b) {
        eventID = b.eventID;
        eventActionCode = b.eventActionCode;
        eventDateTime = b.eventDateTime;
        outcome = b.outcome;
        outcomeDesc = b.outcomeDesc;
        eventTypeCodes = b.eventTypeCodes;
    }

    public static class Builder {
        private final EventID eventID;
        private final String eventActionCode;
        private final Calendar eventDateTime;
        private final String outcome;
        private String outcomeDesc;
        private EventTypeCode[] eventTypeCodes = {};

        public Builder(EventID eventID, String eventActionCode, Calendar eventDateTime, String outcome) {
            this.eventID = eventID;
            this.eventActionCode = eventActionCode;
            this.eventDateTime = eventDateTime;
            this.outcome = outcome;
        }

        public Builder outcomeDesc(String outcomeDesc) {
            this.outcomeDesc = outcomeDesc;
            return this;
        }

        public Builder eventTypeCode(EventTypeCode... eventTypeCodes) {
            this.eventTypeCodes = eventTypeCodes != null ? eventTypeCodes : new EventTypeCode[0];
            return this;
        }

        public EventIdentificationBuilder build() {
            return new EventIdentificationBuilder(this);
        }
    }
}
