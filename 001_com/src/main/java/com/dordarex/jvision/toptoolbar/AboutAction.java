/*
 * Toolbar action that opens the about dialog without building any window itself: perform sends a
 * "showAboutDialog" event through the shared event engine. The event carries the component factory
 * as payload and the clicked component as source, and whichever listener handles that event ID
 * shows the dialog.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;

import java.awt.Component;

public class AboutAction
		extends AbstractPAction {

	public static final String ID = "ABOUT"; //$NON-NLS-1$

	public AboutAction() {
		super("logo.svg"); //$NON-NLS-1$
	}

	@Override
	public String getCaption() {
		return getToolTipText();
	}

	@Override
	public String getGroupName() {
		return "INTERNAL"; //$NON-NLS-1$
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("CustomActions2.about.ToolTip"); //$NON-NLS-1$
	}
	
	@Override
	public boolean perform(Component uiComponent) {

		notifyActionPerformed();
		
		IEventEngine engine = EventEngineFactory.getInstance();
		// The event ID is resolved by name each time perform runs, and perform returns true once
		// the event is sent.
		IEvent event = engine.createEvent(engine.getEventID("showAboutDialog"));
		event.setPayload(ComponentFactory.instance);
		event.setSource(uiComponent);
		engine.sendEvent(event);
		return true;
	}
}
