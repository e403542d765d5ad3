/*
 * Command message bundling an event's numeric ID, its path and a payload object, stored as passed.
 */
package com.renvorio.pacs.listtext.base;

import com.renvorio.integration.messages.AbstractCommandMessage;

public class SendEventMessage extends AbstractCommandMessage
{
	public final int eventID;
	public final Object payload;
	public final String path;

    public SendEventMessage(int eventID, String path, Object payload)
    {
    	this.eventID = eventID;
    	this.path = path;
    	this.payload = payload;
    }
}
