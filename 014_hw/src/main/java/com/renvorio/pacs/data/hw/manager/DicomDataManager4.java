package com.renvorio.pacs.data.hw.manager;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.ICacheMemoryManager;
import com.renvorio.pacs.cache.IMemoryAlertListener;
import com.renvorio.pacs.cache.MemoryAlertHandler;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.hw.cache.DicomCacheDicomRetrieverProvider;
import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactory;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.hw.DicomRetrieverProviderFactory;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomParser;
import com.renvorio.pacs.data.shared.hw.IDicomRetriever;
import com.renvorio.pacs.data.shared.hw.IDicomRetrieverProvider;
import com.renvorio.pacs.data.shared.hw.IRequestVisitor;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.exceptionhandler.ExceptionHandlerFactory;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.IRequestQueueVisitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.Timer;

import org.dcm4che3.data.Attributes;

public final class DicomDataManager4 implements IDicomDataRequester {
	private static final ALogger log = ALogger.getLogger(DicomDataManager4.class);
	private static final DicomRetrieverProviderFactory factory = DicomRetrieverProviderFactory.getInstance();

	/**
	 * The default priority value for dicom data requests.
	 */
	public static final byte DEFAULT_PRIORITY = (byte) (RequestQueue.NUM_PRIORITIES - 1);
	
	/**
	 * With a maximum heap of 1000 MB this is 100 MB.
	 */
	private static final long MINIMUM_FREE_MEMORY = Runtime.getRuntime().maxMemory()
			/ 10; // free memory should always be more than 10% of the maximum memory
	private final static ICacheMemoryManager MEMORY_MANAGER = DataCacheProviderFactory.getCacheMemoryManager();

	private IDicomRetriever dicomCacheRetriever;
	private final IDicomCache dicomCache = DicomCacheFactory.getInstance().getDicomCache();
	
	private final RequestQueue<DicomDataRequest> queue = new RequestQueue<DicomDataRequest>();
	private final LinkedBlockingQueue<DicomDataRequest> exclusiveQueue = new LinkedBlockingQueue<DicomDataRequest>();
	private final IDicomDataRequest[] requestsInWork;
	
	private final int nSlowThreads;
	private final int nFastThreads;
	private final int threadCount;
	private List<IDicomDataListener> globalDicomListeners = null;
	
	private MemoryAlerter memoryAlerter;
	
	// count number of requests made separately for small images and large images. Needed when cache memory is low.
	private final AtomicLong smallImageRequestCount=new AtomicLong();		
	private final AtomicLong largeImageRequestCount=new AtomicLong();


	public DicomDataManager4() {
		int fastThreads, slowThreads;
		IConfigurationProvider cp = ConfigurationProviderFactory.getConfig().getNode("listtext.hw");
		
		// Any of these conditions forces one fast and one slow thread; loadingConfiguration may
		// still override this below.
		if (cp.getBoolean("slowClient") || isVeryLowMemSystem() || Product.hasReducedResources()) {
			fastThreads=1;
			slowThreads=1;
		} else {
			if (isLowMemSystem()) {
				fastThreads=1;
				slowThreads=2;
			} else {
				fastThreads=2;
				slowThreads=3;
			}
		}
		// Any value other than "auto" must be "fast,slow"; values with a different number of parts
		// are ignored and the memory based defaults stay.
		String config = cp.getString("loadingConfiguration");
		if (! config.equalsIgnoreCase("auto")) {
			try {
				String[] parts = config.split(",");
				if (parts.length == 2) {
					fastThreads = Integer.parseInt(parts[0]);
					slowThreads = Integer.parseInt(parts[1]);
				}
			} catch (NumberFormatException e) {
				log.error("Could not read configuration", e);
			}
		}

		nSlowThreads=slowThreads;
		nFastThreads=fastThreads;
		// Indices below fastThreads are fast threads, the rest slow; requestsInWork has one slot
		// per thread index.
		threadCount=slowThreads + fastThreads;
		

		// Only with autoSpeedReduction is the idle state changed on memory alerts.
		if (cp.getBoolean("autoSpeedReduction")) {
			memoryAlerter = new MemoryAlerter();
			MemoryAlertHandler.addMemoryAlertListener(memoryAlerter);
		}

		log.info("Retrieving threads configuration:"+fastThreads+","+slowThreads);
		requestsInWork = new IDicomDataRequest[threadCount];
		dicomCacheRetriever=DicomCacheDicomRetrieverProvider.getCacheRetriever();
		for (int i = 0; i < threadCount; i++) {
			createRetrievingThread(i, i<fastThreads);
		}
		new ExclusiveRetrievingThread().start();
	}

