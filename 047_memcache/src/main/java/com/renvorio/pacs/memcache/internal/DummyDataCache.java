/*
 * Implements the data cache provider with plain heap storage: arrays and objects are created with
 * new and reclaimed only by the garbage collector, and stored content lives in two synchronized
 * hash tables keyed by CacheID. Content stored through the putContent methods is held by
 * SoftReferences, so the JVM may drop it under memory pressure, after which a getContent call
 * returns null. Persistent content is held strongly until it is overwritten. IDs come from one
 * shared counter, and object allocation is routed to handlers registered per class. Most eviction,
 * flush, priority and attribute methods do nothing or return fixed values.
 */
package com.renvorio.pacs.memcache.internal;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.GrouplessID;
import com.renvorio.pacs.cache.ICacheItemGroup;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.cache.IMemoryAlertListener;
import com.renvorio.pacs.cache.NoHandlerForObjectException;
import com.renvorio.pacs.memcache.ICachedObjectGroup;
import com.renvorio.pacs.memcache.ICachedObjectHandler;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.Iterator;

public class DummyDataCache implements IDataCacheProvider {

	/**
	 * Maps IDs to soft references. An entry stays in the table after the GC clears its referent,
	 * so a present key does not guarantee that content is available.
	 */
	Hashtable<CacheID, SoftReference<?>> personalized = new Hashtable<>();
	/**
	 * Holds strong references. No method of this class removes entries, so stored data stays
	 * reachable for as long as this cache object is.
	 */
	Hashtable<CacheID, Object> persistent = new Hashtable<>();
	/**
	 * Keyed by the exact class. Lookup does not walk superclasses, so a subtype needs its own
	 * registration.
	 */
	Hashtable<Class<?>, ICachedObjectHandler> handlers = new Hashtable<>();
	/**
	 * Last issued ID number. It starts at 0, so the first ID is "1".
	 */
	int id;

	/**
	 * Replaces any handler already registered for the same class.
	 */
	public void addHandler(Class<?> clazz, ICachedObjectHandler handler) {
		handlers.put(clazz, handler);
	}

	@Override
	public synchronized GrouplessID createID() {
		id++;
		return new GrouplessID(Integer.toString(id));
	}

	@Override
	public GrouplessID createNewTemporaryCacheID() {
		return createID();
	}

	@Override
	public synchronized CacheID createID(String group, String item,
			int persistenceType) {
		id++;
		return new GrouplessID(Integer.toString(id));
	}

	@Override
	public byte[] allocBytes(long size) throws OutOfMemoryError {
		return new byte[(int) size];
	}

	@Override
	public byte[] allocAndClearBytes(long size) throws OutOfMemoryError {
		return new byte[(int) size];
	}

	@Override
	public void free(byte[] data) {
	}

	@Override
	public byte[] getContentBytes(CacheID id) {
		SoftReference<?> ref = personalized.get(id);
		if (ref == null)
			return null;
		return (byte[]) ref.get();
	}

	@Override
	public byte[] referencePersistentBytes(CacheID id) {
		return (byte[]) persistent.get(id);
	}

	@Override
	public void putContentBytes(byte[] data, CacheID id) {
		personalized.put(id, new SoftReference<>(data));
	}

	@Override
	public void addPersistentBytes(byte[] data, CacheID id) {
		persistent.put(id, data);
	}

	@Override
	public void releaseModifiedReference(CacheID id) {
	}

	@Override
	public void releaseModifiedArrayReference(CacheID id, long[] modOffsets,
			long[] modLengths) {
	}

	@Override
	public short[] allocShorts(long size) throws OutOfMemoryError {
		return new short[(int) size];
	}

	@Override
	public short[] allocAndClearShorts(long size) throws OutOfMemoryError {
		return new short[(int) size];
	}

	@Override
	public void free(short[] data) {
	}

	@Override
	public short[] getContentShorts(CacheID id) {
		SoftReference<?> ref = personalized.get(id);
		if (ref == null)
			return null;
		return (short[]) ref.get();
	}

	@Override
	public short[] referencePersistentShorts(CacheID id) {
		return (short[]) persistent.get(id);
	}

