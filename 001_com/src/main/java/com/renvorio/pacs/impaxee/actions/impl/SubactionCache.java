/*
 * Returns the provider's subactions, reusing the last array until AbstractPAction.CACHING_TIMEOUT
 * milliseconds have passed since it was built. A null from the provider becomes an empty array.
 */
package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.impaxee.actions.PAction;

/**
 * This class keeps the sub actions of a compound action.
 */
public class SubactionCache {
	
	private PAction[] subActions;
	private long cacheTimestamp;


	public PAction[] getSubactions(ISubactionProvider provider) {	
		// On a cache hit the provider argument is ignored, so one cache instance serves one
		// provider.
		if (subActions != null && System.currentTimeMillis()-cacheTimestamp < AbstractPAction.CACHING_TIMEOUT) {
			return subActions;
		}

		// Clearing first means an exception from createSubactions leaves the cache empty, and the
		// next call retries.
		subActions = null;
		cacheTimestamp = 0;

		subActions = provider.createSubactions();
		
		if(subActions == null) {
			subActions = new PAction[0];
		}
		
		cacheTimestamp = System.currentTimeMillis();
		
		return subActions;
	}

	public interface ISubactionProvider {
		PAction[] createSubactions();
	}
}
