package com.renvorio.pacs.event.dispatch.exp;

import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.ListenerSynchronization;
import com.renvorio.pacs.event.context.EventPropagatedContextManager;
import com.renvorio.pacs.event.internal.Event;
import com.renvorio.pacs.event.internal.Transfer;
import com.renvorio.pacs.event.internal.debug.DebugStreamFactory;
import com.renvorio.pacs.event.internal.debug.IDebugStream;
import com.renvorio.pacs.event.internal.debug.ThreadLocalDebugStream;
import com.renvorio.pacs.event.internal.processor.ProcessorFrame;
import com.renvorio.pacs.event.internal.task.Task;
import com.renvorio.pacs.event.internal.task.TaskCache;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.ExceptionDialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class TaskProcessor extends InteruptableThread {

	private final static ALogger LOGGER = ALogger.getLogger(TaskProcessor.class);
	private final static boolean DEBUG = DebugStreamFactory.isDebugEnabled();
	
	private IDebugStream dbgStream;
	
	private static final TaskCache taskCache = TaskCache.instance();
	
	protected final BlockingQueue<Task> src; 				// we want to retrieve work from here, thread safe
	protected final StackSet set;						// our stackSet
	protected final List<StackSet> stack; 				// all available stackSets
	
	protected final List<ProcessorFrame> frames = new ArrayList<>(); 

	protected Event eventHistory = null;				// info used for context
	protected IEventListener senderHistory = null;

	protected boolean framesDirty = false;						// have entries in frames been used
	protected long dbgTakeCount = 0; 					// for debug purpose we count how often we took successfully elements from queue

	private Task task;

	private boolean listenerSyncAcquired;

	private ListenerSynchronization liSync;

	
	public TaskProcessor(String nr, BlockingQueue<Task> src, StackSet set, List<StackSet> stack) {
		this.setName("TaskProcessor " + nr);
		this.src = src;
		this.set = set;
		this.stack = stack;
	}
	
	@Override
	public void run() {
		if (DEBUG) {
			dbgStream = ThreadLocalDebugStream.get();
		}
		while (isRunning()) {
			fetchNextTask();
		}
	}	

	public boolean fetchNextTask() {
		// Any Throwable, including Errors, is caught so one failing listener does not end this
		// thread's loop; the finally block still returns every permit for a task that was fetched.
		try { // we do not want to swallow exceptions in event listeners and stop processing of events
			// Per-task state is reset first so the finally block never acts on the previous task
			// if poll or take fails.
			task = null;
			liSync = null;
			listenerSyncAcquired = false;
            
			// fetch a new event
			task = src.poll();
			if (task == null) {
				if (DEBUG) {
					dbgStream.debug("Writing back cache (as Task queue is empty)");
				}
				// Only an empty queue triggers the write-back, so cached flush/ordered permits are
				// returned before this thread may block in take(); while tasks keep arriving they
				// stay batched in the local frames.
				writeBackCache(); // return what we have to exclusive semaphores
				task = src.take();
			}
			
			dbgTakeCount++;
			
			eventHistory = task.e;
			senderHistory = task.l;			
			
			// Accept sender local context from event
			if (task.e.senderLocalContext != null) {
				// Push local context of the event
				EventPropagatedContextManager.create().putAll(task.e.senderLocalContext);
			}

			liSync = (ListenerSynchronization) task.l.getSync();
			
			if (DEBUG) {
				dbgStream.fdebug("*************\n"
						+ "PROCESSING task: %s, listener synchronization: %s", task, liSync);
			}
			
			if(liSync != null) {
				listenerSyncAcquired = liSync.checkBypass(task.e); // acquires semaphore
				if (DEBUG) {
					dbgStream.sdebug("Listener synchronization lock acquired: %s", listenerSyncAcquired);
				}
			}
			
			// Runs on this thread; nested events it posts may deepen the stack, which the finally
			// block accounts for.
			task.l.handleEvent(task.e); // yeah finally we can process it
		} catch (Throwable unhandledThrowable) {
			LOGGER.error("Exception in TaskProcessor:\n", unhandledThrowable);			
			if (task != null) {
				LOGGER.error(task.toString());
				LOGGER.error(task.e.toString());
			}
			
			ExceptionDialogUtils.displayExceptionToUser(unhandledThrowable);
		} finally {
			if (task != null) {
				EventPropagatedContextManager.disposeContext();
				// check if we need to add frames as we potentially pushed nested events all the way to the top
				if (frames.size() < stack.size()) {
					synchronized (stack) { // we can't allow add to frames while a copy on write is done
						while (frames.size() < stack.size()) {
							frames.add(new ProcessorFrame(stack.get(frames.size()).virtualParallelTasks));
						}
					}
				}
				
				eventHistory = null; // invalidate variables
				senderHistory = null;
				int eventStackDepth = task.e.stackDepth;
				
				// The sync is read again from the listener because the catch path may have left
				// liSync null or stale if the failure came before the first lookup.
				liSync = (ListenerSynchronization) task.l.getSync();
				if (liSync != null) { // see if any listeners are waiting
					// Waiting listeners are released before our own liSync permit is returned, so
					// they are queued against the current frames while this thread still holds the
					// permit.
					liSync.releaseTask(frames, eventStackDepth);
				}
				
				// we return listener syncSem if we have acquired it
				if(listenerSyncAcquired){
					int dbgLiSyncSemCount = liSync.release(); // sequential
					// yeah now we can finally continue with our exclusive listener
					if (DEBUG) {
						dbgStream.sdebug("Released permit from liSyncSem [%s]", dbgLiSyncSemCount);
					}
				}

				// every streamed event holds lock on it's own ability to transmit data
				if (task.e.transfer == Transfer.STREAMED) { // return streamSem count
					int dbgStreamSemCount = stack.get(eventStackDepth).streamSem.V();
					if (DEBUG) {
						dbgStream.sdebug("Released permit from StackSet[%s].streamSem [%s]", eventStackDepth, dbgStreamSemCount);
					}						
				}

				// if event was posted synchronously we may release the permit now
				if (task.e.syncSem != null) { // return semCount
					int dbgSyncSemCount = task.e.syncSem.V();
					if (DEBUG) {
						dbgStream.sdebug("Released permit from syncSem [%s]", dbgSyncSemCount);
					}
				}

				// now we store in local frame that we did land at StackSet.orderedSem and StackSet.flushSem
				frames.get(eventStackDepth).flushSemLocalCount++;
				if (DEBUG) {
					dbgStream.sdebug("Increased ProcessorFrame[%s].flushSemLocalCount [%s]", eventStackDepth, frames.get(eventStackDepth).flushSemLocalCount);
				}

				// References are cleared before the Task goes back to the shared cache so a reused
				// instance carries nothing from this event.
				task.e = null;
				task.l = null;
				taskCache.putTask(task);
				
				// Marks that some frame may hold a nonzero local count for the next
				// writeBackCache.
				framesDirty = true;			
			}
		}
		// Always true, even when the task failed.
		return true;
	}

	public void writeBackCache() {
		// Each nonzero local count is released on both flushSem and orderedSem of the same
		// StackSet; e.g. a count of 3 at depth 1 gives V(3) on both of stack.get(1)'s semaphores
		// and resets the frame to 0.
		if (framesDirty) { // we are requested to return any semaphore we have cached for the current StackDepth after processing a task
			int size = frames.size();
			for (int i = 0; i < size; i++) {
				ProcessorFrame frame = frames.get(i);
				if (frame.flushSemLocalCount != 0) {
					StackSet stackset = stack.get(i);
					int dbgFlushSemCount = stackset.flushSem.V(frame.flushSemLocalCount);
					int dbgOrderedSemCount = stackset.orderedSem.V(frame.flushSemLocalCount);
					if (DEBUG) {
						dbgStream.sdebug("Write back: Released permits from StackSet[%s].flushSemCount [%s]", i, dbgFlushSemCount);
						dbgStream.sdebug("Write back: Released permits from StackSet[%s].orderedSemCount [%s]", i, dbgOrderedSemCount);
					}
					frame.flushSemLocalCount = 0;
				}
			}
			framesDirty = false;
		}
	}

	// !!! fields have to be either final or thread safe	
	public int getStackDepth() {
		return set.getStackDepth();
	}


	public long getTakeCount() {
		return dbgTakeCount;
	}

	/**
	 * Read from other threads without synchronization, so the value seen may be stale.
	 */
	public Event getCurrentEvent() {
		return eventHistory;
	}

}
