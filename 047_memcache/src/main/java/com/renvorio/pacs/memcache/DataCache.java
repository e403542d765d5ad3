package com.renvorio.pacs.memcache;

import com.renvorio.pacs.cache.BlockedShortArray;
import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.GrouplessID;
import com.renvorio.pacs.cache.ICacheItemGroup;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.cache.MemoryAlertHandler;
import com.renvorio.pacs.cache.NoHandlerForObjectException;
import com.renvorio.pacs.cache.ShortArrayContainer;
import com.renvorio.pacs.core.ExtensionRecord;
import com.renvorio.pacs.instrumentation.IInstrumentor;
import com.renvorio.pacs.instrumentation.InstrumentorFactory;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.memcache.blocked.BlockedShortArrayHandler;
import com.renvorio.pacs.memcache.blocked.ByteArrayContainerHandler;
import com.renvorio.pacs.memcache.blocked.ShortArrayContainerHandler;
import com.renvorio.pacs.memcache.internal.ByteArrayHandler;
import com.renvorio.pacs.memcache.internal.CachedByteGroup;
import com.renvorio.pacs.memcache.internal.CachedShortGroup;
import com.renvorio.pacs.memcache.internal.DiskItemsHash;
import com.renvorio.pacs.memcache.internal.DoubleArrayHandler;
import com.renvorio.pacs.memcache.internal.FloatArrayHandler;
import com.renvorio.pacs.memcache.internal.GlobalLRU;
import com.renvorio.pacs.memcache.internal.GroupHash;
import com.renvorio.pacs.memcache.internal.IntArrayHandler;
import com.renvorio.pacs.memcache.internal.PoolGuard;
import com.renvorio.pacs.memcache.internal.ShortArrayHandler;
import com.renvorio.pacs.tools.ComputerName;

import org.apache.commons.collections4.map.AbstractReferenceMap.ReferenceStrength;
import org.apache.commons.collections4.map.ReferenceIdentityMap;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.UserDefinedFileAttributeView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Level;

public class DataCache implements IDataCacheProvider {

    private static final ALogger LOGGER = ALogger.getLogger(DataCache.class);

    private static final CacheID ANONYMOUS_ID = new CacheID("", -1);

    private final String tokenPrefix;

    private final AtomicLong personalizedToken = new AtomicLong();

    // item ID for every object currently held by the data cache
    final private Map<Object, CacheID> itemsInside;

    // item ID for every object currently on loan from data cache to client
    final private Map<Object, CacheID> itemsOutside;

    /**
     * Keys are mixed: a Class maps to a ready ICachedObjectHandler, while a class name String maps
     * to an ExtensionRecord until first use. Only get is synchronized, so the lazy step from name
     * to Class entry runs under the map's lock.
     */
    private final HashMap<Object, Object> handlers = new HashMap<Object, Object>() {
        /*
         * handlers registered as extension records under the handled class name
         * are instantiated on first lookup and then stored under the class itself
         */
        @Override
        public synchronized ICachedObjectHandler get(Object k) {
            Class<?> key = (Class<?>) k;
            ICachedObjectHandler ret = (ICachedObjectHandler) super.get(key);

            if (ret != null)
                return ret;

            // The name entry is removed before the extension is created, so each record is
            // instantiated at most once. Later lookups hit the Class key at the top of get.
            ExtensionRecord xr = (ExtensionRecord) super.remove(key.getName());

            if (xr == null) {
                return null;
            }

            // If createExtension or init throws, the record has already been removed, so that
            // class will have no handler on later lookups.
            ret = (ICachedObjectHandler) xr.createExtension();
            ret.init(DataCache.this);

            super.put(key, ret);
            return ret;
        }
    };
    private final GroupHash groups = new GroupHash(this);

    private final GlobalLRU globalLRU = new GlobalLRU();
    private final IPersistenceQueue persistenceQueue = new ImpaxEEPersistenceQueue();

    private final DiskItemsHash onDisk;

    private final CacheParameters cacheParameters;

    private PoolGuard poolGuard;

    private OutputStream instanceFileLock;

    private final boolean arePersistentGroupAttributesSupported;

    // items waiting to be persisted; only filled if persistent storage is used
    private class ImpaxEEPersistenceQueue extends LinkedBlockingDeque<CacheItem> implements IPersistenceQueue {

        ImpaxEEPersistenceQueue() {
            super();
        }

        @Override
        public void addAtBottom(CacheItem payload) {
            if (cacheParameters.usePersistentStorage())
                super.addLast(payload);
        }

        @Override
        public void addAtTop(CacheItem payload) {
            if (cacheParameters.usePersistentStorage())
                super.addFirst(payload);
        }

        @Override
        public void updatePriority(CacheItem cacheItem) {
        };
    }

    public DataCache() {
        // The prefix is unique per instance: computer id plus start time in milliseconds, wrapped
        // in '@'. It serves both as the lock file name and as the prefix for groupless IDs.
        this.tokenPrefix = "@" + ComputerName.getComputerId() + "@" + System.currentTimeMillis() + "@";
        // Groupless IDs are built on persistenceModifiers[0]. Prefixing that entry with the
        // instance token keeps two instances sharing a cache directory from issuing the same ID.
        this.persistenceModifiers[0] = tokenPrefix + persistenceModifiers[0];
        cacheParameters = new CacheParameters();

        // create unique file in directory to enable each instance to detect, which cache directories are currently in use
        boolean userFileAttributesSupported = false;
        // Without persistent storage, no lock file is created and instanceFileLock stays null.
        if (!cacheParameters.usePersistentStorage()) {
            this.arePersistentGroupAttributesSupported = false;
        } else {
            File lockDir = new File(cacheParameters.getLockDirectoryPath());
            // mkdirs returns false when the directory already exists, so failure is only logged if
            // the directory is also absent afterwards.
            boolean dirCreated = lockDir.mkdirs();
            if (!dirCreated && !lockDir.exists()) {
                LOGGER.error("Couldn't create directory for filelock: " + cacheParameters.getLockDirectoryPath());
            }

            try {
                Path lockDirPath = Paths.get(lockDir.getAbsolutePath(), tokenPrefix);
                // The stream stays open for the life of the instance and is closed only in
                // releaseCacheLock. Its file marks this cache directory as in use by a running
                // instance.
                this.instanceFileLock = Files.newOutputStream(lockDirPath);
            } catch (IOException e) {
                LOGGER.error("cache readonly", e);
                // Without a lock file the constructor fails, and no DataCache instance is
                // produced.
                throw new RuntimeException("CACHE READONLY");
            } 
            
            try {
                // An IOException here is only logged; group attributes are then treated as
                // unsupported.
                FileStore cacheFileStore = Files.getFileStore(Paths.get(cacheParameters.getLocation()));
                userFileAttributesSupported = cacheFileStore.supportsFileAttributeView(UserDefinedFileAttributeView.class);
                if (!userFileAttributesSupported) {
                    LOGGER.warn("UserDefinedFileAttributeView is not supported on '{}'. CacheGroup attributes will not be persisted.", cacheFileStore);
                }
            } catch (IOException e) {
                LOGGER.error("Error while trying to determine FileStore of DataCache directory", e);
            }
            
            this.arePersistentGroupAttributesSupported = userFileAttributesSupported;
        }

        // Built after the lock step, so the disk hash sees the same tokenPrefix used for the lock
        // file name.
        onDisk = new DiskItemsHash(this, tokenPrefix);

        // add handlers for basic types
        handlers.put(byte[].class, new ByteArrayHandler(this));
        handlers.put(short[].class, new ShortArrayHandler(this));
        handlers.put(float[].class, new FloatArrayHandler(this));
        handlers.put(double[].class, new DoubleArrayHandler(this));
        handlers.put(int[].class, new IntArrayHandler(this));

        // add handlers for blocked cache
        handlers.put(ShortArrayContainer.class, new ShortArrayContainerHandler(this));
        handlers.put(BlockedShortArray.class, new BlockedShortArrayHandler(this));
        handlers.put(ByteArrayContainer.class, new ByteArrayContainerHandler(this));

        // Extension records go in under the String from "handledClass". They become handler
        // instances only when that class is first looked up.
        registerHandlers();

        // The pool guard is created here even when it is not started, so poolGuard is never null
        // after construction.
        startPoolGuardThread();

        // weak identity maps, so tracked objects can still be garbage collected
        itemsInside = Collections.synchronizedMap(new ReferenceIdentityMap<Object, CacheID>(ReferenceStrength.WEAK, ReferenceStrength.HARD));
        itemsOutside = Collections.synchronizedMap(new ReferenceIdentityMap<Object, CacheID>(ReferenceStrength.WEAK, ReferenceStrength.HARD));
    }