	private static boolean isLowMemSystem() {
		// Less than 1300 MB
		return Runtime.getRuntime().maxMemory () < 1300l*1024*1024;
	}
	private static boolean isVeryLowMemSystem() {
		// Less than 600 MB
		return Runtime.getRuntime ().maxMemory () < 600l * 1024 * 1024;
	}

	public int getNumberOfSlowRetrievingThreads() {
		return nSlowThreads;
	}

	public int getNumberOfFastRetrievingThreads() {
		return nFastThreads;
	}

	/**
	 * A worker that repeatedly takes the next request from the shared priority queue and processes
	 * it; errors are logged and handed to the exception handler, and the loop goes on.
	 */
	private class RetrievingThread extends Thread {
		private int maxPriority = RequestQueue.NUM_PRIORITIES;
		private final int number; 

		public RetrievingThread(int index, boolean isFast) {
			number = index;
			StringBuilder name=new StringBuilder();
			if (isFast) {
				name.append("Fast");
			}
			name.append("RetrievingThread-").append(index);

			setName(name.toString());
			if (isFast) {
				maxPriority=1;
			}
			setDaemon(true);
			if (isFast) {
				// Thread.MIN_PRIORITY is 1, so fast threads run at priority 4 and slow threads at
				// 1.
				setPriority(Math.max(4, Thread.MIN_PRIORITY + 1));
			} else {
				setPriority(Thread.MIN_PRIORITY);
			}
		}

		@Override
		public void run() {
			IDicomRetriever dr = null;
			DicomDataRequest request = null;
			String sopInstanceUID = null, studyKey = null;
			while (true) {
				try {
					request = null;
					dr = null;
					try {
						// Get information from queue.
						// Update the queue, if cache retriever was set.
						synchronized (queue) {
							// Fast threads pass maxPriority 1 and so only see the top priority;
							// slow threads pass NUM_PRIORITIES and may take any request.
							request = queue.peek(maxPriority);
							if (request != null) {
								if (request.isFromCache()) {
									ILoadableInfo obj = request.getLoadableInfo();
									sopInstanceUID = obj.getSOPInstanceUID();
									studyKey = obj.getStudyUID();
									// check in the cache if the whole instance is available
									if (!obj.isFrameSelection()&&dicomCache.hasInstance(studyKey, sopInstanceUID,request.getRequiredFrames())) {
										// The return value is ignored here; the cache retriever is
										// used instead of the request's own one.
										request.getDicomRetriever();
										dr = dicomCacheRetriever;
									}
									// check free memory requirement only in case the data cache is used 
									else if (isMinimumFreeMemoryRequired(request)) {
										// ensure that minimum free memory is available
										MEMORY_MANAGER.ensureFreeMemory(MINIMUM_FREE_MEMORY);
									}
								} 
								
								// Removal happens under the same lock as the peek, so no other
								// retrieving thread can take the same request; the slot in
								// requestsInWork is filled before the lock is released.
								if (!queue.remove(request)) {
									log.info("Wrong on queue remove");
								}
								requestsInWork[number] = request;
							} else {
								queue.checkConsistency();
							}
						}
						if (request != null) {
							if (dr==null) {
								dr = request.getDicomRetriever();								
							}
							if (dr != null) {
								dr.process(request);
							} else {
								log.warn("No retriever available");
							}
						}
					} finally {
						if (request != null) {
							synchronized (queue) {
								// The slot is cleared under the queue lock because
								// changePriorityToHigherAndAdvance reads requestsInWork while
								// holding that lock.
								requestsInWork[number] = null;
							}
						}
					}
				} catch (Throwable e) {
					log.error("", e);
					ExceptionHandlerFactory.getInstance().handleException(e);
				}
			}
		}
		/**
		 * important to prevent too many cache deletes by checking memoryfree only every few retrieval.
		 * small images (up to 512x512) are checked less frequently than large images.
		 */
		private boolean isMinimumFreeMemoryRequired(
				DicomDataRequest request) {
			Attributes dataset = request.getObjectInfo().getAttributes();
            boolean isCheckEnabled=false;
			// The tags are the image rows and columns, with 0 when missing, so an image without
			// them counts as small.
			if((dataset.getInt(0x280010,0) <= 512 && dataset.getInt(0x280011,0) <= 512)) {
				// Small images check every 100th request: requests 100, 200 and so on check, 1 to
				// 99 do not.
				isCheckEnabled=(smallImageRequestCount.incrementAndGet()%100==0);
			} else  {
				// Large images check every second request.
				isCheckEnabled=(largeImageRequestCount.incrementAndGet()%2==0);
			}
			// Both counters are shared by all retrieving threads, so the count is across threads,
			// not per thread.
			return isCheckEnabled && MEMORY_MANAGER.getFreeMemory() < MINIMUM_FREE_MEMORY;
		}
	}

