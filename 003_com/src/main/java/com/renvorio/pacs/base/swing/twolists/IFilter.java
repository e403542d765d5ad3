package com.renvorio.pacs.base.swing.twolists;

/**
 * Decides which items stay visible in TwoLists; see TwoLists.setFilter.
 */
public interface IFilter<T> {
	/**
       * @return <code>true</code> if the passed item should be included, else <code>false</code>
	 */
	boolean include(T item);
}
