package com.renvorio.pacs.config;

import java.util.Iterator;
import java.util.Map;

/**
 * A list of configuration nodes; each item is an {@link IConfigurationProvider} with an id.
 * 
 *
 */
public interface IConfigurationList extends Iterable<IConfigurationProvider> {

	/**
	 * Count of the items, the same items that iterator() and getChildrenItems() give.
	 */
	int size();

	boolean isEmpty();

	Iterator<IConfigurationProvider> iterator();

	/**
	 * Returns the items by their ids.
	 */
	Map<String, IConfigurationProvider> getChildrenItems();

	/**
	 * Appends a new item with a generated id.
	 */
	IConfigurationProvider appendItem();

	/**
	 * Appends an item under the given id instead of a generated one.
	 */
	IConfigurationProvider appendItem(String uid);

	String getIdOfLastNewElement();

	/**
	 * Removes by position, while remove(String) removes by item id.
	 */
	void remove(int index);

	void remove(String id);

	void clear();
}
