/*
 * Builds and holds the delivery list for one event. The constructor collects listeners from the
 * event's destination, from deferred registrations flushed out of the central registry, and from
 * the shared asynchronous hooks, in that order, and appends one task per non-null listener. The
 * list starts with an empty sentinel task taken from the cache, so real tasks begin at head.next
 * and count excludes the sentinel. removeDuplicatesOf drops tasks whose listener already appears
 * in another group, and the next field chains groups together.
 */
package com.renvorio.pacs.event.internal.task;

import com.renvorio.pacs.event.EventEngine;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.event.ILockableEventListenerProvider;
import com.renvorio.pacs.event.internal.Event;
import com.renvorio.pacs.event.internal.Transfer;
import com.renvorio.pacs.event.internal.registry.EventListenerProviderRegistry;
import com.renvorio.pacs.logging.ALogger;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;

/** Represents a group of {@link Task}s belonging to one event
 *
 */
public class TaskGroup implements Iterable<Task> {
    private static final ALogger LOGGER = ALogger.getLogger(TaskGroup.class);

    public int id;
    public long timestamp;
    public Transfer transfer;
    public int count = 0;
    public Event event; // only for debbuging reasons ...

    public Task head;
    public Task tail;

    public TaskGroup next = null;

    private static final TaskCache taskCache = TaskCache.instance();

    /**
     * Shared by all groups; it must be set through registerHooks before the first group is built,
     * because the constructor calls asyncHooks.iterator directly.
     */
    protected static IEventListenerProvider<IEventListener> asyncHooks;

    public static void registerHooks(
            IEventListenerProvider<IEventListener> asynchronousHooks) {
        asyncHooks = asynchronousHooks;
    }

    TaskGroup() {
    }

    public TaskGroup(Event e) {
        Lock registryLock = EventEngine.registry.getLock().writeLock();
        boolean registryLocked = false;
        try {
            id = e.id;
            timestamp = e.timestamp;
            transfer = e.transfer;
            event = e; // debbuging ...

            // The sentinel has a null event and listener; tail starts on it so addTask can always
            // append after tail.
            head = tail = taskCache.getTask();

            IEventListenerProvider<? extends IEventListener> eDestination = e.eDestination;

            Lock eLock = null;
            // The registry is checked first. Its write lock covers both the iteration and the
            // deferred flush below; the flush takes the same reentrant lock again without
            // blocking.
            if (eDestination instanceof EventListenerProviderRegistry) {
                registryLock.lock();
                registryLocked = true;
            }
            else if (eDestination instanceof ILockableEventListenerProvider) {
                eLock = ((ILockableEventListenerProvider<? extends IEventListener>) eDestination)
                    .getIteratorLock();
            }

            if (eLock != null) eLock.lock();
            try {
                Iterator<? extends IEventListener> destinations = eDestination.iterator(e,
                    e.extDestination);
                while (destinations.hasNext()) {
                    IEventListener listener = destinations.next();
                    addTask(e, listener);
                }
            }
            finally {
                if (eLock != null) eLock.unlock();
            }

            // Only reached for registry destinations. The flush returns null when nothing is
            // deferred or the event's provider is not the registry; otherwise it yields listeners
            // of the newly registered providers whose path overlaps the event's path.
            if (registryLocked) {
                Iterator<? extends IEventListener> deferredDestinations = EventEngine.registry
                    .flushDeferredRegistrations(e, e.extDestination);
                if (deferredDestinations != null) {
                    while (deferredDestinations.hasNext()) {
                        IEventListener listener = deferredDestinations.next();
                        addTask(e, listener);
                    }
                }
            }

            // Hook listeners are appended last, so iterator() yields them after all destination
            // listeners.
            Iterator<? extends IEventListener> hookedDestinations = asyncHooks.iterator(e,
                e.extDestination);
            while (hookedDestinations.hasNext()) {
                IEventListener listener = hookedDestinations.next();
                addTask(e, listener);
            }
        }
        catch (RuntimeException rt) {
            // something went horribly wrong
            // return all tasks to the task cache
            while (head != null) {
                // On failure, every task, including the sentinel, is unlinked and returned to the
                // cache before rethrowing, which leaves head null.
                Task toDelete = head;
                head = head.next;
                toDelete.next = null;
                taskCache.putTask(toDelete);
            }
            throw rt;
        }
        finally {
            // Runs on success and on exception, so the registry write lock is never left held.
            if (registryLocked) registryLock.unlock();
        }
    }

