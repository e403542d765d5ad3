/*
 * Logs each per-source search failure and keeps the root handed to the latest searchSuccess call,
 * so after a search getRoot returns the result of the last source that succeeded, or null if none
 * did; start and finish events are ignored.
 */
package com.renvorio.pacs.listtext.lta.search;

import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.logging.ALogger;

public class DefaultSearchListener implements SearchHandlerListener {

	private static final ALogger log = ALogger.getLogger(DefaultSearchListener.class);
	
	private IDataInfo root = null;
	
	public IDataInfo getRoot() {
		return root;
	}
	
	@Override
	public void searchFailure(ISearchHandler searchHandler, ISearchThread searchThread, IDataInfoSource dataInfoSource, Throwable t) {
		log.error("Filter search failed", t);
	}

	@Override
	public void searchFinished(ISearchHandler searchHandler, ISearchThread searchThread) {
		// do nothing
	}

	@Override
	public void searchStarted(ISearchHandler searchHandler, ISearchThread searchThread) {
		// do nothing		
	}

	@Override
	public void searchSuccess(ISearchHandler searchHandler, ISearchThread searchThread, IDataInfoSource dataInfoSource, IDataInfo root) {
		// Each success overwrites the previous root, so results from earlier sources are not
		// combined here.
		this.root = root;
	} 
}
