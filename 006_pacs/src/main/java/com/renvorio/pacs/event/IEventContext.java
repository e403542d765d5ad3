/*
 * Member-less type that an event carries as its context through IEvent.setContext and getContext.
 */
package com.renvorio.pacs.event;

public interface IEventContext {
}
