/*
 * In-memory item provider that buckets items by day. Each bucket's key is DateUtilities.resetTime
 * of the start date, and each bucket is a TreeSet ordered by the date comparator.
 */
package com.renvorio.pacs.listtext.swingx.controls.timetable;

import com.renvorio.pacs.tools.DateUtilities;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class TimeTableItemProvider implements ITimeTableItemProvider {
	private HashMap<Date, TreeSet<ITimeTableItem>> objects = new HashMap<Date, TreeSet<ITimeTableItem>>();

	public TimeTableItemProvider() {
		this(null);
	}
	
	/**
	 * @param objects list of ITimeTableItem's to add
	 */
	public TimeTableItemProvider(List<? extends ITimeTableItem> objects) {
		if(objects!=null) {
			for(ITimeTableItem o : objects) {
				put(o);
			}
		}
	}
	
	@Override
	public SortedSet<? extends ITimeTableItem> getScheduledItems(Date date) {
		// The query date goes through the same resetTime call that put uses, so the keys match; a
		// day without a bucket yields null.
		return objects.get(DateUtilities.resetTime(date));
	}

	public void put(ITimeTableItem object) {
		Date date = DateUtilities.resetTime(object.getStartDateTime());
		
		TreeSet<ITimeTableItem> items = objects.get(date);
		if(items==null) {
			items = new TreeSet<ITimeTableItem>(TimeTableItemComparator.getDateComparator());
			objects.put(date, items);
		}
		if(!items.contains(object)) {
			items.add(object);
		}
	}
	
	public void remove(ITimeTableItem object) {
		Date date = DateUtilities.resetTime(object.getStartDateTime());
		
		TreeSet<ITimeTableItem> items = objects.get(date);
		// A bucket that becomes empty is removed from the map.
		if(items!=null && items.remove(object) && items.isEmpty()) {
			objects.remove(date);
		}
	}
	
	public void removeAll() {
		objects.clear();
	}
}
