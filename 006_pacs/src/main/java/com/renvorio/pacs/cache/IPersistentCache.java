package com.renvorio.pacs.cache;

/**
 * Interface for classes which want to store image data for persistence.
 * 
 */
public interface IPersistentCache {

  /**
   * Temporary ids carry no group and are released with removeTemporary.
   */
  public GrouplessID createNewTemporaryCacheID();

  /**
   * Removes a temporary cache entry.
   *
   * @param id
   *          the arrays id
   */
  public void removeTemporary(GrouplessID id);

  /**
   * Determines if an array is in cache.
   * 
   * @param clazz
   *          the array type
   * @param id
   *          identifier of array
   * @return <code>true</code>, if in cache; <code>false</code>, if not
   */
  public boolean exists(Class<?> clazz, CacheID id);

  /**
   * May differ from exists when data is stored but not currently loaded.
   */
  public boolean isInCache(Class<?> clazz, CacheID id);

  /**
   * Checks residency in memory only, not on disk.
   */
  public boolean isInMemory(CacheID id);

  /**
   * A reference must be ended with releaseReference, or with releaseModifiedReference when the
   * data was changed.
   */
  public byte[] referencePersistentBytes(CacheID id);

  public void addPersistentBytes(byte[] data, CacheID id);

  /**
   * Flags variant of addPersistentBytes.
   */
  public void addPersistentBytes(byte[] data, CacheID id, int flags);

  /**
   * Stores a double array persistently.
   */
  public void addPersistentDoubles(double[] data, CacheID id);

  /**
   * Ends a reference without persisting any changes.
   */
  public void releaseReference(CacheID id);

  /**
   * make all changes made since referencePersistentArray() persistent.
   * 
   * @param id
   *          The identifier of the array.
   */
  public void releaseModifiedReference(CacheID id);

  /**
   * make all changes made since referencePersistentArray() persistent.
   * 
   * @param id
   *          The identifier of the array.
   */
  public void releaseModifiedArrayReference(CacheID id, long[] flushOffsets, long[] flushLengths);

  /**
   * @param id
   *          the arrays id
   * @return a handle for accessing the array
   */
  public short[] referencePersistentShorts(CacheID id);

  /**
   * Store short array in cache.
   * 
   * @param data
   *          the array to store
   * @param id
   *          the arrays id
   */
  public void addPersistentShorts(short[] data, CacheID id);

  /**
   * Flags variant of addPersistentShorts.
   */
  public void addPersistentShorts(short[] data, CacheID id, int flags);

  /**
   * Store an object in the cache.
   *
   * @param data
   *          the object to store
   * @param clazz
   *          the object type
   * @param id
   *          the objects id
   */
  public void addPersistentObject(Object data, Class<?> clazz, CacheID id);

  /**
   * Stores an object without naming its type.
   */
  public void addPersistentObject(final Object data, final CacheID id);

  /**
   * Same as the two-argument form with additional storage flags.
   */
  public void addPersistentObject(final Object data, final CacheID id, final int flags);

  /**
   * find an existing object using the handle.
   * 
   * @param id
   *          the objects id
   * @return the Object previously stored
   */
  public Object referencePersistentObject(CacheID id, Class<?> clazz);

  /**
   * Add an int array to cache.
   * 
   * @param data
   *          the array to store
   * @param id
   *          the arrays id
   */
  public void addPersistentInts(int[] data, CacheID id);

  /**
   * Flags variant of addPersistentInts.
   */
  public void addPersistentInts(int[] data, CacheID id, int flags);

  /**
   * Stores a float array persistently.
   */
  public void addPersistentFloats(float[] data, CacheID id);

  /**
   * return a handle for accessing the array.
   * 
   * @param id
   *          the arrays id
   */
  public int[] referencePersistentInts(CacheID id);

  /**
   * Reference must be released like the other reference methods.
   */
  public float[] referencePersistentFloats(CacheID id);

  /**
   * Reference must be released like the other reference methods.
   */
  public double[] referencePersistentDoubles(CacheID id);

  /**
   * Returns the priority value set through setItemPriority.
   */
  public int getItemPriority(CacheID id);

}
