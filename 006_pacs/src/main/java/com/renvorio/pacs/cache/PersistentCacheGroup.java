/*
 * Wraps the shared data cache from DataCacheProviderFactory so that items stored or read under one
 * group can be removed together. Each add, lookup and reference call first asks the
 * UsageDisposeSynchronizer for a usage permit, records the CacheID in usedCacheIDs, forwards to
 * the delegate, and releases the permit in a finally block. When the permit is refused the call
 * does not reach the delegate: adds log a warning and return, existence checks return false, and
 * reference reads throw IllegalStateException. dispose() takes the dispose permit and then removes
 * each recorded CacheID from the delegate.
 */
package com.renvorio.pacs.cache;

import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.concurrent.IUsageSynchronizer;
import com.renvorio.pacs.tools.concurrent.UsageDisposeSynchronizer;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PersistentCacheGroup implements IPersistentCacheGroup {

	private static final ALogger log = ALogger.getLogger(PersistentCacheGroup.class);

	/**
	 * Guards every forwarded add, lookup and reference call; a refused usage permit is how each of
	 * those methods detects that the group is disposed.
	 */
	private final UsageDisposeSynchronizer usageSynchronizer = new UsageDisposeSynchronizer();

	private final IDataCacheProvider delegate;

	private final String groupId;

	/**
	 * Records each CacheID passed through the group, including IDs only checked with exists,
	 * isInCache or isInMemory, so dispose() removes those too. Backed by a ConcurrentHashMap, so
	 * adds from other threads while dispose() iterates raise no ConcurrentModificationException;
	 * entries leave only through removeTemporary.
	 */
	private final Set<CacheID> usedCacheIDs = Collections.newSetFromMap(new ConcurrentHashMap<CacheID, Boolean>());

	public PersistentCacheGroup(String groupId) {
		this(groupId, false);
	}

	/**
	 * With isDisposed true the dispose permit is taken here, the same first step dispose()
	 * performs, and no creation is logged; the public constructor always passes false.
	 */
	private PersistentCacheGroup(String groupId, boolean isDisposed) {
		this.delegate = DataCacheProviderFactory.getCache();
		this.groupId = groupId;
		if (!isDisposed) {
			log.info("Creation of cache group: {}", groupId);
		} else {
			usageSynchronizer.requestDisposePermit();
		}
	}

	/**
	 * Builds the group through the isDisposed branch of the private constructor, so the dispose
	 * permit is already held when it is returned.
	 */
	public static IPersistentCacheGroup provideDisposedDummyGroup(String groupId) {
		return new PersistentCacheGroup(groupId, true);
	}

	@Override
	public CacheID createPermanentGroupCacheID(String itemId) {
		// Forwards this group's groupId with the caller's itemId; unlike the add and reference
		// methods, no permit is requested and the ID is not recorded in usedCacheIDs until it is
		// used.
		return delegate.createID(groupId, itemId, 1);
	}

	@Override
	public GrouplessID createNewTemporaryCacheID() {
		// The cast throws ClassCastException if the factory's provider is not an IPersistentCache;
		// no permit is checked and the temporary ID is not recorded here.
		return ((IPersistentCache) delegate).createNewTemporaryCacheID();
	}

	@Override
	public void addPersistentBytes(byte[] data, CacheID cacheID) {
		// On a refused permit the data is dropped after a warning. Otherwise the ID is recorded
		// before the delegate call, so dispose() finds it even if the store fails; the same
		// pattern repeats in every add overload below.
		if (!usageSynchronizer.requestUsagePermit()) {
			logDisposedAdd(cacheID);
			return;
		}
		try {
			usedCacheIDs.add(cacheID);
			delegate.addPersistentBytes(data, cacheID);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	/**
	 * Shared by all add overloads; static because it needs only the ID for the message.
	 */
	private static void logDisposedAdd(CacheID cacheID) {
		log.warn("Cannot add data because the cache group is already disposed. This indicates that the usageSynchronizer is not used correctly when accessing the cache group. CacheID: {}", cacheID);
	}

	@Override
	public void addPersistentBytes(byte[] data, CacheID cacheID, int priority) {
		if (!usageSynchronizer.requestUsagePermit()) {
			logDisposedAdd(cacheID);
			return;
		}
		try {
			usedCacheIDs.add(cacheID);
			delegate.addPersistentBytes(data, cacheID, priority);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	@Override
	public void addPersistentDoubles(double[] data, CacheID cacheID) {
		if (!usageSynchronizer.requestUsagePermit()) {
			logDisposedAdd(cacheID);
			return;
		}
		try {
			usedCacheIDs.add(cacheID);
			delegate.addPersistentDoubles(data, cacheID);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	@Override
	public void addPersistentFloats(float[] data, CacheID cacheID) {
		if (!usageSynchronizer.requestUsagePermit()) {
			logDisposedAdd(cacheID);
			return;
		}
		try {
			usedCacheIDs.add(cacheID);
			delegate.addPersistentFloats(data, cacheID);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	@Override
	public void addPersistentInts(int[] data, CacheID cacheID) {
		if (!usageSynchronizer.requestUsagePermit()) {
			logDisposedAdd(cacheID);
			return;
		}
		try {
			usedCacheIDs.add(cacheID);
			delegate.addPersistentInts(data, cacheID);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	@Override
	public void addPersistentInts(int[] data, CacheID cacheID, int priority) {
		if (!usageSynchronizer.requestUsagePermit()) {
			logDisposedAdd(cacheID);
			return;
		}
		try {
			usedCacheIDs.add(cacheID);
			delegate.addPersistentInts(data, cacheID, priority);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	@Override
	public void addPersistentObject(Object data, CacheID id) {
		if (!usageSynchronizer.requestUsagePermit()) {
			logDisposedAdd(id);
			return;
		}
		try {
			usedCacheIDs.add(id);
			delegate.addPersistentObject(data, id);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	@Override
	public void addPersistentObject(Object data, CacheID id, int priority) {
		if (!usageSynchronizer.requestUsagePermit()) {
			logDisposedAdd(id);
			return;
		}
		try {
			usedCacheIDs.add(id);
			delegate.addPersistentObject(data, id, priority);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	@Override
	public void addPersistentObject(Object data, Class<?> responsibleClass, CacheID id) {
		if (!usageSynchronizer.requestUsagePermit()) {
			logDisposedAdd(id);
			return;
		}
		try {
			usedCacheIDs.add(id);
			delegate.addPersistentObject(data, responsibleClass, id);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	@Override
	public void addPersistentShorts(short[] data, CacheID cacheID) {
		if (!usageSynchronizer.requestUsagePermit()) {
			logDisposedAdd(cacheID);
			return;
		}
		try {
			usedCacheIDs.add(cacheID);
			delegate.addPersistentShorts(data, cacheID);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	@Override
	public void addPersistentShorts(short[] data, CacheID cacheID, int priority) {
		if (!usageSynchronizer.requestUsagePermit()) {
			logDisposedAdd(cacheID);
			return;
		}
		try {
			usedCacheIDs.add(cacheID);
			delegate.addPersistentShorts(data, cacheID, priority);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	@Override
	public boolean exists(Class<?> responsibleClass, CacheID id) {
		// A disposed group answers false here, as isInCache and isInMemory do, so callers see the
		// item as absent instead of getting an exception.
		if (!usageSynchronizer.requestUsagePermit()) {
			log.warn("Cannot check for exists because the cache group is already disposed. This indicates that the usageSynchronizer is not used correctly when accessing the cache group. CacheID: {}", id);
			return false;
		}
		try {
			usedCacheIDs.add(id);
			return delegate.exists(responsibleClass, id);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	@Override
	public boolean isInCache(Class<?> responsibleClass, CacheID id) {
		if (!usageSynchronizer.requestUsagePermit()) {
			log.warn("Cannot check for isInCache because the cache group is already disposed. This indicates that the usageSynchronizer is not used correctly when accessing the cache group. CacheID: {}", id);
			return false;
		}
		try {
			usedCacheIDs.add(id);
			return delegate.isInCache(responsibleClass, id);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	@Override
	public boolean isInMemory(CacheID id) {
		if (!usageSynchronizer.requestUsagePermit()) {
			log.warn("Cannot check for isInMemory because the cache group is already disposed. This indicates that the usageSynchronizer is not used correctly when accessing the cache group. CacheID: {}", id);
			return false;
		}
		try {
			usedCacheIDs.add(id);
			return delegate.isInMemory(id);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	/**
	 * Never completes normally, so callers need no return after calling it.
	 */
	private void throwExceptionForDisposedGroup(CacheID cacheID) {
		throw new IllegalStateException("Data group " + groupId + " was already disposed when trying to access " + cacheID);
	}

	/**
	 * Throws if the group is disposed; otherwise it only records the ID under a short-lived
	 * permit. When the throw happens the try is never entered, so no permit is released that was
	 * not granted.
	 */
	private void throwExceptionIfGroupDisposed(CacheID cacheID) {
		if (!usageSynchronizer.requestUsagePermit()) {
			throwExceptionForDisposedGroup(cacheID);
		}
		// No exception so only the usage is added
		try {
			usedCacheIDs.add(cacheID);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	@Override
	public byte[] referencePersistentBytes(CacheID id) {
		// Reads throw instead of returning null, since the caller expects data back. The throw
		// leaves before the try, so the finally never releases a refused permit; the same holds
		// for every reference method below.
		if (!usageSynchronizer.requestUsagePermit()) {
			throwExceptionForDisposedGroup(id);
		}
		try {
			usedCacheIDs.add(id);
			return delegate.referencePersistentBytes(id);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	@Override
	public double[] referencePersistentDoubles(CacheID id) {
		if (!usageSynchronizer.requestUsagePermit()) {
			throwExceptionForDisposedGroup(id);
		}
		try {
			usedCacheIDs.add(id);
			return delegate.referencePersistentDoubles(id);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	@Override
	public float[] referencePersistentFloats(CacheID id) {
		if (!usageSynchronizer.requestUsagePermit()) {
			throwExceptionForDisposedGroup(id);
		}
		try {
			usedCacheIDs.add(id);
			return delegate.referencePersistentFloats(id);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	@Override
	public int[] referencePersistentInts(CacheID id) {
		if (!usageSynchronizer.requestUsagePermit()) {
			throwExceptionForDisposedGroup(id);
		}
		try {
			usedCacheIDs.add(id);
			return delegate.referencePersistentInts(id);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	@Override
	public Object referencePersistentObject(CacheID id, Class<?> responsibleClass) {
		if (!usageSynchronizer.requestUsagePermit()) {
			throwExceptionForDisposedGroup(id);
		}
		try {
			usedCacheIDs.add(id);
			return delegate.referencePersistentObject(id, responsibleClass);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	@Override
	public short[] referencePersistentShorts(CacheID id) {
		if (!usageSynchronizer.requestUsagePermit()) {
			throwExceptionForDisposedGroup(id);
		}
		try {
			usedCacheIDs.add(id);
			return delegate.referencePersistentShorts(id);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	@Override
	public void releaseModifiedArrayReference(CacheID key, long[] arrayModOffsets, long[] arrayModLengths) {
		// The delegate release runs before the disposal check, so the reference is handed back to
		// the cache even when the group is disposed and the method then throws; the other two
		// release methods follow the same order.
		delegate.releaseModifiedArrayReference(key, arrayModOffsets, arrayModLengths);
		throwExceptionIfGroupDisposed(key);
	}

	@Override
	public void releaseModifiedReference(CacheID key) {
		delegate.releaseModifiedReference(key);
		throwExceptionIfGroupDisposed(key);
	}

	@Override
	public void releaseReference(CacheID id) {
		delegate.releaseReference(id);
		throwExceptionIfGroupDisposed(id);
	}

	@Override
	public void removeTemporary(GrouplessID id) {
		// Removal on a disposed group is skipped without a warning; otherwise the ID is dropped
		// from usedCacheIDs first so dispose() will not remove it again.
		if (!usageSynchronizer.requestUsagePermit()) {
			return; // Ignore
		}
		try {
			usedCacheIDs.remove(id);
			delegate.removeTemporary(id);
		} finally {
			usageSynchronizer.releaseUsagePermit();
		}
	}

	@Override
	public int getItemPriority(CacheID cacheID) {
		// Forwarded without a permit or any recording, so it still answers after disposal.
		return delegate.getItemPriority(cacheID);
	}

	@Override
	public IUsageSynchronizer getUsageSynchronizer() {
		// Returns the synchronizer the group checks internally, which the warning messages expect
		// callers to use when accessing the group.
		return usageSynchronizer;
	}

	/**
	 * Returns <code>false</code> if the data group is already disposed
	 */
	public boolean dispose() {
		// When the dispose permit is refused, nothing is removed and false is returned.
		if (!usageSynchronizer.requestDisposePermit()) {
			return false;
		}
		log.info("Disposal of cache group: {}", groupId);
		// All CacheIDs used in this group are removed from the cache

		for (CacheID cacheID : usedCacheIDs) {
			// Only IDs that passed through this group are removed, and the set is not cleared
			// afterwards; an ID added by another thread during this loop may or may not be
			// visited, as ConcurrentHashMap iteration is weakly consistent.
			delegate.remove(cacheID);
		}
		return true;
	}

}
