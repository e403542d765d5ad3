/*
 * Extends the session-stored notification with the ID of a base study, which it adds under the key
 * "baseStudy" next to the session and description that the parent class takes.
 */
package com.renvorio.pacs.listtext.integration.notifications;

import com.renvorio.integration.ObjectID;
import com.renvorio.integration.notifications.SessionStored;

public class SessionStored2 extends SessionStored {

	public SessionStored2(ObjectID session, ObjectID baseStudy, String description) {
		super(session, description);
		put("baseStudy", baseStudy);
	}

}
