/*
 * Runs background tasks either as progress-tracked jobs on their own thread or through a shared
 * worker pool, and carries progress details from one job to the tasks it spawns. A registry from
 * createFollowUpRegistry snapshots a job model's detail message, target and patients.
 * registerFollowUpTask stores that snapshot under the task in detailInformations, and
 * placeBackgroundTask removes it for the same task, so a task must be registered before it is
 * placed for its details to be used. An optional callback receives progress values and one done
 * notification through a property-change wrapper.
 */
package com.renvorio.pacs.listtext.lta.base.taskEngine;

import com.renvorio.pacs.background.DoneState;
import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.background.IBackgroundTaskEngine;
import com.renvorio.pacs.background.IProgressListener;
import com.renvorio.pacs.background.IScheduledBackgroundTask;
import com.renvorio.pacs.data.shared.JobState;
import com.renvorio.pacs.data.shared.export.IFollowUpTaskRegistry;
import com.renvorio.pacs.listtext.async.AsyncWorkerPool;
import com.renvorio.pacs.listtext.lta.progress.ProgressManagerFactory;
import com.renvorio.pacs.listtext.lta.progress.ProgressStateModel;
import com.renvorio.pacs.listtext.lta.util.job.JobControl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import org.dcm4che3.data.Attributes;

public class EEBackgroundEngine implements IBackgroundTaskEngine {

	/**
	 * Fixed snapshot of a job model's detail text, target and patient list; the no-argument form
	 * gives null texts and an empty list, so placeBackgroundTask can always build a patient array.
	 */
	private static class ProgressStateDetail {
		final String detailedMessage;
		final String target;
		final List<Attributes> patients;
		
		ProgressStateDetail() {
			this.detailedMessage = null;
			this.target = null;
			this.patients = Collections.emptyList();
		}

		ProgressStateDetail(ProgressStateModel model) {
			this.detailedMessage = model.getDetailMessage();
			this.target = model.getTarget();
			this.patients = model.getPatients();
		}
	}

	/**
	 * Weak keys mean a snapshot registered for a task that is never placed does not keep that task
	 * reachable; placing a task removes its entry.
	 */
	private final Map<IBackgroundTask, ProgressStateDetail> detailInformations =
			new WeakHashMap<>();
	
	
	private class FollowUpTask implements IFollowUpTaskRegistry {
		private final ProgressStateDetail detail;
		private final IProgressListener<DoneState, String, String> listener;
		
		public FollowUpTask(ProgressStateModel model,
				IProgressListener<DoneState, String, String> listener) {
			this.detail = new ProgressStateDetail(model);
			this.listener = listener;
		}
		
		@Override
		public IProgressListener<DoneState, String, String> registerFollowUpTask(IBackgroundTask backgroundTask) {
			detailInformations.put(backgroundTask, detail);
			return listener;
		}

		@Override
		public void registerScheduledFollowUpTask(
				IScheduledBackgroundTask scheduledTask) {
			
		}
		
	}
	
	public FollowUpTask createFollowUpRegistry(JobControl control,
			IProgressListener<DoneState, String, String> listener) {
		return new FollowUpTask(control.getModel(), listener);
	}
	
	
	@Override
	public IBackgroundTask getTask(String taskUID) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isProcessing() {
		return false;
	}

	@Override
	public boolean isIdle() {
		return true;
	}

	@Override
	public IScheduledBackgroundTask placeBackgroundTask(IBackgroundTask task) {
		return this.placeBackgroundTask(task, null);
	}

