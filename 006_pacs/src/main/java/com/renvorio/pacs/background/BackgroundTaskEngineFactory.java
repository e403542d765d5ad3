/*
 * Static access to background executors: getInstance returns the engine resolved through the
 * IBackgroundTaskEngine extension point, while volume-building tasks always go to one shared
 * unbounded executor.
 */
package com.renvorio.pacs.background;

import com.renvorio.pacs.extensions.SingletonExtensionFactory;

public interface BackgroundTaskEngineFactory {
  
  public static SingletonExtensionFactory<IBackgroundTaskEngine> factory = new SingletonExtensionFactory<>(IBackgroundTaskEngine.EXT_PT);
  public static UnboundedBackgroundTaskEngine unboundedBackgroundTaskEngine = new UnboundedBackgroundTaskEngine();
  
  public static IBackgroundTaskEngine getInstance() {
    return factory.getInstance();
  }
  
  public static IBackgroundTaskExecutor getVolumeBuildingTaskExecutor() {
    return unboundedBackgroundTaskEngine;
  }

}
