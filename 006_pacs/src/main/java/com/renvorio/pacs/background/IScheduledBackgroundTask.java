package com.renvorio.pacs.background;

/**
 * A background task that has been scheduled in an engine.
 * <p>
 * This hides the actual task and provides additional functions regarding the handling of the background task
 * from a management point of view.
 * </p>
 */
public interface IScheduledBackgroundTask extends IProgressProvider<DoneState, String, String> {

  /**
   * Get the background task that has been scheduled.
   */
  public IBackgroundTask getTask();
  
  /**
   * Cancel the execution of this task in the scheduler.
   * <p>
   * Note: If the task is already running it cannot be guaranteed that it is indeed canceled.
   * </p>
   * 
   * @return {@code true} if the task was successfully canceled, {code false} if this is not possible as the
   *         task has finished already
   */
  public boolean cancel();
  
}
