package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.listtext.async.AsyncWorkerPool;
import com.renvorio.pacs.logging.ALogger;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

/**
 * Performs an asynchronous waiting on an IWaitingHandler (uses a background thread until the handler stops waiting). Wakes up from waiting and executes a given {@code
 * Runnable} once the wait is over. Contrary to {@link WaitingUtil}, the UI thread is not blocked. <br>
 * <br>
 * The typical usage is like this:
 * 
 * <pre>
 * IWaitingHandler handler = ...
 * 
 * new AsyncWaitingMonitor(handler, WaitingUtil.WAITING_TIMEOUT)
 * 	.invokeWhenReady(&quot;some task to run ...&quot;)
 * 	.invokeOnEDTWhenReady(&quot;some UI task to run ...&quot;);
 * 
 * // code at this point is executed immediately
 * </pre>
 * 
 * After the {@code handler} stops waiting, the first task is executed from the background thread and the second task is processed on the UI thread.<br>
 * <br>
 * If the waiting does not finish successfully, the waiting tasks are not executed.
 */
public class AsyncWaitingMonitor {

	private static final ALogger LOG = ALogger.getLogger(AsyncWaitingMonitor.class);

	private final WaitingUtil.IWaitingHandler handler;
	private final long maxWaitingTime;
	private final long pollingInterval;
	private final List<WaitingRunnable> waitingRunnables;
	/**
	 * Volatile, but it is only read and written inside the synchronized waitAsyncIfNeeded.
	 */
	private volatile boolean waitingAsync;

	/**
	 * Creates the waiting monitor with a default polling interval of 100ms.
	 * 
	 * @param handler
	 *            the handler to wait on
	 * @param maxWaitingTime
	 *            the maximum wait time in ms
	 */
	public AsyncWaitingMonitor(final WaitingUtil.IWaitingHandler handler, final long maxWaitingTime) {
		// Defaults the polling interval to 100 ms.
		this(handler, maxWaitingTime, WaitingUtil.DEFAULT_POLLING_INTERVAL);
	}

	/**
	 * Creates the waiting monitor with the specified polling interval.
	 * 
	 * @param handler
	 *            the handler to wait on
	 * @param maxWaitingTime
	 *            the maximum wait time in ms
	 * @param pollingInterval
	 *            the polling interval in ms
	 */
	public AsyncWaitingMonitor(final WaitingUtil.IWaitingHandler handler, final long maxWaitingTime, final long pollingInterval) {
		this.handler = handler;
		this.maxWaitingTime = maxWaitingTime;
		this.pollingInterval = pollingInterval;
		this.waitingRunnables = new ArrayList<WaitingRunnable>(4);
	}

	/**
	 * Runs the given task in the background thread as soon as the handler stops waiting. Does not block until the handler stops waiting.<br>
	 * <br>
	 * Only a minimal effort is made to execute the tasks strictly sequentially. Normally you wouldn't need that.
	 * 
	 * @param runnable
	 *            the task to run
	 * @return {@code this} for chaining calls
	 */
	public AsyncWaitingMonitor invokeWhenReady(final Runnable runnable) {
		return waitOrInvoke(new WaitingRunnable(runnable, false));
	}

	/**
	 * Runs the given task on the UI thread as soon as the handler stops waiting. Does not block until the handler stops waiting.<br>
	 * <br>
	 * Only a minimal effort is made to execute the tasks strictly sequentially. Normally you wouldn't need that.
	 * 
	 * @param runnable
	 *            the task to run
	 * @return {@code this} for chaining calls
	 */
	public AsyncWaitingMonitor invokeOnEDTWhenReady(final Runnable runnable) {
		return waitOrInvoke(new WaitingRunnable(runnable, true));
	}

	/**
	 * When the handler is already ready, the task runs right away on the caller's thread, or is
	 * posted to the EDT for UI tasks.
	 */
	private AsyncWaitingMonitor waitOrInvoke(final WaitingRunnable runnable) {
		if (!waitAsyncIfNeeded(runnable)) {
			runnable.invoke();
		}
		return this;
	}

	/**
	 * Synchronized so that only one background wait is started per monitor, however many tasks are
	 * queued.
	 */
	private synchronized boolean waitAsyncIfNeeded(final WaitingRunnable runnable) {
		if (!handler.isReady()) {
			waitingRunnables.add(runnable);
			if (!waitingAsync) {
				// The flag is never reset, so tasks added after the wait ends stay queued and are
				// never run unless the handler is already ready at that call.
				waitingAsync = true;
				try {
					AsyncWorkerPool.getInstance().placeTask(new Runnable() {
						@Override
						public void run() {
							final boolean done = WaitingUtil.waitUntil(handler, WaitingUtil.WaitingType.OTHER, maxWaitingTime, pollingInterval);

							if (done) {
								// Runs only when the wait succeeded; on timeout the queued tasks
								// are dropped without being run.
								invokeRunnables();
							}
						}
					});
				} catch (final Exception e) {
					// If scheduling fails, the flag stays set, so queued tasks never run and later
					// calls do not retry.
					LOG.error(null, e);
				}
			}
			return true;
		}
		return false;
	}

	private void invokeRunnables() {
		// that's a naive implementation of sequentially invoking the tasks
		// for high concurrency it is possible that a task will be executed later
		// a better implementation could ensure strict ordering
		for (final WaitingRunnable runnable : waitingRunnables) {
			runnable.invoke();
		}
	}

	private static class WaitingRunnable {
		private final Runnable runnable;
		private final boolean invokeOnEDT;

		private WaitingRunnable(final Runnable runnable, final boolean invokeOnEDT) {
			this.runnable = runnable;
			this.invokeOnEDT = invokeOnEDT;
		}

		public void invoke() {
			// UI tasks are posted rather than run when called off the EDT, so their exceptions are
			// not caught here.
			if (invokeOnEDT && !EventQueue.isDispatchThread()) {
				EventQueue.invokeLater(runnable);
			} else {
				try {
					runnable.run();
				} catch (final Exception e) {
					// don't interrupt the other runnables
					LOG.error(null, e);
				}
			}
		}
	}
}
