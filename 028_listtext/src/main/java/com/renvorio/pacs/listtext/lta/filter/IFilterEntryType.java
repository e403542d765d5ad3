/*
 * Contract for a filter entry type: its code, OR-match support, and how it writes an entry into a
 * query dataset.
 */
package com.renvorio.pacs.listtext.lta.filter;

import com.renvorio.pacs.data.shared.filter.FilterModifiers;

import org.dcm4che3.data.Attributes;

public interface IFilterEntryType {

	public String toString();

	public boolean supportsORMatch();
	
	public void modifyDataset(final IFilterEntry fe, final Attributes ds, final FilterModifiers modifiers);

	public String getCode();
}