	@Override
	public void putContentShorts(short[] data, CacheID id) {
		personalized.put(id, new SoftReference<>(data));
	}

	@Override
	public void addPersistentShorts(short[] data, CacheID id) {
		persistent.put(id, data);
	}

	@Override
	public int[] allocInts(long size) throws OutOfMemoryError {
		return new int[(int) size];
	}

	@Override
	public int[] allocAndClearInts(long size) throws OutOfMemoryError {
		return new int[(int) size];
	}

	@Override
	public void free(int[] data) {
	}

	@Override
	public double[] allocDoubles(long size) throws OutOfMemoryError {
		return new double[(int) size];
	}

	@Override
	public double[] allocAndClearDoubles(long size) throws OutOfMemoryError {
		return new double[(int) size];
	}

	@Override
	public void free(double[] data) {
	}

	@Override
	public float[] allocFloats(long size) throws OutOfMemoryError {
		return new float[(int) size];
	}

	@Override
	public float[] allocAndClearFloats(long size) throws OutOfMemoryError {
		return new float[(int) size];
	}

	@Override
	public void free(float[] data) {
	}

	@Override
	public int[] getContentInts(CacheID id) {
		SoftReference<?> ref = personalized.get(id);
		if (ref == null)
			return null;
		return (int[]) ref.get();
	}

	@Override
	public int[] referencePersistentInts(CacheID id) {
		return (int[]) persistent.get(id);
	}

	@Override
	public void putContentInts(int[] data, CacheID id) {
		personalized.put(id, new SoftReference<>(data));
	}

	@Override
	public void addPersistentInts(int[] data, CacheID id) {
		persistent.put(id, data);
	}

	@Override
	public float[] getContentFloats(CacheID id) {
		SoftReference<?> ref = personalized.get(id);
		if (ref == null)
			return null;
		return (float[]) ref.get();
	}

	@Override
	public float[] referencePersistentFloats(CacheID id) {
		return (float[]) persistent.get(id);
	}

	@Override
	public void putContentFloats(float[] data, CacheID id) {
		personalized.put(id, new SoftReference<>(data));
	}

	@Override
	public void addPersistentFloats(float[] data, CacheID id) {
		persistent.put(id, data);
	}

	@Override
	public double[] getContentDoubles(CacheID id) {
		SoftReference<?> ref = personalized.get(id);
		if (ref == null)
			return null;
		return (double[]) ref.get();
	}

	@Override
	public double[] referencePersistentDoubles(CacheID id) {
		return (double[]) persistent.get(id);
	}

	@Override
	public void putContentDoubles(double[] data, CacheID id) {
		personalized.put(id, new SoftReference<>(data));
	}

	@Override
	public void addPersistentDoubles(double[] data, CacheID id) {
		persistent.put(id, data);
	}

	@Override
	public Object allocObject(Class<?> type, Object[] parametrization) {
		return allocObjectInternal(type, parametrization, false);
	}

	@Override
	public Object allocAndClearObject(Class<?> type, Object[] parametrization) {
		return allocObjectInternal(type, parametrization, true);
	}

	/**
	 * Looks up the handler for the requested class and asks it for a group key from the
	 * parametrization. It then builds a group for that key and takes one object from it, passing
	 * the clear flag and 0. A new group is created on every call, and an unregistered class raises
	 * NoHandlerForObjectException.
	 */
	private Object allocObjectInternal(Class<?> type, Object[] parametrization, boolean clear) {
		ICachedObjectHandler handler = handlers.get(type);
		if (handler == null)
			throw new NoHandlerForObjectException();
		Object key = handler.getGroupID(parametrization);
		ICachedObjectGroup group = handler.createGroup(key, parametrization);
		return group.allocateObject(clear, 0);
	}

	@Override
	public void free(Object data) {
	}

	@Override
	public Object getContentObject(CacheID id) {
		SoftReference<?> ref = personalized.get(id);
		if (ref == null)
			return null;
		return ref.get();
	}

	@Override
	public Object referencePersistentObject(CacheID id, Class<?> type) {
		return persistent.get(id);
	}

