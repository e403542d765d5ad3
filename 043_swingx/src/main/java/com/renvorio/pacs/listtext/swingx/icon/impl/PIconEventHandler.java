/*
 * Routes load notifications through the application event engine. notifyIconLoaded sends an
 * internal event that carries the icon as payload, and handleEvent later calls that icon's
 * registered listeners.
 */
package com.renvorio.pacs.listtext.swingx.icon.impl;

import com.renvorio.pacs.event.ActionInfo;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.event.IListenerSynchronization;

enum PIconEventHandler implements IEventListener {

	INSTANCE;

	private static final IEventEngine engine = EventEngineFactory.getInstance();
	private static final String EVENT_ICON_NOTIFICATION = "ICON_LOADED_NOTIFICATION";
	/**
	 * The numeric event id is looked up once by name when the enum is initialized.
	 */
	private static int EVENT_ICON_NOTIFICATION_ID = engine.getEventID(EVENT_ICON_NOTIFICATION);

	private IEventListenerProvider<IEventListener> listener = EventEngineFactory.getInstance()
			.createListenerProvider(this);

	public void notifyIconLoaded(AbstractLoadablePIcon icon) {
		IEvent event = engine.createInternalEvent(EVENT_ICON_NOTIFICATION_ID, listener, null, icon, ActionInfo.SINGLE);
		engine.sendEvent(event);
	}

	@Override
	public boolean handleEvent(IEvent event) {
		AbstractLoadablePIcon icon = (AbstractLoadablePIcon) event.getPayload();
		icon.notifyListener();
		return false;
	}

	@Override
	public IListenerSynchronization getSync() {
		return null;
	}

}
