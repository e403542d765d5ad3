package com.renvorio.pacs.cache;

import java.util.List;

/**
 * A group for the cache items
 * 
 */
public interface ICacheItemGroup {

  /**
   * Name identifying the group.
   */
  public String getGroupName();

  public long lastAccessed();

  List<CacheID> getItemIDs(Class<?> clazz);

  public String[] deleteAllItems();

}
