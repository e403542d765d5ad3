/*
 * Recycles Task objects through two stacks kept as lists linked by Task.next. A primary stack
 * holds up to 10000 tasks strongly; further returned tasks go to an additional stack held only
 * through a SoftReference, so the garbage collector or a memory alert can drop it. getTask pops
 * from the primary stack, then from the additional one, and allocates only when both are empty;
 * putTask clears a task and pushes it back. Every method that touches the stacks or counters
 * synchronizes on the single instance, and the counters feed toString.
 */
package com.renvorio.pacs.event.internal.task;

import com.renvorio.pacs.cache.IMemoryAlertListener;
import com.renvorio.pacs.cache.MemoryAlertHandler;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.internal.Event;

import java.lang.ref.SoftReference;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.NotThreadSafe;

/**
 * Caches instances of {@link Task} to increase performance due to memory caching.
 * Thread safe.
 */
public class TaskCache implements IMemoryAlertListener {
    /**
     * Created when the class loads; the constructor registers it with MemoryAlertHandler, so
     * memoryAlert can be called from then on.
     */
    private static final TaskCache singelton = new TaskCache();

    private static final int PRIMARY_CACHE_MAX_SIZE = 10000;
    @GuardedBy("this")
    private final Cache primaryCache;

    @GuardedBy("this")
    private SoftReference<Cache> additionalCacheRef;

    /**
     * Pushing and popping only relink Task.next, so no node objects are allocated. There is no
     * locking here; it is only touched while the TaskCache monitor is held.
     */
    @NotThreadSafe
    private static class Cache {
        private Task head;
        private int size;
        /**
         * High-water mark of size that is never lowered; only toString reads it.
         */
        private int maxSize;

        public Cache() {
            head = null;
            size = 0;
            maxSize = 0;
        }

        public Task getTask() {
            if (head == null) {
                return null;
            } else {
                Task task = head;
                // The popped task still points into the stack; the outer getTask resets next to
                // null.
                head = head.next;
                --size;
                return task;
            }
        }

        public void putTask(Task task) {
        	// Overwrites task.next, so a task must not be pushed while it is still linked into
        	// another list.
        	++size;
            if (maxSize < size) {
                maxSize = size;
            }
            task.next = head;
            head = task;
        }

        public int getSize() {
            return size;
        }

        public int getMaxSize() {
            return maxSize;
        }
    }

    @GuardedBy("this")
    private long given = 0;
    @GuardedBy("this")
    private long returned = 0;
    @GuardedBy("this")
    private long additionalCacheRecreated = 0;
    @GuardedBy("this")
    private long additionalCacheClearedByMemoryAlert = 0;

    public static TaskCache instance() {
        return singelton;
    }

    private TaskCache() {
        primaryCache = new Cache();
        // Starts as an empty additional stack that lasts only as long as the collector keeps the
        // soft reference.
        additionalCacheRef = new SoftReference<Cache>(new Cache());
        MemoryAlertHandler.addMemoryAlertListener(this);
    }

    public Task getTask() {
        return getTask(null, null);
    }

    /**
     * The given counter grows on every call, including calls that end in a fresh allocation.
     */
    public synchronized Task getTask(Event e, IEventListener l) {
        ++given;
        Task task = primaryCache.getTask();
        if (task == null) { // try additional cache
            Cache additionalCache = additionalCacheRef.get();
            if (additionalCache != null) {
                task = additionalCache.getTask();
            }
            if (task == null) { // create new task if additional cache is empty or memory was cleared
                // A fresh task skips the reuse checks below because its fields are set by the
                // constructor.
                return new Task(e, l);
            }
        }
        // putTask leaves e, l and followUp null, so a non-null field here means the task was
        // changed after it was returned. The exception is thrown after given has already been
        // incremented.
        if (task.e != null) {
            throw new IllegalArgumentException(
                "Somebody used a task that was already put back to the task cache.");
        }
        if (task.l != null) {
            throw new IllegalArgumentException(
                "Somebody used a task that was already put back to the task cache.");
        }
        if (task.followUp != null) {
            throw new IllegalArgumentException(
                "Somebody used a task that was already put back to the task cache.");
        }
        task.e = e;
        task.l = l;
        // Clears the stale link left by Cache.getTask.
        task.next = null;
        return task;
    }

    /**
     * Fields are cleared first so getTask can detect reuse after return; next is not cleared here
     * because Cache.putTask overwrites it. Once the primary stack holds 10000 tasks, later ones go
     * to the additional stack, which is recreated and counted if the collector has cleared it.
     */
    public synchronized void putTask(final Task t) {
        ++returned;
        t.e = null;
        t.l = null;
        t.followUp = null;
        if (primaryCache.getSize() < PRIMARY_CACHE_MAX_SIZE) {
            primaryCache.putTask(t);
        } else {
            Cache additionalCache = additionalCacheRef.get();
            if (additionalCache == null) {
                ++additionalCacheRecreated;
                additionalCache = new Cache();
                additionalCacheRef = new SoftReference<Cache>(additionalCache);
            }
            additionalCache.putTask(t);
        }
    }

    /**
     * Drops the whole additional stack and estimates the freed bytes, for example 250 tasks times
     * 16 gives 4000. The primary stack is untouched. After the clear, get() returns null, so a
     * second alert returns 0 without counting, and the next overflowing putTask recreates the
     * stack.
     */
    public synchronized long memoryAlert(long neededMem, boolean critical) {
        int size = 0;
        Cache additionalCache = additionalCacheRef.get();
        if (additionalCache != null) {
            ++additionalCacheClearedByMemoryAlert;
            size = additionalCache.getSize();
            // this does not immediatly free the memory, the memory is free after next garbage collection
            additionalCacheRef.clear();
        }
        return size * Task.estimatedSizeInBytes;
    }

    @Override
    public synchronized String toString() {
        int additionalCacheSize = 0;
        int additionalCacheMaxSize = 0;
        Cache additionalCache = additionalCacheRef.get();
        if (additionalCache != null) {
            additionalCacheSize = additionalCache.getSize();
            additionalCacheMaxSize = additionalCache.getMaxSize();
        }
        // The "not returned" figure is given minus returned, and given also counts tasks that were
        // freshly allocated.
        return "TaskCache:\n primary size: " + primaryCache.getSize() + " (max: "
            + primaryCache.getMaxSize() + ")\n additional size: " + additionalCacheSize
            + " (max: " + additionalCacheMaxSize + ")\n given: " + given + "\n returned: "
            + returned + " (not returned: " + (given - returned)
            + ")\n additional cache cleared by memory alert: " + additionalCacheClearedByMemoryAlert
            + " times\n additional cache recreated: " + additionalCacheRecreated + " times";
    }
}
