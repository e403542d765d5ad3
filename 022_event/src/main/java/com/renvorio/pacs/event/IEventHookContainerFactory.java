/*
 * Instance operations behind EventHookContainerFactory's static accessors, provided by the
 * selected implementation.
 */
package com.renvorio.pacs.event;

public interface IEventHookContainerFactory {
	
	SyncEventHookContainer getSyncEventHooksInt();
	
	AsyncEventHookContainer getAsyncEventHooksInt();
	
	void registerSingleEventListenerInt(IEventEngine eng);
	
	void registerSingleEventListenerProviderInt(IEventEngine eng);

}
