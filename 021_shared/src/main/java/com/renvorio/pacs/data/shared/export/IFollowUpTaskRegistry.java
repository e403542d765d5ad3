package com.renvorio.pacs.data.shared.export;

import com.renvorio.pacs.background.DoneState;
import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.background.IProgressListener;
import com.renvorio.pacs.background.IScheduledBackgroundTask;

/**
 * Facade interface to cross module boundaries in the follow-up module. This makes available private facilities vital for properly managing
 * export follow-up tasks to the public. 
 */
public interface IFollowUpTaskRegistry {

	/**
	 * Registers a follow-up task which was typically created in conjunction with an individually triggered export job. 
	 * @param task a background task to execute
	 * @return a progress listener taking cognizance of the progress of `task`
	 */
	public IProgressListener<DoneState, String, String> registerFollowUpTask(IBackgroundTask task);
	
	/**
	 * Registers a follow-up for execution timed according to the provided schedule leverage. The task's run method shall
	 * only return as soon as either has
	 * <ul>
	 * <li> been canceled because it was executed as soon it required, or
	 * <li> been timed out because no further run ought to take place
	 * </ul>
	 * @param task a background task scheduled for execution
	 */
	public void registerScheduledFollowUpTask(IScheduledBackgroundTask task);
}
