package com.renvorio.integration.notifications;

import com.renvorio.integration.ObjectID;

/**
 * Tells the integrated applications that a session was stored in the archive.
 */
public class SessionStored extends AbstractNotification {

	/**
	 * Both values are stored as given, null included, under the keys "session" and "description".
	 */
	public SessionStored(ObjectID session, String description) {
		super("SessionStored"); //$NON-NLS-1$
		put("session", session); //$NON-NLS-1$
		put("description", description); //$NON-NLS-1$
	}
}
