/*
 * Orders items by start date, then by start time, then by caption. Three shared instances switch
 * the date and time stages on or off; each is created lazily under the class lock and then reused.
 */
package com.renvorio.pacs.listtext.swingx.controls.timetable;

import java.text.Collator;
import java.util.Comparator;
import java.util.Date;

public final class TimeTableItemComparator implements Comparator<ITimeTableItem> {
	private static TimeTableItemComparator dateInstance;
	private static TimeTableItemComparator timeInstance;
	private static TimeTableItemComparator dateTimeInstance;
	boolean compareTime=false;
	boolean compareDate=false;
	
	private TimeTableItemComparator(boolean compDate, boolean compTime) {
		compareDate = compDate;
		compareTime = compTime;
	}

	public synchronized static TimeTableItemComparator getDateComparator() {
		if(dateInstance==null) {
			dateInstance = new TimeTableItemComparator(true, false);
		}
		return dateInstance;
	}

	public synchronized static TimeTableItemComparator getTimeComparator() {
		if(timeInstance==null) {
			timeInstance = new TimeTableItemComparator(false, true);
		}
		return timeInstance;
	}

	public synchronized static TimeTableItemComparator getDateTimeComparator() {
		if(dateTimeInstance==null) {
			dateTimeInstance = new TimeTableItemComparator(true, true);
		}
		return dateTimeInstance;
	}

	@Override
	public int compare(ITimeTableItem item1, ITimeTableItem item2) {
		// The stages run in order, and a later stage runs only while the earlier ones tie. For
		// example, the date comparator given two items on the same day falls through to their
		// captions.
		int result = 0;
		if(compareDate) {
			result = compareDates(item1, item2);
		}
		if(result==0 && compareTime) {
			result = compareTimes(item1, item2);
		}
		if(result==0) {
			result = compareNames(item1, item2);
		}

		// A full tie yields -1, so compare never returns 0, even when an item is compared with
		// itself.
		return result!=0 ? result : -1;
	}

	private int compareDates(ITimeTableItem o1, ITimeTableItem o2) {
		Date date1 = TimeTableUtils.startDate(o1);
		Date date2 = TimeTableUtils.startDate(o2);
		return date1.compareTo(date2);
	}

	private int compareTimes(ITimeTableItem o1, ITimeTableItem o2) {
		Date time1 = TimeTableUtils.startTime(o1);
		Date time2 = TimeTableUtils.startTime(o2);
		return time1.compareTo(time2);
	}

	private int compareNames(ITimeTableItem item1, ITimeTableItem item2) {
		String name1 = item1.getCaption();
		String name2 = item2.getCaption();
		
		// Captions compare with the default-locale Collator; a null caption sorts after a non-null
		// one, and two nulls tie.
		if(name1!=null && name2!=null ) {
			return Collator.getInstance().compare(name1, name2);
		} else {
			if(name1!=null) return -1;
			if(name2!=null) return 1;
		}

		return 0;
	}
}
