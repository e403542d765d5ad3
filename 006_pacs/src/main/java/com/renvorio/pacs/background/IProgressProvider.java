package com.renvorio.pacs.background;

import java.util.Optional;

/**
 * An interface to ease the processing the progress of a background task.
 * <p>
 * This interface can be attached to a background task engine. The engine will be supplied with a callback
 * that allow the
 * notification of listeners when the task is done or progressed.
 * </p>
 */
public interface IProgressProvider<DONE_STATE, PROGRESS_STATE, RESULT> {

  /**
   * Attach a progress listener to get notified of progress, done or failure of the task.
   * <p>
   * This method also must be called if the task is already done. In that case
   * {@link IProgressListener#done(Object, Object)} shall be called immediately by the provided
   * {@code progressListener}.
   * </p>
   */
  public void attachProgressListener(
    IProgressListener<? super DONE_STATE, ? super PROGRESS_STATE, ? super RESULT> progressListener);

  /**
   * Whether the task is done.
   */
  public boolean isDone();

  /**
   * Get the done state if the task is done.
   * <p>
   * {@link Optional#empty()} is returned if the task is not done.
   * </p>
   */
  public Optional<DONE_STATE> getDoneState();

}
