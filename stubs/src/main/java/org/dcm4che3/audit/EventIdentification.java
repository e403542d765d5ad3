/*
 * The project's replacement of org.dcm4che3.audit.EventIdentification, written from the project's callers:
 * what happened, when, with which outcome (PS3.15 A.5).
 */
package org.dcm4che3.audit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventIdentification {

    private EventID eventID;
    private String eventActionCode;
    private Calendar eventDateTime;
    private String eventOutcomeIndicator;
    private String eventOutcomeDescription;
    private final List<EventTypeCode> eventTypeCode = new ArrayList<EventTypeCode>();

    public EventID getEventID() {
        return eventID;
    }

    public void setEventID(EventID eventID) {
        this.eventID = eventID;
    }

    public String getEventActionCode() {
        return eventActionCode;
    }

    public void setEventActionCode(String eventActionCode) {
        this.eventActionCode = eventActionCode;
    }

    public Calendar getEventDateTime() {
        return eventDateTime;
    }

    public void setEventDateTime(Calendar eventDateTime) {
        this.eventDateTime = eventDateTime;
    }

    public String getEventOutcomeIndicator() {
        return eventOutcomeIndicator;
    }

    public void setEventOutcomeIndicator(String eventOutcomeIndicator) {
        this.eventOutcomeIndicator = eventOutcomeIndicator;
    }

    public String getEventOutcomeDescription() {
        return eventOutcomeDescription;
    }

    public void setEventOutcomeDescription(String eventOutcomeDescription) {
        this.eventOutcomeDescription = eventOutcomeDescription;
    }

    public List<EventTypeCode> getEventTypeCode() {
        return eventTypeCode;
    }
}
