/*
 * Turns the elements of a pipeline run into as few C-MOVE requests as possible and performs them
 * on a background task, while each process call blocks until its own object has been moved.
 * prepareProcessing merges complete studies and series into single requests and records a key for
 * every object. The first process call schedules this task. execute polls the queue, moves each
 * entry from its source node to the store target, then removes the moved objects' keys and wakes
 * the waiters. terminate sets the cancel flag and wakes everyone, so waiters fail instead of
 * blocking.
 */
package com.renvorio.pacs.data.export;

import com.renvorio.pacs.background.BackgroundTaskEngineFactory;
import com.renvorio.pacs.background.DoneState;
import com.renvorio.pacs.background.IBackgroundProgress;
import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.background.IProgressListener;
import com.renvorio.pacs.background.IScheduledBackgroundTask;
import com.renvorio.pacs.base.ProgressState2Task;
import com.renvorio.pacs.data.shared.NodeProperty;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.export.IFollowUpTaskRegistry;
import com.renvorio.pacs.data.shared.export.IProcessingElement;
import com.renvorio.pacs.data.shared.export.ProcessingException;
import com.renvorio.pacs.data.shared.export.ProcessingProperty;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import org.dcm4che3.data.Tag;
import org.dcm4che3.util.UIDUtils;

public class CMove implements IProcessingElement, IBackgroundTask {
	private final static ALogger LOG = ALogger.getLogger(CMove.class);	
	
	/**
	 * Property key for an optional registry that is given the callback and the scheduled
	 * background task.
	 */
	public final static String FOLLOW_UP_TASK_REGISTRY = "FOLLOW_UP_TASK_REGISTRY";
	
	private final String uid = UIDUtils.createUID();
	/**
	 * Move requests built in prepareProcessing: whole studies, whole series, or the children of
	 * incomplete series. execute drains this queue.
	 */
	private final Queue<IDataInfo> toProcess = new ArrayDeque<IDataInfo>();
	private final Object notification = new Object();
	/**
	 * Keys of objects whose move has not finished; process waits on notification until its key is
	 * gone.
	 */
	private final Set<String> toBeProcessed = Collections.synchronizedSet(new HashSet<String>());
	private IDicomNode target;
	/**
	 * One permit, so exactly one caller of process schedules the task; the latch makes the other
	 * callers wait until scheduling is done.
	 */
	private final Semaphore toStart = new Semaphore(1);
	private final CountDownLatch started = new CountDownLatch(1);
	private IBackgroundProgress progress;

	private String error = null;
	/**
	 * Volatile so that a cancel set by terminate is seen by execute's loop and by the waiting
	 * process calls.
	 */
	private volatile boolean canceled = false;
	
	private IDicomNode dicomNode;
	private IFollowUpTaskRegistry followUpTaskRegistry = null;	

	@Override
	public void prepareProcessing(Properties properties, List<? extends Object> objects) {
		// Working copy from which the children of fully covered studies and series are removed, so
		// they are not requested a second time.
		List<? extends Object> toProcess2 = new ArrayList<Object>(objects);
		
		List<IStudyInfo> allStudies = DataInfoUtilities.getLevel(objects, IStudyInfo.class);
		for (IStudyInfo is : allStudies) {
			int studyObjects = DataInfoUtilities.extractChildrenBelongingToParent(is, toProcess2).size();
			// A study is moved whole only when the selection holds as many of its children as its
			// NumberOfStudyRelatedInstances value, for example 120 of 120; otherwise its series
			// are examined below.
			if (is.getInt(Tag.NumberOfStudyRelatedInstances) == studyObjects) {
				toProcess.add(is);
				toProcess2.removeAll(DataInfoUtilities.extractChildrenBelongingToParent(is, toProcess2));
			}
		}
		
		List<ISeriesInfo> allSeries = DataInfoUtilities.getLevel(toProcess2, ISeriesInfo.class);
		for (ISeriesInfo is : allSeries) {
			int seriesObjects = DataInfoUtilities.extractChildrenBelongingToParent(is, toProcess2).size();
			// An incomplete series is split into its children, taken from the full element list;
			// for example, 3 selected of 40 gives three entries. A complete series becomes one
			// entry.
			if (is.getInt(Tag.NumberOfSeriesRelatedInstances) != seriesObjects) {
				toProcess.addAll(DataInfoUtilities.extractChildrenBelongingToParent(is, objects));
			} else {
				toProcess.add(is);
				toProcess2.removeAll(DataInfoUtilities.extractChildrenBelongingToParent(is, toProcess2));
			}
		}

		target = (IDicomNode) properties.get(CStore.DICOM_STORE_TARGET);
		
		// Every element must be an IObjectInfo; the cast is unchecked, so a different type fails
		// with a ClassCastException only while iterating.
		@SuppressWarnings("unchecked")
		List<IObjectInfo> objectData = (List<IObjectInfo>) objects;
		for (IObjectInfo el : objectData) {
			toBeProcessed.add(getKey(el));
		}
		
		if (properties.containsKey(FOLLOW_UP_TASK_REGISTRY)) {
			this.followUpTaskRegistry = (IFollowUpTaskRegistry) properties.get(FOLLOW_UP_TASK_REGISTRY);
		}	
		if (properties.containsKey(CStore.DICOM_STORE_TARGET)) {
			dicomNode = (IDicomNode)properties.get(CStore.DICOM_STORE_TARGET);
		}		
	}

