/*
 * Creates ShortArrayContainerGroup instances for the data cache: one shared allocation group held
 * by the handler, and a new file-backed group for each cache ID.
 */
package com.renvorio.pacs.memcache.blocked;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.ICachedObjectGroup;

/**
 * Special DataCacheHandler with support for {@link AbstractArrayContainer}.
 */
public class ShortArrayContainerHandler extends AbstractArrayContainerHandler {
    
    /**
     * dataCache and allocGroup are not assigned by this constructor.
     */
    public ShortArrayContainerHandler() {

    }

    public ShortArrayContainerHandler(DataCache dataCache) {
        super();
        this.dataCache = dataCache;
        allocGroup = new ShortArrayContainerGroup(dataCache);
    }
    
    public ICachedObjectGroup createGroup(CacheID dataID, long arraySize) {
        return new ShortArrayContainerGroup(dataCache, getFile(dataID));
    }
    
    public ICachedObjectGroup createGroup(Object dataID, Object startData) {
        ICachedObjectGroup group;
        // Passing the handler itself as dataID selects the shared allocation group; any other ID
        // is cast to CacheID and gets a new group on that ID's file.
        if (dataID == this) {
            group = allocGroup;
        } else {
            group = new ShortArrayContainerGroup(dataCache, getFile((CacheID)dataID));
        }
        return group;
    }

}
