/*
 * Contract for the pluggable dispatcher that takes events and task groups from the engine, plus
 * counters and state that are read for debugging.
 */
package com.renvorio.pacs.event;

import com.renvorio.pacs.event.internal.Event;
import com.renvorio.pacs.event.internal.task.TaskGroup;

public interface IEventDispatcher {
	String EXT_PT = "com.renvorio.pacs.event.EventDispatcher";

	void send(Event event);
	
	/**
	 * Throws InterruptedException if interrupted while waiting.
	 */
	void send(TaskGroup task) throws InterruptedException;
	
	int dbgGetFlushState();
	int dbgGetStreamState();
	int dbgGetExclusiveState();
	
	int dbgGetVirtualParallelQueueDepth();
	int dbgGetExpandedTasksQueueDepth();
	
	long dbgGetPutCount();	
	long dbgGetTakeCount();
	
	String dbgDetailedIndo(String pre);
	
	int dbgGetThreadsCount();
	
	int dbgGetFirstLevelExtSyncCount();
}
