/*
 * Keeps the listeners of one task and passes progress events to them until a single done event.
 * After that, the done state and result are stored and replayed to any listener attached later.
 */
package com.renvorio.pacs.background;

import com.renvorio.pacs.tools.ExceptionDialogUtils;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProgressProvider<DONE_STATE, PROGRESS_STATE, RESULT>
    implements IProgressProvider<DONE_STATE, PROGRESS_STATE, RESULT> {

  /**
   * The copy-on-write list lets notifyProgress iterate without taking the lock while listeners are
   * added or cleared at the same time.
   */
  private final List<IProgressListener<? super DONE_STATE, ? super PROGRESS_STATE, ? super RESULT>> progressListeners =
    new CopyOnWriteArrayList<>();
  /**
   * Volatile so that the unsynchronized isDone reads see the value set under the lock.
   */
  protected volatile boolean isDone = false;
  private DONE_STATE doneState;
  private RESULT doneResult;

  @Override
  public synchronized void attachProgressListener(
    IProgressListener<? super DONE_STATE, ? super PROGRESS_STATE, ? super RESULT> progressListener) {
    // A listener attached after done gets done called at once and is never stored.
    if (this.isDone) {
      progressListener.done(this.doneState, this.doneResult);
      return;
    }
    this.progressListeners.add(progressListener);
  }

  public synchronized void notifyDone(DONE_STATE state, RESULT result) {
    if (this.isDone) {
      // A second done notification throws instead of overwriting the stored state.
      throw new IllegalArgumentException("Done must only be notified once");
    }
    this.doneState = state;
    this.doneResult = result;
    this.isDone = true;
    for (IProgressListener<? super DONE_STATE, ? super PROGRESS_STATE, ? super RESULT> progressListener : this.progressListeners) {
      try {
        progressListener.done(state, result);
      } catch (RuntimeException runtimeException) {
        ExceptionDialogUtils.displayExceptionToUser(runtimeException);
      }
    }
    // Clearing drops the listener references after done, so later progress calls reach nobody.
    this.progressListeners.clear();
  }

  public void notifyProgress(double progress, PROGRESS_STATE progressState) {
    for (IProgressListener<? super DONE_STATE, ? super PROGRESS_STATE, ? super RESULT> progressListener : this.progressListeners) {
      try {
        progressListener.progress(progress, progressState);
      } catch (RuntimeException runtimeException) {
        ExceptionDialogUtils.displayExceptionToUser(runtimeException);
      }
    }
  }

  @Override
  public boolean isDone() {
    return this.isDone;
  }

  @Override
  public Optional<DONE_STATE> getDoneState() {
    // Empty before done, and also empty after done if done was notified with a null state.
    return Optional.ofNullable(this.doneState);
  }

}
