package com.renvorio.pacs.background;

/**
 * A Background Task engine that manages tasks that can be started, queued and monitored.
 *
 * <p>
 * The interface is thread safe and re-entrant.
 * </p>
 * 
 * <p>
 * NOTE: Listener can also create and start new background tasks.
 * BUT: They will be added to the list after all listeners are notified.
 * Which has the effect that the event done() will come twice.
 * Once for the IBackgroundProcessor and once for the new one.
 *
 */
public interface IBackgroundTaskEngine extends IBackgroundTaskExecutor {

  /**
   * The extension point identifier.
   * <p>
   * The attribute {@code priority} shall be used to determine if a extension shall be preferred. It is not
   * recommended to provide multiple overrides of the default engine within a base application.
   * </p>
   */
  public static final String EXT_PT =
    "com.renvorio.pacs.core.shared.BackgroundTaskEngineProvider";

  /**
   * @deprecated the group id is not needed
   */
  @Deprecated
  public static final String NOTIFY_GROUP = "background.notifications";

  /**
   * The event topic that indicates that progress was made, data will be the
   * {@link BackgroundProgressInfo}.
   * 
   * @deprecated Organized event information shall be used instead
   */
  @Deprecated
  public static final String EVENT_PROGRESS =
    "com.renvorio.pacs.background.progress";

  /**
   * The event topic that indicates that a background process has successfully finished, data will be the
   * name of the
   * finished task.
   * 
   * @deprecated Organized event information shall be used instead
   */
  @Deprecated
  public static final String EVENT_SUCCESS =
    "com.renvorio.pacs.background.success";

  /**
   * The event topic that indicates that a background process has ended abnormally, data will be the name of
   * the
   * failed task.
   * 
   * @deprecated Organized event information shall be used instead
   */
  @Deprecated
  public static final String EVENT_FAILED =
    "com.renvorio.pacs.background.failed";

  /**
   * Get the appropiate {@link IBackgroundTask} for a given UID
   *
   * @param uid
   *          The UID of the task to be filtered.
   * @return the first running {@link IBackgroundTask} having the unique ID
   *         uid or null if no background task processor with appropiate ID is
   *         found.
   */
  public IBackgroundTask getTask(String uid);

  /**
   * True, if there is at least one task being currently background processed
   * or still waiting in the queue.
   * 
   * @return <code>true</code>, if background processor(s) working
   */
  public boolean isProcessing();

  /**
   * Whether this engine is idle (i.e. there are no tasks scheduled, being processed or just done)
   * 
   * @return <code>true</code> iff idle
   */
  public boolean isIdle();

  /**
   * Shuts down this engine's queue handling.
   * <p>
   * <b>ATTENTION:</b> Will cancel all pending tasks and terminate the currently executed task if possible.
   * </p>
   * <p>
   * After shutdown, this engine will no longer accept nor process new tasks.
   * </p>
   */
  public void shutdown();
  
}
