/*
 * Contract for a worklist schedule built around a reference date and a period. Its Period enum
 * turns a reference date into the start or end of a window, and changing the date or period or
 * looking up worklists may throw.
 */
package com.renvorio.pacs.listtext.lta.base.worklists;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public interface INormalizedWorklistScheduleModel {

	public static abstract class HolidaysEditingCallback {
		public void editingFinished() {
		}
	}
	
	/**
	 * Each constant except NONE moves the reference by its amount of one Calendar field; for
	 * MONTH3, getFromDate goes back three months and getUntilDate forward three. NONE returns the
	 * reference unchanged.
	 */
	public static enum Period {
		NONE(-1, 0),
		DAY1(Calendar.DAY_OF_MONTH, 1),
		WEEK1(Calendar.WEEK_OF_YEAR, 1),
		MONTH1(Calendar.MONTH, 1),
		MONTH2(Calendar.MONTH, 2),
		MONTH3(Calendar.MONTH, 3),
		MONTH6(Calendar.MONTH, 6),
		YEAR1(Calendar.YEAR, 1);
		
		private int field;
		private int amount;
		/**
		 * One Calendar per constant, created when the enum loads and reused by both methods, which
		 * set its time before each add.
		 */
		private Calendar cal;

		Period(int field, int amount) {
			this.field = field;
			this.amount = amount;
			this.cal = Calendar.getInstance();
		}

		public Date getFromDate(Date referenceDate) {
			if (Period.NONE.equals(this)) {
				return referenceDate;
			} else {			
				this.cal.setTime(referenceDate);
				this.cal.add(this.field, -this.amount);
				return this.cal.getTime();
			}
		}		
		
		public Date getUntilDate(Date referenceDate) {
			if (Period.NONE.equals(this)) {
				return referenceDate;
			} else {			
				this.cal.setTime(referenceDate);
				this.cal.add(this.field, this.amount);
				return this.cal.getTime();
			}
		}		
	}
	
	public Date getReferenceDate();
	
	public void setReferenceDate(Date referenceDate) throws Exception;

	public Period getReferencePeriod();

	public void setReferencePeriod(Period referencePeriod) throws Exception;
	
	public void replaceWorklists();
	
	public List<? extends INormalizedWorklist> findAvailableWorklists(Date referenceDate, Period referencePeriod) throws Exception;
}
