/*
 * Listens for the application shutdown event and then stops cache writes and either flushes the
 * persistent cache to disk or deletes it.
 */
package com.renvorio.pacs.memcache.internal;

import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.core.ApplicationManagement;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.memcache.CacheParameters;
import com.renvorio.pacs.memcache.DataCache;

/**
 * Standard event listener that shuts down the cache if the program is shut down
 *
 */
public class ShutdownHook implements IEventListener
{

	/**
	 * @see com.renvorio.pacs.event.IEventListener#handleEvent(com.renvorio.pacs.event.IEvent)
	 */
	public boolean handleEvent(IEvent event)
	{
		// Any other event is left alone and reported with false.
		if (event.getEventID() == ApplicationManagement.APP_SHUTDOWN)
		{
			DataCache dataCache = (DataCache) DataCacheProviderFactory.getCache();
			
			CacheParameters cacheParameters = dataCache.getParameters();
			// Without persistent storage nothing is written or deleted, but the event still counts
			// as handled.
			if (cacheParameters.usePersistentStorage())
			{
				dataCache.stopWriting();
				// Data survives only if the cache is permanent and not set to be cleared on
				// shutdown; temporary data is dropped before the rest is flushed.
				if (cacheParameters.isPermanent() && !cacheParameters.clearCacheOnShutdown())
				{
					dataCache.clearTempData();
					dataCache.flushAll();
				}
				else
				{
					dataCache.deleteCache();
				}
			}
			return true;
		}
		else
		{
			return false;
		}
 	
	}

	/**
	 * @see com.renvorio.pacs.event.IEventListener#getSync()
	 */
	public IListenerSynchronization getSync()
	{
		// No synchronization object is supplied for this listener.
		return null;
	}

}
