package com.renvorio.pacs.cache;

import java.io.File;
import java.util.Iterator;

/**
 * Single provider combining memory management, pooling and both cache flavours.
 */
public interface IDataCacheProvider extends ICacheMemoryManager, IMemoryPool, IMemorySensitiveCache, IPersistentCache {

  public static final String DATA_CACHE_EXT_PT = "com.renvorio.pacs.core.shared.DataCacheProvider";

  public static final int PERSISTENCE_TEMPORARY = 0;

  public static final int PERSISTENCE_PERMANENT = 1;

  public static final int PERSISTENCE_ETHERNAL = 2;

  /**
   * Items default to the highest priority.
   */
  public static final int MAX_ITEM_PRIORITY = 30;

  public static final int DEFAULT_ITEM_PRIORITY = MAX_ITEM_PRIORITY;

  /**
   * Indexed by the PERSISTENCE constants, 0 to 2.
   */
  public static final String[] persistenceModifiers = new String[] { "temp", "perm", "ethe" };

  @Deprecated
  public CacheID createID();

  /**
   * @deprecated use {@link #createID()} without group name instead
   */
  @Deprecated
  public CacheID createID(String groupName, String postfix, int flags);

  public ICacheItemGroup getItemGroup(String id);

  Iterator<ICacheItemGroup> listItemGroups();

  void flush(CacheID id);

  void flushGroup(Class<?> clazz, CacheID id);

  void flushAll();

  void setItemPriority(CacheID id, int priority);

  /**
   * Check if the given pool is active, i.e. available and currently used.
   * 
   * @param pool
   *          the pool
   * @return <code>true</code>, if pool is active; <code>false</code>, if not
   */
  boolean isPoolActive(Object pool, CacheID id);

  public File getFile(CacheID id, Class<?> clazz);

  public String getGroupAttribute(CacheID id, Class<?> clazz, String attr);

  public void setGroupAttribute(CacheID id, Class<?> clazz, String attr, String value);

  public void deleteGroupAttribute(CacheID id, Class<?> clazz, String attr);

  /**
   * @deprecated use {@link #flush(CacheID)} instead
   */
  @Deprecated
  public void remove(CacheID id);

}
