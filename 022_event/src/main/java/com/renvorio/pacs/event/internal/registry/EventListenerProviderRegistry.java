package com.renvorio.pacs.event.internal.registry;

import com.renvorio.pacs.event.AsyncEventHookContainer;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.event.IEventListenerProviderRegistry;
import com.renvorio.pacs.event.SyncEventHookContainer;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.IteratorIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/** An implementation of {@link IEventListenerProviderRegistry}.
 * <p>
 * Besides the <code>Registry</code> functionality it also implements
 * {@link IEventListenerProvider} and provides all listeners currently
 * registered with all its children.
 * <p>
 * Registrations can be deferred; deferred registrations are collected and
 * flushed into the registry later.
 *
 */
public class EventListenerProviderRegistry implements
        IEventListenerProviderRegistry, IEventListenerProvider<IEventListener> {
    private static final ALogger logger = ALogger.getLogger(EventListenerProviderRegistry.class);

    private static final int LOCKING_WAITING_TIME = 2500; // ms

    private ReadWriteLock lock = new ReentrantReadWriteLock();

    /*
     * Collects registrations that are deferred explicitly or because of a locking timeout.
     */
    private List<PathProviderPair> deferredRegistrations = Collections
            .synchronizedList(new LinkedList<PathProviderPair>());

    private boolean isDeferredRegistrationEnabled = false;

    private SyncEventHookContainer syncHooks;

    private AsyncEventHookContainer asyncHooks;

    protected static class PathProviderPair {
        public String path;

        public IEventListenerProvider<IEventListener> prov;

        public PathProviderPair(String path, IEventListenerProvider<IEventListener> prov) {
            this.path = path;
            this.prov = prov;
        }

        @Override
        public String toString() {
            return String.format("PathProviderPair(%s,%s)", path, prov);
        }
    }

    /** To be called by EventEngine ONLY! */
    public void enableDeferredRegistration() {
        isDeferredRegistrationEnabled = true;
    }

    /** To be called by EventEngine ONLY! */
    public void disableDeferredRegistration() {
        isDeferredRegistrationEnabled = false;
    }

    /**
     * To be called by EventEngine ONLY!
     *
     * Trigger complete registration of everything. Returns the listeners of all deferred providers
     * matching the path in one iterator.
     *
     * @param path Required to exclude registries which are not matched by the path of the original event
     *
     */
    public Iterator<IEventListener> flushDeferredRegistrations(IEvent e, String path) {
        // A null return means no deferred listeners, and callers must check for it; the non-empty
        // case returns an iterator even when nothing matched.
        if (deferredRegistrations.isEmpty()) {
            return null;
        }
        // Only events addressed to this registry itself may pick up deferred providers; events for
        // other providers leave the queue untouched.
        if (e.getProvider() != this) {
            return null; // return with fast fail if deferred registrations are available for other providers
        }

        List<Iterator<IEventListener>> itList = new ArrayList<Iterator<IEventListener>>();
        // The write lock keeps the tree from being read while deferred providers are inserted and
        // their listeners collected.
        lock.writeLock().lock();
        try {
            // Copy first, the copied entries are removed afterwards
            ArrayList<PathProviderPair> snapshot = new ArrayList<PathProviderPair>(
                deferredRegistrations);

            for (PathProviderPair ppp : snapshot) {
                IEventListenerProvider<IEventListener> defProvider = ppp.prov;
                String defPath = ppp.path;

                // A provider that is already in the tree is skipped, so it neither gets registered
                // twice nor yields its listeners twice in this delivery.
                if (!tree.contains(defProvider)) {
                    if (logger.isTraceEnabled()) {
                        logger
                            .trace(String.format("Flushing deferred registration: Path: %s, Provider: %s",
                                defPath, defProvider));
                    }
                    tree.register(defProvider, defPath);

                    // do BEGINNING of defPath and path begin with the same?

                    // counterexamples a.b vs. abc or abc vs. a.b:
                    // ab cd no iterator needed
                    // abcd a.b no iterator needed

                    // otherwise Iterator
                    if (defPath != null && path != null
                        && !(path.startsWith(defPath) || defPath.startsWith(path)))
                        continue;

                    // The suffix is the event path relative to the deferred provider's path, e.g.
                    // defPath "a.b" and path "a.b.c.d" give "c.d"; equal or longer defPath gives
                    // "", and a null defPath passes the whole path.
                    String suffix = "";
                    if (path != null) {
                        if (defPath != null) {
                            if (defPath.length() < path.length())
                                suffix = path.substring(defPath.length() + 1);
                        }
                        else
                            suffix = path;
                    }
                    itList.add(ppp.prov.iterator(e, suffix));

                }
            }
            // Only the snapshot entries are removed, so registrations added concurrently to the
            // synchronized list after the copy stay queued for the next flush.
            deferredRegistrations.removeAll(snapshot);

            // Flushing ends deferred mode, so later registrations go straight into the tree.
            disableDeferredRegistration();
        }
        finally {
            lock.writeLock().unlock();
        }

        // The listeners of every matching deferred provider are chained into one iterator, in the
        // order the registrations were queued.
        return new IteratorIterator<IEventListener>(itList.iterator());
    }

    /**
     * Same flush as above, but it only registers and yields no listeners.
     */
    public void flushDeferredRegistrations() {
        if (deferredRegistrations.isEmpty()) {
            return; // nothing to flush
        }

        lock.writeLock().lock();
        try {
            ArrayList<PathProviderPair> snapshot = new ArrayList<PathProviderPair>(
                deferredRegistrations);

            for (PathProviderPair ppp : snapshot) {
                IEventListenerProvider<IEventListener> defProvider = ppp.prov;
                String defPath = ppp.path;

                if (!tree.contains(defProvider)) {
                    if (logger.isTraceEnabled()) {
                        logger
                            .trace(String.format("Flushing deferred registration: Path: %s, Provider: %s",
                                defPath, defProvider));
                    }
                    tree.register(defProvider, defPath);
                }
            }
            deferredRegistrations.removeAll(snapshot);

            disableDeferredRegistration();
        }
        finally {
            lock.writeLock().unlock();
        }
    }

    protected ElProvTree tree;

    /** Creates a new, empty registry */
    public EventListenerProviderRegistry() {
        tree = new ElProvTree();
    }

    /**
     * A null prefix is allowed and stands for the whole tree; a non-null prefix must be non-empty
     * with no leading, trailing or doubled dots, e.g. "a.b" passes and "a..b" or "a." throw.
     */
    protected void verifyPath(String prefix) {
        if (prefix == null)
            return;
        if (0 == prefix.length())
            throw new IllegalArgumentException("no zero length prefix");
        if (0 == prefix.indexOf('.'))
            throw new IllegalArgumentException("no prefix starting with '.' allowed");
        if (0 <= prefix.indexOf("..")) {
            throw new IllegalArgumentException("no '..' in prefix allowed");
        }
        if (prefix.lastIndexOf('.') == prefix.length() - 1)
            throw new IllegalArgumentException("no prefix ending with '.' allowed");
    }

    /**
     * Returns the read/write lock which is used for synchronization
     *
     * @return Lock used for synchronization
     */
    public ReadWriteLock getLock() {
        return lock;
    }

    /**
     * Registers the specified event listener provider to this registry with the specified prefix
     *
     * @param prov the provider to register
     * @param path the prefix under which the provider will be registered
     * @return <code>true</code> if the provider was registered. <code>false</code> if
     * the provider was already registered under this prefix
     * @throws IllegalArgumentException if the specified prefix contains illegal characters
     */
    public boolean register(IEventListenerProvider<IEventListener> prov, String path) {
        // Hooks get the provider before the path is checked, so they see it even if verifyPath
        // then throws.
        if (syncHooks != null) syncHooks.registerProvider(prov, path);
        if (asyncHooks != null) asyncHooks.registerProvider(prov, path);

        verifyPath(path);

        // In deferred mode nothing is locked and true is returned at once, even if the provider
        // would later turn out to be already registered.
        if (isDeferredRegistrationEnabled) {
            deferredRegistrations.add(new PathProviderPair(path, prov));
            if (logger.isTraceEnabled()) {
                logger.trace(String.format("Deferred registration: Path: %s, Provider: %s", path,
                    prov));
            }
            return true;
        }

        boolean locked = false;
        try {
            try {
                // The wait is bounded so that registering from a thread that blocks a lock holder
                // cannot hang; after the timeout the registration is queued instead.
                locked = lock.writeLock().tryLock(LOCKING_WAITING_TIME, TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException e) {
                // An interrupt leaves locked false, so the registration falls through to the
                // deferred path below.
                logger.error("Interrupted drung write lock acquisition", e);
            }

            if (!locked) {
                PathProviderPair ppp = new PathProviderPair(path, prov);
                deferredRegistrations.add(ppp);

                logger.warn(String.format("Deferred registration because of locking timeout: %s",
                    ppp));

                // True is returned although the provider is only queued; it reaches the tree on
                // the next flush.
                return true;
            }

            if (logger.isTraceEnabled()) {
                logger.trace(String.format("Registration: Path: %s, Provider: %s", path, prov));
            }

            return tree.register(prov, path);
        }
        finally {
            // Unlock only when tryLock succeeded, since unlocking a write lock not held throws
            // IllegalMonitorStateException.
            if (locked) lock.writeLock().unlock();
        }
    }

    /**
     * Removes the given broker entirely from this registry.
     * This method removes all prefixes of this broker at once.
     *
     * @param prov the broker to remove
     * @return <code>true</code> if the provider was previously registered
     */
    public boolean unregister(IEventListenerProvider<?> prov) {
        if (syncHooks != null) syncHooks.unregisterProvider(prov, null);
        if (asyncHooks != null) asyncHooks.unregisterProvider(prov, null);

        lock.writeLock().lock();
        try {
            return tree.unregister(prov);
        }
        finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Removes the broker registered under the specified prefix from this registry.
     *
     * @param path the path from which the broker will be removed
     * @return <code>true</code> if the provider was previously registered
     * under the specified prefix
     */
    public boolean unregister(String path) {
        if (syncHooks != null) syncHooks.unregisterProvider(null, path);
        if (asyncHooks != null) asyncHooks.unregisterProvider(null, path);

        lock.writeLock().lock();
        try {
            return tree.unregister(path);
        }
        finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Checks whether this registry contains the provider.
     *
     * @param provider the provider to search for
     * @return <code>true</code> if the provider was registered in this registry under any path
     */
    public boolean contains(IEventListenerProvider<IEventListener> provider) {
        lock.readLock().lock();
        try {
            return tree.contains(provider);
        }
        finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns the provider of all listeners registered under the subtree of
     * the given path.
     * So for example path <code>a.b.c</code> yields the following matches
     * <ul>
     * <li><code>a.b.c</code></li>
     * <li><code>a.b.c.1</code></li>
     * <li><code>a.b.c.2</code></li>
     * <li><code>a.b.c.1.1</code> etc.</li>
     * </ul>
     *
     * @param path the filter to match. <code>null</code> matches everything.
     * @return the provider for listeners matching the group path.
     *         Can be <code>null</code> if there is no matching subtree
     */
    public IEventListenerProvider<IEventListener> getGroup(String path, boolean allowVirtualCreation) {
        // This reads the tree without taking the lock, so callers need to hold it themselves.
        IEventListenerProvider<IEventListener> group = tree.getNode(path);
        if (group == null && allowVirtualCreation) {
            // The virtual node is created but not inserted into the tree.
            group = new ElProvNode(path);
        }

        return group;
    }

    /**
     * Returns an iterator over all registered unique listeners. The iterator must be used synchronized like this:
     *
     * <pre>
     * IEventListenerProviderRegistry registry = this.getRegistry();
     * ReadWriteLock lock = registry.getLock();
     * lock.readLock().lock();
     * try {
     *     Iterator&lt;IEventListener&gt; it = registry.iterator();
     *     // use iterator
     *
     * } finally {
     *     lock.readLock().unlock();
     * }
     * </pre>
     *
     * @return Iterator over all registered unique listeners.
     */
    public Iterator<IEventListener> iterator() {
        // No lock is taken here; the caller holds the read lock as shown above.
        return tree.iterator();
    }

    /**
     * Returns the unique listeners registered under the specified relative
     * subtree.
     * So for example relative <code>b.c</code> under a path of <code>a</code>
     * yields the following matches
     * <ul>
     * <li><code>a.b.c</code></li>
     * <li><code>a.b.c.1</code></li>
     * <li><code>a.b.c.2</code></li>
     * <li><code>a.b.c.1.1</code> etc.</li>
     * </ul>
     *
     * @param event The event to be distributed.
     * @param suffix the filter to match.
     * @return an <code>Iterator</code> through the content of the specified group
     * @throws IllegalArgumentException if the suffix is malformed
     */
    public Iterator<IEventListener> iterator(IEvent event, String suffix) {
        verifyPath(suffix);
        return tree.iterator(event, suffix);
    }

    /**
     * Returns the number of unique listeners in the registry
     *
     * @return the number of unique listeners in the registry
     */
    public int size() {
        // Counts the keys of the tree's reverse map, i.e. distinct listeners rather than paths.
        return tree.inverseLookup.size();
    }

    /**
     * Returns an <code>String</code> containing containing registry content
     */
    public String getContent() {
        return tree.getContent();
    }

    @Override
    public String toString() {
        return tree.getContent();
    }

    /**
     * Registers the specified event listener provider to this registry with the specified prefix
     *
     * @param prov the provider to register
     * @param path the prefix under which the provider will be registered
     * @param deferred flag indicating whether this registration should be queued or done directly
     * @return <code>true</code> if the provider was registered. <code>false</code> if
     * the provider was already registered under this prefix
     * @throws IllegalArgumentException if the specified prefix contains illegal characters
     */
    public boolean register(IEventListenerProvider<IEventListener> prov, String path,
            boolean deferred) {
        boolean b;
        if (!deferred) {
            b = register(prov, path);
        }
        else {
            // This switches the shared flag, so a concurrent register on another thread during
            // this window is also deferred.
            enableDeferredRegistration();
            b = register(prov, path);
            disableDeferredRegistration();
        }
        return b;
    }

    public void setSynchronousEventHooks(SyncEventHookContainer syncHooks) {
        this.syncHooks = syncHooks;
    }

    public void setAsynchronousEventHooks(AsyncEventHookContainer asyncHooks) {
        this.asyncHooks = asyncHooks;
    }
}
