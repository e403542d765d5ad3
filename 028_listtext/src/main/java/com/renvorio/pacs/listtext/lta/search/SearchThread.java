/*
 * Runs one filter against a list of data info sources ordered by node order id and merges the
 * per-source roots into one result, reporting start, per-source success or failure, and finish to
 * an optional listener. run is called directly for a synchronous search or through start on a new
 * named thread. The running flag is set when run begins and cleared in finally; cancel clears it
 * so no further source is started and asks every node source to cancel its current query. doSearch
 * adapts the filter per source and applies client-side filtering to each answer.
 */
package com.renvorio.pacs.listtext.lta.search;

import com.renvorio.pacs.data.shared.NodeProperty;
import com.renvorio.pacs.data.shared.filter.FilterModifiers;
import com.renvorio.pacs.data.shared.filter.IFilter;
import com.renvorio.pacs.data.shared.lw.DataInfoFactoryProvider;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.data.shared.lw.QueryCancelException;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.data.shared.util.Cancelable;
import com.renvorio.pacs.exceptionhandler.ExceptionHandlerFactory;
import com.renvorio.pacs.listtext.lta.filter.FilterUtilities;
import com.renvorio.pacs.listtext.lta.filter.ISimpleFilterEntry;
import com.renvorio.pacs.listtext.lta.filter.advanced.AdvancedFilter;
import com.renvorio.pacs.listtext.lta.filter.advanced.IAdvancedFilterEntry;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.dcm4che3.data.VR;

public class SearchThread implements Cancelable, ISearchThread, Runnable {

	private static final ALogger log = ALogger.getLogger(SearchThread.class);
	/**
	 * The comparator holds no state, so one instance serves every search.
	 */
	private static final DataNodeSorter sorter = new DataNodeSorter();
	private IFilter filter;
	private SearchHandlerListener listener;
	private String name;
	private List<IDataInfoSource> dataInfoSources;
	private ISearchHandler searchHandler;
	/**
	 * Copied from SearchHandler before run; when false, run sorts the list in place.
	 */
	private boolean sourcesPresorted = false;

	/**
	 * Starts as an empty named root, is replaced by the first successful source's root and then
	 * grows as later roots are merged into it.
	 */
	private IRootInfo result;
	private boolean running;

	public SearchThread(ISearchHandler searchHandler, Collection<? extends IDataInfoSource> dataInfoSources,
			IFilter filter, SearchHandlerListener listener, String name) {
		this.searchHandler = searchHandler;
		// A private copy, so null removal and sorting leave the caller's collection untouched.
		this.dataInfoSources = new ArrayList<IDataInfoSource>(dataInfoSources);
		// some users have null entries in their roles, ignore these
		Iterator<IDataInfoSource> it = this.dataInfoSources.iterator();
		while (it.hasNext()) {
			if (it.next() == null) {
				it.remove();
			}
		}
		this.filter = filter;
		this.listener = listener;
		this.name = name;
	}

	public String getName() {
		return "Search:" + name;
	}

