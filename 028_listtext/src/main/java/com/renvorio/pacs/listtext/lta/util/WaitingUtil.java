package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.core.ApplicationManagement;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.logging.ALogger;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/**
 * This class provides methods for waiting.
 *
 */
public class WaitingUtil {

	////////////////////////////////////////////////////////////////////////////////////////////////
	// constants
	////////////////////////////////////////////////////////////////////////////////////////////////

	public static final long DEFAULT_POLLING_INTERVAL = 100;

	private static final ALogger LOGGER = ALogger.getLogger(WaitingUtil.class);

	/**
	 * Chosen once at class load: statistics are collected only under auto tests, otherwise the
	 * calls are no-ops.
	 */
	private static final ISleepTimeStatistics STATS =
			Product.isRunningAutoTests() ? new AutoTestSleepTimeStatistics() : SleepTimeStatisticsGobbler.INSTANCE;


	////////////////////////////////////////////////////////////////////////////////////////////////
	// inner classes
	////////////////////////////////////////////////////////////////////////////////////////////////

	public enum WaitingType {
		/** display components initialization (twoPartSplit, questionFlags, studyListBar) */
		DISPLAY_INIT,
		/** image decompression, image/evaluation display */
		IMAGE_DISPLAY,
		/** Hanging Protocol evaluation and application */
		HP_EVALUATION,
		/** reasons of application hanging: waiting for external events */
		HANGING_APPLICATION,
		/** Study loading process at the beginning of test scripts or after opening a study */
		STUDY_LOAD,
		/** initialization process of the plugin engine */
		PLUGIN_INIT,
		/** Structured report loading and display */
		STRUCTURED_REPORT,
		/** background tasks of the SCP service */
		BACKGROUND_TASK,
		/** Palette size computation in AUTO_SERIES mode  */
		SERIES_PALETTE_SIZE,
		/** display set token loading */
		DISPLAY_SET_TOKEN_LOAD,
		/** User action after graphical request (OK / Cancel). Only for error handle. Intermediate or modal dialogs for study transform query */
		USER_REQUEST,
		/** Not catable operations for auto test.  StudyList filling, too early image modification and writing, some other waiting points*/
		OTHER
	}

	@FunctionalInterface
	public interface IWaitingHandler {

		boolean isReady();

		static IWaitingHandler negate(BooleanSupplier waitingHandler) {
			return () -> !waitingHandler.getAsBoolean();
		}
	}

	@FunctionalInterface
	private static interface ISleepTimeStatistics {

		void registerSleepTime(WaitingType type, long millis);
	}

	private enum SleepTimeStatisticsGobbler implements ISleepTimeStatistics {
		INSTANCE;

		@Override
		public void registerSleepTime(WaitingType type, long millis) {
			// do nothing
		}
	}

	private static class AutoTestSleepTimeStatistics implements ISleepTimeStatistics, IEventListener {

		/**
		 * The EnumMap is not thread-safe, so concurrent first calls for one type may race in
		 * computeIfAbsent.
		 */
		private final Map<WaitingType, AtomicLong> totalSleepTimes = new EnumMap<>(WaitingType.class);

		AutoTestSleepTimeStatistics() {
			// Registers for application-management events so the totals are logged at shutdown.
			EventEngineFactory.getInstance().register(EventEngineFactory.getInstance().createListenerProvider( this ), "application.management");
		}

		@Override
		public void registerSleepTime(WaitingType type, long millis) {
			totalSleepTimes.computeIfAbsent(type, t->new AtomicLong()).addAndGet(millis);
		}

		@Override
		public boolean handleEvent(IEvent event) {
			if (event.getEventID() == ApplicationManagement.APP_PREPARE_SHUTDOWN ) {
				StringBuilder message = new StringBuilder();
				message.append("Sleep time statistics (in ms):");
				for (Map.Entry<WaitingType, AtomicLong> entry: totalSleepTimes.entrySet()) {
					message.append('\n').append(entry.getKey()).append('\t').append(entry.getValue().get());
				}
				LOGGER.debug(message.toString());
			}
			// Returns false, so the event is not consumed.
			return false;
		}

		@Override
		public IListenerSynchronization getSync() {
			return null;
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// public methods
	////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Waits until the ready state is reached and the maximum waiting time was not exceeded.
	 * <pre>
	 * <code>
	 * invoke(() -> {
	 *        WaitingUtil.waitUntil(() -> !viewCanvas.isSynchronizing(), WaitingType.DISPLAY_INIT, 10000);
	 * });
	 * </code>
	 * </pre>
	 * @param waitingHandler  a function to check for a ready state.
	 * @param maxWaitingTime maximum waiting time in milliseconds.
	 * @return <code>true</code> if the waiting time was sufficient
	 */
	public static boolean waitUntil(IWaitingHandler waitingHandler, WaitingType waitingType, long maxWaitingTime) {
		return waitUntil( waitingHandler, waitingType, maxWaitingTime, DEFAULT_POLLING_INTERVAL );
	}

	/**
	 * Waits until the ready state is reached and the maximum waiting time was not exceeded.
	 * <pre>
	 * <code>
	 * invoke(() -> {
	 *        WaitingUtil.waitUntil(() -> !viewCanvas.isSynchronizing(), WaitingType.DISPLAY_INIT, 10000, 10);
	 * });
	 * </code>
	 * </pre>
	 * @param waitingHandler  a function to check for a ready state.
	 * @param maxWaitingTime maximum waiting time in milliseconds.
	 * @param pollingInterval time in ms between two check calls of the {@link IWaitingHandler}
	 * @return <code>true</code> if the waiting time was sufficient
	 */
	public static boolean waitUntil(IWaitingHandler waitingHandler, WaitingType waitingType, long maxWaitingTime, long pollingInterval) {
		// Integer division caps the polls: 10000/100 gives at most 100 sleeps. A maxWaitingTime
		// below the interval gives no sleep at all, and a zero interval throws
		// ArithmeticException.
		final long maxIterationCount = maxWaitingTime / pollingInterval;
		for (int iterationCount = 0; !waitingHandler.isReady() && iterationCount < maxIterationCount; ++iterationCount) {
			sleep(waitingType, pollingInterval);
		}
		// Checked once more after the loop, so a state reached during the last sleep still counts
		// as success.
		boolean isDone = waitingHandler.isReady();
		LOGGER.debug("Waiting for {} successful: {}", waitingType, isDone);
		return isDone;
	}

	public static void sleep(WaitingType waitingType, long timeMillis) {
		// The requested time is recorded even if the sleep is interrupted early.
		STATS.registerSleepTime(waitingType, timeMillis);
		try {
			Thread.sleep(timeMillis);
		} catch (InterruptedException ex) {
			// The interrupt status is not restored, so the caller cannot see that an interrupt
			// happened.
			LOGGER.warn("Pausing automated test for " + waitingType + " was interrupted.", ex);
		}
	}

	/**
	 * Determines the remaining waiting time.
	 *
	 * @param startTime
	 *            the system time in millis at which the waiting was started
	 * @param maxWaitingTime
	 *            the maximum allowed waiting time in millis
	 * @return the remaining waiting time in millis which is never less than 0
	 */
	public static long getRemainingWaitingTime(long startTime, long maxWaitingTime) {
		// Clamped at zero, e.g. start 1000, max 500, now 1700 gives 0, not -200.
		return Math.max((startTime + maxWaitingTime) - System.currentTimeMillis(), 0);
	}
}
