/*
 * One selectable item with display text, a string value and a check for whether a given value is
 * its code.
 */
package com.renvorio.pacs.listtext.lta.filter;

public interface IFilterSelectionSetItem {
	public String toString();

	public String getValue();

	public boolean isMyCode(Object value);
}
