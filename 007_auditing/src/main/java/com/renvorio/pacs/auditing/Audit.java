package com.renvorio.pacs.auditing;

import java.util.Calendar;

import org.dcm4che3.audit.AuditMessages;
import org.dcm4che3.audit.EventIdentification;
import org.dcm4che3.audit.EventIdentificationBuilder;

/**
 * A utility class for giving global access to an {@link IAuditing} instance.
 *
 */
public abstract class Audit {

	/**
	 * Created once at class load and shared by every caller; getInstance never returns null.
	 */
	private static final IAuditing INSTANCE = new Auditing();
	
	/**
	 * Return a global {@link IAuditing} instance.
	 * 
	 * @return An {@link IAuditing} instance
	 */
	public static IAuditing getInstance(){
		return INSTANCE;
	}
	
	public static EventIdentification createEventIdentification(
			AuditMessages.EventID eventID, String eventActionCode, Calendar eventDateTime,
			String outcome, String outcomeDescription,
			AuditMessages.EventTypeCode... eventTypeCodes) {
		// A null eventDateTime is replaced by the current time, so callers may omit it;
		// outcomeDescription and eventTypeCodes go to the builder unchanged.
		return AuditMessages
				.toEventIdentification(new EventIdentificationBuilder.Builder(
						eventID,
						eventActionCode,
						eventDateTime == null ? Calendar.getInstance()
								: eventDateTime, outcome)
						.outcomeDesc(outcomeDescription)
						.eventTypeCode(eventTypeCodes).build());
	}
}