	public void start() {
		new Thread(this, getName()).start();
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public IRootInfo getResult() {
		return result;
	}

	/**
	 * If true, assumes that search nodes already arrive sorted by their order id.
	 * This avoids sorting the data nodes repeatedly.</br> If false the list of
	 * data nodes is sorted by their order id.
	 * 
	 * @param sourcesPresorted
	 *            Indicates if the search nodes are already sorted.
	 */
	public void setSourcesPresorted(boolean sourcesPresorted) {
		this.sourcesPresorted = sourcesPresorted;
	}

	public void notifySearchStarted() {
		if (listener != null)
			listener.searchStarted(searchHandler, this);
	}

	public void notifySearchFinished() {
		if (listener != null)
			listener.searchFinished(searchHandler, this);
	}

	public void notifySearchSuccess(IDataInfoSource dataInfoSource, IDataInfo root) {
		if (listener != null)
			listener.searchSuccess(searchHandler, this, dataInfoSource, root);
	}

	/**
	 * Failures go to the global exception handler even when there is no listener.
	 */
	public void notifySearchFailure(IDataInfoSource dataInfoSource, Throwable t) {
		ExceptionHandlerFactory.getInstance().handleException(t);
		if (listener != null)
			listener.searchFailure(searchHandler, this, dataInfoSource, t);
	}

	@Override
	public void run() {
		running = true;
		// Locks this object's own list copy, so two runs of the same search do not interleave.
		synchronized (dataInfoSources) {
			IRootInfo root = null;
			try {
				// An empty root, so getResult is not null even when every source fails or the list
				// is empty.
				result = DataInfoFactoryProvider.getInstance().createRootInfo("Search on Nodes " + name);

				notifySearchStarted();

				if (!sourcesPresorted)
					Collections.sort(dataInfoSources, sorter);

				// The first successful root becomes the result itself and is renamed; e.g. A
				// fails, B and C succeed gives B's root with C merged into it.
				boolean firstRoot = true;

				for (IDataInfoSource dataInfoSource : dataInfoSources) {
					// Checked only between sources; a source already being searched stops only
					// through cancelQuery.
					if (!running) {
						break;
					}
					try {
						root = doSearch(filter, dataInfoSource);
						if (firstRoot) {
							firstRoot = false;
							result = root;
							result.setName("Search on Nodes " + name);
						} else {
							DataInfoUtilities.mergeRoots(result, root);
						}
						notifySearchSuccess(dataInfoSource, root);
					} catch (Exception e) {
						// A cancelled query is dropped silently, with no log and no failure event,
						// and the loop continues.
						if (e instanceof QueryCancelException)
							; // do not forward
						else {
							log.error("Search error", e);
							notifySearchFailure(dataInfoSource, e);
						}
					}
				}

				// Not sent when the outer try fails, e.g. when creating the root, sorting or the
				// start notification throws.
				notifySearchFinished();
			} catch (Exception e) {
				log.error("Search Thread", e);
			} finally {
				running = false;
			}
		}
	}

	/**
	 * Orders nodes by ascending order id and puts sources that are not nodes before all nodes;
	 * e.g. ids 3 and 1 give 3-1=2, so id 1 sorts first.
	 */
	private static class DataNodeSorter implements Comparator<IDataInfoSource> {

		@Override
		public int compare(IDataInfoSource o1, IDataInfoSource o2) {
			if (o1 instanceof IDataInfoNode && o2 instanceof IDataInfoNode)
				return ((IDataInfoNode) o1).getOrderId() - ((IDataInfoNode) o2).getOrderId();
			else if (o1 instanceof IDataInfoNode) {
				return 1;
			} else if (o2 instanceof IDataInfoNode) {
				return -1;
			}
			return 0;
		}
	};

	@Override
	public void cancel() {
		// Cleared before the queries are cancelled, so the loop in run stops at its next check.
		running = false;
		for(IDataInfoSource source : dataInfoSources) {
			if(source instanceof IDataInfoNode) {
				((IDataInfoNode)source).cancelQuery();
			}
		}
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@SuppressWarnings("unchecked")
	protected IRootInfo doSearch(IFilter filter, IDataInfoSource source) throws Exception {
		// When semantic name matching is requested on an advanced filter, the filter is cloned
		// and, if an enabled entry whose first criterion has VR PN runs on the client for this
		// source, matching is switched off and a system override flag set instead.
		Boolean semanticPNMatchingRequested = filter
				.getModifierValue(FilterModifiers.SemanticPNMatchingRequested);
		if (semanticPNMatchingRequested != null && Boolean.TRUE.equals(semanticPNMatchingRequested)
				&& filter instanceof AdvancedFilter) {
			// The clone keeps the shared filter unchanged for the other sources of this search.
			filter = filter.cloneFilter();
			List<IAdvancedFilterEntry> entries = ((AdvancedFilter) filter).getEntries();
			if (entries != null) {
				for (IAdvancedFilterEntry entry : entries) {
					List<ISimpleFilterEntry> sentries = entry.isEnabled() ? entry
							.getEntries() : null;
					VR vr = sentries != null && !sentries.isEmpty() ? sentries.get(0).getCriterion().getVR() : null;
					if (vr != null && vr.equals(VR.PN)
							&& entry.isPerformingOnClient(source.getIdentifier().isEnabled(NodeProperty.ORQueriesSupported), true)) {
						filter.putModifierValue(FilterModifiers.SemanticPNMatchingRequested, false);
						filter.putModifierValue(FilterUtilities.SemanticPNMatchingRequestedSystemOverride, true);
						break;
					}
				}
			}
		}

		if (log.isDebugEnabled()) {
			StringBuilder sbuf = new StringBuilder();
			sbuf.append("------ start searching --------\n");
			sbuf.append("Archive: ").append(source).append('\n');
			sbuf.append("Leaf Level: ").append(filter.getLeafLevel()).append('\n');
			sbuf.append("Cut Level: ").append(filter.getCutLevel()).append('\n');
			sbuf.append("Expand Level: ").append(filter.getExpandLevel()).append('\n');
			sbuf.append("Filter: ").append(filter.getAsDicomObject());
			log.debug(sbuf.toString());
		}

		// The source answers first; an advanced filter then filters that answer on the client,
		// told whether the source has no search tags and whether it supports OR queries.
		IRootInfo root = source.getDataInfo(filter);
		if (filter instanceof AdvancedFilter) {
			root = ((AdvancedFilter) filter).filterOnClient(root, source.getSearchTags() == null,
					source.getIdentifier().isEnabled(NodeProperty.ORQueriesSupported));
		}

		if (log.isDebugEnabled()) {
			log.debug("------ searching finished ------");
		}

		return root;
	}

}
