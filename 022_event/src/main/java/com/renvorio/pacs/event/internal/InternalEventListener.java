/*
 * Listens for the two control events that drive undo and redo, and forwards them to the
 * dispatcher's UndoRedoEngine, which the constructor fetches once. Event id 0 runs an undo step
 * and id 1 runs a redo step. The engine may repeat either step across fall-through groups.
 */
package com.renvorio.pacs.event.internal;

import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventDispatcher;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.event.IUndoInformation;
import com.renvorio.pacs.event.ListenerSynchronizationFactory;
import com.renvorio.pacs.event.internal.undo.UndoRedoEngine;
import com.renvorio.pacs.logging.ALogger;

public class InternalEventListener implements IEventListener {

	private static final ALogger	LOGGER	= ALogger.getLogger( InternalEventListener.class );							// $NON-NLS-1$

	protected UndoRedoEngine		undoRedo;

	protected IListenerSynchronization sync = ListenerSynchronizationFactory.getInstance();
	
	public InternalEventListener(IEventDispatcher disp) {
		undoRedo = disp.getUndoRedoEngine();
	}

	/**
	 * Both branches log when the event was not sent blocking, but they still run the step. Any
	 * other id is ignored, and every case returns false.
	 */
	public boolean handleEvent(IEvent event, IUndoInformation undoInfo) {
		switch (event.getEventID()) {
		case 0: // undo
			if (((Event) event).transfer != Transfer.BLOCKING) {
				LOGGER.info("undo events should be sent blocking");				// $NON-NLS-1$
			}
			undoRedo.undo();
			break;
		case 1: // redo
			if (((Event) event).transfer != Transfer.BLOCKING) {
				LOGGER.info("redo events should be sent blocking");				// $NON-NLS-1$
			}
			undoRedo.redo();
			break;
		}
		return false;
	}

	public boolean handleUndoEvent(IEvent event, IUndoInformation undoInfo) {
		return false;
	}

	public IListenerSynchronization getSync() {
		return sync;
	}
}
