/*
 * Turns query items, each giving a DICOM level, a key and an archive, into searches and collects
 * their merged result. startQuery groups the items by level and then by archive, resolves each
 * archive to a searchable node, builds filters and registers one search handler per filter with a
 * DataInfoQueryManager. The manager reports back through the inner SearchControlListener, whose
 * callbacks are passed on to the optional IDataInfoQueryListener. The finished merged root is
 * stored as a one-element result list, and getUnresolvedQueryItems checks which items are missing
 * from it.
 */
package com.renvorio.pacs.listtext.lta.util.query;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.data.shared.node.DataInfoNodeProviderFactory;
import com.renvorio.pacs.data.shared.node.DataInfoNodeUtilities;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.listtext.base.Base;
import com.renvorio.pacs.listtext.lta.filter.FilterUtilities;
import com.renvorio.pacs.listtext.lta.filter.IPersistantFilter;
import com.renvorio.pacs.listtext.lta.search.ISearchHandler;
import com.renvorio.pacs.listtext.lta.search.SearchHandler;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class DataInfoQuery {

	private static final ALogger logger = ALogger.getLogger(DataInfoQuery.class);

	/**
	 * Own copy of the caller's items, never null; setQuery replaces its contents in place.
	 */
	private List<IDataInfoQueryItem> toQuery;
	/**
	 * Starts as an empty Vector and is replaced by an immutable one-element list holding the
	 * merged root when a query finishes.
	 */
	private List<IDataInfo> queryResult;
	private IDataInfoQueryListener queryListener;
	private DataInfoQueryManager searchControl = new DataInfoQueryManager();
	private SearchControlListener searchControlListener = new SearchControlListener();

	public DataInfoQuery(Collection<IDataInfoQueryItem> toQuery) {
		queryResult = new Vector<IDataInfo>();
		this.toQuery = new ArrayList<IDataInfoQueryItem>();
		if (toQuery != null) {
			this.toQuery.addAll(toQuery);
		}
	}

	public DataInfoQuery() {
		this(null);
	}

	public List<IDataInfoNode> getQueryNodes() {
		List<IDataInfoNode> nodes = new ArrayList<IDataInfoNode>();
		// Unlike resolveQueryNode, this only looks up configured nodes, without the DICOMCACHE
		// case or the searchable check; containsNodeWeak keeps each node once when several items
		// share an archive.
		if (toQuery != null && !toQuery.isEmpty()) {
			IDataInfoNode node;
			for (IDataInfoQueryItem item : toQuery) {
				node = Base.getConfiguredDataInfoNodeByName(item.getArchiveId());
				if (node != null && !DataInfoNodeUtilities.containsNodeWeak(nodes, node)) {
					nodes.add(node);
				}
			}
		}
		return nodes;
	}

	public void stopQuery() {
		searchControl.stopSearches();
	}

	public void startQuery(IDataInfoQueryListener localQueryListener) {
		this.queryListener = localQueryListener;
		startQuery();
	}

	/**
	 * @return the queryResult
	 */
	public Collection<IDataInfo> getQueryResult() {
		// Returns the field itself; after a finished query it cannot be modified.
		return queryResult;
	}

	public void clearQueryResult() {
		// the result of a finished query is an immutable list, so replace it
		this.queryResult = new Vector<IDataInfo>();
	}

	public IPersistantFilter getQueryFilter() {
		return null;
	}

	public boolean isQueryRunning() {
		return searchControl.searchRunning();
	}

	public void setQuery(Collection<IDataInfoQueryItem> toQuery) {
		this.toQuery.clear();
		if (toQuery != null) {
			this.toQuery.addAll(toQuery);
		}
	}

	/**
	 * 
	 * Shortcut for {@code startQuery(true)}<br>
	 * <br>
	 * 
	 * Starts the query of the data item list.
	 * 
	 */
	public void startQuery() throws IllegalArgumentException {
		startQuery(true);
	}

	/**
	 * Starts the query of the data item list.
	 * 
	 * @param async
	 *            {@code true} to start a background thread for the query
	 *            {@code false} to perform blocking query
	 * 
	 * @throws IllegalArgumentException
	 */
	public void startQuery(boolean async) throws IllegalArgumentException {
		// Stops running searches and drops the previous handlers and result before new ones are
		// registered.
		searchControl.reset();

		if (toQuery != null && !toQuery.isEmpty()) {
			Map<Level, Collection<IDataInfoQueryItem>> typeMap;
			Map<String, Collection<IDataInfoQueryItem>> nodeMap;
			// EnumMap iterates levels in the enum's declaration order, so handlers are added level
			// by level in that order.
			typeMap = createObjectTypeMap(toQuery);

			for (Map.Entry<Level, Collection<IDataInfoQueryItem>> typeEntry : typeMap.entrySet()) {
				Collection<IDataInfoQueryItem> items = typeEntry.getValue();
				if (items != null && !items.isEmpty()) {
					nodeMap = createNodeMap(items);

					IDataInfoNode node;
					for (Map.Entry<String, Collection<IDataInfoQueryItem>> nodeEntry : nodeMap.entrySet()) {
						// Items whose archive cannot be resolved are skipped with only a warning
						// and later appear in getUnresolvedQueryItems.
						node = resolveQueryNode(nodeEntry.getKey());
						if (node == null) {
							logger.warn("Can't search for data-info items on node: Archive is not configured! - didnt find value for key: " + nodeEntry.getKey());
						} else {
							Collection<IPersistantFilter> filters = this.createFilters(node, typeEntry.getKey(), nodeEntry.getValue());
							if (filters != null) {
								for (IPersistantFilter filter : filters) {
									// A new handler is made per filter, so three patient keys on
									// one node give three separate searches.
									searchControl.addSearchHandler(createSearchHandler(node), filter);
								}
							}
						}
					}
				}
			}

			searchControl.startSearches(searchControlListener, async);
		} else {
			// With nothing to query, the listener is told at once that the query finished with an
			// empty root, and no search starts.
			queryFinished(DataInfoUtilities.createRoot());
		}
	}

	public Collection<IDataInfoQueryItem> getUnresolvedQueryItems() {
		if (toQuery != null && !toQuery.isEmpty()) {
			Collection<IDataInfoQueryItem> unresolvedItems = null;
			// An item counts as resolved when any entry in the result tree has its key; if every
			// item is found the collection stays null and null is returned, while no items at all
			// gives an empty list.
			if (queryResult != null && !queryResult.isEmpty()) {
				boolean inResult;
				for (IDataInfoQueryItem item : toQuery) {
					inResult = false;
					for (IDataInfo info : queryResult) {
						if (findInfoInTree(info, item) != null) {
							inResult = true;
							break;
						}
					}
					if (!inResult) {
						if (unresolvedItems == null) {
							unresolvedItems = new ArrayList<IDataInfoQueryItem>();
						}
						unresolvedItems.add(item);
					}
				}
			} else {
				// An empty result makes every item unresolved.
				logger.warn("Query result is empty: Probably the archive(s) is/are offline!");
				unresolvedItems = new ArrayList<IDataInfoQueryItem>();
				unresolvedItems.addAll(toQuery);
			}

			return unresolvedItems;
		}
		return Collections.emptyList();
	}

	protected ISearchHandler createSearchHandler(IDataInfoNode node) {
		SearchHandler handler = new SearchHandler();
		handler.addDataInfoSource(node);
		return handler;
	}

	protected Collection<IPersistantFilter> createFilters(IDataInfoNode node, Level level, Collection<IDataInfoQueryItem> items) {
		IPersistantFilter filter;
		Collection<IPersistantFilter> filters = new ArrayList<IPersistantFilter>();

		// Patient filters are built one per key, while study, series and instance keys are
		// combined into one filter per level; any other level yields no filter and so no search.
		if (Level.Patient.equals(level)) {
			for (IDataInfoQueryItem item : items) {
				filter = FilterUtilities.getPatient(item.getKey());
				if (filter != null) {
					filters.add(filter);
				}
			}
		} else {
			filter = null;
			if (Level.Study.equals(level)) {
				filter = FilterUtilities.getStudiesByKeys(getKeys(items));
			} else if (Level.Series.equals(level)) {
				filter = FilterUtilities.getSeriesByKeys(getKeys(items));
			} else if (Level.Object.equals(level)) {
				filter = FilterUtilities.getInstancesByKeys(getKeys(items), null);
			}
			if (filter != null) {
				filters.add(filter);
			}
		}
		return filters;
	}

	private class SearchControlListener implements DataInfoQueryManager.ISearchControlListener {

		@Override
		public void searchStarted() {
			queryStarted();
		}

		@Override
		public void searchSuccess(IDataInfoSource node) {
			// Sources that are not an IDataInfoNode are not forwarded to the query listener.
			if (node instanceof IDataInfoNode) {
				querySuccess((IDataInfoNode) node);
			}
		}

		@Override
		public void searchFailure(IDataInfoSource node, Throwable t) {
			if (node instanceof IDataInfoNode) {
				queryFailure((IDataInfoNode) node, t);
			}
		}

		@Override
		public void searchFinished(IRootInfo root) {
			// the manager has already merged the results of all nodes, so the
			// listener receives them at once
			queryFinished(root);
		}
	}

	private void queryStarted() {
		if (queryListener != null) {
			queryListener.queryStarted(this);
		}
	}

	private void querySuccess(IDataInfoNode node) {
		if (queryListener != null) {
			queryListener.queryProgressSuccess(this, node);
		}
	}

	private void queryFailure(IDataInfoNode node, Throwable t) {
		if (queryListener != null) {
			queryListener.queryProgressFailure(this, node, t);
		}
	}

	private void queryFinished(IRootInfo localQueryResult) {
		queryResult = Collections.singletonList((IDataInfo) localQueryResult);
		if (queryListener != null) {
			queryListener.queryFinished(this, queryResult);
		}
	}

	private IDataInfoNode resolveQueryNode(String nodeName) {

		// The cache node is matched case-insensitively and created on each call rather than taken
		// from the configuration; a creation error is logged and treated like an unknown node.
		if ("DICOMCACHE".equalsIgnoreCase(nodeName)) {
			try {
				return DataInfoNodeProviderFactory.getInstance().getDataNodeProvider("DICOMCACHE").createDataNode("Dicom-Cache", new Properties());
			} catch (Exception e) {
				logger.error(null, e);
				return null;
			}
		}

		IDataInfoNode node = Base.getConfiguredDataInfoNodeByName(nodeName);
		// Configured nodes are used only when searchable by users or by services.
		if (node != null && (node.isUserSearchable() || node.isServicesSearchable())) {
			return node;
		}

		return null;
	}

	private Map<Level, Collection<IDataInfoQueryItem>> createObjectTypeMap(Collection<IDataInfoQueryItem> items) {
		Collection<IDataInfoQueryItem> list;
		Map<Level, Collection<IDataInfoQueryItem>> map = new EnumMap<Level, Collection<IDataInfoQueryItem>>(Level.class);

		if (items != null) {
			Level level;
			for (IDataInfoQueryItem item : items) {
				level = item.getLevel();
				if (!map.containsKey(level)) {
					map.put(level, new ArrayList<IDataInfoQueryItem>());
				}
				list = map.get(level);
				// Items equal to one already listed are dropped; DataInfoQueryItem keeps Object
				// equality, so only a repeated instance counts as a duplicate.
				if (!list.contains(item)) {
					list.add(item);
				}
			}
		}
		return map;
	}

	private Map<String, Collection<IDataInfoQueryItem>> createNodeMap(Collection<IDataInfoQueryItem> items) {
		Collection<IDataInfoQueryItem> list;
		Map<String, Collection<IDataInfoQueryItem>> map = new HashMap<String, Collection<IDataInfoQueryItem>>();

		if (items != null) {
			String nodeName;
			for (IDataInfoQueryItem item : items) {
				nodeName = item.getArchiveId();
				// Grouping uses the exact archive id, so ids differing only in case form separate
				// groups.
				if (!map.containsKey(nodeName)) {
					map.put(nodeName, new ArrayList<IDataInfoQueryItem>());
				}
				list = map.get(nodeName);
				if (!list.contains(item)) {
					list.add(item);
				}
			}
		}
		return map;

	}

	private Collection<String> getKeys(Collection<IDataInfoQueryItem> items) {
		Collection<String> keys = new ArrayList<String>();
		for (IDataInfoQueryItem item : items) {
			keys.add(item.getKey());
		}
		return keys;
	}

	private IDataInfo findInfoInTree(IDataInfo root, IDataInfoQueryItem item) {
		if (root != null) {
			// Depth-first and comparing keys only, so the first match at any level is returned
			// whatever the item's level.
			if (root.getKey().equals(item.getKey())) {
				return root;
			}
			IDataInfo result;
			if (root.childrenAvailable()) {
				for (IDataInfo info : root.children()) {
					result = findInfoInTree(info, item);
					if (result != null) {
						return result;
					}
				}
			}
		}
		return null;
	}
}
