/*
 * Lets a queue identify an entry by a key object.
 */
package com.renvorio.pacs.data.hw.manager;

@SuppressWarnings("javadoc")
public interface IQueueEntry {
	
	Object getKey();
}
