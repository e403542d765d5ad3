/*
 * Gives callers access to a split-and-sort runtime they can query.
 */
package com.renvorio.pacs.impaxee.splitsort.model;

public interface ISplitAndSortRuntimeProvider {
	
	public ISplitAndSortRuntime getSplitAndSortRuntime();

}