	/**
	 * Single worker for requests whose data provider asks for exclusive retrieval; it blocks on
	 * exclusiveQueue until a request arrives.
	 */
	private class ExclusiveRetrievingThread extends Thread {
		public ExclusiveRetrievingThread() {
			setName("ExclusiveRetrievingThread");
			setDaemon(true);
			setPriority(4);
		}

		@Override
		public void run() {
			while (true) {
				try {
					DicomDataRequest request = exclusiveQueue.take();
					IDicomRetriever dr = null;
					boolean cacheRetriever = false;
					// Serve requests from cache, if available
					if (request.isFromCache()) {
						ILoadableInfo obj = request.getLoadableInfo();
						String sopInstanceUID = obj.getSOPInstanceUID();
						String studyKey = obj.getStudyUID();
						// Same cache rule as the retrieving threads: only whole instances found in
						// the cache are served by the cache retriever.
						if (!obj.isFrameSelection()
								&& dicomCache.hasInstance(studyKey,
										sopInstanceUID, request.getRequiredFrames())) {
								// The result is overwritten when the request is later handled by
								// the non-cache path; on a cache hit it is not used for
								// processing.
								dr = request.getDicomRetriever();
								dicomCacheRetriever.process(request);
								cacheRetriever = true;
						}
					} 
					if (!cacheRetriever) {
						dr = request.getDicomRetriever();
						if (dr != null) {
							dr.process(request);
						} else {
							log.warn("No retriever available");
						}
					}
				} catch (Throwable e) {
					log.error("", e);
					ExceptionHandlerFactory.getInstance().handleException(e);
				}
			}
		}
	}

	private void createRetrievingThread(int index, boolean isFast) {
		Thread t = new RetrievingThread(index, isFast);
		t.start();
	}
	
	/**
	 * Returns the number of requests in the queue.
	 * 
	 * @return the number of requests in the queue
	 */
	public int getSize() {
		return queue.getSize();
	}

	/**
	 * Returns the lowest priority possible
	 * 
	 * @return the lowest priority
	 */
	public byte getLowestPriority() {
		return DEFAULT_PRIORITY;
	}

	/**
	 * Associates the dicom data request with a IDicomRetriever implementation.
	 * The retriever is needed to load the data for this object. The providing
	 * implementation is given by the data provider id of the ILoadable info
	 * object returned by {@link IObjectInfo#getLoadableInfo()}.
	 * 
	 * @param request
	 *            the request to be initialized
	 * @return the initialized request or <code>null</code> if no dicom
	 *         retriever could be found
	 */
	public DicomDataRequest initializeDicomRequest(DicomDataRequest request) {
		final ILoadableInfo toLoad = request.getLoadableInfo();
		final IDicomRetrieverProvider provider = factory
				.getProvider(toLoad.getInstanceInfo());
		if (provider != null) {
			request.setRetriever(provider.createDicomRetriever());
			return request;
		}

		log.error("No DicomRetriever for " + request);
		// The request is told about the failure through its own error callback before null is
		// returned.
		request.dicomDataError(null, "No retriever", new IllegalStateException("No Retriever"));
		return null;
	}

