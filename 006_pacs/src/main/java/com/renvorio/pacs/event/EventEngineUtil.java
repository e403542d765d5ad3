/*
 * Shared helper that builds an event, sets its destination name and payload, and sends it through
 * one event engine. The engine is taken from EventEngineFactory on first use unless setEventEngine
 * supplied one earlier. Setting it to null makes the next send fetch the factory engine again.
 */
package com.renvorio.pacs.event;

/**
 * Singleton utility class with convenience methods for IEventEngine
 */
public class EventEngineUtil {
	
	private static final EventEngineUtil singletonHolder = new EventEngineUtil();

	public static EventEngineUtil getInstance() {
		return singletonHolder;
	}

	private IEventEngine eventEngine;
	
	private IEventEngine getEventEngine() {
		if (eventEngine == null) {
			eventEngine = EventEngineFactory.getInstance();
		}
		return eventEngine;
	}
	
	public void setEventEngine(IEventEngine eventEngine) {
		this.eventEngine = eventEngine;
	}
	
	public void sendEvent(int eventID, String destination, Object payload) {
		IEvent event = getEventEngine().createEvent(eventID);
		// The provider argument is null, so only the destination name addresses the event.
		event.setDestination(null, destination);
		event.setPayload(payload);

		getEventEngine().sendEvent(event);
	}
	
	public void sendInternalEvent(int eventID, String destination, Object payload) {
		IEvent internalEvent = getEventEngine().createInternalEvent(eventID);
		internalEvent.setDestination(null, destination);
		internalEvent.setPayload(payload);

		getEventEngine().sendEvent(internalEvent);
	}
	
	public void sendInternalEvent(String eventName, String destination, Object payload) {
		// The engine first turns the name into an id, and the event is then sent exactly as in the
		// id overload.
		int eventID = getEventEngine().getEventID(eventName);
		sendInternalEvent(eventID, destination, payload);
	}
}
