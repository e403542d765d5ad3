/*
 * Contract for running a filter against a managed set of data info sources, with events reported
 * to a listener and a Cancelable returned for the search; the boolean overload chooses between a
 * separate thread and the calling thread.
 */
package com.renvorio.pacs.listtext.lta.search;

import com.renvorio.pacs.data.shared.filter.IFilter;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.util.Cancelable;

import java.util.List;

public interface ISearchHandler  {

	public abstract void addDataInfoSource(IDataInfoSource dataInfoSource);

	public abstract void removeDataInfoSource(IDataInfoSource dataSource);

	public abstract void removeAllDataInfoSources();

	public abstract List<IDataInfoSource> getDataInfoSources();

	public abstract Cancelable search(IFilter filter, SearchHandlerListener listener, boolean runAsThread);

	public abstract Cancelable search(IFilter filter, SearchHandlerListener searchListener);
}
