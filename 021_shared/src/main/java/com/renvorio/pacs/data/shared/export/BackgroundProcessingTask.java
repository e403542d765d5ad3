package com.renvorio.pacs.data.shared.export;

import com.renvorio.pacs.background.BackgroundTaskEngineFactory;
import com.renvorio.pacs.background.IBackgroundProgress;
import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.background.IBackgroundTaskEngine;
import com.renvorio.pacs.logging.ALogger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.util.UIDUtils;
import org.eclipse.core.runtime.CoreException;

/**
 * BackgroundProcessing support
 * <p>
 * This class manages the processing of the objects using one or more
 * processors. The pipeline consists of one or more concurrent processors
 * which consume the stocked objects, process them and send them further
 * to the next processor. Concurrency is realized using a blocking queue to 
 * send single objects over the pipeline.
 * <p>
 * IProcessorObjects can be cancelled using <br>
 * {@linkplain #createTask(List, Properties, PropertyChangeListener)} and
 * {@linkplain IBackgroundTask#terminate()}
 * @see {@link ProcessingElementFactory}, {@link ProcessingElementWrapper}, {@link IProcessingElement} 
 * @see #process(List, Properties, PropertyChangeListener)
 * 
 */
public class BackgroundProcessingTask {
	
	/**
	 * Logger Channel for background processing
	 */
	private final static ALogger log = ALogger.getLogger(BackgroundProcessingTask.class);
	/**
	 * Notification of the running state
	 */
	public static final String RUNNING_STATE = "RUNNING_STATE";
	
	/**
	 * Pipeline type defining that all type are allowed (Not piping checks).
	 */
	private final static String ANY_TYPE = "ANY";

	/**
	 * Number of tasks the objects are processed with. By default this is 1;
	 * it is reset to 1 if any {@code IProcessingElement} in the pipeline does
	 * not support concurrent processing.
	 */
	private int numberOfConcurrentTasks = 1;
	private IProcessingElement[] processors;
	private boolean isCorrectlyInitated = false;
	private SharedTaskInfo lastTask = null;

	private String info;
	
	
	/**
	 * Background task on the Pipeline.
	 * 
	 * @param elements on pipeline.
	 * @throws IllegalArgumentException if an element is unknown, incorrectly piped or can't be created
	 */
	public BackgroundProcessingTask(String[] elements) throws IllegalArgumentException {
		init(elements);
	}


	/**
	 * Elements are separated by "->", for example "A -> B"; whitespace and case are normalised in
	 * init.
	 */
	public BackgroundProcessingTask(String pipeline) throws IllegalArgumentException {
		String[] elements = pipeline.split("->");
		init(elements);
	}

	/**
	 * The return info of the processing. Like an failure report.
	 * @return info string
	 */
	public String getInfo() {
		return info;
	}


	/**
	 * The return info of the processing. Like an failure report.
	 * Overwrite to change the info.
	 * @param info string
	 */
	public void setInfo(String info) {
		this.info = info;
	}


	/**
	 * Initialize the different processing elements. This also checks the
	 * IProcessingElements with the input. 
	 * 
	 * @param elements 
	 *            of type {@link String} which represent the IProcessingElements
	 *            which are loaded using the {@linkplain ProcessingElementFactory}
	 */
	private void init(String[] elements) {
		// normalize the names to upper case + trim
		for (int i = 0; i < elements.length; i++) {
			elements[i] = elements[i].trim().toUpperCase(Locale.ENGLISH);
		}
		Set<String> types = ProcessingElementFactory.getProcessingTypes();
		for (String el : elements) {
			if (!types.contains(el)) {
				throw new IllegalArgumentException("Pipeline element:" + el + " is not known");
			}
		}

		String previousOutput = "";
		processors = new IProcessingElement[elements.length];
		for (int i = 0; i < elements.length; i++) {
			ProcessingElementWrapper pew = ProcessingElementFactory.getProcessingElementWrapper(elements[i]);
			if (i > 0) {
				// Neighbouring elements must agree on type unless either side is ANY or the input
				// type is null. The first element has no check, and its previousOutput of "" never
				// applies.
				if (pew.inputType != null && !pew.inputType.equalsIgnoreCase(ANY_TYPE) && !previousOutput.equalsIgnoreCase(ANY_TYPE)
						&& !previousOutput.equalsIgnoreCase(pew.inputType)) {
					throw new IllegalArgumentException("Incorrect piping on element:" + pew.name);
				}
			}
			try {
				processors[i] = pew.createProcessor();
			} catch (CoreException e) {
				log.error("Could not initiate Processor:" + pew.name, e);
				// Creation failures are rethrown as IllegalArgumentException, so callers need to
				// handle only this exception type.
				throw new IllegalArgumentException(e.getLocalizedMessage());
			}
			previousOutput = pew.outputType;
		}
		// Set only when every element was created; createTasks rejects use otherwise.
		isCorrectlyInitated = true;
	}
	
