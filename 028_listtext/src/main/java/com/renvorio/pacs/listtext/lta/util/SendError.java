/*
 * Reports errors by publishing a single-action ERROR_NOTIFICATION event to the "lta.error"
 * destination, with the exception as its payload. sendPixManagerError first wraps the throwable,
 * as the cause, in an exception carrying the localized search-failed message.
 */
package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.event.ActionInfo;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.listtext.integration.Messages;

public class SendError {

    public static void sendErrorMessage(Exception e) {
        IEventEngine engine = EventEngineFactory.getInstance();
        IEvent event = engine.createEvent(engine.getEventID("ERROR_NOTIFICATION"));
        event.setActionInfo(ActionInfo.SINGLE);
        event.setPayload(e);
        event.setDestination(null, "lta.error");
        engine.sendEvent(event);
    }

    public static void sendPixManagerError(Throwable t) {
        Exception e1 = new Exception(Messages.getString("SearchFailedMaybePIX"), t);
        sendErrorMessage(e1);
    }
}
