/*
 * Renders an event as debug text, resolving its readable name through the event engine singleton.
 * A null event gives "Event(UNKNOWN)". COMPLETE mode adds transfer, action, the internal flag and
 * the payload to the uid, id and name that SHORT mode shows.
 */
package com.renvorio.pacs.event.internal.debug.format;

import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.internal.Event;

public class EventFormatter extends AbstractFormatter<Event> {

	private static final String NON_STRING_PAYLOAD = "<not string payload>";

	private static final String NO_PAYLOAD = "<no payload>";

	@Override
	public String format(Event e, FORMAT_MODE mode) {
		if ( e == null ) {
			return "Event(UNKNOWN)";
		}
		final String eventName = EventEngineFactory.getInstance().getEventName( e.getEventID() );
		if ( FORMAT_MODE.COMPLETE.equals( mode ) ) {
			return String.format( "Event(uid: %s, id: %s, eventName: %s, transfer: %s, action: %s, "
									+ "internal: %s, payload: %s)", e.getUID(), e.getEventID(), eventName, e.transfer,
									e.action, e.isInternal(), getFormattedPayload( e ) );
		} else {
			return String.format( "Event(uid: %s, id: %s, eventName: %s)", e.getUID(), e.getEventID(), eventName );
		}
	}

	/**
	 * Only String payloads are shown verbatim. Any other non-null payload gives the "not string
	 * payload" placeholder, and null gives "no payload".
	 */
	private static String getFormattedPayload(Event e) {
		String payloadString = NO_PAYLOAD;
		final Object payload = e.getPayload();
		if ( payload != null ) {
			if ( payload instanceof String ) {
				payloadString = (String) payload;
			} else {
				payloadString = NON_STRING_PAYLOAD;
			}
		}
		return payloadString;
	}
}
