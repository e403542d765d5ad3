/*
 * Runs a queue of background tasks one after another on the calling thread and reports their
 * combined progress through a ProgressStateModel. addTask queues a task and hands this job to it
 * so the task can report progress back. run then polls tasks in order, stops at the first failure
 * or on cancel, sets the final state and drops the model. The queue is guarded by the object's
 * monitor because cancel can drain it from another thread while run is polling.
 */
package com.renvorio.pacs.listtext.lta.util.job;

import com.renvorio.pacs.background.IBackgroundProgress;
import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.data.shared.JobState;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.util.Cancelable;
import com.renvorio.pacs.listtext.lta.progress.ProgressStateModel;
import com.renvorio.pacs.thirdparty.dcm4che3.IAttributesExtensions;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.commons.collections4.CollectionUtils;
import org.dcm4che3.data.Attributes;

public class JobControl implements Runnable, IBackgroundProgress, Cancelable {
	private int taskCount = 0;
	private int currentTask = 0;
	private ProgressStateModel model;
	private Queue<IBackgroundTask> list = new LinkedList<>();

	public JobControl(String jobMessage, String currentTarget, List<? extends IDataInfo> data) {
		this(jobMessage, currentTarget, getPatients(data));
	}

	public JobControl(String jobMessage, String currentTarget, Attributes... patients) {
		this(jobMessage, null, currentTarget, patients);
	}

	public JobControl(String jobMessage, String jobLongMessage, String currentTarget, Attributes... patients) {
		model = new ProgressStateModel(jobMessage, currentTarget, patients);
		model.addCancelable(this);
		model.setDetailedMessage(jobLongMessage);
	}

	public synchronized boolean addTask(IBackgroundTask task) {
		// After run completes the model is null, so a finished job accepts no more tasks and the
		// caller gets false.
		if (model == null) {
			return false;
		}
		list.add(task);
		taskCount++;
		task.take(this);
		return true;
	}

	@Override
	public void run() {
		model.setState(JobState.STARTED);
		model.setState(JobState.PROGRESSING);

		boolean result;
		while (!model.isCanceled()) {
			IBackgroundTask nextTask;
			synchronized (this) {
				nextTask = list.poll();
			}
			if (nextTask == null) {
				break;
			}
			// Counted before execute so that progress reported by the running task treats all
			// earlier tasks as complete.
			currentTask++;
			result = nextTask.execute();
			if (!result) {
				model.setState(JobState.FAILED);
				break;
			}
		}
		// A failed task has already set FAILED, so FINISHED is set only when the queue ran dry
		// without a cancel.
		if (!model.isCanceled() && model.getProgressState() != JobState.FAILED) {
			model.setState(JobState.FINISHED);
		}
		synchronized (this) {
			model = null;
		}

	}

	public void progress(double fraction) {
		progress(fraction, null);
	}

	public void setProgress(float progress) {
		// Maps one task's own 0..1 progress into its share of the job: with 4 tasks, while the 2nd
		// is at 0.5 the model gets 1/4 + 0.5/4 = 0.375.
		model.setProgress(((float) (currentTask - 1) / taskCount + progress / taskCount));
	}

	public void progress(double fraction, String info) {
		setProgress((float) fraction);
		if (info != null) {
			model.setStateMessage(info);
		}
	}

	public ProgressStateModel getModel() {
		return model;
	}

	@Override
	public void cancel() {
		synchronized (this) {
			// Terminates and removes every task still queued so run finds the queue empty; the
			// task already polled and executing is not terminated here.
			while (!list.isEmpty()) {
				list.poll().terminate();
			}
		}
	}

	public boolean isRunning() {
		// Reads the field once so run setting it to null cannot happen between the null check and
		// the state reads.
		ProgressStateModel currentModel = model;
		return currentModel != null && (currentModel.getProgressState() == JobState.STARTED || currentModel.getProgressState() == JobState.PROGRESSING);
	}

	public static Attributes[] getPatients(List<? extends IDataInfo> data) {
		Attributes[] patients;
		// Null or empty input gives an empty array; otherwise only patient-level entries are kept
		// and their DICOM attributes taken.
		if (CollectionUtils.isEmpty(data)) {
			patients = new Attributes[0];
		} else {
			patients = DataInfoUtilities.getLevel(data, IPatientInfo.class).stream().map(IAttributesExtensions::getAttributes).toArray(Attributes[]::new);
		}
		return patients;
	}
}
