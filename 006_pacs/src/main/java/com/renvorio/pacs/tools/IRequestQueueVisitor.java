package com.renvorio.pacs.tools;

/**
 * Visits the requests of a queue; an accepted request is taken out of the queue.
 *
 * @param <P> the type of the requests
 */
public interface IRequestQueueVisitor<P> {

	/**
	 * @return <code>true</code> if the visitor takes the request
	 */
	boolean offerRequest(P request);

	/**
	 * @return <code>false</code> to stop the visit
	 */
	boolean wantsMore();
}
