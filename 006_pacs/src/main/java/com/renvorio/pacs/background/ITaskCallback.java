package com.renvorio.pacs.background;

/**
 * Receives the single final outcome of a task.
 */
public interface ITaskCallback<DONE_STATE, RESULT> {
  
  /**
   * called when the task has been completed by either success, failure or cancellation
   * @param doneState
   *          the final state of the task
   * @param result
   *          additional information regarding the final state
   */
  public void done(DONE_STATE doneState, RESULT result);
  
}
