/*
 * Static facade over one implementation chosen when the class loads. FactorySelector names a
 * class, which is loaded by reflection and built with its no-argument constructor. Every accessor
 * returns the same IDataCacheProvider from getCacheInt, typed as one of the cache interfaces that
 * IDataCacheProvider extends.
 */
package com.renvorio.pacs.cache;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

public abstract class DataCacheProviderFactory implements IDataCacheProviderFactory {

  /**
   * Set during class initialization, so a failure in initialize surfaces as an initialization
   * error on the first use of any accessor.
   */
  static IDataCacheProviderFactory implementation = initialize();

  /**
   * @deprecated use {@link #getPersistentCache()} or {@link #getMemorySensitiveCache()} instead
   */
  @Deprecated
  public static IDataCacheProvider getCache() {
    return implementation.getCacheInt();
  }

  public static ICacheMemoryManager getCacheMemoryManager() {
    return implementation.getCacheInt();
  }

  public static IMemoryPool getMemoryPool() {
    return implementation.getCacheInt();
  }

  public static IPersistentCache getPersistentCache() {
    return implementation.getCacheInt();
  }

  public static IMemorySensitiveCache getMemorySensitiveCache() {
    return implementation.getCacheInt();
  }

  private static synchronized IDataCacheProviderFactory initialize() {

    try {
      Class<?> clazz =
        Class.forName(FactorySelector.createFactory(DataCacheProviderFactory.class.getName()));
      return (IDataCacheProviderFactory) clazz.getDeclaredConstructor().newInstance();
    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException
      | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
      throw new RuntimeException("failed to create factory " + DataCacheProviderFactory.class.getName(), e);
    }
  }
}