	protected final boolean isCorrectlyInitated() {
		return isCorrectlyInitated;
	}
	
	public IProcessingElement[] getProcessingElements() {
		return processors;
	}
	
	

	/**
	 * <p/>
	 * Creates the {@link IBackgroundTask} without adding them to a {@link BackgroundTaskEngine}. This method in
	 * particular allows to execute the tasks in this thread. Started in this Thread the processing finishes with
	 * the notification.
	 * @param objects to process, null if read for export
	 * @param properties parameter for the process
	 * @param listener to notify on the preprocessing and running state, may be null
	 * @return task task to process
	 * @throws IllegalArgumentException if this instance is not initialised
	 */
	public synchronized IBackgroundTask createTask(List<? extends Object> objects, Properties properties, PropertyChangeListener listener) throws IllegalArgumentException {
		// Forces a single task so the caller can run it on its own thread.
		return createTasks(objects, properties, listener, true)[0];
	}


	/**
	 * The background process started
	 * 
	 * @param objects to process, null if read for export
	 * @param properties parameter for the process
	 * @param listener to notify on the preprocessing and running state, may be null
	 * @return BackgroundTask of this process execution
	 * @throws IllegalArgumentException if this instance is not initialised
	 */
	public synchronized IBackgroundTask process(List<? extends Object> objects, Properties properties, PropertyChangeListener listener) throws IllegalArgumentException {
		ProcessingTask[] tasks = createTasks(objects, properties, listener, false);
		IBackgroundTaskEngine engine = BackgroundTaskEngineFactory.getInstance();
		for (ProcessingTask el : tasks ) {
			engine.placeBackgroundTask(el);
		}
		return tasks[0];
	}


	/**
	 * Creates the {@code ProcessingTasks} which processes the given objects.
	 * 
	 * @param objects {@linkplain #process(List, Properties, PropertyChangeListener)} 
	 * @param properties {@linkplain #process(List, Properties, PropertyChangeListener)}
	 * @param listener {@linkplain #process(List, Properties, PropertyChangeListener)}
	 * @param singleThreadOnly {@code true} indicates that only a single task is created.
	 * @return the result consist of an array of ProcessingTask.
	 *
	 * @throws IllegalArgumentException if this instance is not initialised
	 */
	private synchronized ProcessingTask[] createTasks(List<? extends Object> objects, Properties properties, PropertyChangeListener listener, boolean singleThreadOnly) throws IllegalArgumentException {
		if (!isCorrectlyInitated) {
			throw new IllegalArgumentException("Not initialised");
		}	
		// if any processor can't run concurrently, use just one run
		if (!singleThreadOnly) {
			for (IProcessingElement el : processors) {
				if (!el.supportsConcurrentProcessing()) {
					numberOfConcurrentTasks = 1;
					break;
				}
			}
		} else {
			numberOfConcurrentTasks = 1;
		}


		BlockingQueue<Object> queue = null;
		if (objects != null) {
			// Bounded to the input size plus 10 spare slots for the termination tags. More than 10
			// concurrent tasks would make the tag add calls throw IllegalStateException.
			queue = new ArrayBlockingQueue<Object>(objects.size() + 10);
		} else {
			// When the first processor produces the input, the size is unknown; up to 100 entries
			// are allowed, and add throws IllegalStateException if the queue is full.
			queue = new LinkedBlockingQueue<Object>(100);
		}

		ProcessingTask[] backgroundTasks = new ProcessingTask[numberOfConcurrentTasks];
		SharedTaskInfo taskInfo = new SharedTaskInfo(properties, queue);
		taskInfo.setListener(listener);
		taskInfo.setNumberOfProcessors(numberOfConcurrentTasks);

		// Only the first task receives the objects and acts as producer; the others just consume
		// from the shared queue.
		backgroundTasks[0] = new ProcessingTask(objects, taskInfo, true);
		for (int i = 1; i < backgroundTasks.length; i++) {
			backgroundTasks[i] = new ProcessingTask(null, taskInfo, false);
		}
		// Assigned last so that waitUntilFinished and isRunning never observe a half-built task.
		lastTask = taskInfo; // last action to avoid dirty variables
		return backgroundTasks;
	}
	