    private void startPoolGuardThread() {
        poolGuard = new PoolGuard(this);
        // With slow cache writing, the guard thread is not started. Its memoryAlert and flush
        // calls are still used elsewhere.
        if (!cacheParameters.isSlowCacheWriting()) {
            poolGuard.start();
        }
    }

    private void registerHandlers() {
        List<ExtensionRecord> handlerExtensions = CachedObjectHandlerFactory.getHandlers();

        for (ExtensionRecord record : handlerExtensions) {
            // getAttribute("handledClass") must give the fully qualified class name, because the
            // lazy lookup in handlers.get removes entries by Class.getName().
            handlers.put(record.getAttribute("handledClass"), record);
        }
    }

    //
    // core access for performance and diagnostic
    //
    public GlobalLRU getGlobalLRU() {
        return globalLRU;
    }

    public DiskItemsHash getOnDisk() {
        return onDisk;
    }

    @Override
    public File getFile(CacheID id, Class<?> type) {
        CacheItem item = globalLRU.get(id);
        if (item == null) {
            item = onDisk.getItem(id, type, this);
        }
        return item == null ? null : new File(item.getPersistenceGroup().getPersistentLocation(id));
    }

    public CacheParameters getParameters() {
        return cacheParameters;
    }

    public boolean arePersistentGroupAttributesSupported() {
        return this.arePersistentGroupAttributesSupported;
    }

    //
    // id creation
    //
    @Override
    public GrouplessID createID() {
        // The counter starts at 0, so successive IDs are "<modifier0>/0", "<modifier0>/1", and so
        // on (with the platform separator). They stay unique within this instance through the
        // token in modifier 0.
        return new GrouplessID(persistenceModifiers[0] + File.separatorChar
                + Long.toString(personalizedToken.getAndIncrement()));
    }

    @Override
    public GrouplessID createNewTemporaryCacheID() {
        return createID();
    }

    @Override
    public CacheID createID(String group, String item, int persistenceType) {
        // Colons are replaced, so "a:b" becomes "a_b". This keeps group names usable as path
        // components.
        if (group != null && group.indexOf(':') >= 0) {
            group = group.replace(':', '_');
        }
        
        // Type 2 always uses its own modifier with the group unchanged. No "_temp" suffix is added
        // and the permanent setting does not matter.
        if (persistenceType == 2) {
            return new CacheID(
                    persistenceModifiers[persistenceType] + File.separatorChar + group + File.separatorChar + item,
                    2);
        }

        // A null group still yields a name here: string concatenation gives "null_temp".
        if (persistenceType == 0) {
            group = group + "_temp";
        }

        // if settings do not provide a persistence directory use RAM for
        // short-term data
        if (cacheParameters.isPermanent()) {
            return new CacheID(
                    persistenceModifiers[persistenceType] + File.separatorChar + group + File.separatorChar + item,
                    persistenceType);
        }

        // Without permanent storage, type 1 is filed under modifier 0 but keeps its group name
        // without "_temp". For example, ("g","i",1) becomes "<modifier0>/g/i" with type 0.
        if (persistenceType == 1) {
            persistenceType = 0;
        }
        // The 180 is only an initial capacity; longer IDs still build correctly.
        StringBuilder buffer = new StringBuilder(180);
        buffer.append(persistenceModifiers[persistenceType]).append(File.separatorChar);
        buffer.append(group).append(File.separatorChar);
        buffer.append(item);

        return new CacheID(buffer.toString(), persistenceType);
    }

    //
    // core high-level cache support for transient content
    //
    /**
     * allocate content data of a predefined size from cache. The data is kept
     * in memory as long as it is not reclaimed from the application. After
     * usage of the data the application has to free it. Unless in memory the
     * data will be swapped out if the cache runs low on memory.
     * 
     * @param size
     *            the minimal array size for the object
     * @return the newly allocated memory
     */
    @Override
    public byte[] allocBytes(long size) {
        // 30 is the default priority used by every overload that takes none.
        return allocBytes(size, DEFAULT_ITEM_PRIORITY);
    }

    /**
     * allocate content data with the given memory priority.
     */
    @Override
    public byte[] allocBytes(long size, int priority) {
        ICachedObjectGroup group = groups.getByteGroup(size);

        byte[] ret = (byte[]) group.allocateObject(false, priority);

        // Each allocation must be new to itemsOutside. A previous entry means the pool handed out
        // a reference that is still on loan. After that it must no longer count as inside.
        if (itemsOutside.put(ret, ANONYMOUS_ID) != null) {
            throw new IllegalStateException(
                    "critical cache error: cache issued object twice " + System.identityHashCode(ret));
        }
        itemsInside.remove(ret);

        return ret;
    }

    /**
     * allocate content data of a predefined size from cache. The data is kept
     * in memory as long as it is not reclaimed from the application. After
     * usage of the data the application has to free it. Unless in memory the
     * data will be swapped out if the cache runs low on memory.
     * 
     * @param size
     *            the minimal array size for the object
     */
    @Override
    public byte[] allocAndClearBytes(long size) {

        ICachedObjectGroup group = groups.getByteGroup(size);

        // true asks the group to clear the array before returning it. The bookkeeping is the same
        // as in allocBytes.
        byte[] ret = (byte[]) group.allocateObject(true, DEFAULT_ITEM_PRIORITY);

        if (itemsOutside.put(ret, ANONYMOUS_ID) != null) {
            throw new IllegalStateException(
                    "critical cache error: cache issued object twice " + System.identityHashCode(ret));
        }
        itemsInside.remove(ret);

        return ret;
    }

    /**
     * return transient content data that has been allocated from the cache.
     * Items in sole cacheid possession may be reused by the cache.
     * 
     */
    @Override
    public void free(byte[] data) {

        // Order matters: the loan is ended first, then the inside entry is added. A second free of
        // the same array finds the inside entry and throws before the group sees it.
        itemsOutside.remove(data);

        if (itemsInside.put(data, ANONYMOUS_ID) != null) {
            throw new IllegalStateException(
                    "returned object to cache multiple times: " + System.identityHashCode(data));
        }

        // The group is chosen by data.length, so an array must be returned to the size group that
        // fits its length.
        ICachedObjectGroup group = groups.getByteGroup(data.length);
        group.free(data);
    }

    /**
     * get content data from the cache. The content data may loose
     * non-transient counterparts. Permanent data from cache should be retrieved
     * with one of the referencePersistent variants.
     * 
     */
    @Override
    public byte[] getContentBytes(CacheID id) {
        // acquire exclusive access to the cached container object
        CacheItem item = globalLRU.consumeSynced(id);

        if (item == null)
            return null;

        // The item leaves its group before its content is claimed, so the group cannot reuse the
        // array being handed out.
        item.removeFromGroupUnsynced();

        byte[] ret = (byte[]) item.claimItemSynced();

        // A consumed item must not already be on loan. After the call the array is in neither map,
        // so the caller owns it outright.
        if (itemsOutside.remove(ret) != null) {
            throw new IllegalStateException("critical cache error: cache issued object twice; id = " + id);
        }
        itemsInside.remove(ret);

        return ret;
    }

    /**
     * get content data from the cache. The data is kept in memory as long as it
     * is not reclaimed from the application. After usage of the data the
     * application has to release it, so it may be swapped out. Note that in
     * general the application may not alter data buffered by the cache except
     * when it takes full control of the whole buffer.
     * 
     */
    @Override
    public byte[] referencePersistentBytes(CacheID id) {
        byte[] ret;
        // Memory is checked first; only on a miss is the disk index asked to load the item as the
        // given type.
        CacheItem item = globalLRU.get(id);

        if (item != null) {
            ret = (byte[]) item.getPersistenceGroup().getPersistent(item, id);
        } else {
            item = onDisk.getItem(id, byte[].class, this);
            if (item == null) {
                throw new IllegalArgumentException("id not known to cache " + id);
            }
            ret = (byte[]) item.getPersistenceGroup().getPersistent(item, id);
        }

        CacheID oldID;
        // Referencing the same id twice is allowed: the array stays associated with that id. Only
        // a different id on the same array is an error.
        if ((oldID = itemsOutside.put(ret, id)) != null && !oldID.equals(id)) {
            throw new IllegalStateException("critical cache error: cache issued object twice; id = " + id);
        }

        // Unlike the alloc and get paths, a referenced array stays in itemsInside as well, because
        // the cache keeps owning it while it is lent out.
        itemsInside.put(ret, id);

        return ret;
    }

