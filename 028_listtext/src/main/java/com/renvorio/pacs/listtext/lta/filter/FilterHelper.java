package com.renvorio.pacs.listtext.lta.filter;

import com.renvorio.pacs.data.shared.filter.IFilter;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.listtext.lta.search.ISearchHandler;
import com.renvorio.pacs.listtext.lta.search.ISearchThread;
import com.renvorio.pacs.listtext.lta.search.SearchHandler;
import com.renvorio.pacs.listtext.lta.search.SearchHandlerListener;
import com.renvorio.pacs.listtext.lta.search.SearchThread;
import com.renvorio.pacs.logging.ALogger;

import java.util.List;

/**
 * removes the overhead of using SearchHandler directly if you need the results
 * in a synchronous manner.
 */
public class FilterHelper {

	/**
	 * Blocking wrappers around SearchHandler for callers that need results synchronously.
	 */
	private static final ALogger log = ALogger.getLogger(FilterHelper.class);

	/**
	 * Start the search immediately, the method waits for completion
	 * 
	 * @param mod
	 * @param source
	 * @param shl
	 */
	public static void performSyncSearch(final IFilter mod, final IDataInfoSource source,
			final SearchHandlerListener shl) {
		SearchHandler handler = new SearchHandler();
		handler.addDataInfoSource(source);
		// The false argument is what the doc above describes as waiting for completion; this
		// variant passes results only to the caller's listener.
		handler.search(mod, shl, false);
	}

	/**
	 * Start the search immediately, the method blocks caller's thread until the
	 * search is completed.
	 * 
	 * @param filter
	 * @param source
	 * 
	 * @return filter result, null if filter failed.
	 */
	public static IDataInfo performSyncSearch(final IPersistantFilter filter, final IDataInfoSource source) {
		SearchHandler handler = new SearchHandler();
		handler.addDataInfoSource(source);
		MySearchListener shl = new MySearchListener();
		// The returned root is whatever the last searchSuccess delivered, and stays null if no
		// success was reported.
		handler.search(filter, shl, false);
		return shl.getRoot();
	}

	/**
	 * Start the search immediately, the method blocks caller's thread until the
	 * search is completed.
	 * 
	 * @param filter
	 * @param sources
	 * 
	 * @return filter result, null if filter failed.
	 */
	public static IDataInfo performSyncSearch(final IPersistantFilter filter, final List<? extends IDataInfoSource> sources) {
		SearchHandler handler = new SearchHandler();
		
		for (IDataInfoSource el : sources) {
			handler.addDataInfoSource(el);
		}
		
		MySearchListener shl = new MySearchListener();	
		// Runs the search thread's body on the caller's thread, so the result is ready when run()
		// returns.
		SearchThread st = new SearchThread(handler, sources, filter, shl, "DesktopIntegration");
		st.run();
		
		// Any reported failure discards the result, even if some sources succeeded.
		return (shl.isFailure()) ? null : st.getResult();
	}
	
	/**
	 * Records the last successful result root and whether any source failed.
	 */
	private static class MySearchListener implements SearchHandlerListener {

		private IDataInfo root = null;
		private boolean isFailure;

		public IDataInfo getRoot() {
			return root;
		}

		boolean isFailure() {
			return isFailure;
		}

		@Override
		public void searchFailure(ISearchHandler sh, ISearchThread st, IDataInfoSource dataInfoSource, Throwable t) {
			log.error("Filter search failed", t);
			isFailure = true;
		}

		@Override
		public void searchFinished(ISearchHandler sh, ISearchThread st) {
		}

		@Override
		public void searchStarted(ISearchHandler sh, ISearchThread st) {
		}

		@Override
		public void searchSuccess(ISearchHandler sh, ISearchThread st, IDataInfoSource dataInfoSource,
				IDataInfo resultRoot) {
			root = resultRoot;
		}
	}

}
