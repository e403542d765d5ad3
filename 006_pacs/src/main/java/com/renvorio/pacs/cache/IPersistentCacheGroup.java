/*
 * Persistent cache that also creates permanent group cache IDs and exposes a usage synchronizer.
 */
package com.renvorio.pacs.cache;

import com.renvorio.pacs.tools.concurrent.IUsageSynchronizer;

public interface IPersistentCacheGroup extends IPersistentCache {

  public abstract CacheID createPermanentGroupCacheID(String groupName);

  public abstract IUsageSynchronizer getUsageSynchronizer();

}