    @Override
    public void putContentBytes(byte[] data, CacheID id) {
        putContentBytes(data, id, DEFAULT_ITEM_PRIORITY);
    }

    /**
     * return content data into the data cache. The data may be garbage
     * collected by the application from where it goes into the data cache for
     * fast access or swap into a persistent store.
     * 
     */
    @Override
    public void putContentBytes(byte[] data, CacheID id, int priority) {
        // A putContent call ends any loan first. Passing the same array in twice without taking it
        // out in between throws.
        itemsOutside.remove(data);

        if (itemsInside.put(data, id) != null) {
            throw new IllegalStateException("returned object to cache multiple times " + id);
        }

        ICachedObjectGroup group = groups.getByteGroup(data.length);
        group.putPersonalized(data, id, priority);
    }

    @Override
    public void addPersistentBytes(byte[] data, CacheID id) {
        addPersistentBytes(data, id, DEFAULT_ITEM_PRIORITY);
    }

    /**
     * put data into cache for persistence. This shall only be called if the
     * application keeps a non-cache reference to the object or if the
     * application has not touched the object since it got it from the cache.
     * This call binds the heap reference to the given id to the single use of
     * the application.
     * 
     * @param id
     *            the application defined id for the object
     * @param data
     *            the byte array the application has allocate itself or guarantee
     *            not to touch
     */
    @Override
    public void addPersistentBytes(byte[] data, CacheID id, int priority) {

        // ANONYMOUS_ID is compared by identity. An array obtained from alloc can be bound to any
        // id, while one referenced under an id may only be re-added under an equal id.
        CacheID oldID = itemsOutside.remove(data);
        if (oldID != null && oldID != ANONYMOUS_ID && !oldID.equals(id)) {
            throw new IllegalStateException("object associated with id " + oldID + " and not " + id);
        }

        // Rejects an array that is already inside under any id, including one just freed.
        if (itemsInside.put(data, id) != null) {
            throw new IllegalStateException("re-entering object into cache " + id);
        }

        ICachedObjectGroup group = groups.getByteGroup(data.length);
        group.addPersistent(data, id, priority);
    }

    @Override
    public void releaseModifiedReference(CacheID id) {
        // Only in-memory items can be released. A release without a live item in the LRU is
        // treated as a reference count underrun.
        CacheItem item = globalLRU.get(id);

        if (item == null) {
            throw new IllegalStateException("reference count underrun for " + id);
        }

        // The loan ends before the reference is dropped, so the array is no longer tracked as
        // outside once it may be swapped.
        itemsOutside.remove(item.getItemUnsynced());
        item.updateAndReleaseReferenceSynced();
        item.touch();
        // The item is queued for writing at the tail, behind earlier work. The queue ignores it
        // when persistent storage is off.
        persistenceQueue.addAtBottom(item);
    }

    //
    // core transient cache access for short content
    //
    /**
     * allocate content data of a predefined size from cache. The data is kept
     * in memory as long as it is not reclaimed from the application. After
     * usage of the data the application has to free it. Unless in memory the
     * data will be swapped out if the cache runs low on memory.
     * 
     * @param size
     *            the minimal array size for the object in shorts
     */
    @Override
    public short[] allocShorts(long size) {
        return allocShorts(size, DEFAULT_ITEM_PRIORITY);
    }

    @Override
    public short[] allocShorts(long size, int priority) {
        ICachedObjectGroup group = groups.getShortGroup(size);

        short[] ret = (short[]) group.allocateObject(false, priority);

        if (itemsOutside.put(ret, ANONYMOUS_ID) != null) {
            throw new IllegalStateException(
                    "critical cache error: cache issued object twice " + System.identityHashCode(ret));
        }
        itemsInside.remove(ret);

        return ret;
    }

    /**
     * allocate content data of a predefined size from cache. The data is kept
     * in memory as long as it is not reclaimed from the application. After
     * usage of the data the application has to free it. Unless in memory the
     * data will be swapped out if the cache runs low on memory.
     * 
     * @param size
     *            the minimal array size for the object in shorts
     */
    @Override
    public short[] allocAndClearShorts(long size) {
        ICachedObjectGroup group = groups.getShortGroup(size);

        short[] ret = (short[]) group.allocateObject(true, DEFAULT_ITEM_PRIORITY);

        if (itemsOutside.put(ret, ANONYMOUS_ID) != null) {
            throw new IllegalStateException(
                    "critical cache error: cache issued object twice " + System.identityHashCode(ret));
        }
        itemsInside.remove(ret);

        return ret;
    }

    /**
     * return transient content data that has been allocated from the cache.
     * Items in sole cacheid possession may be reused by the cache.
     * 
     */
    @Override
    public void free(short[] data) {

        itemsOutside.remove(data);

        if (itemsInside.put(data, ANONYMOUS_ID) != null) {
            throw new IllegalStateException(
                    "returned object to cache multiple times: " + System.identityHashCode(data));
        }

        ICachedObjectGroup group = groups.getShortGroup(data.length);
        group.free(data);
    }

    /**
     * get content data from the cache. The content data may loose
     * non-transient counterparts. Permanent data from cache should be retrieved
     * with one of the referencePersistent variants.
     * 
     */
    @Override
    public short[] getContentShorts(CacheID id) {
        // acquire exclusive access to the cached container object

        CacheItem item = globalLRU.consumeSynced(id);
        if (item == null) {
            return null;
        }
        item.removeFromGroupUnsynced();

        short[] ret = (short[]) item.claimItemSynced();

        if (itemsOutside.remove(ret) != null) {
            throw new IllegalStateException("critical cache error: cache issued object twice; id = " + id);
        }
        itemsInside.remove(ret);

        return ret;
    }

    /**
     * get content data from the cache. The data is kept in memory as long as it
     * is not reclaimed from the application. After usage of the data the
     * application has to release it, so it may be swapped out. Note that in
     * general the application may not alter data buffered by the cache except
     * when it takes full control of the whole buffer.
     * 
     */
    @Override
    public short[] referencePersistentShorts(CacheID id) {
        short[] ret;
        CacheItem item = globalLRU.get(id);

        if (item != null) {
            ret = (short[]) item.getPersistenceGroup().getPersistent(item, id);
        } else {
            item = onDisk.getItem(id, short[].class, this);
            if (item == null) {
                throw new IllegalArgumentException();
            }
            ret = (short[]) item.getPersistenceGroup().getPersistent(item, id);
        }

        CacheID oldID;
        if ((oldID = itemsOutside.put(ret, id)) != null && !oldID.equals(id)) {
            throw new IllegalStateException("critical cache error: cache issued object twice; id = " + id);
        }

        itemsInside.put(ret, id);

        return ret;
    }

    @Override
    public void putContentShorts(short[] data, CacheID id) {
        putContentShorts(data, id, DEFAULT_ITEM_PRIORITY);
    }

    /**
     * return content data into the data cache. The data may be garbage
     * collected by the application from where it goes into the data cache for
     * fast access or swap into a persistent store.
     * 
     */
    @Override
    public void putContentShorts(short[] data, CacheID id, int priority) {
        itemsOutside.remove(data);

        if (itemsInside.put(data, id) != null) {
            throw new IllegalStateException("returned object to cache multiple times; id = " + id);
        }

        ICachedObjectGroup group = groups.getShortGroup(data.length);
        group.putPersonalized(data, id, priority);
    }

    @Override
    public void addPersistentShorts(short[] data, CacheID id) {
        addPersistentShorts(data, id, DEFAULT_ITEM_PRIORITY);
    }

    /**
     * put data into cache for persistence. This shall only be called if the
     * application keeps a non-cache reference to the object or if the
     * application has not touched the object since it got it from the cache.
     * This call binds the heap reference to the given id to the single use of
     * the application.
     * 
     * @param id
     *            the application defined id for the object
     * @param data
     *            the array the application has allocate itself or guarantee
     *            not to touch
     */
    @Override
    public void addPersistentShorts(short[] data, CacheID id, int priority) {

        CacheID oldID = itemsOutside.remove(data);
        if (oldID != null && oldID != ANONYMOUS_ID && !oldID.equals(id)) {
            throw new IllegalStateException("object associated with id " + oldID + " and not " + id);
        }

        if (itemsInside.put(data, id) != null) {
            throw new IllegalStateException("re-entering object into cache " + id);
        }

        ICachedObjectGroup group = groups.getShortGroup(data.length);
        group.addPersistent(data, id, priority);
    }

