/*
 * Caches one filter decision per event id. On the first event with a given id, the engine supplies
 * the event's name, the subclass decides from the name and id, and knownEvents keeps the result
 * for later events.
 */
package com.renvorio.pacs.event;

import com.renvorio.pacs.logging.ALogger;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractEventFilter implements IEventFilter {
	private static final ALogger logger = ALogger.getLogger(AbstractEventFilter.class);
	private static final IEventEngine eef = EventEngineFactory.getInstance();

	protected Map<Integer, HandlingBehaviour> knownEvents = new HashMap<>();

	protected void registerUnknownEvent(int eventID) {
		String name = eef.getEventName(eventID);
		// An id the engine cannot name is only logged and never cached, so passesFilter returns
		// null for it and repeats the lookup on every such event.
		if (name != null)
			knownEvents.put(eventID, passesFilter(name, eventID));
		else
			logger.warn("Unknown event id: " + eventID);
	}

	protected abstract HandlingBehaviour passesFilter(String name, int eventId);

	@Override
	public final HandlingBehaviour passesFilter(IEvent e) {
		HandlingBehaviour result = knownEvents.get(e.getEventID());
		if (result == null) {
			registerUnknownEvent(e.getEventID());
			result = knownEvents.get(e.getEventID());
		}
		return result;
	}

	@Override
	public void resetCache() {
		knownEvents = new HashMap<>();
	}
}
