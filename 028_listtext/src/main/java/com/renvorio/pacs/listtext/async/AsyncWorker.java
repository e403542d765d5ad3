package com.renvorio.pacs.listtext.async;

/**
 * Interface for class that want to post tasks processed by the AsyncWorkerPool
 *
 *
 */
public interface AsyncWorker {

	/**
	 * Runs on a pool thread; calls for one worker placed via placeTaskToWorker never overlap.
	 */
	public void performBackgroundAction(AsyncTaskData taskData);
}