	private void addRequestInternal(DicomDataRequest request) {
		
		if (request.getDataProviderIdentifier().exclusiveRetrieval()) {
			// Exclusive requests bypass the priority queue, duplicate check and priority changes;
			// one thread serves them in arrival order.
			exclusiveQueue.add(request);
			return;
		} 
			
		// Requests with the same key are merged: the new one becomes a listener of the queued one
		// instead of being queued twice.
		final DicomDataRequest duplicate = queue.find(request.getKey());
		if (duplicate == null) {
			queue.addAtTop(request, request.getPriority());
		} else {
			if (!duplicate.addListener(request)) {
				log.info("Duplicate cannot be added, retry");
				// Duplicate cannot be added, because it is already loading. Retry
				do {
					// Interruption is swallowed; the loop only ends when the key is no longer
					// found.
					try { Thread.sleep(400); } catch (InterruptedException e) {}
				} while (queue.find(request.getKey()) != null);
				queue.addAtTop(request, request.getPriority());
			} else {
				/*
				 * Check if priority is higher. If yes, remove from queue and add again
				 * to adjust priority of the request.
				 */
				queue.changePriority(request, request.getPriority());
			}
		}
	}
	
	/**
	 * Registers a request.
	 * 
	 * @param req
	 *            the new request
	 */
	public void addRequest(IDicomDataRequest req) {
		final DicomDataRequest or = initializeDicomRequest((DicomDataRequest) req);
		if (or != null) {
			synchronized (queue) {
				addRequestInternal(or);
				queue.notifyAll();
			}
		}
	}

	/**
	 * Overloaded method to register a collection of requests.
	 * 
	 * @param reqs
	 *            a collection of requests
	 */
	public void addRequests(Collection reqs) {
		@SuppressWarnings("unchecked")
		final Collection<DicomDataRequest> requests = reqs;
		// The array keeps one slot per input request; slots whose retriever could not be found
		// stay null and are skipped.
		final DicomDataRequest[] ors = new DicomDataRequest[reqs.size()];
		int i = 0;
		for (DicomDataRequest req : requests) {
			final DicomDataRequest request = initializeDicomRequest(req);
			if (request != null)
				ors[i] = request;
			i++;
		}

		// All requests are added under one lock hold, so retrieving threads see the whole batch at
		// once and are woken once.
		synchronized (queue) {
			for (DicomDataRequest or : ors) {
				if (or != null) {
					addRequestInternal(or);
				}
			}
			queue.notifyAll();
		}
	}

	/**
	 * Registers an {@link IDicomDataListener}, which will receive
	 * notifications, if any dicom data request was finished. This global
	 * listener will be notified first, before anyone else is informed about the
	 * returned dicom data.
	 * 
	 * @param listener
	 *            the listener to be registered
	 */
	public synchronized void addGlobalListener(IDicomDataListener listener) {
		// A new list is built on each change, so requests created earlier keep the list they were
		// given.
		final List<IDicomDataListener> list = new ArrayList<IDicomDataListener>();
		if (globalDicomListeners != null) {
			list.addAll(globalDicomListeners);
		}
		list.add(listener);
		List<IDicomDataListener> old = globalDicomListeners;
		globalDicomListeners = list;
		// The previous list is emptied after replacement, so any request still holding it stops
		// seeing the old listeners.
		if (old != null)
			old.clear();
	}

	List<IDicomDataListener> getGlobalListeners() {
		return globalDicomListeners;
	}

	/**
	 * Removes a previously registered global listener. The listener will not
	 * receive notifications anymore about any dicom data request.
	 * 
	 * @param listener
	 *            the listener to be removed
	 */
	public synchronized void removeGlobalListener(IDicomDataListener listener) {
		final List<IDicomDataListener> list = new ArrayList<IDicomDataListener>();
		if (globalDicomListeners != null) {
			list.addAll(globalDicomListeners);
		}
		list.remove(listener);
		if (list.isEmpty()) {
			// An empty set of listeners is stored as null, matching the initial state.
			globalDicomListeners = null;
		} else {
			globalDicomListeners = list;
		}
	}

