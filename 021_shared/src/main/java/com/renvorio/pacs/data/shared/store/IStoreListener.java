package com.renvorio.pacs.data.shared.store;

import com.renvorio.pacs.data.shared.JobState;

/**
 * Receives every JobState change of a store job, from PROGRESS to SUCCESS or FAILURE.
 */
public interface IStoreListener {
	
	/**
	 * Is called when the store state has been changed
	 * 
	 * @param stateInformation
	 */
	public void storeStateChanged(JobState stateInformation);

}
