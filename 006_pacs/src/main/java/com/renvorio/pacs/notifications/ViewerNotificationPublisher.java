/*
 * Turns a ViewerNotificationMessage into an internal event on the shared event engine, logging its
 * status and transaction UID first.
 */
package com.renvorio.pacs.notifications;

import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.logging.ALogger;

class ViewerNotificationPublisher
{
	private static final ALogger log = ALogger.getLogger(ViewerNotificationPublisher.class);

	/**
	 * Looked up once, when the class is initialised, by name from the engine; the message class
	 * exposes it so listeners can match this event.
	 */
	public static final int NOTIFICATION_EVENT_ID = EventEngineFactory.getInstance().getEventID("viewer.notification");
	public static final String NOTIFICATION_TARGET = "viewer";
	
	public static void sendNotification(final Object source, final ViewerNotificationMessage message)
	{
		log.info("Viewer notification: code=" + message.getStatus() + ", TUID=" + message.getTransactionUID());
		
		IEventEngine eventEngine = EventEngineFactory.getInstance();

		IEvent event = eventEngine.createInternalEvent(NOTIFICATION_EVENT_ID); 
		event.setPayload(message);
		event.setSource(source);
		event.setDestination(null, NOTIFICATION_TARGET);

		eventEngine.sendEvent(event);
	}
}
