/*
 * Contract for hooks loaded from the sync and async extension points: they handle events and are
 * told about event IDs and provider registrations.
 */
package com.renvorio.pacs.event;

public interface IEventHook {
    String SYNC_EXT_PT = "com.renvorio.pacs.event.SyncEventHook";

    String ASYNC_EXT_PT = "com.renvorio.pacs.event.AsyncEventHook";

    void handle(IEvent event);

    void registerEventID(String name, int id);

    void registerProvider(IEventListenerProvider<?> prov, String groupID);

    void unregisterProvider(IEventListenerProvider<?> prov, String groupID);

    IEventListener getEventListener();

}
