/*
 * Carries one viewer notification: a source object, a transaction UID, an integer status and
 * optional text, plus extra values keyed by the Context enum. Everything except the context map is
 * fixed at construction. send() passes the whole object as the payload to
 * ViewerNotificationPublisher, which delivers it as an internal event to the "viewer" target.
 * Receivers can use the static event ID and target accessors to recognise that event.
 */
package com.renvorio.pacs.notifications;

import java.util.HashMap;
import java.util.Map;

/**
 * Global Viewer notification packet which may contain a text message
 * describing the notification single reason. The sender can add further
 * key/value context information to understand and handle this specific notification.
 * 
 */
public class ViewerNotificationMessage
{
	
	public static String getNotificationEventTarget()
	{
		return ViewerNotificationPublisher.NOTIFICATION_TARGET;
	}
	
	public static int getNotificationEventID()
	{
		return ViewerNotificationPublisher.NOTIFICATION_EVENT_ID;
	}
	
	/**
	 * Negative codes are the failure kinds and the positive code is success; the constructors
	 * accept any int, so status is not limited to these.
	 */
	public final static int FAILURE = -1;
	public final static int CRITICAL_FAILURE = -2;
	public final static int CANCELED = -3;
	public final static int SUCCESS = 1;

	public static enum FailureType
	{
		HangingProtocolSelection, HeavyweightRetrieval
	}
	
	public static enum Context
	{
		Throwable, StudyUID, PatientID, StudyUIDList, FailureType
	}
	
	private final Object source;
	private final String transactionUID;
	private final int status;
	private final String message;
	
	/**
	 * Still writable after construction: adding a key that is already present replaces its value,
	 * and getContext returns null for any key never added.
	 */
	private final Map<Context, Object> contextMap = new HashMap<ViewerNotificationMessage.Context, Object>();

	public ViewerNotificationMessage(final Object source, final String transactionUID, final int status)
	{
		this(source, transactionUID, status, null);
	}
	
	public ViewerNotificationMessage(final Object source, final String transactionUID, final int status, final String message)
	{
		super();
		
		this.source = source;
		this.transactionUID = transactionUID;
		this.status = status;
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}

	public String getTransactionUID()
	{
		return transactionUID;
	}

	public int getStatus()
	{
		return status;
	}

	public Object getSource()
	{
		return source;
	}
	
	public void send()
	{
		ViewerNotificationPublisher.sendNotification(getSource(), this);
	}
	
	public void addContext(Context context, Object value) {
		contextMap.put(context, value);
	}
	
	public Object getContext(Context context) {
		return contextMap.get(context);
	}
}
