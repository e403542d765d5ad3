/*
 * Gives process-wide access to one IAuditing by lazily loading a concrete Audit subclass whose
 * name FactorySelector supplies for Audit's class name, then delegating to that subclass's
 * getInstanceInt. A static helper also builds dcm4che EventIdentification records for audit
 * messages.
 */
package com.renvorio.pacs.auditing;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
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
	 * The factory implementation chosen through FactorySelector; created at the first
	 * getInstance call.
	 */
	private static Audit implementation;
	
	/**
	 * Return a global {@link IAuditing} instance.
	 * 
	 * @return An {@link IAuditing} instance
	 */
	public static synchronized IAuditing getInstance(){
		// Initialization runs once inside this synchronized method, so concurrent first callers
		// cannot create two factories.
		if (implementation == null) {
			initialize();
		}
		return implementation.getInstanceInt();
	}

	/**
	 * Subclasses decide how the IAuditing instance is held and created.
	 */
	protected abstract IAuditing getInstanceInt();

	protected abstract void setInstanceInt(IAuditing auditing);

	private static synchronized void initialize() {
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(Audit.class.getName()));
			// The chosen class needs an accessible no-argument constructor and must extend Audit.
			implementation = (Audit) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			// Any reflective failure becomes unchecked, so getInstance callers see a
			// RuntimeException with the cause attached.
			throw new RuntimeException("failed to create factory " + Audit.class.getName(), e);
		}
	}
	
	public static EventIdentification createEventIdentification(
			AuditMessages.EventID eventID, String eventActionCode, Calendar eventDateTime,
			String outcome, String outcomeDescription,
			AuditMessages.EventTypeCode... eventTypeCodes) {
		// A null eventDateTime is replaced by the current time, and the varargs event type codes
		// may be empty.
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
