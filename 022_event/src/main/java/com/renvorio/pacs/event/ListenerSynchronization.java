package com.renvorio.pacs.event;

import com.renvorio.pacs.event.internal.Transfer;
import com.renvorio.pacs.event.internal.debug.DebugStreamFactory;
import com.renvorio.pacs.event.internal.debug.IDebugStream;
import com.renvorio.pacs.event.internal.debug.ThreadLocalDebugStream;
import com.renvorio.pacs.event.internal.processor.ProcessorFrame;
import com.renvorio.pacs.event.internal.task.Task;
import com.renvorio.pacs.event.internal.task.TaskCache;
import com.renvorio.pacs.event.internal.tools.EventEngineSemaphore;
import com.renvorio.pacs.logging.ALogger;

import java.util.List;

/**
 * The listener synchronization keeps the order in which events from one source
 * are handled. Tasks that arrive while a stack level is busy are buffered as
 * follow-up tasks and are only handed to the task queue once the previous task
 * of that level has been released.
 */
public class ListenerSynchronization implements IListenerSynchronization {

	private static final ALogger LOGGER = ALogger.getLogger(ListenerSynchronization.class);
	private static final LiSyncLevel[] EMPTY_LI_SYNC_LEVEL = new LiSyncLevel[0];
	private static final boolean DEBUG = DebugStreamFactory.isDebugEnabled();
	private static final TaskCache taskCache = TaskCache.instance();

	private final EventEngineSemaphore sem = new EventEngineSemaphore(1, 1);
	//holds the thread object that acquired the semaphore during an ongoing event transaction
	private volatile Thread semThread;

	// one buffer per stack depth
	private LiSyncLevel[] liLevels = EMPTY_LI_SYNC_LEVEL;
	// number of tasks currently held in the buffers
	private int counter = 0;
	private final Object sync = new Object();
	//holds for the current event transaction a single event that may bypass the listener synchronizer
	protected IEvent bypass = null;

	/**
	 * Buffer of follow-up tasks for a single stack depth, organized as a queue with head and tail.
	 */
	public static class LiSyncLevel {
		// each stack level has its own semaphore
		protected EventEngineSemaphore sem = new EventEngineSemaphore(1, 1);

		//queue of so-far unprocessed follow-up tasks
		public Task tail = null;
		public Task head = null;

		// indicates that the level semaphore was acquired and has to be released when the buffer is empty
		public boolean markUnlock = false;

		// give each LiSyncLevel an own number, to debug easier
		public int myNr = nr++;
		private static int nr = 0;

		@Override
		public String toString() {
			return "LI " + myNr;
		}
	}

	/**
	 * Grows the array to level + 1 entries and keeps the existing levels, so their semaphores and
	 * buffered tasks survive. For example, asking for level 3 on an empty array creates four fresh
	 * levels.
	 */
	private LiSyncLevel getLevel(int level) {

		// grow the level array on demand
		if (liLevels.length <= level) {

			LiSyncLevel[] newLiLevels = new LiSyncLevel[level + 1];

			for (int i = 0; i < liLevels.length; i++) {
				newLiLevels[i] = liLevels[i];
			}

			for (int i = liLevels.length; i < newLiLevels.length; i++) {
				newLiLevels[i] = new LiSyncLevel();
			}
			liLevels = newLiLevels;
		}

		return liLevels[level];
	}

	public EventEngineSemaphore getInProgress(int level) {
		return getLevel(level).sem;
	}

