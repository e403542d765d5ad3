package com.renvorio.pacs.listtext.lta.base.worklists;

import java.util.EnumSet;

public interface INormalizedWorklistSortModel {

	/**
	 * Providers may support only some of these, as reported by getSupportedBundleSortPolicies.
	 */
	public enum BundleSortPolicy {
		TITLE_ASCENDING,
		TITLE_DESCENDING,
		TIME_ASCENDING,
		TIME_DESCENDING;
	}
	
	public EnumSet<BundleSortPolicy> getSupportedBundleSortPolicies();
	
	public BundleSortPolicy getBundleSortPolicy();

	/**
	 * @param policy 
	 * @throws IllegalArgumentException in case the provided policy is not supported.
	 * @see #getSupportedBundleSortPolicies() 
	 */
	public void setBundleSortPolicy(BundleSortPolicy policy)
			throws IllegalArgumentException;
}
