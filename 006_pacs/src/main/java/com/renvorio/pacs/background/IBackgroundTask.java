package com.renvorio.pacs.background;

/**
 * Interface for objects that can be placed as background tasks.
 *
 */
public interface IBackgroundTask {

  /**
   * Returns the unique ID of this task.
   */
  public String getUID();

  /**
   * Returns additional task information.
   */
  public String getInfo();

  /**
   * Execute this task.
   * 
   * @return {@code true} iff successful
   */
  public boolean execute();

  /**
   * Executed upon removal from background task queue to allow for cleanup.
   */
  public void terminate();

  /**
   * Called just before this task is dispatched.
   * 
   * @param progress
   *          Progress monitor for this task
   */
  public void take(IBackgroundProgress progress);
  
}