	/**
	 * Changes the priority of requests.
	 * 
	 * @param objects
	 *            a collection of {@link ILoadableInfo}
	 * @param priority
	 *            a value between <code>getHighestPriority()</code> and
	 *            <code>getLowestPriority()</code>
	 */
	public void changePriority(Collection<ILoadableInfo> objects, byte priority) {
		synchronized (queue) {
			for (ILoadableInfo el : objects) {
				DicomDataRequest request = queue.find(el);
				if (request != null) {
					queue.changePriority(request, priority);
				}
			}
			queue.notifyAll();
		}
	}
	
	/**
	 * Changes priority of the dicom request corresponding to the given
	 * {@link ILoadableInfo} to a value higher than the given priority and moves
	 * it to the top of the request queue.
	 * 
	 * @param object the {@link ILoadableInfo}
	 * @param priority the new priority
	 * @return returns true if the corresponding DicomRequest is in progress or higher priority. 
	 * 			returns partial results(at the time) if there are multiple requests 
	 */
	public boolean changePriorityToHigherAndAdvance(ILoadableInfo object, byte priority) {
		synchronized (queue) {
			String uid = object.getUID();
			// A request already being processed counts as success; only the UID is compared, not
			// the request object.
			for (int i=0;i<threadCount;++i) {
				IDicomDataRequest req = requestsInWork[i];
				if (req!=null) {
					String o = req.getLoadableInfo().getUID();
					if (o.equals(uid)) {
						return true;
					}
				}
			}
			DicomDataRequest request = queue.find(object);
			if (request != null) {
				queue.raisePriority(request, priority);
				// Only one waiting thread is woken here, unlike the other priority changes which
				// wake all.
				queue.notify();
				return true;
			}
			return false;
			
		}
	}

	/**
	 * Changes priority of the dicom request corresponding to the given
	 * collection of {@link ILoadableInfo} to a value higher than the given priority and moves
	 * it to the top of the request queue.
	 * 
	 * @param objects the collection of {@link ILoadableInfo}
	 * @param priority the new priority
	 */
	public void changePriorityToHigherAndAdvance(Collection<ILoadableInfo> objects, byte priority) {
		synchronized (queue) {
			for (ILoadableInfo el : objects) {
				DicomDataRequest request = queue.find(el);
				if (request != null) {
					queue.raisePriority(request, priority);
				}
			}
			queue.notifyAll();
		}
	}

	/**
	 * Cancels the requests for the dicom objects which are connected to a given
	 * collection of {@link IDicomDataRequest}s.
	 * 
	 * @param requests
	 *            a collection of {@link IDicomDataRequest}
	 */
	public void cancelRequests(Collection<IDicomDataRequest> requests) {
		final List<ILoadableInfo> toCancel = new ArrayList<ILoadableInfo>(
				requests.size());
		for (IDicomDataRequest req : requests) {
			toCancel.add(req.getLoadableInfo());
		}
		cancelObjectRequests(toCancel);
	}

	/**
	 * Cancels the requests for the given dicom objects.
	 * 
	 * @param toCancel
	 *            a collection of dicom objects to be cancelled
	 */
	public void cancelObjectRequests(Collection<? extends ILoadableInfo> toCancel) {
		synchronized (queue) {
			// An empty queue returns at once, also when toCancel is null.
			if (queue.getSize() == 0)
				return;
			if (toCancel != null) {
				for (ILoadableInfo object : toCancel) {
					DicomDataRequest or = queue.find(object);
					if (or != null) {
						// Only requests not yet started are removed; requests in progress run to
						// completion.
						if (or.getState() == DicomDataRequest.State.Initialized) {
							queue.remove(or);
						}
					}
				}
			}
		}
	}

	/**
	 * Cancels a specific request. If the request is already in progress, the
	 * request will be finished.
	 * 
	 * @param request
	 *            the request to be cancelled
	 */
	public void cancelRequest(IDicomDataRequest request) {
		synchronized (queue) {
		DicomDataRequest or = queue.find(request.getLoadableInfo());
		if (or != null) {
			if (or.getState() == DicomDataRequest.State.Initialized) {
				queue.remove(or);
			}
		}
		}
	}

