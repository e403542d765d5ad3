package com.renvorio.pacs.listtext.lta.search;

import com.renvorio.pacs.data.shared.filter.FilterTag;
import com.renvorio.pacs.data.shared.filter.IFilter;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.util.Cancelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sources are keyed by toString, so two distinct sources with the same string form count as one,
 * and insertion order is kept.
 */
public class SearchHandler implements ISearchHandler {

	/**
	 * Map of data info sources by their string representation.
	 */
	private Map<String, IDataInfoSource> dataInfoSources;
	
	private boolean sourcesPresorted;

	public SearchHandler() {
		dataInfoSources = new LinkedHashMap<>();
		sourcesPresorted = false;
	}
	
	@Override
	public void addDataInfoSource(IDataInfoSource dataInfoSource) {
		// The first source added under a given string wins; later duplicates are ignored.
		if (!dataInfoSources.containsKey(dataInfoSource.toString())) {
			dataInfoSources.put(dataInfoSource.toString(), dataInfoSource);
		}
	}
	
	@Override
	public void removeDataInfoSource(IDataInfoSource dataInfoSource) {
		dataInfoSources.remove(dataInfoSource.toString());
	}

	@Override
	public void removeAllDataInfoSources() {
		dataInfoSources.clear();
	}

	@Override
	public List<IDataInfoSource> getDataInfoSources() {
		// Returns a copy, so changes to the list do not affect the handler.
		return new ArrayList<IDataInfoSource>(dataInfoSources.values());
	}

	@Override
	public Cancelable search(IFilter filter, SearchHandlerListener listener, boolean async) {
		// The thread copies the source collection, so sources changed after this call do not
		// affect the running search.
		SearchThread st = new SearchThread(this, dataInfoSources.values(), filter, listener, getName());
		st.setSourcesPresorted(sourcesPresorted);
		if (async)
			st.start();
		else
			st.run();
		return st;
	}
	
	@Override
	public Cancelable search(IFilter filter, SearchHandlerListener listener) {
		return search(filter, listener, true);
	}
	
	/**
	 * Comma-separated names of all sources, empty when there are none; used for thread and root
	 * naming.
	 */
	private String getName() {
		StringBuilder s = new StringBuilder();
		if (dataInfoSources.isEmpty()) {
			return s.toString();
		}
		Iterator<IDataInfoSource> it = dataInfoSources.values().iterator();
		IDataInfoSource dis = it.next();
		s.append(dis);
		while(it.hasNext()) {
			dis = it.next();
			s.append(", ").append(dis.toString());
		}
		return s.toString();
	}
	
	/**
	 * Intersection of the search tags of all sources; null when there are no sources. A source
	 * without search tags (null) is filtered on the client for every tag, so it restricts nothing;
	 * null also when no source has search tags.
	 */
	public List<FilterTag> getCommonSearchFilterTags() {
		if(dataInfoSources.isEmpty())
			return null;
		List<FilterTag> l = null;
		for(IDataInfoSource dis : dataInfoSources.values()) {
			if(dis.getSearchTags() == null)
				continue;
			if(l == null) {
				l = new ArrayList<FilterTag>();
				l.addAll(dis.getSearchTags());
			} else l.retainAll(dis.getSearchTags());
		}
		return l;
	}
	
	/**
	 * Union of search tags without duplicates, in first-seen order; null when there are no
	 * sources. A source without search tags (null) adds none.
	 */
	public List<FilterTag> getAllSearchFilterTags() {
		if(dataInfoSources.isEmpty())
			return null;
		List<FilterTag> l = new ArrayList<FilterTag>();
		for(IDataInfoSource dis : dataInfoSources.values()) {
			List<FilterTag> m = dis.getSearchTags();
			if(m == null)
				continue;
			for(FilterTag ft : m) {
				if(!l.contains(ft))
					l.add(ft);
			}
		}
		return l;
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
	
	/**
	 * Intersection of the result tags of all sources; null when there are no sources. A source
	 * without result tags (null) is skipped; null also when no source has result tags.
	 */
	public List<FilterTag> getCommonResultFilterTags() {
		if(dataInfoSources.isEmpty())
			return null;
		List<FilterTag> l = null;
		for(IDataInfoSource dis : dataInfoSources.values()) {
			if(dis.getResultTags() == null)
				continue;
			if(l == null) {
				l = new ArrayList<FilterTag>();
				l.addAll(dis.getResultTags());
			} else l.retainAll(dis.getResultTags());
		}
		return l;
	}
	
	/**
	 * Union of result tags without duplicates, in first-seen order; null when there are no
	 * sources. A source without result tags (null) adds none.
	 */
	public List<FilterTag> getAllResultFilterTags() {
		if(dataInfoSources.isEmpty())
			return null;
		List<FilterTag> l = new ArrayList<FilterTag>();
		for(IDataInfoSource dis : dataInfoSources.values()) {
			List<FilterTag> m = dis.getResultTags();
			if(m == null)
				continue;
			for(FilterTag ft : m) {
				if(!l.contains(ft))
					l.add(ft);
			}
		}
		return l;
	}
}
