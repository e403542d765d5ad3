/*
 * Turns icon-loaded notifications into internal events of the event engine. When an event is
 * handled, it calls the icon back so its listeners are told. AbstractLoadablePIcon sends the event
 * after loading, or when a listener is added after loading has finished. handleEvent gets the icon
 * as the event payload.
 */
package com.renvorio.pacs.base.swing.icon.impl;

import com.renvorio.pacs.event.ActionInfo;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.event.IListenerSynchronization;

enum PIconEventHandler implements IEventListener {
	INSTANCE;

	private final static IEventEngine engine = EventEngineFactory.getInstance();

	private final static String EVENT_ICON_NOTIFICATION = "ICON_LOADED_NOTIFICATION"; //$NON-NLS-1$

	/**
	 * The event id is looked up once, when the enum class is initialised.
	 */
	private static int EVENT_ICON_NOTIFICATION_ID = engine.getEventID( EVENT_ICON_NOTIFICATION );

	/**
	 * This provider wraps the handler itself and is passed along with every event created in
	 * notifyIconLoaded.
	 */
	private IEventListenerProvider<IEventListener> listener = EventEngineFactory.getInstance().createListenerProvider(
			this);

	public void notifyIconLoaded( AbstractLoadablePIcon icon ) {
		final IEvent event = engine.createInternalEvent( EVENT_ICON_NOTIFICATION_ID, listener, null, icon, ActionInfo.SINGLE );
		engine.sendEvent( event );
	}

	public boolean handleEvent( IEvent event ) {
		AbstractLoadablePIcon icon = (AbstractLoadablePIcon) event.getPayload();
		icon.notifyListener();
		return false;
	}

	public IListenerSynchronization getSync() {
		return null;
	}

}
