/*
 * Holds the state of a time table, namely the selected date, view type, sort order and item
 * provider, and notifies registered listeners when any of these changes. The type turns the
 * selected date into the list of displayed days. getItems asks the provider for each of those days
 * and builds a date-ordered map. The setters for type, date and sort notify only when the value
 * differs, while setProvider always notifies.
 */
package com.renvorio.pacs.listtext.swingx.controls.timetable;

import com.renvorio.pacs.tools.DateUtilities;
import com.renvorio.pacs.listtext.swingx.controls.Messages;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public final class TimeTableModel {
	private Date date;
	private TimeTableType type;
	private ITimeTableItemProvider provider;
	private TimeTableSort sort;
	
	private final List<ITimeTableModelListener> listeners;
	/**
	 * Shared empty results: emptyMap is returned when no provider is set, and emptySet stands in
	 * for any day the provider returns null for.
	 */
	private final static TreeMap<Date,SortedSet<? extends ITimeTableItem>> emptyMap = new TreeMap<Date,SortedSet<? extends ITimeTableItem>>();
	private final static SortedSet<? extends ITimeTableItem> emptySet = new TreeSet<ITimeTableItem>();
	
	public TimeTableModel()	{
		this(null);
	}
	
	public TimeTableModel(ITimeTableItemProvider provider) {
		this(null, provider);
	}
	
	public TimeTableModel(TimeTableType type, ITimeTableItemProvider provider) {
		// Defaults are the current moment, the Week type and ascending time sort; the provider may
		// stay null.
		this.date = new Date();
		this.type = type!=null ? type : TimeTableType.Week;
		this.sort = TimeTableSort.TIME_ASCENDING;
		this.provider = provider;
		this.listeners = new ArrayList<ITimeTableModelListener>(4);
	}
	
	public ITimeTableItemProvider getProvider() {
		return provider;
	}
	
	public void setProvider(ITimeTableItemProvider provider) {
		this.provider = provider;
		notifyModelChanged();
	}
	
	public TimeTableType getType() {
		return type;
	}
	
	public void setType(TimeTableType type) {
		if(!this.type.equals(type)) {
			this.type = type;
			notifyModelChanged();
		}
	}
	
	public Date getDate() {
		return date;
	}
	
	public void setDate(Date date) {
		if(!this.date.equals(date)) {
			this.date = date;
			notifyModelChanged();
		}
	}
	
	public List<Date> getDates() {
		return type.getDates(this.date);
	}
	
	public TimeTableSort getSort() {
		return sort;
	}

	public void setSort(TimeTableSort sort) {
		if(this.sort != sort) {
			this.sort = sort;
			notifyModelChanged();
		}
	}

	public SortedMap<Date,SortedSet<? extends ITimeTableItem>> getItems() {
		if(provider!=null) {
			return type.getItems(this.date, this.provider);
		} else {
			return emptyMap;
		}
	}
	
	public void addListener(ITimeTableModelListener l) {
		// Duplicate listeners are ignored, so each listener is notified at most once per change.
		if(!listeners.contains(l)) {
			listeners.add(l);
		}
	}
	
	public void removeListener(ITimeTableModelListener l) {
		listeners.remove(l);
	}
	
	private void notifyModelChanged() {
		if(listeners!=null) {
			for(ITimeTableModelListener l : listeners) {
				l.modelChanged();
			}
		}
	}
	
	public static interface ITimeTableModelListener {
		void modelChanged();
	}
	
	public static abstract class TimeTableType {
		private String name;
		
		private TimeTableType(String name) {
			this.name = name;
		}
		
		public final String name() {
			return name;
		}
			
		public abstract List<Date> getDates(Date selectedDate);
		
		final public SortedMap<Date,SortedSet<? extends ITimeTableItem>> getItems(Date selectedDate, ITimeTableItemProvider provider) {
			// Every displayed day becomes a key even when it has no items, so callers get exactly
			// one entry per date from getDates.
			List<Date> dates = getDates(selectedDate);
			SortedMap<Date,SortedSet<? extends ITimeTableItem>> map = new TreeMap<Date,SortedSet<? extends ITimeTableItem>>();
			for(Date date : dates) {
				SortedSet<? extends ITimeTableItem> items = provider.getScheduledItems(date);
				map.put(date, items!=null ? items : emptySet);
			}
			return map;
		}
		
		public static final TimeTableType Days7 = new TimeTableType("Days7") { @Override public List<Date> getDates(Date selectedDate) {
				Calendar cal = Calendar.getInstance();
				// Starts three days before the selected day and takes seven consecutive days, so
				// the selected day sits in the middle. For example, a Thursday gives Monday to
				// Sunday of that week, and a Sunday gives Thursday to Wednesday.
				cal.setTime(DateUtilities.resetTime(selectedDate));
				cal.add(Calendar.DAY_OF_MONTH, -3);
				List<Date> dates = new ArrayList<Date>(7);
				for(int i=0; i<7; ++i) {
					dates.add(cal.getTime());
					cal.add(Calendar.DAY_OF_MONTH, 1);
				}
				
				return dates;
		}};
		
		public static final TimeTableType Week = new TimeTableType("Week") { @Override public List<Date> getDates(Date selectedDate) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(DateUtilities.resetTime(selectedDate));
				// Walks back one day at a time until it reaches Monday, then takes seven days; a
				// Monday stays put and a Sunday goes back six days.
				while(cal.get(Calendar.DAY_OF_WEEK)!=Calendar.MONDAY) {
					cal.add(Calendar.DAY_OF_MONTH, -1);
				}
				List<Date> dates = new ArrayList<Date>(7);
				for(int i=0; i<7; ++i) {
					dates.add(cal.getTime());
					cal.add(Calendar.DAY_OF_MONTH, 1);
				}
				
				return dates;
		}};
		
		public static final TimeTableType Month  = new TimeTableType("Month") { @Override public List<Date> getDates(Date selectedDate) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(DateUtilities.resetTime(selectedDate));
				List<Date> dates = new ArrayList<Date>(7);
				// Sets each day of the selected month in turn, so February in a non-leap year
				// yields 28 dates; the list grows past its initial capacity of 7.
				for(int i=1; i<=cal.getActualMaximum(Calendar.DAY_OF_MONTH); ++i) {
					cal.set(Calendar.DAY_OF_MONTH, i);
					dates.add(cal.getTime());
				}
				
				return dates;
		}};
	}

	public static enum TimeTableSort {
		TIME_ASCENDING("Time", true),
		TIME_DESCENDING("Time", false),
		NAME_ASCENDING("Name", true),
		NAME_DESCENDING("Name", false);
		
		private final String msgKeySuffix;
		private final boolean ascending;

		TimeTableSort(String msgKeySuffix, boolean ascending) {
			this.msgKeySuffix = msgKeySuffix;
			this.ascending = ascending;
		}
		
		public boolean isAscending() {
			return ascending;
		}
		
		/**
		 * Builds the label from message keys. For example, NAME_DESCENDING looks up
		 * TimeTable.SortedBy.Name and TimeTable.SortDirection.Descending.Symbol and joins the two
		 * with a space.
		 */
		public String toSymbolString() {
			return Messages.getString("TimeTable.SortedBy."+this.msgKeySuffix) + " " + Messages.getString("TimeTable.SortDirection."+(ascending?"Ascending.Symbol":"Descending.Symbol")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		
		@Override
		public String toString() {
			// Same as toSymbolString, but uses the direction key without the Symbol suffix.
			return Messages.getString("TimeTable.SortedBy."+this.msgKeySuffix) + " " + Messages.getString("TimeTable.SortDirection."+(ascending?"Ascending":"Descending")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
}
