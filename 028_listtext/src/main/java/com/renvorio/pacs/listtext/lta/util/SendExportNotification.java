/*
 * Joins the given SOP instance UIDs with '/' into one string and sends it through the shared event
 * engine as an EXPORT_NOTIFICATION event addressed to "lta.app", with remote dispatch turned off.
 */
package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.event.ActionInfo;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;

import java.util.Collection;

public class SendExportNotification {

	public static void sendExportNotification(Collection<String> sopInstanceUIDs) {
		StringBuilder buffer = new StringBuilder();
		for (String uid : sopInstanceUIDs) {
			buffer.append(uid).append('/');
		}
		// Drops the trailing '/', so "a/b/" becomes "a/b"; the collection must hold at least one
		// UID, because an empty buffer makes deleteCharAt(-1) throw.
		buffer.deleteCharAt(buffer.length()-1);

		final IEventEngine engine = EventEngineFactory.getInstance();
		IEvent event = engine.createEvent(engine.getEventID("EXPORT_NOTIFICATION"));
		event.setActionInfo(ActionInfo.SINGLE);
		event.setDestination(null, "lta.app");
		event.setPayload(buffer.toString());
		event.setRemoteDispatch(false);
		engine.sendEvent(event);
	}

}
