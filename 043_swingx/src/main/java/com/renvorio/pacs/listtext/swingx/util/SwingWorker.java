package com.renvorio.pacs.listtext.swingx.util;

import java.awt.EventQueue;

/**
 * Runs {@link #construct()} on its own thread and then {@link #finished()} on the event dispatch
 * thread; {@link #get()} waits for the value construct returned.
 */
public abstract class SwingWorker {

	private Object value;

	private Thread thread;

	/**
	 * This stays true after the first run, so get does not wait on later runs.
	 */
	private boolean done = false;

	/**
	 * Computes the value; runs on the worker thread.
	 */
	public abstract Object construct();

	/**
	 * Runs on the event dispatch thread after construct returned; does nothing by default.
	 */
	public void finished() {
	}

	/**
	 * Starts the worker thread.
	 */
	public synchronized void start() {
		// A second start while the thread runs does nothing.
		if (thread != null) {
			return;
		}
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				try {
					result = construct();
				} finally {
					// Guarded by the same lock as get, so a waiter sees value and done together.
					synchronized (SwingWorker.this) {
						value = result;
						done = true;
						thread = null;
						SwingWorker.this.notifyAll();
					}
					EventQueue.invokeLater(new Runnable() {
						@Override
						public void run() {
							finished();
						}
					});
				}
			}
		}, getClass().getSimpleName());
		// A daemon thread does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Interrupts the worker thread, if it runs.
	 */
	public synchronized void interrupt() {
		if (thread != null) {
			thread.interrupt();
		}
	}

	/**
	 * @return the value construct returned; waits until it is there (null when the waiting thread
	 *         is interrupted)
	 */
	public synchronized Object get() {
		while (!done) {
			try {
				wait();
			} catch (InterruptedException e) {
				// The interrupt flag is restored for the caller.
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return value;
	}
}
