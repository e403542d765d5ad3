/*
 * Opens the About dialog when a "showAboutDialog" event arrives. The event source becomes the
 * parent if it is a Component, and the payload becomes the factory if it is an IComponentFactory;
 * otherwise null is passed for each. The event ID is resolved once when the class loads.
 */
package com.renvorio.pacs.listtext.lta.base.about;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IListenerSynchronization;

import java.awt.Component;
import java.awt.EventQueue;

public class AboutEventListener implements IEventListener {
	private static final int showAboutDialog = EventEngineFactory.getInstance().getEventID("showAboutDialog");
	
	@Override
	public boolean handleEvent(final IEvent event) {
		if (event.getEventID() == showAboutDialog) {
			// invokeLater returns at once, so handleEvent does not wait for the modal dialog to
			// close.
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					Component parent = null;
					Object source = event.getSource();
					if (source instanceof Component) {
						parent = (Component) source;
					}
					IComponentFactory factory = null;
					Object payload = event.getPayload();
					if (payload instanceof IComponentFactory) {
						factory = (IComponentFactory) payload;
					}
					About.showDialog(parent, factory);
				}
			});
		}

		// Returns false for every event, including the handled one.
		return false;
	}

	@Override
	public IListenerSynchronization getSync() {
		return null;
	}

}
