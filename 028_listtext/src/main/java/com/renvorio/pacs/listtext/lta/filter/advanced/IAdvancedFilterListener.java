package com.renvorio.pacs.listtext.lta.filter.advanced;

import com.renvorio.pacs.listtext.lta.filter.IFilterListener;

/**
 * A listener to advanced filter changes.
 * 
 * @category API
 * 
 *
 */
public interface IAdvancedFilterListener extends IFilterListener {

	/**
	 * Called when a new advanced filter entry was added to an existing {@link AdvancedFilter}
	 * 
	 * @param filter
	 * @param entry
	 */
	void entryAdded(AdvancedFilter filter, IAdvancedFilterEntry entry);

	/**
	 * Called when an advanced filter entry was removed from an existing {@link AdvancedFilter}
	 * 
	 * @param filter
	 * @param entry
	 */
	void entryRemoved(AdvancedFilter filter, IAdvancedFilterEntry entry);
}
