/*
 * Adapts a background store job to IStoreHandler. Waiting goes to the BackgroundProcessingTask,
 * cancelling to the IBackgroundTask, and the state comes from the ProgressStateModel. The handler
 * registers itself on that model at construction and forwards each PROGRESS_STATE_CHANGED value to
 * its store listeners.
 */
package com.renvorio.pacs.listtext.lta.store;

import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.data.shared.JobState;
import com.renvorio.pacs.data.shared.export.BackgroundProcessingTask;
import com.renvorio.pacs.data.shared.util.WaitCancelable;
import com.renvorio.pacs.listtext.lta.progress.ProgressStateModel;
import com.renvorio.pacs.logging.ALogger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class StorageHandler extends AbstractStoreHandler implements WaitCancelable, PropertyChangeListener {
	private static final ALogger LOGGER = ALogger.getLogger(StorageHandler.class);

	private final BackgroundProcessingTask task;
	private final IBackgroundTask backgroundTask;
	private final ProgressStateModel psModel;

	public StorageHandler(BackgroundProcessingTask task, IBackgroundTask backgroundTask, ProgressStateModel psModel)
	{
		this.task = task;
		this.backgroundTask = backgroundTask;
		this.psModel = psModel;
		// Events may arrive from here on. Those arriving while there are no listeners are dropped,
		// but a later listener still gets the current state from addStoreListener.
		this.psModel.addPropertyChangeListener(this);
	}

	@Override
	public void waitUntilFinished()
	{
		task.waitUntilFinished();
	}

	public void cancel()
	{
		backgroundTask.terminate();
	}

	public boolean isRunning()
	{
		// Running until the job ends, whether finished, failed or cancelled.
		return psModel.getProgressState().isRunning();
	}

	@Override
	public JobState getProgressState() {
		return psModel.getProgressState();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt == null) {
			// The new Exception only records the caller's stack trace in the log; the event is
			// ignored.
			LOGGER.error("PropertyChangeEvent evt is null", new Exception());
			return;
		}
		if (evt.getPropertyName() == null) {
			LOGGER.error("evt.getPropertyName() returns null", new Exception());
			return;
		}
		if (hasListeners()) {
			if (evt.getPropertyName().equals("PROGRESS_STATE_CHANGED")) {
				// The new value is cast to JobState, and events with any other property name are
				// ignored.
				JobState newState = (JobState) evt.getNewValue();
				informListeners(newState);
			}
		}
	}
}
