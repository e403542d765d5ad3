package com.renvorio.pacs.event.internal;

import com.renvorio.pacs.event.AsyncEventHookContainer;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.SyncEventHookContainer;
import com.renvorio.pacs.logging.ALogger;

import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * The event dictionary allows to query an ID for a event-name that was not necessarily defined in {@link IEvent}.
 */
public class EventDictionary {
	
	private static final ALogger logger = ALogger.getLogger(EventDictionary.class);
	
	/**
	 * the event dictionary holds all event id's and their names
	 */
	private static EventDictionary dict = new EventDictionary();
	public static EventDictionary getInstance(){ return dict; }
	
	protected Hashtable<String, Integer> eventTypes = new Hashtable<String, Integer>();
	protected Hashtable<Integer, String> eventNames = new Hashtable<Integer, String>();
	
	
	
	/**
	 * Predefined ids come from the public IEvent fields named EVENTID*, read with getInt(null). An
	 * error is logged and leaves only the entries added before it.
	 */
	protected EventDictionary(){
		// add the predefined events
		try {
			Field f[] = IEvent.class.getFields();
			for ( int i=0; i < f.length; i++ ) {
				if ( f[i].getName().startsWith("EVENTID") ) {
					eventTypes.put(f[i].getName(), f[i].getInt(null));
					eventNames.put(f[i].getInt(null), f[i].getName());
				}
			}
		} catch ( Exception e ) {
			logger.warn("Error while creating EventDictionary.", e);
		}
	}
	

	protected int getExistingEventID(String eventName){
		
		synchronized ( this ) {
			Integer n = eventTypes.get(eventName);
			return n == null ? -1 : n;
		}
	}
	/**
	 * returns the ID for this event name, allocating a new one if necessary
	 * @param eventName the event name that we shall find an ID for
	 * @return the assigned ID
	 */ //note that IDs are never removed
	public int getEventID(String eventName, SyncEventHookContainer syncHooks, AsyncEventHookContainer asyncHooks){

		// The fast path only reads. The lookup is repeated under the lock, so two threads asking
		// for the same new name get the same id.
		int id = getExistingEventID(eventName); 
		if(id < 0){

			synchronized ( this ) {
				Integer n = eventTypes.get(eventName);
				if (n != null) {
					return n;
				}
				// New ids are the map size plus 500. For example, with 20 names already present,
				// the next new name gets 520.
				id = eventTypes.size()+500;
				eventTypes.put(eventName, id);
				eventNames.put(id, eventName);
			}
			
			// Hooks are told outside the lock, and only by the thread that created the id.
			if (syncHooks != null) {
				syncHooks.registerEventID(eventName, id);
			}
			if (asyncHooks != null) {
				asyncHooks.registerEventID(eventName, id);
			}
			
		}
		return id; 
	}	

	/**
	 * provide information on an event ID. The ID must have been
	 * previously returned by getEventID(), otherwise null is returned
	 * @param theID 
	 * @return the name of the desired event ID
	 */
	public String resolveName(int theID){

		return eventNames.get(theID);
	}
	
}//class
