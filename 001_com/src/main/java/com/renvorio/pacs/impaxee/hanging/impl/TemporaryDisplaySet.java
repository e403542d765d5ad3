/*
 * Builds a display set from an already fetched collection by passing its frames, wrapped in a new
 * FrameContainer, and a fresh list of its loadables to the inherited init; cancelRetrieve does
 * nothing.
 */
package com.renvorio.pacs.impaxee.hanging.impl;

import com.renvorio.pacs.impaxee.data.fetcher.FetchableCollection;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.impaxee.splitsort.runtime.FrameContainer;

import java.util.ArrayList;

public class TemporaryDisplaySet extends AbstractDisplaySet {
	/**
	 * Creates a temporary display set
	 * @param data
	 */
	public TemporaryDisplaySet(FetchableCollection data, ISplitAndSortRuntime decompositionRuntime) {
		super(decompositionRuntime);
		this.init(new FrameContainer(data.getFrames()), new ArrayList(data.getLoadables()));
	}

	@Override
	public synchronized void cancelRetrieve() {
	}

}