	/**
	 * @param objects to process, null if read for export
	 * @param properties parameter for the process
	 * @return BackgroundTask of this process execution
	 * @throws IllegalArgumentException if this instance is not initialised
	 */
	public IBackgroundTask process(List<? extends Object> objects, Properties properties) throws IllegalArgumentException {
		return process(objects, properties, null);
	}
	
	
	/**
	 * Returns the number of parallel threaded tasks that are started for the processing. By default this is one,
	 * and it is reset to one if any processing element in the stack doesn't support concurrent processing.
	 * 
	 * @return Returns the number of concurrent tasks.
	 */
	protected final int getNumberOfConcurrentTasks() {
		return numberOfConcurrentTasks;
	}


	/**
	 * Set the number of parallel threaded tasks. This can be done before {@linkplain #createTask(List, Properties, PropertyChangeListener)}
	 * or {@linkplain #process(List, Properties, PropertyChangeListener)}. 
	 * 
	 * @param numberOfConcurrentTasks The number of concurrent tasks started for the processing.
	 */
	protected final void setNumberOfConcurrentTasks(int numberOfConcurrentTasks) {
		// Takes effect only if every processor supports concurrency and the task is not
		// single-threaded.
		this.numberOfConcurrentTasks = numberOfConcurrentTasks;
	}

	/**
	 * A queue marker that ends one consumer. Each task takes exactly one, so one tag is enqueued
	 * per task.
	 */
	private static class TerminationTag {
		public final boolean isCanceled;

		public TerminationTag(boolean canceled) {
			super();
			isCanceled = canceled;
		}
	}




	/**
	 * This method is used to wait until the processing is finished.
	 */
	public void waitUntilFinished() {
		if (lastTask == null) {
			return;
		}
		boolean interrupted = false;

		// isFinished is volatile, so this unsynchronised read is enough for the fast path; the
		// loop inside the lock guards against spurious wakeups.
		if (!lastTask.isFinished) {
			// wait until the task is finished
			synchronized (lastTask.lock) {
				while (!lastTask.isFinished) {
					try {
						lastTask.lock.wait();
					} catch (InterruptedException e) {
						interrupted = true;
					}
				}
			}
		}
		// The interrupt flag is restored after waiting so the caller still sees the interruption.
		if (interrupted) {
			log.error("Interupting:" + Thread.currentThread());
			Thread.currentThread().interrupt();
		}
	}


	/**
	 * Tests if the background processing is currently running.
	 * 
	 * @return {@code true} if is running.
	 */
	public boolean isRunning() {
		if (lastTask == null) {
			return false;
		}
		return !lastTask.isFinished;
	}


	/**
	 * @return failed objects while processing
	 */
	public List<Object> getFailedInputObjects() {
		if (lastTask == null) {
			return Collections.emptyList();
		}
		// Locks on the same monitor as the synchronized addFailedInputObject.
		synchronized (lastTask) {
			List<Object> failedInputObjects = lastTask.failedInputObjects;
			if (failedInputObjects == null) {
				failedInputObjects = Collections.emptyList();
			}
			return failedInputObjects;
		}
	}

