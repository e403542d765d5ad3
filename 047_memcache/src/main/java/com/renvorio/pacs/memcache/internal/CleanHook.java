/*
 * Reacts to the "memcache.clean" event by calling flushAll on the global data cache and then
 * calling its ensureFreeMemory with -1L. The event ID is looked up once at construction and
 * compared against each incoming event.
 */
package com.renvorio.pacs.memcache.internal;

import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.memcache.DataCache;

/**
 * Listens for "memcache.clean" events and triggers flushing and freeing of the memory cache.
 */
public class CleanHook implements IEventListener {
    
    private static final ALogger LOGGER = ALogger.getLogger(CleanHook.class);
    
    protected int eventClean;
    
    public CleanHook() {
        // Resolving the name to an ID once lets handleEvent compare plain integers.
        eventClean = EventEngineFactory.getInstance().getEventID("memcache.clean");
    }
    
    public boolean handleEvent(IEvent e) {

        // Returns true only for the clean event; every other event returns false without touching
        // the cache.
        if (e.getEventID() == eventClean) {
            
            LOGGER.info("Cleaning memory cache...");
            ((DataCache)DataCacheProviderFactory.getCache()).flushAll();        
            // Runs after flushAll, so memory is freed only once the flush has returned.
            DataCacheProviderFactory.getCache().ensureFreeMemory(-1L);
            LOGGER.info("... done.");
            
            return true;

        } else {
            
            return false;    
            
        }
    }

    public IListenerSynchronization getSync() {
        return null;
    }

}
