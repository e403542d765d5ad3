package com.renvorio.pacs.listtext.lta.base.connect.task;

/**
 * Listens for the end of {@link SingleCMoveTask tasks}
 * 
 */
interface ITaskTerminationListener {
	/**
	 * Called exactly once per task when it ends, whether it succeeded, failed or threw.
	 */
	public void onTaskFinish();
}
