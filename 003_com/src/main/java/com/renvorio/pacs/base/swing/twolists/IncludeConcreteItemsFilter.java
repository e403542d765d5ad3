package com.renvorio.pacs.base.swing.twolists;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Includes only items held in the given collection, matched through equals and hashCode.
 */
public class IncludeConcreteItemsFilter<T> implements IFilter<T> {
	private Set<T> itemsToBeIncluded;

	public IncludeConcreteItemsFilter(Collection<T> itemsToBeIncluded) {
		if (itemsToBeIncluded != null) {
			// Copies the collection, so later changes to it do not affect the filter; a null
			// collection includes nothing.
			this.itemsToBeIncluded = new HashSet<T>(itemsToBeIncluded);
		} else {
			this.itemsToBeIncluded = new HashSet<T>();
		}
	}

	/**
	 * @return <code>true</code> if the passed item has been in the list of items to include.
	 */
	@Override
	public boolean include(T item) {
		return itemsToBeIncluded.contains(item);
	}

}
