package com.renvorio.pacs.data.shared.store;

import com.renvorio.pacs.data.shared.JobState;

/**
 * Handle on one running store job: state polling, cancellation, waiting and listeners.
 */
public interface IStoreHandler {
	
	/**
	 * Checks if the store handler is executing the store task.
	 * 
	 * @see #getProgressState()
	 */
	public boolean isRunning();

	/**
	 * Returns the current state of the storing process.
	 * The returned JobState reflects the JobState.State lifecycle:
	 * JobState.State.PROGRESS
	 *    ||                  \
	 *     ||                  ||
	 *      ||                 ||
	 * JobState.State.SUCCESS  JobState.State.FAILURE
	 */
	public JobState getProgressState();

	/**
	 * Sends a cancellation request to the store process.
	 * 
	 * If the cancellation request is successfully scheduled, you can
	 * check the {@link #getProgressState()} for the result. 
	 */
	public void cancel();

	/**
	 * Waits until the underlying executing process is finished. After this
	 * method returns, {@link #isRunning()} returns false.
	 * <p>
	 * If you try to cancel the job many times, the job state will always
	 * stay as cancel.
	 * </p>
	 * 
	 */
	public void waitUntilFinished();
	
	/**
	 * Adds {@link IStoreListener}-object to the current store handler (if required dispose the listener). 
	 */
	public void addStoreListener(IStoreListener storeListener);
	
	/**
	 * Removes {@link IStoreListener}-object from the current store handler (if required dispose the listener). 
	 * When the store handler registered another store listener, it returns false and the listener remain registered, 
	 * otherwise it returns true.
	 */
	public boolean removeStoreListener(IStoreListener storeListener);
	
	/**
	 * Set the {@link IStoreListener} for informing about the state of the storing process.
	 * Removes all previously registered listeners and adds the new listener.
	 */
	@Deprecated
	public void setStoreListener(IStoreListener storeListener);
	
}
