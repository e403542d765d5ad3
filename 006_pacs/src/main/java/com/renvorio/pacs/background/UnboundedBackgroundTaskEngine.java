package com.renvorio.pacs.background;

import com.renvorio.pacs.services.AsyncTaskThreadPool;

/**
 * An {@link IBackgroundTaskExecutor} that takes tasks as soon as they are submitted.
 * <p>
 * As soon as a task is submitted it will start its execution. The thread pool is unbounded in its number of
 * threads.
 * </p>
 */
public class UnboundedBackgroundTaskEngine extends ExecutorBackgroundTaskEngine {
  
  /**
   * Every submitted task is handed straight to the shared async pool, without queueing in this
   * engine.
   */
  public UnboundedBackgroundTaskEngine() {
    super(AsyncTaskThreadPool.getInstance());
  }

}