	/**
	 * Class to synchronize on multiple background tasks
	 * 
	 */
	private static class SharedTaskInfo {
		public final BlockingQueue<Object> queue;
		private double totalCount = 0;
		private final AtomicInteger processedCount = new AtomicInteger(0);
		private final Properties properties;
		private PropertyChangeListener listener = null;
		private final Object lock = new Object();
		private volatile boolean isFinished = false;
		private int numberOfProcessors;
		private List<Object> failedInputObjects = null;


		public SharedTaskInfo(Properties properties, BlockingQueue<Object> queue) {
			super();
			this.queue = queue;
			this.properties = properties;
		}


		/**
		 * Single item is processed and increase the count.
		 * 
		 * NOTE: Thread save
		 */
		public void nextProcessed() {
			processedCount.incrementAndGet();
		}


		public final double getTotalCount() {
			return totalCount;
		}


		public final void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}


		protected final int getNumberOfProcessors() {
			return numberOfProcessors;
		}


		protected final void setNumberOfProcessors(int numberOfProcessors) {
			this.numberOfProcessors = numberOfProcessors;
		}


		public int getProcessed() {
			return processedCount.get();
		}


		protected final PropertyChangeListener getListener() {
			return listener;
		}


		protected final void setListener(PropertyChangeListener listener) {
			this.listener = listener;
		}


		/**
		 * Drops all pending items and adds one cancel tag per task, so every consumer stops on its
		 * next poll.
		 */
		protected final void cancel() {
			queue.clear();
			for (int i = 0; i < getNumberOfProcessors(); i++) {
				queue.add(new TerminationTag(true));
			}
		}


