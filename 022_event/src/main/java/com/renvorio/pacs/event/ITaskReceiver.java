/*
 * Contract for anything that accepts a single Task through put.
 */
package com.renvorio.pacs.event;

import com.renvorio.pacs.event.internal.task.Task;

public interface ITaskReceiver {
	
	void put(Task task);
	
}