	/**
	 * Non-null task info gives a JobControl whose model the progress manager shows; null info
	 * sends the wrapped task to the shared worker pool, where the callback is not used.
	 */
	public IScheduledBackgroundTask placeBackgroundTask(IBackgroundTask task,
			IProgressListener<DoneState, String, String> callback) {
		ProgressStateDetail detail = null;
		if (detailInformations.containsKey(task)) {
			detail = detailInformations.remove(task);
		}
		
		if (task.getInfo() != null) {
			if (detail == null) {
				detail = new ProgressStateDetail();
			}
			
			// With the default snapshot the patient array has length zero.
			JobControl myJob = new JobControl(task.getInfo(), 
					detail.detailedMessage,
					detail.target,
					detail.patients.toArray(new Attributes[detail.patients.size()]));
			ProgressManagerFactory.getManager().addProgressState(myJob.getModel());
			myJob.addTask(task);
			
			// The listener is attached before the thread starts, so the wrapper sees every
			// progress event and the final state change.
			if (callback != null) {
				ProgressListenerWrapper.attachListener(myJob.getModel(), callback);
			}
			
			Thread myThread = new Thread(myJob, task.getInfo());
			myThread.setPriority(Thread.MIN_PRIORITY);
			myThread.start();
			
			return new EEScheduledBackgroundTask(task);
		} else {
			EEScheduledBackgroundTask returnTask = new EEScheduledBackgroundTask(task);
			AsyncWorkerPool.getInstance().placeTask(returnTask);
			return returnTask;
		}
	}

	@Override
	public void shutdown() {
		// nothing to do now
	}
	
	/**
	 * Runnable that the worker pool executes; its result stays empty until run finishes or cancel
	 * is called, then holds SUCCESS or FAILED from execute, or CANCELED.
	 */
	private static class EEScheduledBackgroundTask
			implements IScheduledBackgroundTask, Runnable {
	
		private IBackgroundTask backgroundTask;
		private Optional<DoneState> result = Optional.empty();
	
		public EEScheduledBackgroundTask(IBackgroundTask task) {
			this.backgroundTask = task;
		}
		
		@Override
		public IBackgroundTask getTask() {
			return backgroundTask;
		}
	
		@Override
		public boolean cancel() {
			this.backgroundTask.terminate();
			this.result = Optional.of(DoneState.CANCELED);
			return true;
		}
	
		@Override
		public void attachProgressListener(
				IProgressListener<? super DoneState, ? super String, ? super String> progressListener) {
			throw new UnsupportedOperationException();
		}
	
		@Override
		public boolean isDone() {
			throw new UnsupportedOperationException();
		}
	
		@Override
		public void run() {
			boolean currentResult = backgroundTask.execute();
			this.result = Optional.of(currentResult ? DoneState.SUCCESS : DoneState.FAILED);
		}
	
		@Override
		public Optional<DoneState> getDoneState() {
			return result;
		}
	}

	/**
	 * Turns a job model's property changes into listener calls: value changes become progress
	 * calls carrying the current state's name, and the first done state ends the subscription with
	 * one done call.
	 */
	private static class ProgressListenerWrapper implements PropertyChangeListener {

		private final ProgressStateModel model;
		private final IProgressListener<? super DoneState, ? super String, ? super String> delegate;

		private ProgressListenerWrapper(ProgressStateModel model,
				IProgressListener<? super DoneState, ? super String, ? super String> delegate) {
			this.model = model;
			this.delegate = delegate;
		}

		static void attachListener(ProgressStateModel model,
				IProgressListener<DoneState, String, String> listener) {
			ProgressListenerWrapper newWrapper = new ProgressListenerWrapper(model, listener);
			model.addPropertyChangeListener(newWrapper);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("PROGRESS_VALUE_CHANGED".equals(evt.getPropertyName())) {
				// The event's new value must be a Double; another type or null makes this line
				// throw.
				double value = (Double) evt.getNewValue();
				delegate.progress(value, model.getProgressState().name());
			} else if ("PROGRESS_STATE_CHANGED".equals(evt.getPropertyName())) {
				JobState newState = (JobState) evt.getNewValue();
				if (newState.isDone()) {
					// Unregistering before notifying means no later state event on this model
					// reaches the delegate.
					model.removePropertyChangeListener(this);
					notifyDone(newState);
				}
			}
		}

		void notifyDone(JobState jobState) {
			DoneState doneState;
			switch (jobState) {
			case CANCELLED: doneState = DoneState.CANCELED; break;
			case FINISHED:
			case RETIRED: doneState = DoneState.SUCCESS; break;
			default: doneState = DoneState.FAILED;
			}
			String msg = model.getProgressMessage();
			// A missing progress message, or one ending in an ellipsis such as "Exporting...", is
			// replaced by the model's detail message.
			if (msg == null || msg.endsWith("...")) {
				msg = model.getDetailMessage();
			}
			delegate.done(doneState, msg);
		}
	}
}
