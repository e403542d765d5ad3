/*
 * Supplies the provider returned by DataCacheProviderFactory's static accessors.
 */
package com.renvorio.pacs.cache;

public interface IDataCacheProviderFactory {
  IDataCacheProvider getCacheInt();
}