    /**
     * Null listeners are logged and skipped, so count always equals the number of tasks appended
     * after the sentinel.
     */
    private void addTask(Event e, IEventListener listener) {
        if (listener != null) {
            Task t = taskCache.getTask(e, listener);

            tail.next = t;
            tail = t;
            // inc. count
            ++count;
        }
        else {
            LOGGER.error("Destination null was returned for event {}", e);
        }
    }

    /**
     * Removes all tasks in this task group whose listener also occurs in reference.
     *
     * @param reference the task group to compare with
     */
    public void removeDuplicatesOf(TaskGroup reference) {
        // trail starts on the sentinel, so the first real task can be unlinked without a special
        // case; this needs a non-null head. Each lookup continues from where the previous match
        // left the cursor. Example: reference [A,B,C], this [X,A,C]. X scans A, B and C, returns
        // to A and is kept. A matches at once and is removed. C is found after B. The result is
        // [X].
        ContainsItr refItr = reference.containsItr();
        Task trail = head;
        Task p = head.next;
        while (p != null) {
            if (refItr.contains(p)) {
                // delete
                trail.next = p.next;
                if (this.tail == p) {
                    this.tail = trail;
                }
                this.count--;
                // immediatly put task into task cache
                taskCache.putTask(p);
                // trail stays put after a removal, so p moves on to whatever followed the removed
                // task.
                p = trail.next;
            }
            else {
                trail = p;
                p = p.next;
            }
        }
    }

    /** Iterator with limitation in usage ... can only be used as input for {@link TaskGroup#removeDuplicatesOf(TaskGroup)} */
    private class ContainsItr {
        /**
         * Cursor into the reference group's list; it persists across contains calls.
         */
        private Task curr;

        public ContainsItr() {
            try {
            	// Starts at the first real task. A null head is caught and logged here, which
            	// leaves curr null.
            	curr = head.next;
            }
            catch (Throwable th) {
                // head may be null
                LOGGER.error("Check for head is null", th);
            }
        }

        public boolean contains(Task tsk) {
            // an empty group contains nothing; this also keeps curr from being null below
            if (head.next == null)
                return false;

            // Makes one circular lap from curr over the reference's real tasks, comparing
            // listeners by identity and wrapping from the last task back to head.next. On a match,
            // the cursor moves past the matched task so the next call starts there.
            Task start = curr;
            do {
                if (curr.l == tsk.l) {
                    curr = curr.next != null ? curr.next : head.next;
                    return true;
                }
                else {
                    curr = curr.next != null ? curr.next : head.next;
                }
            }
            while (curr != start);
            return false;
        }
    }

    public ContainsItr containsItr() {
        return new ContainsItr();
    }

    private final class Itr implements Iterator<Task> {
        private Task curr;

        Itr() {
        	// Skips the sentinel.
        	curr = TaskGroup.this.head.next;
        }

        // Query Operations

        /** Returns <tt>true</tt> if the iteration has more elements. */
        @Override
		public final boolean hasNext() {
            return curr != null;
        }

        /** Returns the next element in the iteration. */
        @Override
		public final Task next() {
            Task ret = curr;
            // next does not check hasNext; calling it after the end throws NullPointerException
            // when curr.next is read.
            curr = curr.next;
            return ret;
        }

        /*
         * Modification Operations
         */

        /**
         * Not supported. Not acting on the TaskGroup from outside!
         * @see com.renvorio.pacs.event.internal.task.TaskGroup#containsItr()
         */
        @Override
		public final void remove() {
            // Tasks are removed only through removeDuplicatesOf.
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public Iterator<Task> iterator() {
        return new Itr();
    }

    @Override
    public String toString() {
        StringBuffer info = new StringBuffer("TG: " + id + " - " + new Date(timestamp) + " - "
            + count + " - " + transfer + "\n");

        // Starts at head, so the sentinel is printed too, as a task with a null listener and
        // event.
        Task run = head;
        while (run != null) {
            info.append(run.toString() + "\n");
            run = run.next;
        }

        return info.toString();
    }

    // debugging info: the group and the event of its first task
    public String dbgDetailedIndo(String prefix) {
        Task dbg = head;

        // Skips the sentinel; when the group has no tasks, only the header is written.
        if (dbg != null) dbg = dbg.next;
        String newLine = System.getProperty("line.separator");
        StringBuffer buf = new StringBuffer("TG: " + id + " - " + new Date(timestamp) + " - "
            + count + " - " + transfer + " ");
        if (dbg != null) buf.append(" " + dbg.e + newLine);
        return buf.toString();
    }
}