    //
    // core transient cache access for int content
    //
    /**
     * allocate int data of a predefined size from cache. The data is kept in
     * memory as long as it is not reclaimed from the application. After usage
     * of the data the application has to free it. Unless in memory the data
     * will be swapped out if the cache runs low on memory.
     * 
     * @param size
     *            the minimal array size for the object in integer
     */

    @Override
    public int[] allocInts(long size) {
        return allocInts(size, DEFAULT_ITEM_PRIORITY);
    }

    @Override
    public int[] allocInts(long size, int priority) {
        ICachedObjectGroup group = groups.getIntGroup(size);

        int[] ret = (int[]) group.allocateObject(false, priority);

        if (itemsOutside.put(ret, ANONYMOUS_ID) != null) {
            throw new IllegalStateException(
                    "critical cache error: cache issued object twice " + System.identityHashCode(ret));
        }
        itemsInside.remove(ret);

        return ret;
    }

    /**
     * allocate int data of a predefined size from cache. The data is kept in
     * memory as long as it is not reclaimed from the application. After usage
     * of the data the application has to free it. Unless in memory the data
     * will be swapped out if the cache runs low on memory.
     * 
     * @param size
     *            the minimal array size for the object in ints
     */
    @Override
    public int[] allocAndClearInts(long size) {
        ICachedObjectGroup group = groups.getIntGroup(size);

        int[] ret = (int[]) group.allocateObject(true, DEFAULT_ITEM_PRIORITY);

        if (itemsOutside.put(ret, ANONYMOUS_ID) != null) {
            throw new IllegalStateException(
                    "critical cache error: cache issued object twice " + System.identityHashCode(ret));
        }
        itemsInside.remove(ret);

        return ret;
    }

    /**
     * return transient content data that has been allocated from the cache.
     * Items in sole cacheid possession may be reused by the cache.
     * 
     */
    @Override
    public void free(int[] data) {

        itemsOutside.remove(data);

        if (itemsInside.put(data, ANONYMOUS_ID) != null) {
            throw new IllegalStateException(
                    "returned object to cache multiple times: " + System.identityHashCode(data));
        }

        ICachedObjectGroup group = groups.getIntGroup(data.length);
        group.free(data);
    }

    /**
     * get content data from the cache. The content data may loose
     * non-transient counterparts. Permanent data from cache should be retrieved
     * with one of the referencePersistent variants.
     * 
     */
    @Override
    public int[] getContentInts(CacheID id) {
        // acquire exclusive access to the cached container object

        CacheItem item = globalLRU.consumeSynced(id);
        if (item == null) {
            return null;
        }
        item.removeFromGroupUnsynced();

        int[] ret = (int[]) item.claimItemSynced();

        if (itemsOutside.remove(ret) != null) {
            throw new IllegalStateException("critical cache error: cache issued object twice; id = " + id);
        }
        itemsInside.remove(ret);

        return ret;
    }

    /**
     * get content data from the cache. The data is kept in memory as long as it
     * is not reclaimed from the application. After usage of the data the
     * application has to release it, so it may be swapped out. Note that in
     * general the application may not alter data buffered by the cache except
     * when it takes full control of the whole buffer.
     * 
     */
    @Override
    public int[] referencePersistentInts(CacheID id) {
        int[] ret;
        CacheItem item = globalLRU.get(id);

        if (item != null) {
            ret = (int[]) item.getPersistenceGroup().getPersistent(item, id);
        } else {
            item = onDisk.getItem(id, int[].class, this);
            if (item == null) {
                throw new IllegalArgumentException();
            }
            ret = (int[]) item.getPersistenceGroup().getPersistent(item, id);
        }

        CacheID oldID;
        if ((oldID = itemsOutside.put(ret, id)) != null && !oldID.equals(id)) {
            throw new IllegalStateException("critical cache error: cache issued object twice; id = " + id);
        }

        itemsInside.put(ret, id);

        return ret;
    }

    @Override
    public void putContentInts(int[] data, CacheID id) {
        putContentInts(data, id, DEFAULT_ITEM_PRIORITY);
    }

    /**
     * return content data into the data cache. The data may be garbage
     * collected by the application from where it goes into the data cache for
     * fast access or swap into a persistent store.
     * 
     */
    @Override
    public void putContentInts(int[] data, CacheID id, int priority) {
        itemsOutside.remove(data);

        if (itemsInside.put(data, id) != null) {
            throw new IllegalStateException("returned object to cache multiple times; id = " + id);
        }

        ICachedObjectGroup group = groups.getIntGroup(data.length);
        group.putPersonalized(data, id, priority);
    }

    @Override
    public void addPersistentInts(int[] data, CacheID id) {
        addPersistentInts(data, id, DEFAULT_ITEM_PRIORITY);
    }

    /**
     * put data into cache for persistence. This shall only be called if the
     * application keeps a non-cache reference to the object or if the
     * application has not touched the object since it got it from the cache.
     * This call binds the heap reference to the given id to the single use of
     * the application.
     * 
     * @param id
     *            the application defined id for the object
     * @param data
     *            the array the application has allocate itself or guarantee
     *            not to touch
     */
    @Override
    public void addPersistentInts(int[] data, CacheID id, int priority) {
        CacheID oldID = itemsOutside.remove(data);
        if (oldID != null && oldID != ANONYMOUS_ID && !oldID.equals(id)) {
            throw new IllegalStateException("object associated with id " + oldID + " and not " + id);
        }

        if (itemsInside.put(data, id) != null) {
            throw new IllegalStateException("re-entering object into cache " + id);
        }

        ICachedObjectGroup group = groups.getIntGroup(data.length);
        group.addPersistent(data, id, priority);
    }

    //
    // core transient cache access for float content
    //
    /**
     * allocate content data of a predefined size from cache. The data is kept
     * in memory as long as it is not reclaimed from the application. After
     * usage of the data the application has to free it. Unless in memory the
     * data will be swapped out if the cache runs low on memory.
     * 
     * @param size
     *            the minimal array size for the object in floats
     */
    @Override
    public float[] allocFloats(long size) {
        ICachedObjectGroup group = groups.getFloatGroup(size);

        float[] ret = (float[]) group.allocateObject(false, DEFAULT_ITEM_PRIORITY);

        if (itemsOutside.put(ret, ANONYMOUS_ID) != null) {
            throw new IllegalStateException(
                    "critical cache error: cache issued object twice " + System.identityHashCode(ret));
        }
        itemsInside.remove(ret);

        return ret;
    }

    /**
     * allocate content data of a predefined size from cache. The data is kept
     * in memory as long as it is not reclaimed from the application. After
     * usage of the data the application has to free it. Unless in memory the
     * data will be swapped out if the cache runs low on memory.
     * 
     * @param size
     *            the minimal array size for the object in floats
     */
    @Override
    public float[] allocAndClearFloats(long size) {
        ICachedObjectGroup group = groups.getFloatGroup(size);

        float[] ret = (float[]) group.allocateObject(true, DEFAULT_ITEM_PRIORITY);

        if (itemsOutside.put(ret, ANONYMOUS_ID) != null) {
            throw new IllegalStateException(
                    "critical cache error: cache issued object twice " + System.identityHashCode(ret));
        }
        itemsInside.remove(ret);

        return ret;
    }

    /**
     * return transient content data that has been allocated from the cache.
     * Items in sole cacheid possession may be reused by the cache.
     * 
     */
    @Override
    public void free(float[] data) {

        itemsOutside.remove(data);

        if (itemsInside.put(data, ANONYMOUS_ID) != null) {
            throw new IllegalStateException(
                    "returned object to cache multiple times: " + System.identityHashCode(data));
        }

        ICachedObjectGroup group = groups.getFloatGroup(data.length);
        group.free(data);
    }

    /**
     * get content data from the cache. The content data may loose
     * non-transient counterparts. Permanent data from cache should be retrieved
     * with one of the referencePersistent variants.
     * 
     */
    @Override
    public float[] getContentFloats(CacheID id) {
        // acquire exclusive access to the cached container object

        CacheItem item = globalLRU.consumeSynced(id);
        if (item == null) {
            return null;
        }
        item.removeFromGroupUnsynced();

        float[] ret = (float[]) item.claimItemSynced();

        if (itemsOutside.remove(ret) != null) {
            throw new IllegalStateException("critical cache error: cache issued object twice; id = " + id);
        }
        itemsInside.remove(ret);

        return ret;
    }

