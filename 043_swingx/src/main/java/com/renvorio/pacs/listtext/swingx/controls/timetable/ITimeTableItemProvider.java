/*
 * Returns the sorted set of items scheduled on a given date.
 */
package com.renvorio.pacs.listtext.swingx.controls.timetable;

import java.util.Date;
import java.util.SortedSet;

public interface ITimeTableItemProvider {
	public SortedSet<? extends ITimeTableItem> getScheduledItems(Date date);
}
