package com.renvorio.pacs.background;

/**
 * Base interface for components which are able to dispatch {@link IBackgroundTask}.
 *
 */
public interface IBackgroundTaskExecutor {

  /**
   * Adds a background task to the task manager for execution.
   * 
   * @param backgroundTask
   *          the task to be executed
   */
  public IScheduledBackgroundTask placeBackgroundTask(IBackgroundTask backgroundTask);

  /**
   * Adds a background task to the task manager for execution.
   * 
   * @param backgroundTask
   *          the task to be executed
   * @param progressListener
   *          the progress listener which will be attached to the scheduled task
   */
  public IScheduledBackgroundTask placeBackgroundTask(IBackgroundTask backgroundTask,
    IProgressListener<DoneState, String, String> progressListener);

}
