package com.renvorio.pacs.event;

/**
 * Defers a runnable to be run later.
 */
public interface IRunnableInvocator {

	/**
	 * A runnable which will be called on a later time
	 */
	void invokeLater(Runnable runnable);
}