	@Override
	public void finishProcessing() {
	}

	@Override
	public void cleanUp() {
		toBeProcessed.clear();
		toProcess.clear();
		dicomNode = null;
	}

	/**
	 * Appending the hierarchy level keeps a study, a series and an object with the same key value
	 * distinct.
	 */
	private String getKey(IDataInfo data) {
		return data.getKey() + data.getHierarchyLevel().dicom();
	}	
	
	@Override
	public Object process(Object element) throws ProcessingException {
		if (!(element instanceof IDataInfo)) {
			throw new IllegalArgumentException("Wrong type");
		}
		
		// Only the first caller wins the permit and schedules the background task. Counting down
		// the latch releases every caller, and later callers pass await at once.
		if (toStart.tryAcquire()) {
			startProcessing();
			started.countDown();
		}
		
		try {
			// An interrupt here is only logged, and the caller goes on to wait for its key.
			started.await();
		} catch (InterruptedException e1) {
			LOG.error("Start waiting problem", e1);
		}
		
		String key = getKey((IDataInfo) element);
		// Waits until execute has removed this element's key after its move; notifyAll on the same
		// monitor wakes it. An interrupt or a cancel ends the wait.
		synchronized (notification) {
			while (toBeProcessed.contains(key) && !canceled) {
				try {
					notification.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new ProcessingException("C-Move interrupted", Messages.getString("CStore.Fail"));
				}
			}
			// Leaving the loop with the key still present means the wait was ended by a cancel.
			if (toBeProcessed.contains(key)) {
				throw new ProcessingException("C-Move canceled", Messages.getString("CStore.Fail"));
			}
		}
		
		// The error is shared, so one failed move fails every process call that gets past the wait
		// afterwards, not only the calls for the failing entry.
		if (error != null) {
			throw new ProcessingException(error, Messages.getString("CStore.Fail"));
		}

		// Returns the element's merged DICOM attributes rather than the element itself.
		return ((IDataInfo) element).getDicomObjectMerged();
	}
	
	private void startProcessing() {
		// Without a registry, the task is placed with no progress callback.
		IProgressListener<DoneState, String, String> callback = null;
		if (followUpTaskRegistry != null) {
			callback = followUpTaskRegistry.registerFollowUpTask(this);
		}
		IScheduledBackgroundTask scheduledBackgroundTask
		= BackgroundTaskEngineFactory.getInstance().placeBackgroundTask(this, callback);
		if (followUpTaskRegistry != null) {
			followUpTaskRegistry.registerScheduledFollowUpTask(scheduledBackgroundTask);
		}
	}

	@Override
	public ProcessingProperty[] queryProperties() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return error;
	}

	@Override
	public boolean supportsConcurrentProcessing() {
		return true;
	}

	public String getUID() {
		return uid;
	}

	public String getInfo() {
		return "C-Move";
	}

	public boolean execute() {
		IDataInfo element = toProcess.poll();
		while (element != null && !canceled) {
			ProgressState2Task progressAdapter = new ProgressState2Task(progress, null);
			
			// The request goes to the element's source node, using the store target's calling AET
			// when a target is set.
			IDicomNode dstNode = new CallingDicomNode((IDicomNode)element.getSource().getIdentifier(), dicomNode != null ? dicomNode.getCallingAET() : null);
			
			DicomCMove.MoveResult result = DicomCMove.moveInstancesSync(dstNode, target, Collections.singletonList(element), progressAdapter);
			// A failed move records an error but the loop continues; only the last failure message
			// is kept.
			if (result != DicomCMove.MoveResult.MOVE_SUCCESSFUL) {
				error = "C-Move fails for:" + element.getKey() + " " + result;
				LOG.error(error);
			}
			// Removes the keys of every object under the moved entry, then wakes all waiters, each
			// of which rechecks its own key.
			synchronized (notification) {
				for (IObjectInfo el : DataInfoUtilities.getLevel(element, IObjectInfo.class)) {
					toBeProcessed.remove(getKey(el));
				}
				notification.notifyAll();
			}
			element = toProcess.poll();
		}
		
		// A cancel reports failure even if every move done so far succeeded.
		if (canceled) {
			return false;
		}
		
		return error == null;
	}

	public void terminate() {
		canceled = true;
		synchronized (notification) {
			notification.notifyAll();
		}
	}

	public void take(IBackgroundProgress progress) {
		this.progress = progress;
	}
	
	/**
	 * Forwards everything to the delegate node except the calling AET, which the given value
	 * overrides when it is non-null.
	 */
	private static class CallingDicomNode implements IDicomNode {
		private final IDicomNode delegate;
		private final String callingAET;

		public CallingDicomNode(IDicomNode deligate, String callingAET) {
			this.delegate = deligate;
			this.callingAET = callingAET;
		}
		
		@Override
		public String getCalledAET() {
			return delegate.getCalledAET();
		}

		@Override
		public String getCallingAET() {
			if (callingAET != null) {
				return callingAET;
			}
			return delegate.getCallingAET();
		}

		@Override
		public String getHost() {
			return delegate.getHost();
		}

		@Override
		public int getPort() {
			return delegate.getPort();
		}

		@Override
		public boolean isEnabled(NodeProperty property) {
			return delegate.isEnabled(property);
		}
		
		@Override
		public String toString() {
			return delegate.toString();
		}
		
	}
}
