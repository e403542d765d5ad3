/*
 * Coordinates listeners before a state change. waitForStateChange sends an exclusive event to the
 * listener group, carrying a context whose lock list listeners may add synchronizers to. The
 * caller then blocks on each synchronizer in turn until its setDone is called. Each synchronizer
 * is a one-shot latch guarded by its own monitor that also records whether continuing was advised.
 */
package com.renvorio.pacs.core;

import com.renvorio.pacs.event.ActionInfo;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.logging.ALogger;

import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PrepareForStateChangeSynchronizer {

	private static final ALogger LOGGER = ALogger
			.getLogger(PrepareForStateChangeSynchronizer.class);

	private boolean isDone = false;
	private boolean continueAdviced = true;

	/**
	 * The Listener Group in which the Event Listeners within the WorkflowApplication are registered. 
	 * <p>
	 * This Listener group should be used for ALL Client Extension Events sent to the Workflow Application, to ensure proper functioning of the whole shutdown process.
	 */
	public static final String LISTENER_GROUP = "application.management";

	static {
		// Forces DEBUG level on the log4j logger named by this class.
		Logger.getLogger(
				PrepareForStateChangeSynchronizer.class).setLevel(
				Level.DEBUG);
	}

	/**
	 * Marks the latch done and wakes every waiter; a later call only overwrites the advised value.
	 */
	public synchronized void setDone(boolean continueAdviced) {
		this.isDone = true;
		this.continueAdviced = continueAdviced;
		notifyAll();
	}

	public synchronized boolean waitForStateChangePossible() {
		// Looping sends spurious wakeups and swallowed interrupts back to waiting; if setDone is
		// never called, the caller waits forever.
		while (!isDone) {
			try {
				wait();
			} catch (InterruptedException e) {
				// forget about it.
			}
		}
		
		return continueAdviced;
	}
	
	public static void waitForStateChange(int eventIDToRequestStateChangePreparation, Object context) {
		IEvent event = EventEngineFactory.getInstance().createInternalEvent(eventIDToRequestStateChangePreparation);

		event.setActionInfo(ActionInfo.SINGLE);
		PrepareForStateChangeSynchronizationContext prepareForStateChangeSynchronizationContext = new PrepareForStateChangeSynchronizationContext(context);
		event.setPayload(prepareForStateChangeSynchronizationContext);

		event.setDestination(null, LISTENER_GROUP);

		EventEngineFactory.getInstance().sendExclusiveEvent(event);

		// Waits on each registered synchronizer in list order, so this returns only after setDone
		// has been called on every one of them.
		for (PrepareForStateChangeSynchronizer sync : prepareForStateChangeSynchronizationContext.getSynchronizationLocks()) {
			sync.waitForStateChangePossible();
		}
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(
					"Finished waiting for state change, after waiting for {} synchronizers after event {}.",
					prepareForStateChangeSynchronizationContext.getSynchronizationLocks().size(),
					EventEngineFactory.getInstance().getEventName(eventIDToRequestStateChangePreparation));
	}

	public static class PrepareForStateChangeSynchronizationContext {
		private final Object context;

		private final Vector<PrepareForStateChangeSynchronizer> synchronizationLocks = new Vector<PrepareForStateChangeSynchronizer>();

		public PrepareForStateChangeSynchronizationContext(Object context) {
			this.context = context;
		}
		
		public Object getContext() {
			return context;
		}

		public Vector<PrepareForStateChangeSynchronizer> getSynchronizationLocks() {
			return synchronizationLocks;
		}
	}
}
