package com.renvorio.pacs.listtext.lta.util.referencedobject;

import java.util.List;

/**
 * Asynchronous or synchronous retrieval of referenced objects. Call run() before reading the
 * result.
 */
public interface IReferencedObjectRetriever {
	boolean isRunning();

	void cancel();
	
	List<ReferencedObject> getResult();
	
	/** 
	 * @return The count of the total referenced objects, not valid until retrieval succeeded.
	 */
	int getTotalReferencedObjectCount();
	
	/** when the {@link #getResult()} return an empty list query this method 
	 * @return the exception occured or null if no exception occured
	 */
	Exception getLastException();
	
	void run();
}