    /**
     * get content data from the cache. The data is kept in memory as long as it
     * is not reclaimed from the application. After usage of the data the
     * application has to release it, so it may be swapped out. Note that in
     * general the application may not alter data buffered by the cache except
     * when it takes full control of the whole buffer.
     * 
     */
    @Override
    public float[] referencePersistentFloats(CacheID id) {
        float[] ret;
        CacheItem item = globalLRU.get(id);

        if (item != null) {
            ret = (float[]) item.getPersistenceGroup().getPersistent(item, id);
        } else {
            item = onDisk.getItem(id, float[].class, this);
            if (item == null) {
                throw new IllegalArgumentException();
            }
            ret = (float[]) item.getPersistenceGroup().getPersistent(item, id);
        }

        CacheID oldID;
        if ((oldID = itemsOutside.put(ret, id)) != null && !oldID.equals(id)) {
            throw new IllegalStateException("critical cache error: cache issued object twice; id = " + id);
        }

        itemsInside.put(ret, id);

        return ret;
    }

    /**
     * return content data into the data cache. The data may be garbage
     * collected by the application from where it goes into the data cache for
     * fast access or swap into a persistent store.
     * 
     */
    @Override
    public void putContentFloats(float[] data, CacheID id) {
        itemsOutside.remove(data);

        if (itemsInside.put(data, id) != null) {
            throw new IllegalStateException("returned object to cache multiple times; id = " + id);
        }

        ICachedObjectGroup group = groups.getFloatGroup(data.length);
        // Floats and doubles always use priority 30; this interface has no priority overload for
        // them.
        group.putPersonalized(data, id, DEFAULT_ITEM_PRIORITY);
    }

    /**
     * put data into cache for persistence. This shall only be called if the
     * application keeps a non-cache reference to the object or if the
     * application has not touched the object since it got it from the cache.
     * This call binds the heap reference to the given id to the single use of
     * the application.
     * 
     * @param id
     *            the application defined id for the object
     * @param data
     *            the array the application has allocate itself or guarantee
     *            not to touch
     */
    @Override
    public void addPersistentFloats(float[] data, CacheID id) {
        CacheID oldID = itemsOutside.remove(data);
        if (oldID != null && oldID != ANONYMOUS_ID && !oldID.equals(id)) {
            throw new IllegalStateException("object associated with id " + oldID + " and not " + id);
        }

        if (itemsInside.put(data, id) != null) {
            throw new IllegalStateException("re-entering object into cache " + id);
        }

        ICachedObjectGroup group = groups.getFloatGroup(data.length);
        group.addPersistent(data, id, DEFAULT_ITEM_PRIORITY);
    }

    //
    // core transient cache access for double content
    //
    /**
     * allocate content data of a predefined size from cache. The data is kept
     * in memory as long as it is not reclaimed from the application. After
     * usage of the data the application has to free it. Unless in memory the
     * data will be swapped out if the cache runs low on memory.
     * 
     * @param size
     *            the minimal array size for the object in doubles
     */
    @Override
    public double[] allocDoubles(long size) {
        ICachedObjectGroup group = groups.getDoubleGroup(size);

        double[] ret = (double[]) group.allocateObject(false, DEFAULT_ITEM_PRIORITY);

        if (itemsOutside.put(ret, ANONYMOUS_ID) != null) {
            throw new IllegalStateException(
                    "critical cache error: cache issued object twice " + System.identityHashCode(ret));
        }
        itemsInside.remove(ret);

        return ret;
    }

    /**
     * allocate content data of a predefined size from cache. The data is kept
     * in memory as long as it is not reclaimed from the application. After
     * usage of the data the application has to free it. Unless in memory the
     * data will be swapped out if the cache runs low on memory.
     * 
     * @param size
     *            the minimal array size for the object in doubles
     */
    @Override
    public double[] allocAndClearDoubles(long size) {
        ICachedObjectGroup group = groups.getDoubleGroup(size);

        double[] ret = (double[]) group.allocateObject(true, DEFAULT_ITEM_PRIORITY);

        if (itemsOutside.put(ret, ANONYMOUS_ID) != null) {
            throw new IllegalStateException(
                    "critical cache error: cache issued object twice " + System.identityHashCode(ret));
        }
        itemsInside.remove(ret);

        return ret;
    }

    /**
     * return transient content data that has been allocated from the cache.
     * Items in sole cacheid possession may be reused by the cache.
     * 
     */
    @Override
    public void free(double[] data) {

        itemsOutside.remove(data);

        if (itemsInside.put(data, ANONYMOUS_ID) != null) {
            throw new IllegalStateException(
                    "returned object to cache multiple times: " + System.identityHashCode(data));
        }

        ICachedObjectGroup group = groups.getDoubleGroup(data.length);
        group.free(data);
    }

    /**
     * get content data from the cache. The content data may loose
     * non-transient counterparts. Permanent data from cache should be retrieved
     * with one of the referencePersistent variants.
     * 
     */
    @Override
    public double[] getContentDoubles(CacheID id) {
        // acquire exclusive access to the cached container object

        CacheItem item = globalLRU.consumeSynced(id);
        if (item == null) {
            return null;
        }
        item.removeFromGroupUnsynced();

        double[] ret = (double[]) item.claimItemSynced();

        if (itemsOutside.remove(ret) != null) {
            throw new IllegalStateException("critical cache error: cache issued object twice; id = " + id);
        }
        itemsInside.remove(ret);

        return ret;
    }

    /**
     * get content data from the cache. The data is kept in memory as long as it
     * is not reclaimed from the application. After usage of the data the
     * application has to release it, so it may be swapped out. Note that in
     * general the application may not alter data buffered by the cache except
     * when it takes full control of the whole buffer.
     * 
     */
    @Override
    public double[] referencePersistentDoubles(CacheID id) {
        double[] ret;
        CacheItem item = globalLRU.get(id);

        if (item != null) {
            ret = (double[]) item.getPersistenceGroup().getPersistent(item, id);
        } else {
            item = onDisk.getItem(id, double[].class, this);
            if (item == null) {
                throw new IllegalArgumentException();
            }
            ret = (double[]) item.getPersistenceGroup().getPersistent(item, id);
        }

        CacheID oldID;
        if ((oldID = itemsOutside.put(ret, id)) != null && !oldID.equals(id)) {
            throw new IllegalStateException("critical cache error: cache issued object twice; id = " + id);
        }

        itemsInside.put(ret, id);

        return ret;
    }

    /**
     * return content data into the data cache. The data may be garbage
     * collected by the application from where it goes into the data cache for
     * fast access or swap into a persistent store.
     * 
     */
    @Override
    public void putContentDoubles(double[] data, CacheID id) {
        itemsOutside.remove(data);

        if (itemsInside.put(data, id) != null) {
            throw new IllegalStateException("returned object to cache multiple times; id = " + id);
        }

        ICachedObjectGroup group = groups.getDoubleGroup(data.length);
        group.putPersonalized(data, id, DEFAULT_ITEM_PRIORITY);
    }

    /**
     * put data into cache for persistence. This shall only be called if the
     * application keeps a non-cache reference to the object or if the
     * application has not touched the object since it got it from the cache.
     * This call binds the heap reference to the given id to the single use of
     * the application.
     * 
     * @param id
     *            the application defined id for the object
     * @param data
     *            the array the application has allocate itself or guarantee
     *            not to touch
     */
    @Override
    public void addPersistentDoubles(double[] data, CacheID id) {
        CacheID oldID = itemsOutside.remove(data);
        if (oldID != null && oldID != ANONYMOUS_ID && !oldID.equals(id)) {
            throw new IllegalStateException("object associated with id " + oldID + " and not " + id);
        }

        if (itemsInside.put(data, id) != null) {
            throw new IllegalStateException("re-entering object into cache " + id);
        }

        ICachedObjectGroup group = groups.getDoubleGroup(data.length);
        group.addPersistent(data, id, DEFAULT_ITEM_PRIORITY);
    }

    //
    // cached object access
    //
    @Override
    public Object allocObject(Class<?> type, Object[] parametrization) {
        return allocObjectInternal(type, parametrization, false);
    }

    @Override
    public Object allocAndClearObject(Class<?> type, Object[] parametrization) {
        return allocObjectInternal(type, parametrization, true);
    }

