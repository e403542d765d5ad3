package com.renvorio.pacs.background;

/**
 * Adds progress reports to the done callback; progress is expected within [0,1].
 */
public interface IProgressListener<DONE_STATE, PROGRESS_STATE, RESULT> extends ITaskCallback<DONE_STATE, RESULT> {
  
  /**
   * Called whenever progress was made
   * @param fraction
   *          the overall progress in range [0,1]
   * @param progressState
   *          a short string describing the current state of the task
   */
  public void progress(double fraction, PROGRESS_STATE progressState);
  
  /**
   * called when the task has been completed by either success, failure or cancellation
   * @param doneState
   *          the final state of the task
   * @param result
   *          additional information regarding the final state
   */
  @Override
  public void done(DONE_STATE doneState, RESULT result);
  
}