		protected synchronized  void addFailedInputObject(Object element) {
			if (failedInputObjects == null) {
				failedInputObjects = new ArrayList<Object>();
			}
			failedInputObjects.add(element);
		}

	}

	/**
	 * Background Processing for one specific pipeline.
	 * It should not have run when running twice.
	 */
	private class ProcessingTask implements IBackgroundTask {
		/**
		 * In seconds. If a consumer receives nothing for 2 minutes it gives up and returns false.
		 */
		private final static long MAX_TIMEOUT = 120;
		private SharedTaskInfo taskInfo = null;
		private List<? extends Object> objects = null;
		private final String UID;
		private IBackgroundProgress progress = null;
		private final boolean mainTask; 

		/**
		 * 
		 * @param objects
		 * @param taskInfo
		 * @param main indicates the main task which produces the queue and
		 *        notifies the ProcessingElements. 
		 */
		public ProcessingTask(List<? extends Object> objects, SharedTaskInfo taskInfo, boolean main) {
			super();
			this.objects = objects;
			this.taskInfo = taskInfo;
			this.mainTask = main;
			this.UID = UIDUtils.createUID(); // unique id
		}


		public boolean execute() {
			int pipelineStart = 0;
			Set<String> warnings = null;

			notify(RUNNING_STATE, false, true);
			try {

				if (mainTask) {
					// prepare all the elements
					for (IProcessingElement el : processors) {
						el.prepareProcessing(taskInfo.properties, objects);
					}

					// if the list doesn't exists, let the first processor create
					// the list
					if (objects == null) {
						// The first processor has already run as the producer, so queued items
						// enter the pipeline at index 1.
						pipelineStart = 1;
						Object result = processors[0].process(null);

						// An array result is treated as Object[]; a primitive array would fail
						// this cast.
						if (result.getClass().isArray()) {
							Object[] results = (Object[])result;
							taskInfo.setTotalCount(results.length);
							for (Object el : results) {
								taskInfo.queue.add(el);
							}
						} else {
							taskInfo.setTotalCount(1);
							taskInfo.queue.add(result);
						}
					} else {
						// put the objects into the queue
						taskInfo.setTotalCount(objects.size());
						taskInfo.queue.addAll(objects);
					}

					// after all elements are handled, put tags on the queue to
					// finish the processing
					for (int i = 0; i < taskInfo.getNumberOfProcessors(); i++) {
						taskInfo.queue.add(new TerminationTag(false));
					}
				}
				while (true) {
					Object el = taskInfo.queue.poll(MAX_TIMEOUT, TimeUnit.SECONDS);
					if (el == null) {
						// A poll timeout returns without cancelling or notifying the other tasks.
						return false;
					}
					if (el instanceof TerminationTag) {
						if (((TerminationTag)el).isCanceled) {
							notifyFinished();
							return false;
						}
						// Only the main task calls finishProcessing and signals completion.
						// Another task can take the last tag while the main task is still
						// processing, so finishProcessing may run before all items are done.
						if (mainTask) {
							for (IProcessingElement el1 : processors) {
								el1.finishProcessing();
							}
							notifyFinished();
						}
						// Success means no item raised a warning in this task.
						return warnings == null;
					} else {
						// process one element
						try {
							process(el, pipelineStart);
						} catch (ProcessingWarning warning) {
							if (warnings == null) {
								warnings = new TreeSet<String>();
							}
							warnings.add(warning.getLocalizedMessage());
							setInfo(StringUtils.join(warnings, '\n'));
							log.warn("Warning on processing pipeline:", warning);
							// A warning fails only this item; processing continues with the next
							// one.
							taskInfo.addFailedInputObject(el);
						}

						taskInfo.nextProcessed();
						// For example, 3 of 4 processed reports 0.75. progress must have been set
						// by take before execute runs.
						progress.progress(taskInfo.getProcessed() / taskInfo.getTotalCount(), getInfo());
					}

				}
			} catch (ProcessingException e) {
				setInfo(e.getLocalizedMessage());
				progress.progress(1, getInfo());
				log.error("Error on processing pipeline", e);
			} catch (RuntimeException e) {
				setInfo(e.getLocalizedMessage());
				progress.progress(1, getInfo());
				log.error("Runtime exception on processing pipeline", e);
			} catch (InterruptedException e) {
				log.error("Timeout interruption", e);
			}

			// if something goes wrong cleanup
			taskInfo.cancel();
			// add all from the local listas well
			if (objects != null) {
				for (Object el : objects) {
					taskInfo.addFailedInputObject(el);
				}
			}

			notifyFinished();
			return false;
		}


		private void notify(String property, Object oldValue, Object newValue) {
			if (taskInfo.getListener() != null) {
				PropertyChangeEvent event = new PropertyChangeEvent(this, property, oldValue, newValue);
				taskInfo.getListener().propertyChange(event);
			}
		}


		private void cleanup() {
			for (IProcessingElement el : processors) {
				el.cleanUp();
			}
		}


		/**
		 * Process one object. This is used for simple and recursive processing. If one IProcessingElement returns an
		 * Array of objects, then each object in the Array is further process in the pipeline.
		 * 
		 * @param el object to process
		 * @param index current pipeline element which is used to steer the recursion
		 * @throws ProcessingException on error within the IProcessingElement
		 */
		private void process(Object el, int index) throws ProcessingException {
			Object result = processors[index].process(el);
			if (result == null) {
				return;
			}
			// For each array result, every entry continues through the rest of the pipeline. A
			// null result stops processing of that item, and the last element's output is
			// discarded.
			if (result.getClass().isArray()) {
				Object[] results = (Object[])result;
				if (index + 1 == processors.length) {
					return;
				}
				for (Object el1 : results) {
					process(el1, index + 1);
				}
			} else {
				if (index + 1 == processors.length) {
					return;
				}
				process(result, index + 1);
			}
		}


		private void notifyFinished() {
			// This check and the later set are not atomic, so cleanup may run more than once under
			// concurrent calls.
			if (taskInfo.isFinished) {
				return;
			}
			cleanup();
			synchronized (taskInfo.lock) {
				taskInfo.isFinished = true;
				taskInfo.lock.notifyAll();
			}
			notify(RUNNING_STATE, true, false);
		}



		/**
		 * Info of the task or if a warning appears this is show.
		 */
		@Override
		public String getInfo() {
			return info;
		}


		/**
		 * (non-Javadoc)
		 * 
		 * @see com.renvorio.pacs.background.IBackgroundTask#getUID()
		 */
		@Override
		public String getUID() {
			return UID;
		}


		@Override
		public void take(IBackgroundProgress nprogress) {
			progress = nprogress;
		}
		
		
		@Override
		public void terminate() {
			// Enqueues cancel tags; an element being processed still runs to completion.
			taskInfo.cancel();
		}
	}


}
