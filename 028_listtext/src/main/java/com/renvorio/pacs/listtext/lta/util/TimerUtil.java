/*
 * Runs tasks on a single daemon Timer, created by the first scheduling call and shared by all
 * callers.
 */
package com.renvorio.pacs.listtext.lta.util;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtil {

	private static Timer timer;

	public static void scheduleAtFixedRate(TimerTask task, long delay, long period) {
		init();
		timer.scheduleAtFixedRate(task, delay, period);
	}

	public static void scheduleAtFixedRate(TimerTask task, long period) {
		scheduleAtFixedRate(task, period, period);
	}

	public static void scheduleAtSingleExecution(TimerTask task, long delay) {
		init();
		timer.schedule(task, delay);
	}

	/**
	 * Synchronized so that concurrent first calls create only one Timer.
	 */
	private synchronized static void init() {
		if (timer==null) {
			timer = new Timer(true);
		}
	}

}
