package com.renvorio.pacs.data.shared.util;

/**
 * Interface for canceling tasks.
 * 
 *
 */
public interface Cancelable {

	/**
	 * Cancel task
	 */
	public void cancel();
	
	/**
	 * Returns if task is still running
	 */
	public boolean isRunning();
}