    private Object allocObjectInternal(Class<?> type, Object[] parametrization, boolean clear) {
        ICachedObjectHandler handler = findHandler(type);

        // The handler derives the group key from the parametrization, so the same parameters
        // always share one group.
        Object key = handler.getGroupID(parametrization);
        ICachedObjectGroup group;

        // Lookup and creation happen in one synchronized block, so two threads cannot create two
        // groups for one key.
        synchronized (groups) {
            group = groups.get(key);

            if (group == null) {
                groups.put(key, group = handler.createGroup(key, parametrization));
            }
        }

        Object ret = group.allocateObject(clear, parametrization, DEFAULT_ITEM_PRIORITY);

        if (itemsOutside.put(ret, ANONYMOUS_ID) != null) {
            throw new IllegalStateException("critical cache error: cache issued object twice " + ret);
        }
        itemsInside.remove(ret);

        return ret;
    }

    @Override
    public void free(Object data) {
        itemsOutside.remove(data);
        if (itemsInside.put(data, ANONYMOUS_ID) != null) {
            throw new IllegalStateException("returned object to cache multiple times: " + data);
        }

        ICachedObjectHandler handler = findHandler(data.getClass());

        // A null group key means the handler does not pool this object. The object then stays
        // marked as inside but is not handed to any group.
        Object key = handler.getGroupID(null, data);
        if (key == null) {
            return;
        }

        ICachedObjectGroup group;

        synchronized (groups) {
            group = groups.get(key);

            if (group == null) {
                groups.put(key, group = handler.createGroup(key, data));
            }
        }

        group.free(data);
    }

    /**
     * Search order: exact class, then its interfaces (depth first, in declaration order), then the
     * superclass chain. When the chain ends past Object, NoHandlerForObjectException is thrown, so
     * this never returns null.
     */
    ICachedObjectHandler findHandler(Class<?> clazz) {
        ICachedObjectHandler ch;

        if ((ch = (ICachedObjectHandler) handlers.get(clazz)) != null)
            return ch;

        if ((ch = findHandlerForInterfaces(clazz)) != null)
            return ch;

        if ((clazz = clazz.getSuperclass()) != null)
            return findHandler(clazz);

        throw new NoHandlerForObjectException();
    }

    private ICachedObjectHandler findHandlerForInterfaces(Class<?> clazz) {
        ICachedObjectHandler ch;

        // Superinterfaces are searched recursively before the next interface of the same class.
        for (Class<?> dc : clazz.getInterfaces()) {
            if ((ch = (ICachedObjectHandler) handlers.get(dc)) != null) {
                return ch;
            }

            if ((ch = findHandlerForInterfaces(dc)) != null) {
                return ch;
            }
        }

        return null;
    }

    @Override
    public Object getContentObject(CacheID id) {
        CacheItem item = globalLRU.consumeSynced(id);

        if (item == null) {
            return null;
        }
        item.removeFromGroupUnsynced();

        Object ret = item.claimItemSynced();

        if (itemsOutside.remove(ret) != null) {
            throw new IllegalStateException("critical cache error: cache issued object twice; id = " + id);
        }
        itemsInside.remove(ret);

        return ret;
    }

    @Override
    public Object referencePersistentObject(CacheID id, Class<?> type) {
        Object ret;
        CacheItem item = globalLRU.get(id);

        if (item != null) {
            ret = item.getPersistenceGroup().getPersistent(item, id);
        } else {
            // The handler check only decides which exception to throw. Since findHandler throws
            // rather than returning null, an unknown type surfaces as NoHandlerForObjectException.
            item = onDisk.getItem(id, type, this);
            if (item == null) {
                if (findHandler(type) == null) {
                    throw new NoHandlerForObjectException();
                }
                throw new IllegalArgumentException(
                        "Item " + id + " of type " + type + " not found in memory or on disk!");
            }
            ret = item.getPersistenceGroup().getPersistent(item, id);
        }

        CacheID oldID;
        if ((oldID = itemsOutside.put(ret, id)) != null && !oldID.equals(id)) {
            throw new IllegalStateException("critical cache error: cache issued object twice; id = " + id);
        }

        itemsInside.put(ret, id);

        return ret;
    }

    @Override
    public void putContentObject(Object data, CacheID id) {
        itemsOutside.remove(data);

        if (itemsInside.put(data, id) != null) {
            throw new IllegalStateException("returned object to cache multiple times; id = " + id);
        }

        ICachedObjectHandler handler = findHandler(data.getClass());

        // The handler sees the id here, so the group can depend on the id as well as on the
        // object.
        Object key = handler.getGroupID(id, data);
        if (key == null) {
            return;
        }

        ICachedObjectGroup group;

        synchronized (groups) {
            group = groups.get(key);

            if (group == null) {
                groups.put(key, group = handler.createGroup(key, data));
            }
        }

        group.putPersonalized(data, id, DEFAULT_ITEM_PRIORITY);
    }

    @Override
    public void addPersistentObject(final Object data, final CacheID id) {
        addPersistentObject(data, data.getClass(), id);
    }

    @Override
    public void addPersistentObject(final Object data, final CacheID id, int priority) {
        // The priority argument is not passed on; this overload ends up at priority 30.
        addPersistentObject(data, data.getClass(), id);
    }

    @Override
    public void addPersistentObject(final Object data, final Class<?> type, final CacheID id) {
        addPersistentObject(data, type, id, DEFAULT_ITEM_PRIORITY);
    }

    public void addPersistentObject(final Object data, final Class<?> type, final CacheID id, int priority) {
        CacheID oldID = itemsOutside.remove(data);

        if (oldID != null && oldID != ANONYMOUS_ID && !oldID.equals(id)) {
            throw new IllegalStateException("object associated with id " + oldID + " and not " + id);
        }

        if (itemsInside.put(data, id) != null) {
            throw new IllegalStateException("re-entering object into cache " + id);
        }

        ICachedObjectHandler handler = findHandler(type);

        Object key = handler.getGroupID(id, data);

        if (key == null) {
            return;
        }

        ICachedObjectGroup group;
        synchronized (groups) {
            group = groups.get(key);

            if (group == null) {
                groups.put(key, group = handler.createGroup(id, data));
            }
        }

        group.addPersistent(data, id, priority);
    }

    @Override
    public Iterator<ICacheItemGroup> listItemGroups() {
        // The empty list is only a fallback; on normal completion it is replaced.
        List<ICacheItemGroup> list = Collections.emptyList();
        // The read lock keeps the in-memory group names stable while the disk names are merged in.
        // Names present in both places are listed once, because they are collected in a set.
        globalLRU.lockForRead();

        try {
            Set<String> groupNames = globalLRU.getGroupNames();
            groupNames.addAll(Arrays.asList(onDisk.getGroupNames()));

            list = new ArrayList<ICacheItemGroup>(groupNames.size());

            for (String name : groupNames) {
                list.add(new CacheItemGroup(name, this));
            }
        } finally {
            globalLRU.unlockForRead();
        }

        return list.iterator();
    }

    /**
     * Runs later under the LRU read lock. An item found neither in memory nor on disk is ignored,
     * so removing an unknown id is not an error.
     */
    private class DelayedRemoveJob extends GlobalLRU.DelayedWriteJob {
        private final CacheID id;

        public DelayedRemoveJob(CacheID id) {
            this.id = id;
        }

        @Override
        public void commit() {
            CacheItem item = globalLRU.getUnsynced(id);

            if (item == null) {
                item = onDisk.sniffItem(id);

                if (item == null) {
                    return;
                }
            }

            // mark removed items as purged
            item.removeUnsynced(false);
        }
    }

    private class DelayedRemoveAllJob extends GlobalLRU.DelayedWriteJob {
        private final CacheID[] ids;

        public DelayedRemoveAllJob(CacheID[] ids) {
            this.ids = ids;
        }

        @Override
        public void commit() {
            for (int i = 0; i < ids.length; i++) {
                CacheItem item = globalLRU.getUnsynced(ids[i]);

                if ((item != null) || ((item = onDisk.sniffItem(ids[i])) != null)) {
                    // mark removed items as purged
                    item.removeUnsynced(false);
                }
            }
        }
    }

    @Override
    public void remove(CacheID id) {
        // Removal is asynchronous: right after this call, get or exists may still find the item.
        globalLRU.runAsyncWithReadlock(new DelayedRemoveJob(id));
    }

