/*
 * Declares one test that decides, for each incoming event, whether a wait may end.
 */
package com.renvorio.pacs.event;

public interface IWaitingCondition {

	public boolean evaluate(IEvent nextEvent);
}
