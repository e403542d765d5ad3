/*
 * Tracks whether a restart is required and announces each change as a local RESTART_REQUIRED
 * event. The event carries a Boolean payload and is addressed to "lta".
 */
package com.renvorio.pacs.base.swing.util;

import com.renvorio.pacs.event.ActionInfo;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;

public class RestartNotifier {
	
	private static boolean restartRequired = false;
	
	/**
	 * Resolved once, at class load.
	 */
	public static final int restartRequiredEventID = EventEngineFactory.getInstance().getEventID("RESTART_REQUIRED");

	private static void sendEvent(Object payload) {
		IEvent event = EventEngineFactory.getInstance().createInternalEvent(restartRequiredEventID);
		event.setActionInfo(ActionInfo.SINGLE);
		event.setPayload(payload);
		// Keeps the event inside this process.
		event.setRemoteDispatch(false);
		event.setDestination(null, "lta");
		EventEngineFactory.getInstance().sendEvent(event);
	}
	
	/**
	 * Sends FALSE on every call, even when the flag is already false.
	 */
	public static void resetState() {
		
		restartRequired = false;
		
		//prepare and send the reset event
		sendEvent(Boolean.FALSE);
	}
	
	/**
	 * After resetState, the next call sends TRUE again.
	 */
	public static void setRestartRequired() {
		
		//only the state change sends the event
		if(!restartRequired) {
			//prepare and send the event
			sendEvent(Boolean.TRUE);
		}
		
		//init the flag
		restartRequired = true;
	}
	
	public static boolean isRestartRequired() {
		
		return restartRequired;
	}

}
