package com.renvorio.pacs.cache;

/**
 * Optimized class to communicate data from the agents.
 * 
 */
public interface IMemorySensitiveCache {

  /**
   * Id for data that lives only as long as it is needed.
   */
  CacheID createNewTemporaryCacheID();

  /**
   * Returns a byte array from the cache.
   * 
   * @param id
   *          identifier of array
   */
  byte[] getContentBytes(CacheID id);

  /**
   * Stores the bytes.
   * 
   * @param data
   *          the data
   * @param id
   *          the array id
   */
  void putContentBytes(byte[] data, CacheID id);

  /**
   * The flags variant passes extra storage options; the two-argument form uses defaults.
   */
  void putContentBytes(byte[] data, CacheID id, int flags);

  /**
   * Returns a short array from the cache.
   * 
   * @param id
   *          the array id
   */
  short[] getContentShorts(CacheID id);

  /**
   * Stores shorts.
   * 
   * @param data
   *          the data
   * @param id
   *          the array id
   */
  void putContentShorts(short[] data, CacheID id);

  /**
   * Same as putContentShorts with additional storage flags.
   */
  void putContentShorts(short[] data, CacheID id, int flags);

  /**
   * Returns a int array from the cache.
   * 
   * @param id
   *          identifier of the array
   */
  int[] getContentInts(CacheID id);

  /**
   * Stores ints.
   * 
   * @param data
   *          the data
   * @param id
   *          the array id
   */
  void putContentInts(int[] data, CacheID id);

  /**
   * Same as putContentInts with additional storage flags.
   */
  void putContentInts(int[] data, CacheID id, int flags);

  /**
   * Float arrays have no flags variant.
   */
  float[] getContentFloats(CacheID id);

  void putContentFloats(float[] data, CacheID id);

  /**
   * Double arrays have no flags variant.
   */
  double[] getContentDoubles(CacheID id);

  void putContentDoubles(double[] data, CacheID id);

  /**
   * Returns an object from the cache.
   * 
   * @param id
   *          identifier of the object
   */
  Object getContentObject(CacheID id);

  /**
   * Stores an object.
   * 
   * @param data
   *          the data to store
   * @param id
   *          the array id
   */
  void putContentObject(Object data, CacheID id);

}