	/**
	 * add a task as follow up task. The task is only buffered if the semaphore of its
	 * stack level is not available. If the semaphore could be acquired, the level is
	 * marked for unlocking and the task is not buffered.
	 * 
	 * @param task a task that could not be added to the TaskQueue because the stack frame was locked
	 * @return true, if the task was added as follow up task, otherwise false
	 */
	public boolean assignFollowUp(Task task) {

		synchronized (sync) {

			// The one event allowed to bypass is never buffered. Returning false makes the caller
			// hand it on directly.
			if (bypass == task.e) {
				if (DEBUG) {
					getDebugStream().fdebug("LiSync", "Did not assign task as follow-up task as it is allowed to bypass; \n task: %s \n liSync: %s", task, this);
				}
				return false;
			}
			LiSyncLevel li = getLevel(task.e.stackDepth);

			// A free level semaphore means nothing of this level is in progress, so the task is
			// not buffered. markUnlock makes releaseTask give the permit back once this level's
			// buffer is empty.
			if (li.sem.P_nonBlocking()) {
				li.markUnlock = true;
				if (DEBUG) {
					getDebugStream().fdebug("LiSync", "Did not assign task as follow-up task as LiSyncLevel sem was acquired; \n task: %s \n liSync: %s", task, this);
				}
				return false;
			}
			// An empty queue is marked by head == null. Appending at the tail keeps the tasks in
			// arrival order.
			if (li.head == null) {
				li.tail = task;
				li.head = task;
				counter++;
			} else {
				li.tail.followUp = task;
				li.tail = task;
				counter++;
			}
			if (DEBUG) {
				getDebugStream().fdebug("LiSync", "Assigned task as follow-up task in LiSyncLevel buffer;\n task: %s \n liSync: %s", task, this);
			}
		}

		// if the buffer gets too long, pause the calling thread briefly
		if (counter > 100) {
			// Back-pressure on the caller: above 100 buffered tasks it yields. Above 200 it sleeps
			// at most three times 10 ms. An interrupt is only logged and the pause goes on.
			Thread.yield();
			for (int maxWait = 3; counter > 200 && maxWait > 0; maxWait--) {
				try {
					Thread.sleep(10L);
				} catch (InterruptedException ex) {
					LOGGER.warn("Thread was interrupted while pausing because of full LiSyncLevel buffer");
				}
			}
		}
		return true;
	}

	/**
	 * release the next task of the given stack level to its task queue.
	 * Buffered PROGRESS tasks with the same event id are dropped, so only the
	 * latest of them is transferred.
	 * 
	 * @param frames the processor frames
	 * @param stackDepth the stack level to release
	 * @return number of dropped progress events
	 */
	synchronized public int releaseTask(List<ProcessorFrame> frames, int stackDepth) {
		if(DEBUG) {
			getDebugStream().fdebug("LiSync", "Listener Synchronization BEFORE releaseTask(): \n %s", this);
		}
		
		int progressEventsReleased = 0;
		Task candidate = null;
		Task go = null, goPredeccessor = null, candidatePredeccessor = null;

		synchronized (sync) {

			LiSyncLevel li = getLevel(stackDepth);
			// The permit is given back only if assignFollowUp took it (markUnlock), so each V
			// pairs with one P.
			if (li.head == null) {
				// nothing buffered; release the level semaphore if it was acquired
				if( li.markUnlock ) {
					int dbgLiSyncLevelSemCount = getInProgress(stackDepth).V();
					li.markUnlock = false;
					
					if(DEBUG) {
						getDebugStream().sdebug("LiSync", "Did not release tasks as LiSyncLevel[%s] buffer is empty, increased LiSyncLevelSem [%s]", 
							stackDepth, dbgLiSyncLevelSemCount);
					}
				}
				
				return 0;
			}

			// now we have a list head...
			candidate = li.head;
			// The head is taken as the first candidate. li.head is then rebuilt during the scan
			// from the first task that is kept.
			go = li.head.followUp;
			counter--;

			li.head = null;

			// drop PROGRESS tasks with the same event id, keeping the latest one
			while (go != null) {
				// Only non-streamed PROGRESS candidates are collapsed. Any other candidate stops
				// the scan and is released as it is.
				if (candidate.e.action != ActionInfo.PROGRESS || candidate.e.transfer == Transfer.STREAMED) {
					break;
				}

				// A later task with the same id replaces the candidate. Example: with P1, X, P2
				// where P1 and P2 share an id, P1 is dropped, P2 is transferred, and X stays as
				// both head and tail.
				if (go.e.id == candidate.e.id) {
					// A waiter on the dropped event's syncSem is released, because the event will
					// never be handled.
					if (candidate.e.syncSem != null) {
						candidate.e.syncSem.V();
					}
					frames.get(candidate.e.stackDepth).flushSemLocalCount++;
					progressEventsReleased++;
					if (DEBUG) {
						getDebugStream().fdebug("LiSync", "Dropped task for PROGRESS event from LiSyncLevel buffer; Dropped task: %s", candidate);
					}
					if (candidatePredeccessor != null) {
						// Here candidatePredeccessor.followUp is the candidate, so skipping one
						// link removes it from the chain.
						candidatePredeccessor.followUp = candidatePredeccessor.followUp.followUp;
					}
					taskCache.putTask(candidate);
					candidate = go;
					candidatePredeccessor = goPredeccessor;

					counter--;

					go = go.followUp;
				} else {
					goPredeccessor = go;
					if (li.head == null) {
						li.head = go;
					}
					go = go.followUp;
				}
			}// while

			// unconnect last task:
			if (candidatePredeccessor != null) {
				// This unlinks the chosen candidate. The tail falls back to its predecessor, and
				// if no task was kept, the head becomes the candidate's successor.
				candidatePredeccessor.followUp = candidate.followUp;
			}
			if (candidate == li.tail) {
				li.tail = candidatePredeccessor;
			}
			if (li.head == null) {
				li.head = candidate.followUp;
			}
			candidate.followUp = null;
		}// sync

		if (candidate == null) {
			return 0;
		}

		// retry until the task has been put into the task queue
		boolean hasBeenPut = false;
		// This runs outside the sync lock, so assignFollowUp is not held up while put works. Every
		// Throwable is logged and put is retried at once until it succeeds.
		do {
			try {
				frames.get(candidate.e.stackDepth).src.put(candidate);
				hasBeenPut = true;
				if (DEBUG) {
					getDebugStream().fdebug("LiSync", "Transfered task from LiSyncLevel buffer to Task queue; task: %s, TaskQueue: %s", candidate, frames.get(candidate.e.stackDepth).src);
				}
			} catch (Throwable ex) {
				LOGGER.error("Error while transfering task from listener synchronization buffer to task queue", ex);
			}
		} while (!hasBeenPut);

		if(DEBUG) {
			getDebugStream().fdebug("LiSync", "Listener Synchronization AFTER releaseTask(): \n %s", this);
		}
		return progressEventsReleased;
	}// releaseTask()

