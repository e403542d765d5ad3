/*
 * Runs a set of search handlers, each with its own filter, and merges their results into one root.
 * Handlers are registered first; startSearches then launches them all and counts those still
 * running. Each handler reports through its own SearchListener, and the count, a fresh
 * ProgressStateModel and the merged result are updated under the object's monitor. When the count
 * reaches zero the model is set to FINISHED and the control listener receives the merged root;
 * reset or a new start cancels the previous run.
 */
package com.renvorio.pacs.listtext.lta.util.query;

import com.renvorio.pacs.data.shared.JobState;
import com.renvorio.pacs.data.shared.filter.IFilter;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.listtext.lta.progress.ProgressStateModel;
import com.renvorio.pacs.listtext.lta.search.ISearchHandler;
import com.renvorio.pacs.listtext.lta.search.ISearchThread;
import com.renvorio.pacs.listtext.lta.search.SearchHandlerListener;

import java.util.HashMap;
import java.util.Map;

public class DataInfoQueryManager {
	private ProgressStateModel progressModel;

	/**
	 * Keyed by handler, so each handler runs once per start with one filter; re-adding a handler
	 * keeps its first filter.
	 */
	private Map<ISearchHandler, IFilter> searchHandlers = new HashMap<ISearchHandler, IFilter>();
	/**
	 * Number of registered handlers whose search has not finished yet.
	 */
	private int nRunningThreads;
	private IRootInfo result = null;
	private ISearchControlListener controlListener;

	public DataInfoQueryManager() {
		super();
		this.nRunningThreads = 0;
		this.progressModel = null;
	}

	public void addSearchHandler(ISearchHandler searchHandler, IFilter filter) {
		if (!searchHandlers.containsKey(searchHandler)) {
			searchHandlers.put(searchHandler, filter);
		}
	}

	public void removeSearchHandler(ISearchHandler searchHandler) {
		if (searchHandlers.containsKey(searchHandler)) {
			searchHandlers.remove(searchHandler);
		}
	}

	public synchronized void reset() {
		stopSearches();
		progressModel = null;
		nRunningThreads = 0;
		searchHandlers.clear();
		result = null;
	}

	public synchronized ProgressStateModel startSearches(ISearchControlListener listener, boolean async) {
		if (searchRunning()) {
			stopSearches();
		}

		// Every handler counts as running from the start, so searchRunning stays true until the
		// last one finishes.
		nRunningThreads = searchHandlers.size();
		progressModel = new ProgressStateModel("Search", null);
		result = null;
		controlListener = listener;


		if (searchHandlers.size() > 0) {	
			for (Map.Entry<ISearchHandler, IFilter> me : searchHandlers.entrySet()) {
				ISearchHandler handler = me.getKey();			
				// progressModel is assigned above before these listeners are built, so each
				// captures this run's model; each search's cancelable is added so stopSearches can
				// cancel them all.
				progressModel.addCancelable(handler.search(me.getValue(), new SearchListener(handler), async));
			}
		} else {
			// With no handlers there is nothing to wait for, so the listener gets an empty root
			// immediately.
			progressModel.setState(JobState.FINISHED);
			if (listener != null) {
				listener.searchFinished(DataInfoUtilities.createRoot());
			}
		}
		return progressModel;
	}

	public synchronized void stopSearches() {
		if (searchRunning() && progressModel != null) {
			progressModel.cancelAll();
		}
	}

	public boolean searchRunning() {
		return nRunningThreads > 0;
	}

	public IRootInfo getSearchResult() {
		return result;
	}

	private class SearchListener implements SearchHandlerListener {
		private ISearchHandler searchHandler;
		private ProgressStateModel model;

		public SearchListener(ISearchHandler searchHandler) {
			this.searchHandler = searchHandler;
			// The model current at creation marks which run this listener belongs to.
			this.model = progressModel;
		}

		@Override
		public void searchStarted(ISearchHandler sh, ISearchThread st) {
			DataInfoQueryManager.this.searchStarted(searchHandler);
		}

		@Override
		public void searchFinished(ISearchHandler sh, ISearchThread st) {
			synchronized (DataInfoQueryManager.this) {
				// A finish from an earlier run, whose model has since been replaced, is ignored so
				// it cannot change the new run's count or result.
				if (model != progressModel) {
					return;
				}
				DataInfoQueryManager.this.searchFinished(sh, st.getResult());
			}
		}

		@Override
		public void searchSuccess(ISearchHandler sh, ISearchThread st, IDataInfoSource node, IDataInfo root) {
			DataInfoQueryManager.this.searchSuccess(sh, node);
		}

		@Override
		public void searchFailure(ISearchHandler sh, ISearchThread st, IDataInfoSource node, Throwable t) {
			DataInfoQueryManager.this.searchFailure(sh, node, t);
		}
	}

	private synchronized void searchStarted(ISearchHandler searchHandler) {
		// The model becomes STARTED only while no handler has finished; the control listener is
		// still told of every start.
		if (nRunningThreads == searchHandlers.size()) {
			progressModel.setState(JobState.STARTED);
		}
		if (controlListener != null) {
			controlListener.searchStarted();
		}
	}

	private synchronized void searchSuccess(ISearchHandler searchHandler, IDataInfoSource node) {
		if (controlListener != null) {
			controlListener.searchSuccess(node);
		}
	}

	private synchronized void searchFailure(ISearchHandler searchHandler, IDataInfoSource node, Throwable t) {
		if (controlListener != null) {
			controlListener.searchFailure(node, t);
		}
	}

	private synchronized void searchFinished(ISearchHandler searchHandler, IRootInfo root) {
		nRunningThreads--;
		// Fraction of handlers finished: with 3 handlers, after the second finish nRunningThreads
		// is 1 and progress is (3 - 1) / 3 ≈ 0.67.
		progressModel.setProgress(((float) (searchHandlers.size() - nRunningThreads) / searchHandlers.size()));

		// The first returned root becomes the result and later roots are merged into it.
		if (result == null) {
			result = root;
		} else {
			DataInfoUtilities.mergeRoots(result, root);
		}

		if (nRunningThreads <= 0) {
			progressModel.setState(JobState.FINISHED);
			if (controlListener != null) {
				controlListener.searchFinished(result);
			}
		}
	}

	/**
	 * 
	 * Listener to listen for information about results of a {@link DataInfoQueryManager}
	 * 
	 */
	public interface ISearchControlListener {

		void searchStarted();

		void searchSuccess(IDataInfoSource node);

		void searchFailure(IDataInfoSource node, java.lang.Throwable t);

		void searchFinished(IRootInfo root);
	}
}
