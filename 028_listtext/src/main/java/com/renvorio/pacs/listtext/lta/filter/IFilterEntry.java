package com.renvorio.pacs.listtext.lta.filter;

import com.renvorio.pacs.data.shared.dicom.Level;

/**
 * The interface for a filter entry.
 */
public interface IFilterEntry {

	/**
	 * Query level the entry applies to.
	 */
	public Level getLevel();

	public FilterEntryCriterion getCriterion();

	public IFilterEntryType getType();

	/**
	 * Raw user input; the entry type converts it into a DICOM key.
	 */
	public String[] getSearchStrings();

	/**
	 * @return a deep clone
	 */
	public IFilterEntry clone();
}
