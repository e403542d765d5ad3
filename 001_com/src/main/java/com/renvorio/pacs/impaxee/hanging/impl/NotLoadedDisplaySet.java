/*
 * Display set that delays requesting its data until the first incrementLoadCount. Before that call
 * it reports no loadable items and says it is not being loaded. The first call sets the flag,
 * queues the full loadable list from the superclass with in-display priority, and then lets the
 * superclass count the load as usual.
 */
package com.renvorio.pacs.impaxee.hanging.impl;

import com.renvorio.pacs.impaxee.data.fetcher.IFetchable;
import com.renvorio.pacs.impaxee.data.fetcher.IFetcher;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.impaxee.splitsort.runtime.FrameContainer;

import java.util.Collections;
import java.util.List;

/**
 * A DisplaySet-representation whose data is only requested for loading
 * once its load count is incremented for the first time.
 */
public class NotLoadedDisplaySet extends ImpaxEEDisplaySet {

	/**
	 * Becomes true on the first incrementLoadCount and is never reset here; it gates both
	 * getLoadable and isBeingLoaded.
	 */
	private boolean loadByDefault;

	NotLoadedDisplaySet(FrameContainer fods, ISplitAndSortRuntime decompositionRuntime) {
		super(fods, decompositionRuntime);
	}

	@Override
	public void incrementLoadCount() {
		if (!loadByDefault) {
			loadByDefault = true;
			// Calls super.getLoadable() directly, so the list handed to the fetcher does not pass
			// through the empty-list override below.
			fetcher.appendData(super.getLoadable(), IFetcher.prioInDisplay);
		}
		
		super.incrementLoadCount();
	}
	
	@Override
	public boolean isBeingLoaded() {
		return loadByDefault;
	}

	@Override
	public synchronized List<IFetchable> getLoadable() {
		return loadByDefault ? super.getLoadable() : Collections.emptyList();
	}
}
