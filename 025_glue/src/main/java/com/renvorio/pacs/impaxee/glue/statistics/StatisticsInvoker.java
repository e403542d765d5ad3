/*
 * Dispatches a statistics upload by constant: usage counts are exported through the action usage
 * tracker, performance data through the profiler singleton.
 */
package com.renvorio.pacs.impaxee.glue.statistics;

import com.renvorio.pacs.impaxee.PerformanceProfiler;
import com.renvorio.pacs.impaxee.actions.impl.PActionUsageTracker;
import com.renvorio.pacs.logging.ALogger;

public enum StatisticsInvoker {

	USAGE_STATISTICS() {

		@Override
		public void sendToServer() {
			PActionUsageTracker.exportUsageStatistics();
		}

	},

	PERFORMANCE_STATISTICS() {
		@Override
		public void sendToServer() {
			PerformanceProfiler.getInstance().sendStatisticsToServer();
		}
	};

	/**
	 * Each constant must give its own body, so a new constant without one fails to compile.
	 */
	public abstract void sendToServer();

	public static final ALogger log = ALogger.getLogger(StatisticsInvoker.class);

}
