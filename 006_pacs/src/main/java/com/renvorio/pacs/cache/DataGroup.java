/*
 * Wraps the shared cache provider from DataCacheProviderFactory and forwards the cache interface
 * to it, adding per-owner cleanup state. Owners join through register and leave through
 * deregister; each removed owner and each registerItem item goes onto a cleanup list that dispose
 * works through. Once dispose sets the disposed flag, persistent writes are skipped, and calls
 * that end in checkDisposed remove the given id from the shared cache. Calls that do not use
 * checkDisposed, such as allocation, reads and puts, pass through whatever the flag is.
 */
package com.renvorio.pacs.cache;

import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.IDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DataGroup implements IDataCacheProvider {

	private static final ALogger LOGGER = ALogger.getLogger(DataGroup.class);

	/**
	 * Owners still registered with the group, compared by identity; while any remain, deregister
	 * does not report EMPTY.
	 */
	private final List<IDisposable> active = new ArrayList<IDisposable>();
	/**
	 * Items that dispose will dispose, in insertion order; filled by deregister and registerItem.
	 */
	private final List<IDisposable> toClean = new LinkedList<IDisposable>();

	/**
	 * Written under the monitor in dispose and read under it in checkDisposed; the addPersistent*
	 * methods read it without locking.
	 */
	private boolean disposed;
	/**
	 * Fetched once at construction, so every group in the process shares whatever provider the
	 * factory returns.
	 */
	private final IDataCacheProvider delegate;
	private final String cacheId;

	public DataGroup(String cacheId) {
		this.cacheId = cacheId;
		this.delegate = DataCacheProviderFactory.getCache();
	}

	/**
	 * The registry builds its fallback view with this, passing true, so that view starts out
	 * disposed under a fixed id.
	 */
	public DataGroup(boolean disposed) {
		this("Not.A.U1D.At.All");
		this.disposed = disposed;
	}

	public String getId() {
		return cacheId;
	}

	public void register(IDisposable disposable) {
		active.add(disposable);
	}

	/**
	 * Removes only the first entry identical to the argument, by ==, not equals, and moves it to
	 * the cleanup list. Example: active [a, b]; deregister(a) gives REMOVED; then deregister(b)
	 * gives EMPTY; then deregister(c) on [] gives EMPTY, and on [a] it would give NOT_REGISTERED.
	 */
	public DeregisterResult deregister(IDisposable disposable) {
		boolean removed = false;

		for (int i = 0; i < active.size(); i++) {
			if (active.get(i) == disposable) {
				active.remove(i);
				toClean.add(disposable);
				removed = true;
				break;
			}
		}

		// Checked before the removed flag, so removing the last owner, and calling this on a group
		// that is already empty, both report EMPTY.
		if (active.size() == 0) {
			return DeregisterResult.EMPTY;
		}

		if (removed) {
			return DeregisterResult.REMOVED;
		}

		if (active.size() > 0) {
			return DeregisterResult.NOT_REGISTERED;
		}

		return DeregisterResult.UNKNOWN;
	}

	/**
	 * Marks the group disposed, then disposes the collected items outside the monitor. Owners
	 * still in the active list are not disposed here. An exception from one item ends the loop
	 * before the clear, so later items are not disposed.
	 */
	public void dispose() {
		synchronized (this) { // ensure compiler barrier for disposed
			this.disposed = true;
		}

		for (IDisposable disp : toClean) {
			disp.dispose();
		}

		toClean.clear();
	}

	public ICacheItemGroup getItemGroup(String group) {
		return this.delegate.getItemGroup(group);
	}

	/**
	 * Adds the item straight to the cleanup list without adding it to active, so it is disposed
	 * with the group but does not keep the group alive.
	 */
	public void registerItem(IDisposable ownedItem) {
		this.toClean.add(ownedItem);
	}

	/**
	 * Once disposed, each call drops the given id from the shared cache and returns true.
	 * Otherwise it does nothing and returns false.
	 */
	private synchronized boolean checkDisposed(CacheID id) {
		if (disposed) {
			this.delegate.remove(id);
		}
		return this.disposed;
	}

	/**
	 * The write is skipped after disposal, and checkDisposed runs afterwards in every case. If
	 * dispose lands between the flag test and the write, the entry just added is removed again.
	 * The other addPersistent* overloads follow the same pattern.
	 */
	@Override
	public void addPersistentBytes(byte[] bytes, CacheID id) {
		if (!disposed) {
			this.delegate.addPersistentBytes(bytes, id);
		}

		checkDisposed(id);
	}

	@Override
	public void addPersistentBytes(byte[] bytes, CacheID id, int allocFlags) {
		if (!disposed) {
			this.delegate.addPersistentBytes(bytes, id, allocFlags);
		}

		checkDisposed(id);
	}

	@Override
	public void addPersistentDoubles(double[] arr, CacheID id) {
		if (!disposed) {
			this.delegate.addPersistentDoubles(arr, id);
		}

		checkDisposed(id);
	}

	@Override
	public void addPersistentFloats(float[] arr, CacheID id) {
		if (!disposed) {
			this.delegate.addPersistentFloats(arr, id);
		}

		checkDisposed(id);
	}

	@Override
	public void addPersistentInts(int[] arr, CacheID id) {
		if (!disposed) {
			this.delegate.addPersistentInts(arr, id);
		}

		checkDisposed(id);
	}

	@Override
	public void addPersistentInts(int[] arr, CacheID id, int allocFlags) {
		if (!disposed) {
			this.delegate.addPersistentInts(arr, id, allocFlags);
		}

		checkDisposed(id);
	}

	@Override
	public void addPersistentObject(Object obj, CacheID id) {
		if (!disposed) {
			this.delegate.addPersistentObject(obj, id);
		}

		checkDisposed(id);
	}

	@Override
	public void addPersistentObject(Object obj, CacheID id, int allocFlags) {
		if (!disposed) {
			this.delegate.addPersistentObject(obj, id, allocFlags);
		}

		checkDisposed(id);
	}

	@Override
	public void addPersistentObject(Object obj, Class<?> group, CacheID id) {
		if (!disposed) {
			this.delegate.addPersistentObject(obj, group, id);
		}

		checkDisposed(id);
	}

	@Override
	public void addPersistentShorts(short[] arr, CacheID id) {
		if (!disposed) {
			this.delegate.addPersistentShorts(arr, id);
		}

		checkDisposed(id);
	}

	@Override
	public void addPersistentShorts(short[] arr, CacheID id, int allocFlags) {
		if (!disposed) {
			this.delegate.addPersistentShorts(arr, id, allocFlags);
		}

		checkDisposed(id);
	}

	/**
	 * Allocation is passed through unchanged, even after disposal.
	 */
	@Override
	public byte[] allocAndClearBytes(long size) {
		return this.delegate.allocAndClearBytes(size);
	}

	@Override
	public double[] allocAndClearDoubles(long size) {
		return this.delegate.allocAndClearDoubles(size);
	}

	@Override
	public float[] allocAndClearFloats(long size) {
		return this.delegate.allocAndClearFloats(size);
	}

	@Override
	public int[] allocAndClearInts(long size) {
		return this.delegate.allocAndClearInts(size);
	}

	@Override
	public short[] allocAndClearShorts(long size) {
		return this.delegate.allocAndClearShorts(size);
	}

	@Override
	public byte[] allocBytes(long size) {
		return this.delegate.allocBytes(size);
	}

	@Override
	public byte[] allocBytes(long size, int allocFlags) {
		return this.delegate.allocBytes(size, allocFlags);
	}

	@Override
	public double[] allocDoubles(long size) {
		return this.delegate.allocDoubles(size);
	}

	@Override
	public float[] allocFloats(long size) {
		return this.delegate.allocFloats(size);
	}

	@Override
	public int[] allocInts(long size) {
		return this.delegate.allocInts(size);
	}

	@Override
	public int[] allocInts(long size, int allocFlags) {
		return this.delegate.allocInts(size, allocFlags);
	}

	@Override
	public Object allocObject(Class<?> clazz, Object[] args) {
		return this.delegate.allocObject(clazz, args);
	}

	@Override
	public short[] allocShorts(long size) {
		return this.delegate.allocShorts(size);
	}

	@Override
	public short[] allocShorts(long size, int allocFlags) {
		return this.delegate.allocShorts(size, allocFlags);
	}

	@Override
	public long availableMemory(int allocFlags) {
		return this.delegate.availableMemory(allocFlags);
	}

	@Override
	public long getFreeMemory() {
		return this.delegate.getFreeMemory();
	}

	@Override
	public CacheID createID() {
		return this.delegate.createID();
	}

	@Override
	public CacheID createID(String objectType, String group, int usage) {
		return this.delegate.createID(objectType, group, usage);
	}

	@Override
	public void ensureFreeMemory(long size) {
		this.delegate.ensureFreeMemory(size);
	}

	/**
	 * The delegate is asked first, so a missing entry returns false before checkDisposed runs. For
	 * an existing entry in a disposed group, this call removes the entry and returns false.
	 */
	@Override
	public boolean exists(Class<?> group, CacheID id) {
		if (!this.delegate.exists(group, id) || checkDisposed(id)) {
			return false;
		}
		return true;
	}

	@Override
	public void flush(CacheID id) {
		this.delegate.flush(id);
	}

	@Override
	public void flushGroup(Class<?> what, CacheID id) {
		this.delegate.flushGroup(what, id);
	}

	@Override
	public void flushAll() {
		this.delegate.flushAll();
	}

	@Override
	public void free(byte[] bytes) {
		this.delegate.free(bytes);
	}

	@Override
	public void free(short[] shorts) {
		this.delegate.free(shorts);
	}

	@Override
	public void free(int[] ints) {
		this.delegate.free(ints);
	}

	@Override
	public void free(float[] floats) {
		this.delegate.free(floats);
	}

	@Override
	public void free(double[] doubles) {
		this.delegate.free(doubles);
	}

	@Override
	public void free(Object obj) {
		this.delegate.free(obj);
	}

	/**
	 * Content reads are not gated by the disposed flag.
	 */
	@Override
	public byte[] getContentBytes(CacheID id) {
		return this.delegate.getContentBytes(id);
	}

	@Override
	public double[] getContentDoubles(CacheID id) {
		return this.delegate.getContentDoubles(id);
	}

	@Override
	public float[] getContentFloats(CacheID id) {
		return this.delegate.getContentFloats(id);
	}

	@Override
	public int[] getContentInts(CacheID id) {
		return this.delegate.getContentInts(id);
	}

	@Override
	public Object getContentObject(CacheID id) {
		return this.delegate.getContentObject(id);
	}

	@Override
	public short[] getContentShorts(CacheID id) {
		return this.delegate.getContentShorts(id);
	}

	@Override
	public int getItemPriority(CacheID id) {
		return this.delegate.getItemPriority(id);
	}

	/**
	 * Same order as exists: an entry present in a disposed group is removed and reported as
	 * absent.
	 */
	@Override
	public boolean isInCache(Class<?> group, CacheID id) {
		if (!this.delegate.isInCache(group, id) || checkDisposed(id)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isInMemory(CacheID id) {
		return this.delegate.isInMemory(id);
	}

	@Override
	public Iterator<ICacheItemGroup> listItemGroups() {
		return this.delegate.listItemGroups();
	}

	@Override
	public void putContentBytes(byte[] bytes, CacheID id) {
		this.delegate.putContentBytes(bytes, id);
	}

	@Override
	public void putContentBytes(byte[] bytes, CacheID id, int allocFlags) {
		this.delegate.putContentBytes(bytes, id, allocFlags);
	}

	@Override
	public void putContentDoubles(double[] arr, CacheID id) {
		this.delegate.putContentDoubles(arr, id);
	}

	@Override
	public void putContentFloats(float[] arr, CacheID id) {
		this.delegate.putContentFloats(arr, id);
	}

	@Override
	public void putContentInts(int[] arr, CacheID id) {
		this.delegate.putContentInts(arr, id);
	}

	@Override
	public void putContentInts(int[] arr, CacheID id, int allocFlags) {
		this.delegate.putContentInts(arr, id, allocFlags);
	}

	@Override
	public void putContentObject(Object obj, CacheID id) {
		this.delegate.putContentObject(obj, id);
	}

	@Override
	public void putContentShorts(short[] arr, CacheID id) {
		this.delegate.putContentShorts(arr, id);
	}

	@Override
	public void putContentShorts(short[] arr, CacheID id, int allocFlags) {
		this.delegate.putContentShorts(arr, id, allocFlags);
	}

	/**
	 * The delegate's result is returned even when the group is disposed. The id is dropped from
	 * the cache only after the reference has been taken.
	 */
	@Override
	public byte[] referencePersistentBytes(CacheID id) {
		byte[] retVal = this.delegate.referencePersistentBytes(id);

		checkDisposed(id);

		return retVal;
	}

	@Override
	public double[] referencePersistentDoubles(CacheID id) {
		double[] retVal = this.delegate.referencePersistentDoubles(id);

		checkDisposed(id);

		return retVal;
	}

	@Override
	public float[] referencePersistentFloats(CacheID id) {
		float[] retVal = this.delegate.referencePersistentFloats(id);

		checkDisposed(id);

		return retVal;
	}

	@Override
	public int[] referencePersistentInts(CacheID id) {
		int[] retVal = this.delegate.referencePersistentInts(id);

		checkDisposed(id);

		return retVal;
	}

	@Override
	public Object referencePersistentObject(CacheID id, Class<?> group) {
		Object retVal = this.delegate.referencePersistentObject(id, group);

		checkDisposed(id);

		return retVal;
	}

	@Override
	public short[] referencePersistentShorts(CacheID id) {
		short[] retVal = this.delegate.referencePersistentShorts(id);

		checkDisposed(id);

		return retVal;
	}

	/**
	 * The release is forwarded first, so the cache sees it before a disposed group removes the id.
	 */
	@Override
	public void releaseModifiedArrayReference(CacheID id, long[] position, long[] limit) {
		this.delegate.releaseModifiedArrayReference(id, position, limit);

		checkDisposed(id);
	}

	@Override
	public void releaseModifiedReference(CacheID id) {
		this.delegate.releaseModifiedReference(id);

		checkDisposed(id);
	}

	/**
	 * An IllegalStateException from the delegate is logged together with the current disposed flag
	 * and rethrown, so checkDisposed is skipped on that path.
	 */
	@Override
	public void releaseReference(CacheID id) {
		try {
			this.delegate.releaseReference(id);
		} catch (IllegalStateException e) {
			if (disposed) {
				LOGGER.error(
						"disposed=true, something went wrong with the handling of already disposed DataGroups, we need to fix this (see artf146911)",
						e);
			} else {
				LOGGER.error(
						"disposed=false, seems not to be related to wrong handling of already disposed DataGroups, so our initial idea seems to be wrong (see artf146911)",
						e);
			}
			throw e;
		}

		checkDisposed(id);
	}

	/**
	 * Removal is passed through whatever the disposed flag is.
	 */
	@Override
	public void remove(CacheID id) {
		this.delegate.remove(id);
	}

	@Override
	public void setItemPriority(CacheID id, int priority) {
		this.delegate.setItemPriority(id, priority);
	}

	@Override
	public boolean isPoolActive(Object poolKey, CacheID id) {
		return this.delegate.isPoolActive(poolKey, id);
	}

	@Override
	public File getFile(CacheID id, Class<?> group) {
		return this.delegate.getFile(id, group);
	}

	@Override
	public String getGroupAttribute(CacheID id, Class<?> group, String key) {
		return this.delegate.getGroupAttribute(id, group, key);
	}

	@Override
	public void setGroupAttribute(CacheID id, Class<?> group, String key, String value) {
		this.delegate.setGroupAttribute(id, group, key, value);
	}

	@Override
	public void deleteGroupAttribute(CacheID id, Class<?> group, String key) {
		this.delegate.deleteGroupAttribute(id, group, key);
	}

	/**
	 * Outcome of deregister; the registry maps EMPTY to queued disposal and UNKNOWN to disposing
	 * the caller's object.
	 */
	protected enum DeregisterResult {
		UNKNOWN, REMOVED, NOT_REGISTERED, EMPTY
	}

}
