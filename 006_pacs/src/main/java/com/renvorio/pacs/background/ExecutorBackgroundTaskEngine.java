/*
 * Wraps each submitted task in a ScheduledBackgroundTask, attaches the listener if one is given,
 * and hands a runnable to the injected Executor. The runnable first asks canStart, so a task
 * canceled while still queued reports CANCELED and never runs. Otherwise it passes the task a
 * progress callback through take, runs execute, and reports done with SUCCESS or FAILED together
 * with the task's info. Cancel, start and done are synchronized on the scheduled task, which keeps
 * its canceled and started flags consistent with each other.
 */
package com.renvorio.pacs.background;

import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.ExceptionDialogUtils;

import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * A {@link IBackgroundTaskExecutor} that schedule the tasks over a {@link Executor} marking the tasks as done
 * once the
 * task execution is done.
 * <p>
 * This means that the state where the task is handed over to the execution by {@link #placeBackgroundTask}
 * and when
 * the execution is actually started can not be distinguished.
 * </p>
 */
public class ExecutorBackgroundTaskEngine implements IBackgroundTaskExecutor {

  private static final ALogger log = ALogger.getLogger(ExecutorBackgroundTaskEngine.class);
  private final Executor executor;

  public ExecutorBackgroundTaskEngine(Executor executor) {
    this.executor = Objects.requireNonNull(executor);
  }

  @Override
  public IScheduledBackgroundTask placeBackgroundTask(IBackgroundTask backgroundTask) {
    return placeBackgroundTask(backgroundTask, null);
  }

  @Override
  public IScheduledBackgroundTask placeBackgroundTask(IBackgroundTask backgroundTask,
    IProgressListener<DoneState, String, String> progressListener) {
    Objects.requireNonNull(backgroundTask);
    log.info("Scheduling background task: {}", backgroundTask);
    ScheduledBackgroundTask scheduledTask = new ScheduledBackgroundTask(backgroundTask);
    // Attaching before the task reaches the executor means the listener also sees progress
    // reported early in execution; a done event would reach it anyway, because
    // attachProgressListener replays it.
    if (progressListener != null) {
      scheduledTask.attachProgressListener(progressListener);
    }
    executor.execute(() -> {
      // check if canceled in the meantime
      if (!scheduledTask.canStart()) {
        return;
      }
      log.info("Starting background task: {}", backgroundTask);
      boolean success;
      try {
        // take runs inside the try, so an exception thrown there is reported as a failure just
        // like one thrown from execute.
        backgroundTask.take(new IBackgroundProgress() {
          @Override
          public void progress(double fraction, String info) {
            scheduledTask.notifyProgress(fraction, info);
          }

          @Override
          public void progress(double fraction) {
            // Progress without a description is forwarded with a null info.
            progress(fraction, null);
          }
        });
        success = backgroundTask.execute();
      } catch (Throwable t) {
        // Catching Throwable also turns Errors into a FAILED result and shows them to the user
        // instead of losing them on the executor thread.
        success = false;
        log.error("Unhandled exception in background task:\n", t);
        ExceptionDialogUtils.displayExceptionToUser(t);
      }
      String info = null;
      try {
        info = backgroundTask.getInfo();
      } finally {
        scheduledTask.notifyDone(success ? DoneState.SUCCESS : DoneState.FAILED, info);
      }
    });
    return scheduledTask;
  }

  private static class ScheduledBackgroundTask extends ProgressProvider<DoneState, String, String>
    implements IScheduledBackgroundTask {

    private final IBackgroundTask task;
    private boolean canceled = false;
    private boolean started = false;

    public ScheduledBackgroundTask(IBackgroundTask backgroundTask) {
      this.task = Objects.requireNonNull(backgroundTask);
    }

    @Override
    public IBackgroundTask getTask() {
      return task;
    }

    /**
     * Runs on the executor thread. If cancel came first, this method reports CANCELED itself,
     * since no other code would; a second start throws.
     */
    protected synchronized boolean canStart() {
      if (canceled) {
        notifyDone(DoneState.CANCELED, null);
        return false;
      }
      if (started) {
        throw new IllegalStateException("Double start of task");
      }
      started = true;
      return true;
    }

    @Override
    public synchronized boolean cancel() {
      // A finished task can no longer be canceled, which the caller sees as false.
      if (isDone) {
        return false;
      }
      this.canceled = true;
      log.info("Cancelling background task: {}", this.task);
      // Only a running task is asked to terminate; a queued one is stopped later by canStart.
      if (started) {
        // request termination of execution
        task.terminate();
      }
      return true;
    }
    
    @Override
    public synchronized void notifyDone(DoneState state, String result) {
      // A task that fails after cancel was requested, for example because terminate made execute
      // return false, is reported as CANCELED. A SUCCESS result stays SUCCESS even after a cancel.
      if (this.canceled && state == DoneState.FAILED) {
        state = DoneState.CANCELED;
      }
      log.info("Finished background task with state {}: {}", state, this.task);
      super.notifyDone(state, result);
    }
  }

}