	@Override
	public void putContentObject(Object data, CacheID id) {
		personalized.put(id, new SoftReference<>(data));
	}

	@Override
	public void addPersistentObject(Object data, CacheID id) {
		persistent.put(id, data);
	}

	@Override
	public Iterator<ICacheItemGroup> listItemGroups() {
		return null;
	}

	@Override
	public boolean exists(Class<?> type, CacheID id) {
			return false;
	}

	@Override
	public boolean isInCache(Class<?> type, CacheID id) {
		return exists(type, id);
	}

	@Override
	public void remove(CacheID id) {
	}

	@Override
	public void removeTemporary(GrouplessID id) {
	}

	@Override
	public void flush(CacheID id) {
	}

	@Override
	public void flushGroup(Class<?> type, CacheID cacheID) {
	}

	public void addMemoryAlertListener(IMemoryAlertListener listener) {
	}

	@Override
	public void ensureFreeMemory(long size) {
	}

	public void addPersistentMemoryAlertListener(IMemoryAlertListener listener) {
	}

	@Override
	public void releaseReference(CacheID id) {
	}

	public void erase(CacheID id) {
	}

	@Override
	public void flushAll() {
	}

	@Override
	public boolean isInMemory(CacheID id) {
		return true;
	}

	@Override
	public void addPersistentObject(Object data, Class<?> type, CacheID id) {
		persistent.put(id, data);
	}

	@Override
	public void setItemPriority(CacheID id, int priority) {
	}

	@Override
	public int getItemPriority(CacheID id) {
		return 0;
	}

	@Override
	public void putContentBytes(byte[] data, CacheID id, int priority) {
		putContentBytes(data, id);
	}

	@Override
	public void putContentInts(int[] data, CacheID id, int priority) {
		putContentInts(data, id);
	}

	@Override
	public void putContentShorts(short[] data, CacheID id, int priority) {
		putContentShorts(data, id);
	}

	@Override
	public void addPersistentBytes(byte[] data, CacheID id, int priority) {
		addPersistentBytes(data, id);
	}

	@Override
	public void addPersistentInts(int[] data, CacheID id, int priority) {
		addPersistentInts(data, id);
	}

	@Override
	public void addPersistentShorts(short[] data, CacheID id, int priority) {
		addPersistentShorts(data, id);
	}

	@Override
	public byte[] allocBytes(long size, int priority) {
		return allocBytes(size);
	}

	@Override
	public int[] allocInts(long size, int priority) {
		return allocInts(size);
	}

	@Override
	public short[] allocShorts(long size, int priority) {
		return allocShorts(size);
	}

	@Override
	public long availableMemory(int priority) {
		return Runtime.getRuntime().freeMemory() + (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory());
	}

	@Override
	public long getFreeMemory() {
		// DEFAULT_ITEM_PRIORITY is inherited from the interface; its value does not change the
		// result.
		return availableMemory(DEFAULT_ITEM_PRIORITY);
	}

	@Override
	public void addPersistentObject(Object data, CacheID id, int priority) {
	}

	@Override
	public boolean isPoolActive(Object data, CacheID id) {
		Class<?> clazz = data.getClass();
		if (clazz.equals(byte.class) || clazz.equals(short.class) || clazz.equals(int.class) || clazz.equals(float.class) || clazz.equals(double.class))
			return false;
		ICachedObjectHandler handler = handlers.get(data);
		if (handler == null)
			return false;
		ICachedObjectGroup group = handler.createGroup(id, data);
		return group.usesPool();
	}

	@Override
	public File getFile(CacheID id, Class<?> type) {
		return null;
	}

	@Override
	public String getGroupAttribute(CacheID id, Class<?> type, String name) {
		return null;
	}

	@Override
	public void setGroupAttribute(CacheID id, Class<?> type, String name, String value) {
	}

	@Override
	public void deleteGroupAttribute(CacheID id, Class<?> type, String name) {
	}

	@Override
	public ICacheItemGroup getItemGroup(String groupName) {
		throw new UnsupportedOperationException("not implemented for agility");
	}

}