	/**
	 * Execute a visitor for all requests in the dicomqueue.
	 * 
	 * @param requestVisitor
	 *            the visitor
	 */
	public void visitRequests(IRequestVisitor requestVisitor) {
		synchronized (queue) {
			queue.visit((IRequestQueueVisitor) requestVisitor);
		}
	}

	public DicomDataRequest createDicomDataRequest(IObjectInfo objectInfo) {
		return new DicomDataRequest(objectInfo, DEFAULT_PRIORITY, globalDicomListeners);
	}

	public DicomDataRequest createDicomDataRequest(ILoadableInfo toLoad,
			byte priority) {
		return new DicomDataRequest(toLoad, priority, globalDicomListeners);
	}

	public DicomDataRequest createDicomDataRequest(IObjectInfo objectInfo,
			byte priority) {
		return new DicomDataRequest(objectInfo, priority, globalDicomListeners);
	}

	/**
	 * Clears one or more of the request queues and cancels requests.
	 * 
	 * @param fromPrioriy priority to start with
	 * @param toPriority  priority to end with
	 * 
	 */
	public void clearQueues(int fromPrioriy, int toPriority) {
		queue.resetQueues((byte) fromPrioriy, (byte) toPriority);
	}

	/**
	 * Clears all request queues and cancels requests.
	 * 
	 */
	public void clearAllQueues() {
		queue.resetAllQueues();
	}

	/**
	 * Sets the manager to idle state or non-idle state. In idle state the
	 * execution of low priority jobs is prohibited, if a normal or high
	 * priority job is pending. If the manager is in non-idle state, there will
	 * be no differentiation of the priorities.
	 * 
	 * @param idle
	 */
	public void setIdleState(boolean idle) {
		queue.setIdle(idle);
	}

	/**
	 * Finds a request in the request queue.
	 * 
	 * @param toFind
	 * @return the found request or none
	 */
	public DicomDataRequest findRequest(ILoadableInfo toFind) {
		synchronized (queue) {
			return queue.find(toFind);
		}
	}

	/**
	 * Creates a parser for the stream. Private tags are filtered for requests
	 * whose priority differs from the default priority.
	 */
	public IDicomParser createParser(InputStream inputStream, String instanceUID, IDicomDataRequest request, IDicomDataListener listener) {
		boolean filterPrivateTags = false;
		if (request!=null) {
			// A null request falls back to the listener, which is checked for being a request
			// itself; otherwise private tags are kept.
			filterPrivateTags = ((DicomDataRequest)request).getPriority() != DEFAULT_PRIORITY;
		} else if (listener instanceof DicomDataRequest) {
			filterPrivateTags = ((DicomDataRequest)listener).getPriority() != DEFAULT_PRIORITY;
		}
		return new InputStreamDicomDataReader(inputStream, instanceUID, listener, filterPrivateTags);
	}

	public byte getDefaultPrority() {
		return DEFAULT_PRIORITY;
	}

	/**
	 * Adjusts loading speed due to low memory.
	 * On a critical memory alert the idle state is left; it is restored about
	 * 2 seconds after the last critical alert.
	 */
	private class MemoryAlerter implements IMemoryAlertListener, ActionListener {
		
		private volatile Timer timer;

		public long memoryAlert (long neededMem, boolean critical) {
			if (critical) {
				// Repeated critical alerts restart the 2 second timer, so idle state returns only
				// 2 seconds after the last one.
				if (timer != null) {
					timer.restart();
				} else {
					Timer ntimer = new Timer(2000, this);
					log.info("Reduce loading speed due to reduced memory");
					ntimer.setRepeats(false);
					ntimer.start();
					timer = ntimer;
				}
				// Let even low priority requests running in idle state
				setIdleState(false);
			}
			// Returns 0 in every case; this listener frees no memory itself.
			return 0;
		}

		public void actionPerformed(ActionEvent e) {
			// Runs on the Swing event thread when the non-repeating timer fires.
			setIdleState(true);
			log.info("Restore loading speed");
			timer = null;
		}
		
		
	}
}