    /**
     * Same as remove(CacheID), but all ids are handled in one job. Missing ids are skipped.
     */
    public void remove(CacheID[] ids) {
        globalLRU.runAsyncWithReadlock(new DelayedRemoveAllJob(ids));
    }

    @Override
    public void removeTemporary(GrouplessID id) {
        remove(id);
    }

    @Override
    public void flush(CacheID id) {
        CacheItem item = globalLRU.get(id);

        if (item == null) {
            return;
        }

        item.writePersistent();
    }

    @Override
    public void flushGroup(Class<?> type, CacheID cacheID) {
        // createGroup is false, so flushing a group that does not exist does nothing.
        ICachedObjectGroup group = getGroupFor(type, cacheID, 0L, false);
        if (group != null) {
    		/*
    		 * Do not remove objects from cache, they are still being used,
    		 * but they have now been written to persistent storage!
    		 */
            String[] itemMembers = group.getItemMembers();

            for (String itemID : itemMembers) {
                // Item IDs are rebuilt from the group, item and type of the given ID. Members no
                // longer in memory are skipped.
                CacheItem cacheItem = globalLRU.get(createID(cacheID.getGroup(), itemID, cacheID.getType()));
                if (cacheItem != null) {
                    cacheItem.writePersistent();
                }
            }

            // The group is flushed after its items are written.
            group.flush();
        }
    }

    @Override
    public void releaseModifiedArrayReference(CacheID id, long[] modOffsets, long[] modLengths) {
        // The offsets and lengths are not used; the whole item is treated as modified.
        releaseModifiedReference(id);
    }

    @Override
    public void ensureFreeMemory(long size) {
        // The LRU content is dumped before memory is freed (false is passed as its argument).
        globalLRU.dumpContent(false);

        // -1 means free as much as possible.
        if (size == -1) {
            size = Long.MAX_VALUE;
        }

        // Only the shortfall beyond current free memory is requested. For example, asking for
        // 5,000,000 with 4,000,000 free leaves 1,000,000.
        size -= cacheParameters.getFreeMem();

        if (size <= 0)
            return;

        // Small requests are raised to at least 2,000,000, so the 1,000,000 example above asks for
        // 2,000,000.
        size = Math.max(2000000, size);

        IInstrumentor instrumentor = InstrumentorFactory.getInstrumentor();

        String tuid = instrumentor.createTUID();
        instrumentor.recordStart(tuid, "ia_low_memory", "toFree=" + size, Level.WARN);

        // first iteration is non-aggressive
        try {
            // try persistent poolguard first
            size -= poolGuard.memoryAlert(size, false);

            if (size <= 0)
                return;

            size = MemoryAlertHandler.fireMemoryAlert(size, false);

            // second iteration is aggressive
            if (size > 0) {
                size = MemoryAlertHandler.fireMemoryAlert(size, true);
            }
            if (size > 0) {
                size = poolGuard.memoryAlert(size, true);
            }
        } finally {
            // The stop record is written even on early return or exception, and it reports what
            // remains to free.
            instrumentor.recordStop(tuid, "ia_low_memory", "toFree=" + size, Level.WARN);
        }
    }

    @Override
    public boolean exists(Class<?> type, CacheID id) {
        // A null id is simply absent, not an error.
        if (id == null) {
            return false;
        }

        CacheItem item = globalLRU.get(id);
        if (item == null) {
            item = onDisk.getItem(id, type, this);
        }

        boolean exists = item != null;
        if (exists) {
            // The state is checked again under the item's lock because it can change between the
            // first read and acquiring the lock. An item still DELETED is purged and reported as
            // absent.
            if (item.getUnsyncedState() == ItemState.DELETED) {
                synchronized (item) {
                    if (item.getUnsyncedState() != ItemState.DELETED) {
                        item.touch();
                    } else {
                        item.removeUnsynced(false);
                        exists = false;
                    }
                }
            } else {
                // Touching a found item refreshes its LRU position, so exists also counts as a
                // use.
                item.touch();
            }
        }

        return exists;
    }

    @Override
    public boolean isInCache(Class<?> type, CacheID id) {
        return exists(type, id);
    }

    @Override
    public boolean isInMemory(CacheID id) {
        if (id == null) {
            return false;
        }

        // Only memory is checked; an item held only on disk gives false.
        CacheItem item = globalLRU.get(id);
        if (item == null) {
            return false;
        }

        // An item can be in the LRU while its data is swapped out; that case also gives false.
        return item.dataAvailableUnsynced();
    }

    public ICachedObjectGroup getGroupFor(Class<?> type, CacheID id, long length) {
        return getGroupFor(type, id, length, true);
    }

    /**
     * Returns the {@link ICachedObjectGroup} that is used to store the given
     * {@link CacheID}'s data or <code>null</code>.
     * 
     * @param type
     *            a {@link ICachedObjectHandler} 's type, that is used to
     *            determine the correct {@link ICachedObjectGroup}
     * @param id
     *            the CacheID
     * @param length
     *            the length
     * @param createGroup
     *            if <code>true</code> the associated {@link ICachedObjectGroup}
     *            is created, if necessary
     * @return the {@link ICachedObjectGroup}
     */
    public ICachedObjectGroup getGroupFor(Class<?> type, CacheID id, long length, boolean createGroup) {
        ICachedObjectHandler handler = findHandler(type);

        // A null group ID means the handler keeps no group for this id, so the method returns
        // null.
        Object groupID = handler.getGroupID(id, length);
        if (groupID == null) {
            return null;
        }

        ICachedObjectGroup group;
        synchronized (groups) {
            group = groups.get(groupID);

            if (group == null && createGroup) {
                // createGroup may return null; a null group is not stored, so the next call tries
                // again.
                group = handler.createGroup(id, length);

                if (group != null) {
                    groups.put(groupID, group);
                }
            } else if (group != null) {
                // A destroyed group still in the map is treated as a broken state, not as absent.
                if (group.isDestroyed()) {
                    throw new IllegalStateException();
                }
            }
        }

        return group;
    }

    public IPersistenceQueue getPersistenceQueue() {
        return persistenceQueue;
    }

    public void dumpByteGroup(long length, boolean verbose) {
        ((CachedByteGroup) groups.get(Long.toString(Long.MIN_VALUE | length))).dumpContent(verbose);
    }

    @Override
    public void releaseReference(CacheID id) {
        // Like releaseModifiedReference, but without marking the data changed or queuing it for
        // writing.
        CacheItem item = globalLRU.get(id);

        if (item == null) {
            throw new IllegalStateException("reference count underrun " + id);
        }

        itemsOutside.remove(item.getItemUnsynced());
        item.releaseReferenceSynced();
    }

    /**
     * ensure all cache content that is to be present on disk is written to disk.
     */
    @Override
    public void flushAll() {
        // The queue is drained and awaited before the groups are flushed, so group flushes see
        // every queued write.
        poolGuard.writePersistentQueueContent(false);
        poolGuard.waitUntilPersistentFinished();

        synchronized (groups) {
            for (ICachedObjectGroup group : groups.values()) {
                group.flush();
            }
        }

        // The disk size check runs last, after everything has been written.
        onDisk.ensureDiskSize();
    }

    /**
     * Immediately remove all temporary items from disk.
     */
    public void clearTempData() {
        onDisk.clearTempData();
    }

    /**
     * Stops the pool guard thread without writing anything to the disk and
     * flushes all groups.
     */
    public void stopWriting() {
        // The pool guard stops without draining its queue, so queued but unwritten items are
        // dropped. The groups are still flushed.
        poolGuard.shutdownWithoutWriting();

        synchronized (groups) {
            for (ICachedObjectGroup group : groups.values()) {
                group.flush();
            }
        }
    }

    private void releaseCacheLock() {
        try {
            // The stream is only opened when persistent storage is enabled; otherwise it is null
            // and there is nothing to close.
            if (instanceFileLock != null) {
                instanceFileLock.close();
            }
        } catch (IOException e) {
            LOGGER.warn("Error while releasing the cache lock: ", e);
        }
    }