	public void allowBypass(IEvent e) {
		bypass = e;
	}

	/**
	 * only if this event may not bypass the listener synchronizer, acquire the semaphore and,
	 * if necessary, wait for it.
	 * 
	 * @param e
	 * @return true if the semaphore was acquired, 
	 * 			false if this event had bypassed the thread synchronizer object
	 */
	public boolean checkBypass(IEvent e) {
		// A bypass is consumed by its first check, so a second check for the same event acquires
		// the semaphore.
		if (bypass == e) {
			bypass = null;
			return false;
		}

		boolean dbgBlockedForLiSyncSem = acquire();
		
		if(DEBUG) {
			getDebugStream().sdebug("LiSync", "Blocked for listener sync sem: %s", dbgBlockedForLiSyncSem);
		}

		return true; //"NOT bypassed" = true if sem was acquired
	}

	/**
	 * acquire the sem and remember the owning thread
	 * @return the result of the semaphore's P()
	 */
	public boolean acquire() {
		
		boolean blocked = sem.P();
		// The owner is recorded after P, so acquireReentrent can tell that this thread already
		// holds the semaphore.
		semThread = Thread.currentThread();
		return blocked;
	}

	/**
	 * acquire the sem
	 * @return true if sem can be acquired
	 */
	public boolean acquire(int timeout) {

		boolean noTimeout = sem.P(timeout);
		if ( noTimeout ) {
			semThread = Thread.currentThread(); 
		}
		return noTimeout;
	}

	/**
	 * release the sem
	 */
	public int release() {
		// The owner is cleared before V, so a thread that acquires right after V does not have its
		// record erased.
		semThread = null; 
		return sem.V();
	} 

	// returns 0 if the current thread already holds the sem, 1 if acquired, -1 on timeout
	public int acquireReentrent(int timeout) {
		// A timeout of zero or less waits without limit.
		if (Thread.currentThread() != semThread) {
			if (timeout <= 0) {
				acquire();
				return 1;
			}
			return acquire(timeout) ? 1 : -1;
		}

		return 0;
	}
	
	private IDebugStream getDebugStream() {
		return ThreadLocalDebugStream.get();
	}
	
	public int dbgGetCurrentSemCount() {
		return sem.getCurrCount();
	}
	public IEvent dbgGetBypass() {
		return bypass;
	}
	public LiSyncLevel[] dbgGetLiSyncLevel() {
		return liLevels;
	}
	/**
	 * These debug accessors look only at level 0 and create it if it is absent.
	 */
	public Task dbgGetHead() {
		return getLevel(0).head;
	}
	public Task dbgGetTail() {
		return getLevel(0).tail;
	}
	public int dbgGetLength() {
		Task go = getLevel(0).head;
		int count = 0;
		while (go != null) {
			go = go.followUp;
			count++;
		}
		return count;
	}

}
