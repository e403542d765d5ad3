/*
 * Moves studies to one destination AE title by grouping them by their source DICOM node and
 * running one C-Move thread per node in parallel. Each SingleCMoveTask calls onTaskFinish when it
 * ends, which counts down a latch sized to the number of nodes. execute waits on that latch and
 * then succeeds only if every node's move did. Progress goes to the listener set through take, so
 * take must be called before execute for any update to be seen.
 */
package com.renvorio.pacs.listtext.lta.base.connect.task;

import com.renvorio.pacs.background.IBackgroundProgress;
import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.lta.store.StoreUtils;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.dcm4che3.util.UIDUtils;

class CombinedCMoveTask implements IBackgroundTask, ITaskTerminationListener {
	
	/**
	 * A new random DICOM UID per instance, returned by getUID.
	 */
	private String uid = UIDUtils.createUID();
	private static final ALogger LOGGER = ALogger.getLogger(CombinedCMoveTask.class);
	private static final String NAME = Messages.getString("StudyShare.CMoveTask.Name");
	private final Collection<SingleCMoveTask> tasks;
	/**
	 * Starts at the number of source nodes and reaches zero once every SingleCMoveTask has
	 * finished.
	 */
	private final CountDownLatch terminationLatch;
	private IBackgroundProgress listener;
	
	CombinedCMoveTask(String destinationAET, List<IStudyInfo> studies) {
		// Throws IllegalArgumentException here, before any thread starts, if a study's source node
		// is unknown.
		Map<IDicomNode, List<IStudyInfo>> data = groupByDicomNode(studies);
		int taskCount = data.size();
		tasks = new ArrayList<>(taskCount);
		terminationLatch = new CountDownLatch(taskCount);
		for (Map.Entry<IDicomNode, List<IStudyInfo>> entry : data.entrySet()) {
			tasks.add(new SingleCMoveTask(entry.getKey(), destinationAET, entry.getValue(), this));
		}
	}

	private static Map<IDicomNode, List<IStudyInfo>> groupByDicomNode(List<IStudyInfo> studies) {
		Map<IDicomNode, List<IStudyInfo>> data = new HashMap<>();
		for (IStudyInfo study : studies) {
			IDicomNode node = StoreUtils.findSourceDicomNode(study.getSource());
			if (null == node) {
				throw new IllegalArgumentException("Unknown source node for study: " + study);
			}
			
			List<IStudyInfo> values = data.get(node);
			if (null == values) {
				values = new ArrayList<>();
				data.put(node, values);
			}
			values.add(study);
		}
		return data;
	}

	@Override
	public String getInfo() {
		return NAME;
	}

	@Override
	public boolean execute() {
		// Threads are numbered from 1 in their names. With no studies there are no tasks, so the
		// latch starts at zero and execute returns true at once.
		int index = 0;
		for (Runnable task : tasks) {
			index++;
			new Thread(task, "CMove-Thread-" + index).start();
		}
	
		try {
			// If interrupted, the wait ends early and the result check below runs anyway, so tasks
			// that have not yet stored a result count as unsuccessful.
			terminationLatch.await();
		} catch (InterruptedException e) {
			LOGGER.warn("Waiting for end of C-Move interrupted.", e);
		}
		
		for (SingleCMoveTask task : tasks) {
			if (!task.isSuccessful()) {
				return false;
			}
		}
		if (null != listener) {
			listener.progress(1.0);
		}
		return true;
	}

	@Override
	public void terminate() {
		// Termination is not supported
	}

	public void take(IBackgroundProgress progress) {
		this.listener = progress;
	}

	@Override
	public void onTaskFinish() {
		// Called on each worker thread. Counting down only after the task has stored its result
		// lets execute read that result once await returns.
		terminationLatch.countDown();
		if (null != listener) {
			// Reports the share of tasks still running. With 4 tasks, the first to finish reports
			// 3/4 = 0.75 and the last reports 0.0; the cast avoids integer division.
			listener.progress((double)terminationLatch.getCount() / tasks.size());
		}
	}

	public String getUID() {
		return uid;
	}
}
