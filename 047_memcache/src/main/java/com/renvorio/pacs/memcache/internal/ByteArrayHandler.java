/*
 * Handles byte[] values by creating a CachedByteGroup whose fixed length is the array's length.
 * Group IDs combine the inherited prefix with that length, so arrays of equal length map to the
 * same ID.
 */
package com.renvorio.pacs.memcache.internal;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.ICachedObjectGroup;
import com.renvorio.pacs.memcache.PrimitiveArrayHandler;

/**
 * {@link PrimitiveArrayHandler} for {@code byte[]}.
 */
public class ByteArrayHandler extends PrimitiveArrayHandler {

    
    public ByteArrayHandler(DataCache dataCache) {
        super(Long.MIN_VALUE, 1, dataCache);
    }
    
    public ICachedObjectGroup createGroup(CacheID dataID, long arraySize) {
        return new CachedByteGroup(arraySize, dataCache);
    }
    
    public Object getGroupID(CacheID dataID, Object startData) {
        // ORs the array length into prefix, e.g. a 4096-byte array yields prefix | 4096, so every
        // array of that length shares one ID.
        return prefix | ((byte[])startData).length;
    }
    
    public ICachedObjectGroup createGroup(Object dataID, Object startData) {
        // The new group's fixed length is taken from startData; dataID is not used.
        return new CachedByteGroup(((byte[])startData).length, dataCache);
    }
    
    public ICachedObjectGroup createGroup(Object dataID, Object[] parameters) {
        return null;
    }
    
}
