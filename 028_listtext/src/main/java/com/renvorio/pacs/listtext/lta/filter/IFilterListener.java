package com.renvorio.pacs.listtext.lta.filter;

/**
 * Receives change notifications for a filter's search entries.
 */
public interface IFilterListener {

	/**
	 * Called when search entries are added, removed, or changes. Be
	 * aware that this method might be called very often if a lot of entries are
	 * added/removed.
	 * 
	 * @param filter
	 */
	public void searchEntriesChanged(final IPersistantFilter filter);

	/**
	 * Will be fired once ALL entries are removed, instead of removing many (update-) concerned (and time consuming)
	 * listeners.
	 * 
	 * @param filter
	 */
	public void allSearchEntriesRemoved(final IPersistantFilter filter);

}