    public void deleteCache() {
        // The own lock is released first, so its lock file can be deleted in the loop below.
        releaseCacheLock();
        boolean isCacheDeleteAble = true;
        File lockFilesDir = new File(cacheParameters.getLockDirectoryPath());

        String[] lockFilePaths = lockFilesDir.list();

        if (lockFilePaths != null) {
            for (String lockFilePath : lockFilePaths) {
                File lockFile = new File(lockFilesDir, lockFilePath);
                // The first lock file that cannot be deleted stops the loop and keeps the cache.
                // Files deleted before that point stay deleted.
                isCacheDeleteAble = lockFile.delete();
                if (!isCacheDeleteAble) {
                    break;
                }
            }
        }

        if (isCacheDeleteAble) {
            File agilityCacheDirectory = new File(cacheParameters.getLocation());

            StringBuilder failures = new StringBuilder();
            boolean success = deleteDir(agilityCacheDirectory, failures);

            if (!success) {
                LOGGER.warn("Some files / directories could not be deleted from the cache during application shutdown:\n"
                    + failures.toString());
            } else {
                LOGGER.info("Cache was successfully deleted.");
            }
        } else {
            LOGGER.info(
                "Cache was not deleted, because probably another instance of the Diagnostic Desktop is currently running!");
        }
    }
    
    /**
     * Depth first: children are deleted before their directory. The method returns false if any
     * entry below or the file itself remains, and every failed path is listed in failures.
     */
    private static boolean deleteDir(File file, StringBuilder failures) {
        boolean areAllSubDirectoriesDeleted = true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File childFile : children) {
                    boolean success = deleteDir(childFile, failures);
                    if (!success) {
                        areAllSubDirectoriesDeleted = false;
                        appendFailure(failures, childFile);
                    }
                }
            }
        }
        // A file that no longer exists counts as deleted.
        boolean success = !file.exists() || file.delete();
        if (!success) {
            areAllSubDirectoriesDeleted = false;
            appendFailure(failures, file);
        }
        return areAllSubDirectoriesDeleted;
    }
    
    private static void appendFailure(StringBuilder failures, File file) {
        failures.append(file.getAbsolutePath());
        failures.append(System.getProperty("line.separator"));
    }

    public CachedShortGroup getShortGroup(long size) {
        ICachedObjectGroup group = groups.getShortGroup(size);
        return (CachedShortGroup) group;
    }

    public CachedByteGroup getByteGroup(long size) {
        ICachedObjectGroup group = groups.getByteGroup(size);
        return (CachedByteGroup) group;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(10 * 1000);

        sb.append("currently outside:\n");

        ArrayList<CacheID> items;
        // The values are copied while holding the map's lock, as iteration over a synchronizedMap
        // requires. Item lookups then run without that lock.
        synchronized (itemsOutside) {
            items = new ArrayList<CacheID>(itemsOutside.values());
        }
        for (int i = 0; i < items.size(); i++) {
            CacheItem item = globalLRU.get(items.get(i));
            // Only short, int and byte arrays report a size; other values show s:0.
            Object value = item != null ? item.getItemUnsynced() : null;
            int size = 0;
            if (value instanceof short[]) {
                size = ((short[]) value).length;
            } else if (value instanceof int[]) {
                size = ((int[]) value).length;
            } else if (value instanceof byte[]) {
                size = ((byte[]) value).length;
            }

            if (item != null) {
                sb.append("s:" + size + " " + item.toString() + "\n");
            } else {
                sb.append("s:" + size + " " + "unmanaged" + " " + items.get(i) + "\n");
            }
        }
        sb.append(items.size() + " items\n");

        int referencedCount = 0;

        globalLRU.lockForRead();
        try {
            // Only the items returned for priority 30 are counted as referenced.
            Iterator<CacheItem> it = globalLRU.getItemIterator(MAX_ITEM_PRIORITY);

            while (it.hasNext()) {
                CacheItem item = it.next();

                if (item.isReferencedUnsynced()) {
                    ++referencedCount;
                    sb.append("referenced " + item.toString() + "\n");
                }
            }
        } finally {
            globalLRU.unlockForRead();
        }

        sb.append(referencedCount + " referenced items");

        return sb.toString();
    }

    @Override
    public void setItemPriority(CacheID id, int priority) {
        // not implemented
    }

    /**
     * Memory is checked first, then the disk index without loading the item. 0 is returned for an
     * unknown id.
     */
    @Override
    public int getItemPriority(CacheID id) {
        CacheItem item = globalLRU.get(id);
        if (item != null)
            return item.getPriority();

        item = onDisk.sniffItem(id);
        if (item != null)
            return item.getPriority();

        return 0;
    }

    @Override
    public long availableMemory(int priority) {
        // Free memory plus the estimated size of every in-memory item the LRU iterator yields for
        // this priority, counted under the read lock.
        long free = cacheParameters.getFreeMem();

        globalLRU.lockForRead();
        try {
            Iterator<CacheItem> it = globalLRU.getItemIterator(priority);

            while (it.hasNext()) {
                CacheItem item = it.next();

                if (item.dataAvailableUnsynced()) {
                    free += item.getManagementGroup().getSizeEstimate(null);
                }
            }
        } finally {
            globalLRU.unlockForRead();
        }

        return free;
    }

    @Override
    public long getFreeMemory() {
        return cacheParameters.getFreeMem();
    }

    public void removeFromOutside(Object data) {
        itemsOutside.remove(data);
    }

    public boolean startupComplete() {
        return onDisk.startupComplete();
    }

    @Override
    public boolean isPoolActive(Object data, CacheID id) {
        // Asking about pool use creates the object's group if it is missing.
        ICachedObjectHandler handler = findHandler(data.getClass());

        Object key = handler.getGroupID(id, data);
        if (key == null) {
            return false;
        }

        ICachedObjectGroup group;
        synchronized (groups) {
            group = groups.get(key);

            if (group == null) {
                groups.put(key, group = handler.createGroup(id, data));
            }
        }

        return group.usesPool();
    }

    @Override
    public String getGroupAttribute(CacheID id, Class<?> type, String name) {
        String attributeValue = null;
        // Reading an attribute may create the group. An IOException while reading is reported as
        // null, the same as a missing attribute.
        ICachedObjectGroup group = getGroupFor(type, id, 0L, true);
        if (group == null)
            return null;

        try {
            attributeValue = group.getGroupAttribute(name);
        } catch (IOException e) {
            return null;
        }

        return attributeValue;
    }

    @Override
    public void setGroupAttribute(CacheID id, Class<?> type, String name, String value) {
        // A null group here would end in a NullPointerException rather than the
        // IllegalStateException used for write failures.
        ICachedObjectGroup group = getGroupFor(type, id, 0L, true);

        try {
            group.setGroupAttribute(name, value);
        } catch (IOException ioe) {
            throw new IllegalStateException("failed to set group attribute: " + name + " to: " + value, ioe);
        }
    }

    @Override
    public void deleteGroupAttribute(CacheID id, Class<?> type, String name) {
        ICachedObjectGroup group = getGroupFor(type, id, 0L, true);
        if (group != null) {
            try {
                group.deleteGroupAttribute(name);
            } catch (IOException ioe) {
                throw new IllegalStateException("failed to delete group attribute: " + name, ioe);
            }
        }
    }

    @Override
    public ICacheItemGroup getItemGroup(String groupName) {
        // Only in-memory groups are checked, by their map key. A group known only on disk gives
        // null.
        if (groups.containsKey(groupName))
            return new CacheItemGroup(groupName, this);

        return null;
    }

    public String[] removeGroup(String groupName) {
        // Groups are looked up through the ByteArrayContainer handler with type 1 IDs. Items in
        // groups of other types or persistence types are not reached.
        ICachedObjectGroup group = removeGroup(ByteArrayContainer.class,
                createID(groupName, "", 1));
        if (group != null) {
            String[] items = group.getItemMembers();
            CacheID[] cacheIDs = new CacheID[items.length];
            for (int i = 0; i < items.length; i++) {
                cacheIDs[i] = createID(groupName, items[i], 1);
            }
            // The items are removed asynchronously, and the group is disposed right after
            // scheduling. The returned names are the group's members at the time of the call.
            remove(cacheIDs);
            group.dispose();

            return items;
        }
        // An unknown group gives an empty array, never null.
        return new String[] {};
    }

    public ICachedObjectGroup removeGroup(Class<?> type, CacheID id) {
        ICachedObjectHandler handler = findHandler(type);

        Object groupID = handler.getGroupID(id, 0L);
        if (groupID == null) {
            return null;
        }

        synchronized (groups) {
            // The group is taken out of the map before the destroyed check, so a destroyed group
            // is removed even though the call throws.
            ICachedObjectGroup group = groups.remove(groupID);

            if (group == null) {
                return null;
            }

            if (group.isDestroyed()) {
                throw new IllegalStateException();
            }

            return group;
        }
    }

    public void purgeEmptyGroups() {
        groups.purgeEmptyGroups();
    }
}
