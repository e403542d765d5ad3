/*
 * Tracks cache items whose data lives on disk and keeps the byte total of the persistent group
 * directories under the configured limits. When persistent storage is on, the constructor starts a
 * background initializer. That initializer wipes leftovers of earlier runs, registers the
 * surviving group directories oldest first, and then trims the disk. The groups map is shared by
 * every path: getItem and put move a group to its tail and mark it, while freeDiskSpace deletes
 * from the head only groups still marked NOT_TOUCHED. After deletions, freeDiskSpace rebuilds the
 * marks through untouchUnusedGroups. The items table is changed by getItem, put, deleteItem and
 * removeFromList; diskCacheSize is changed by the initializer, put and freeDiskSpace.
 */
package com.renvorio.pacs.memcache.internal;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.GrouplessID;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.memcache.CacheItem;
import com.renvorio.pacs.memcache.CacheParameters;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.ICachedObjectGroup;
import com.renvorio.pacs.memcache.ItemState;
import com.renvorio.pacs.tools.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class DiskItemsHash {
    private final static ALogger log = ALogger.getLogger(DiskItemsHash.class);

    /**
     * Items with disk data, by ID. Hashtable methods lock the table itself, so the
     * synchronized(items) blocks make check-then-put and key iteration atomic against every other
     * access.
     */
    Hashtable<CacheID, CacheItem> items;

    private final CacheParameters cacheParameters;

    private final String tokenPrefix;

    public long nonControllable;

    /**
     * Bytes held in the persistent group directories; changed only through addDataOnDisk and
     * removeDataFromDisk, which lock this object.
     */
    public long diskCacheSize;

    /**
     * Group name to state, in insertion order so the head is the group longest without use;
     * remove-then-put moves a group to the tail, while a plain put on an existing key keeps its
     * place. Values are compared by reference, which works because only the three constants below
     * are ever stored.
     */
    LinkedHashMap<String, String> groups;
    /**
     * NOT_TOUCHED groups may be deleted by freeDiskSpace; TOUCHED ones were used since the last
     * rebuild of the marks; RESERVED marks a group held by getItem while it checks for a
     * persistent item.
     */
    public static final String NOT_TOUCHED = "0";
    public static final String TOUCHED = "1";
    public static final String RESERVED = "2";

    private final DataCache cache;

    /**
     * Set by deleteItem and setDeleteOccured; tells freeDiskSpace that groups may have lost their
     * items, so rebuilding the marks can free more.
     */
    private boolean deleteOccured;

    /**
     * Set in the initializer's finally block, so it becomes true even if initialization throws.
     */
    private boolean startupComplete;

    /**
     * Copies the names under the groups lock, oldest group first, so callers can iterate without
     * holding it.
     */
    public String[] getGroupNames() {
        String[] allGroups;
        synchronized (groups) {
            allGroups = new String[groups.size()];
            int i = 0;
            for (String group : groups.keySet()) {
                allGroups[i++] = group;
            }
        }
        return allGroups;
    }

    public DiskItemsHash(DataCache cache, String tokenPrefix) {
        this.cache = cache;

        cacheParameters = cache.getParameters();
        this.tokenPrefix = tokenPrefix;
        items = new Hashtable<CacheID, CacheItem>();
        groups = new LinkedHashMap<String, String>();
        if (cacheParameters.usePersistentStorage()) {
            // The initializer's constructor, which deletes lock files, runs here on the calling
            // thread before the new thread starts, so the lock scan is finished before run
            // compares names against it.
            new Thread(new DiskCacheInitializer(new File(cacheParameters.getLocation() + "locks")),
                    "DiskCacheInitializer").start();
        }
    }

    private class DiskCacheInitializer implements Runnable {
        /**
         * Lowercased names of lock files that could not be deleted; directories whose name up to
         * the last '@' matches one are spared during cleanup.
         */
        Map<String, String> notEraseable;
        /**
         * Taken before the lock scan; empty group directories modified at or after this time are
         * kept.
         */
        private final long startup;

        /**
         * Read once at construction, so a log level change later does not affect this run.
         */
        private final boolean DEBUG = log.isDebugEnabled();

        private DiskCacheInitializer(File lockDir) {
            startup = System.currentTimeMillis();

            long startZeit = 0;
            if (DEBUG)
                startZeit = System.nanoTime();

            // lock files that cannot be deleted belong to caches still in use
            File[] locks = lockDir.listFiles();
            notEraseable = new HashMap<String, String>();
            for (File lock : locks) {
                if (!lock.delete()) {
                    // Keyed by the lowercased name so the lookup in run, which lowercases
                    // directory names, matches regardless of case.
                    notEraseable.put(lock.getName().toLowerCase(Locale.getDefault()), lock.getName());
                }
            }

            if (DEBUG) {
                startZeit = (System.nanoTime() - startZeit) / 1000000L;
                log.debug("Setup of not erasable groups took " + startZeit);
            }
        }

        @Override
        public void run() {
            try {
                // Runs at minimum priority so cleanup of large directories yields to other work.
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                // Keeps tokenPrefix up to and including the first '@' after index 0, lowercased;
                // for "@ab@cd" indexOf returns 3 and the prefix is "@ab@". With no such '@' the
                // prefix is empty and every entry matches it.
                String prefix = tokenPrefix.substring(0, tokenPrefix.indexOf('@', 1) + 1).toLowerCase(Locale.getDefault());

                StringBuilder message = null;

                long startZeit = 0;
                if (DEBUG) {
                    message = new StringBuilder(
                            "Initialization of cache took (cleanup/content registration/cache structures/disk space check) ");
                    startZeit = System.nanoTime();
                }

                // content from older runs is erased; the persistent directory
                // is kept only if the cache is permanent and not cleared on shutdown
                File cacheDir = new File(cacheParameters.getLocation() + File.separatorChar);
                log.info("Cache Folder:" + cacheDir.getAbsolutePath());

                if (cacheParameters.isPermanent()) {
                    log.info("Session persistence activated. (Cache will be cleared on shutdown: {})",
                            cacheParameters.clearCacheOnShutdown());
                }

                if (cacheDir.exists()) {
                    File[] dirs = cacheDir.listFiles();
                    for (File dir : dirs) {
                        String name = dir.getName().toLowerCase(Locale.getDefault());
                        boolean toDelete = false;

                        if (name.startsWith(prefix)) {
                            toDelete = true;
                        }

                        if ((!cacheParameters.isPermanent() || cacheParameters.clearCacheOnShutdown())
                                && name.equals(IDataCacheProvider.persistenceModifiers[1])) {
                            toDelete = true;
                        }

                        if (toDelete) {
                            // A marked directory is spared when its lowercased name up to and
                            // including the last '@' is a key of notEraseable; "a@b@c" is checked
                            // against "a@b@".
                            if (notEraseable.isEmpty()
                                    || !notEraseable.containsKey(name.substring(0, name.lastIndexOf('@') + 1))) {
                                // Deletion goes two levels deep: files inside subdirectories, then
                                // each entry, then the directory itself; File.delete does not
                                // remove a non-empty directory.
                                File[] content = dir.listFiles();
                                if (content != null) {
                                    for (File item : content) {
                                        if (item.isDirectory()) {
                                            File[] dircontent = item.listFiles();
                                            if (dircontent != null)
                                                for (File file : dircontent) {
                                                    file.delete();
                                                }
                                        }
                                        item.delete();
                                    }
                                }
                                dir.delete();
                            }
                        }
                    }
                } else {
                    cacheDir.mkdirs();
                }

                if (DEBUG) {
                    startZeit = (System.nanoTime() - startZeit) / 1000000L;
                    message.append(startZeit);
                    startZeit = System.nanoTime();
                }

                // The persistent directory is recreated here if the cleanup above removed it.
                cacheDir = new File(cacheParameters.getLocation() + File.separatorChar
                        + IDataCacheProvider.persistenceModifiers[1]);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }

                File[] content = cacheDir.listFiles(); // all group directories
                ArrayList<File> sortedGroups = new ArrayList<File>();
                long diskCache = 0L;

                if (content != null) {
                    for (File item : content) {
                        if (item.isDirectory()) {
                            File[] items = item.listFiles();// all files in group
                            // Here items is the local array of the group's files, shadowing the
                            // field of the same name.
                            if (items.length == 0 && item.lastModified() < startup) {
                                // empty directory from a previous run is not registered
                                item.delete();
                            } else {
                                sortedGroups.add(item);
                                // Group size is the sum of File.length over its direct entries.
                                diskCache += registerGroupContent(items);
                            }
                        }
                    }
                }

                if (DEBUG) {
                    startZeit = (System.nanoTime() - startZeit) / 1000000L;
                    message.append("/").append(startZeit);
                    startZeit = System.nanoTime();
                }

                // Sorted oldest-modified first, so insertion order makes the least recently
                // modified group the first one freeDiskSpace reaches.
                Collections.sort(sortedGroups, new FileModifiedOrder());
                synchronized (groups) {
                    for (File group : sortedGroups) {
                        // A group already present was added by put while this thread ran, and
                        // keeps its mark and position.
                        if (!groups.containsKey(group.getName())) {
                            groups.put(group.getName(), NOT_TOUCHED);
                        }
                    }
                }

                // The total is added only after every group is counted, and before the trim that
                // reads it.
                addDataOnDisk(diskCache);

                if (DEBUG) {
                    startZeit = (System.nanoTime() - startZeit) / 1000000L;
                    message.append("/").append(startZeit);
                    startZeit = System.nanoTime();
                }

                // Trims against both the size limit and the minimum free space once the totals are
                // known.
                ensureDiskSizeWithFree();

                if (DEBUG) {
                    startZeit = (System.nanoTime() - startZeit) / 1000000L;
                    message.append("/").append(startZeit);

                    log.debug(message.toString());
                }

                log.info("data in persistent files:" + diskCacheSize);
            } finally {
                startupComplete = true;
            }
        }

        private long registerGroupContent(File[] items) {
            long diskCache = 0L;

            for (File file : items) {
                diskCache += file.length();
            }

            return diskCache;
        }
    }

    /**
     * Compares with branches rather than subtraction, since the long difference of two times
     * cannot be cast to int without overflow.
     */
    private static class FileModifiedOrder implements Comparator<File> {
        /**
         * Order according to the modified time, so that the least recently
         * touched files are first
         */
        @Override
        public int compare(File firstFile, File secondFile) {
            long firstDate = firstFile.lastModified();
            long secondDate = secondFile.lastModified();
            if (firstDate < secondDate)
                return -1;
            if (firstDate > secondDate)
                return 1;
            return 0;
        }
    }

    /**
     * Returns the known item or, for grouped IDs in a permanent cache, an item for a persistent
     * copy found on disk; otherwise null. A returned item is always present in the global LRU.
     */
    public CacheItem getItem(CacheID id, Class<?> type, DataCache dataCache) {
        CacheItem item = items.get(id);
        if (item != null) {
            // since the lastRequested time was not updated, we do it now.
            // otherwise we end up deleting the item too early

            GlobalLRU global = dataCache.getGlobalLRU();

            // Get and put run under one write lock, so concurrent callers add the item to the LRU
            // at most once.
            global.lockForWrite();
            try {
                CacheItem globalItem = global.getUnsynced(id);
                // make sure we are in the LRU list
                if (globalItem == null)
                    global.putUnsynced(id, item);
            } finally {
                global.unlockForWrite();
            }

            return item;
        } else {
            String grpName = id.getGroup();
            String marker = null;
            // Groupless IDs and non-permanent caches are never searched on disk.
            if (grpName != null && cacheParameters.isPermanent()) {
                // check if we have a known group and reserve it
                synchronized (groups) {
                    // Removing and re-putting moves the group to the tail; a NOT_TOUCHED group
                    // becomes RESERVED so freeDiskSpace cannot delete it during the lookup, while
                    // TOUCHED or RESERVED keep their mark.
                    marker = groups.remove(grpName);
                    if (marker == null)
                        return null;// group doesn't exist
                    if (marker == NOT_TOUCHED) {
                        groups.put(grpName, RESERVED);
                    } else {
                        groups.put(grpName, marker);
                    }
                }
                // Asks for an existing group first with -1; if none exists or it was destroyed,
                // asks again with the byte length of the file at location + id, which File.length
                // gives as 0 when the file is absent.
                ICachedObjectGroup grp = dataCache.getGroupFor(type, id, -1L);
                if (grp == null || grp.isDestroyed()) {
                    File f = new File(cacheParameters.getLocation() + File.separatorChar + id);
                    long length = f.length();
                    grp = dataCache.getGroupFor(type, id, length);
                }
                if (grp.persistentItemExists(id)) {
                    // since the lastRequested time was not updated, we do it
                    // now.
                    // otherwise we end up deleting the item too early

                    GlobalLRU global = dataCache.getGlobalLRU();

                    global.lockForWrite();
                    try {
                        // Reuses an item another caller already put in the LRU; otherwise creates
                        // one with the default priority.
                        item = global.getUnsynced(id);
                        if (item == null) {
                            item = grp.createItem(null, id, IDataCacheProvider.DEFAULT_ITEM_PRIORITY);
                            global.putUnsynced(id, item);
                        }
                    } finally {
                        global.unlockForWrite();
                    }

                    synchronized (items) {
                        if (!items.containsKey(id)) {
                            items.put(id, item);
                        }
                    }

                    // The file time is set only when this lookup did the reserving, that is when
                    // the group was NOT_TOUCHED before.
                    if (marker == NOT_TOUCHED) {
                        File touchFile = new File(cacheParameters.getLocation() + grpName);
                        touchFile.setLastModified(System.currentTimeMillis());
                    }
                    synchronized (groups) {
                        groups.put(grpName, TOUCHED);
                    }
                    return item;
                } else {
                    if (marker == NOT_TOUCHED) {
                        // release the reservation unless the group was touched meanwhile
                        synchronized (groups) {
                            // A plain put keeps the group's tail position; if put returns TOUCHED,
                            // a concurrent put marked the group in use meanwhile and that mark is
                            // restored.
                            if (groups.put(grpName, NOT_TOUCHED) == TOUCHED) {
                                groups.put(grpName, TOUCHED);
                            }
                        }
                    }

                    return null;
                }
            } else
                return null;
        }
    }

    /**
     * Frees <code>spaceToFree</code> bytes from disk. If the
     * disk is not filled up enough, this method will return.
     * <p>
     * Please be aware of the meaning of {@link #diskCacheSize}:
     * "The disk cache size holds exclusively the content in persistent directories, 
     * that means deleting too many files here might result in an empty disk cache, although number of items in 
     * memory are still left. "
     * @param spaceToFree
     */
    public void freeDiskSpace(long spaceToFree) {
        if (groups.isEmpty())
            return;
        long spaceFreed = 0;
        boolean alertedBefore = false;
        // Loops until the requested bytes are freed or no group is left; a zero or negative
        // request frees nothing.
        while (spaceFreed < spaceToFree && !groups.isEmpty()) {
            String group;
            boolean recentlyUsed;
            synchronized (groups) {
                // the groups map is ordered chronologically, the oldest group comes first
                group = groups.keySet().iterator().next();
                // Only the head group is examined; a NOT_TOUCHED head is removed while still under
                // the lock, so getItem finds no group to reserve once its files are being deleted.
                recentlyUsed = groups.get(group) != NOT_TOUCHED;
                if (!recentlyUsed)
                    groups.remove(group);
            }
            if (recentlyUsed) {
                // Group is touched or reserved; it cannot be freed now.
                if (deleteOccured) {
                    deleteOccured = false;
                    untouchUnusedGroups();
                } else if (alertedBefore) {
                    // no group can be released
                    return;
                } else {
                    // trigger a memory sweep before giving up
                    PoolGuard.requestPersistentAlert(2 * (diskCacheSize - cacheParameters.getDiskSizeLimit()));

                    // The alert above asks for twice the excess: 12 GB on disk over a 10 GB limit
                    // asks for 4 GB. After it, another touched head ends the loop unless further
                    // deletions set deleteOccured again.
                    if (deleteOccured) {
                        untouchUnusedGroups();
                        deleteOccured = false;
                    }
                    alertedBefore = true;
                }
            } else {
                // Free this group
                long freed = 0;

                // Group directories sit in the persistent subdirectory; each direct file's length
                // is counted before its delete, and the sum is subtracted from diskCacheSize.
                File groupDir = new File(cacheParameters.getLocation() + IDataCacheProvider.persistenceModifiers[1]
                        + File.separatorChar + group);
                File[] files = groupDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        freed += file.length();
                        file.delete();
                    }
                }
                groupDir.delete();
                spaceFreed += freed;
                removeDataFromDisk(freed);
            }
        }
    }

    /**
     * Frees the excess over the configured limit; when usage is below the limit the request is
     * negative and nothing is freed.
     */
    public void ensureDiskSize() {
        freeDiskSpace(diskCacheSize - cacheParameters.getDiskSizeLimit());
    }

    /**
     * Recomputes the marks from the items table: a group with at least one item becomes TOUCHED, a
     * RESERVED group without items stays RESERVED, and the others become NOT_TOUCHED.
     */
    private void untouchUnusedGroups() {
        Map<String, String> notUntouched = new HashMap<String, String>();
        Map<String, String> untouched;
        synchronized (groups) {
            untouched = new HashMap<String, String>(groups);
        }
        synchronized (items) {
            for (CacheID id : items.keySet()) {
                String group = id.getGroup();
                // A groupless ID takes the part of its ID string after the first separator as
                // group name; with no separator, indexOf gives -1 and the whole string is used.
                if (group == null) {
                    group = id.getID();
                    group = group.substring(group.indexOf(File.separatorChar) + 1);
                }
                untouched.remove(group);
                // Keeps one item ID per kept group, the last one seen, only for the debug log
                // below.
                notUntouched.put(group, id.getID());
            }
        }
        synchronized (groups) {
            Map<String, String> touched = new LinkedHashMap<String, String>();
            for (Map.Entry<String, String> group : groups.entrySet()) {
                // A group absent from the copy has items or was added after the snapshot, and is
                // marked TOUCHED.
                if (untouched.get(group.getKey()) == null) {
                    touched.put(group.getKey(), TOUCHED);
                } else if (group.getValue() == RESERVED) {
                    touched.put(group.getKey(), RESERVED);
                }
            }

            // NOT_TOUCHED groups are re-inserted first, in HashMap iteration order, and touched
            // groups follow in their previous relative order; putAll overwrites RESERVED values in
            // place without moving those groups.
            groups.clear();// this will keep the order of the touched-map
            for (String group : untouched.keySet()) {
                groups.put(group, NOT_TOUCHED);
            }
            groups.putAll(touched);
        }

        if (log.isDebugEnabled()) {
            for (Map.Entry<String, String> group : notUntouched.entrySet()) {
                log.debug("not untouched " + group.getKey() + " becau1se of " + group.getValue());
            }
        }
    }

    /**
     * Synchronized on this object, so concurrent additions and subtractions of the total are not
     * lost.
     */
    private synchronized void addDataOnDisk(long diskCache) {
        diskCacheSize += diskCache;
    }

    private synchronized void removeDataFromDisk(long diskCache) {
        diskCacheSize -= diskCache;
    }

    /**
     * Registers an item written to disk and adds its size; items already DELETED are ignored, size
     * included.
     */
    public void put(CacheItem item, long size) {
        if (item.getUnsyncedState() == ItemState.DELETED) {
            return;
        }

        addDataOnDisk(size);

        // Only type 1 IDs update the group marks; a grouped ID uses its group, others the part of
        // toString after the first separator.
        if (item.getID().getType() == 1) {
            String grpID = item.getID().getGroup();
            if (grpID == null) {
                grpID = item.getID().toString();
                grpID = grpID.substring(grpID.indexOf(File.separatorChar) + 1);
            }

            // unlock if marked reserved
            synchronized (groups) {
                // Removing first moves the group to the tail, and TOUCHED replaces any RESERVED or
                // NOT_TOUCHED mark.
                groups.remove(grpID);
                groups.put(grpID, TOUCHED);
            }
        }

        synchronized (items) {
            items.put(item.getID(), item);
        }
    }

    /**
     * Plain lookup without the LRU bookkeeping that getItem does.
     */
    public synchronized CacheItem sniffItem(CacheID id) {
        return items.get(id);
    }

    /**
     * Drops the item and flags the deletion for freeDiskSpace; the file is deleted only when
     * forced, for groupless IDs, or in a non-permanent cache.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SWL_SLEEP_WITH_LOCK_HELD")
	public synchronized void deleteItem(CacheItem item, boolean force) {
        items.remove(item.getID());
        deleteOccured = true;
        if (force || item.getID() instanceof GrouplessID || !cacheParameters.isPermanent()) {
            File f = new File(cacheParameters.getLocation() + item.getID());
            // A failed delete of a file that no longer exists counts as done.
            if (!f.delete() && f.exists()) {
                // first attempt not successful but file still exists, try
                // again
                if (!f.delete()) {
                    // file may still be in use, so wait a bit and then delete
                    // (repeatedly)
                    for (int i = 0; !f.delete() && i < 100; i++) {
                        // Each failed attempt waits 20 ms, up to 100 waits or about 2 seconds, all
                        // while holding this object's lock.
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike deleteItem, leaves the file in place and does not flag a deletion.
     */
    public synchronized void removeFromList(CacheItem item) {
        items.remove(item.getID());
    }

    /**
     * True for a known item and, for type 1 IDs in a permanent cache, also when the file at
     * location + id exists, so a persistent copy counts before it is loaded.
     */
    public boolean exists(CacheID id) {
        CacheItem item = items.get(id);
        if (item != null) {
            return true;
        } else if (id.getType() == 1 && cacheParameters.isPermanent()) {
            File f = new File(cacheParameters.getLocation() + id);
            return f.exists();
        }
        return false;
    }

    public void clearTempData() {
        File cacheDir = new File(cacheParameters.getLocation() + File.separatorChar
                + IDataCacheProvider.persistenceModifiers[0]);// temporary data is erased
        FileUtil.remove(cacheDir);
    }

    /**
     * Lets other code prompt the next freeDiskSpace call to rebuild the group marks.
     */
    public void setDeleteOccured() {
        deleteOccured = true;
    }

    public void ensureDiskSizeWithFree() {
        File f = new File(cache.getParameters().getLocation());

        // Used as the free space when the runtime lacks File.getFreeSpace.
        long space = 4000000000L;
        try {
            space = f.getFreeSpace();
        } catch (NoSuchMethodError e) {
            // getFreeSpace not available, keep the default
        }

        long LIMIT = cacheParameters.getMinimumFreeDisk();
        // Below the minimum, 500000000 more bytes are taken off the free space so the request
        // overshoots: with a 2,000,000,000 minimum and 1,500,000,000 free, space becomes
        // 1,000,000,000 and 1,000,000,000 bytes are requested.
        if (space < LIMIT) {
            space = space - 500000000;
        }
        // Frees the larger of the free-space shortfall and the excess over the disk size limit;
        // when both are negative nothing is freed.
        freeDiskSpace(Math.max(LIMIT - space, diskCacheSize - cacheParameters.getDiskSizeLimit()));
    }

    /**
     * Returns true after setup is complete
     */
    public boolean startupComplete() {
        // Stays false when persistent storage is off, since no initializer is started.
        return startupComplete;
    }
}
