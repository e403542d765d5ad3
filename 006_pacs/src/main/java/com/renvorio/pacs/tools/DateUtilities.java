package com.renvorio.pacs.tools;

import java.util.Calendar;
import java.util.Date;

public class DateUtilities {
	
	/**
	 * Evaluates whether the current Date object is today <br>
	 * (without time)
	 * @return true if the date object represents today
	 */
	public static boolean isToday(Date date) {
		Date todayReduced = resetTime(new Date());
		Date dateReduced = resetTime(date);
		return todayReduced.equals(dateReduced);
	}
	
	/**
	 * Removes the time information from a Date object
	 * @param date
	 * @return a new Date Object with the transferred day
	 * from the <i>date</i> parameter but the time of the last second
	 * of that date
	 */
	public static Date resetTime(final Date date) {
		if (date==null) return date;
		final Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		
		return c.getTime();
	}
	
	/**
	 * Keeps the time of day and puts it on the epoch date; for example, 14:30 on any day becomes
	 * 14:30 on 1 January 1970 in the local zone.
	 */
	public static Date resetDate(final Date date){
		if(date==null) return null;
		
		final Calendar c1 = Calendar.getInstance();
		c1.setTime(date);
		
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(0);
		c.set(Calendar.HOUR_OF_DAY, c1.get(Calendar.HOUR_OF_DAY));
		c.set(Calendar.MINUTE, c1.get(Calendar.MINUTE));
		c.set(Calendar.SECOND, c1.get(Calendar.SECOND));
		c.set(Calendar.MILLISECOND, c1.get(Calendar.MILLISECOND));
		
		return c.getTime();
	}
	
	/**
	 * Neither argument may be null, since resetTime passes null back and compareTo would then
	 * fail.
	 */
	public static int compareDates(Date a, Date b) {
		return resetTime(a).compareTo(resetTime(b));
	}

	public static Date createDateTime(Date date, Date time) {
		// If either part is missing, the other one is returned unchanged instead of merging.
		if (date == null) return time;
		if (time == null) return date;
		
		final Calendar c = Calendar.getInstance();
		final Calendar ctime = Calendar.getInstance();
		ctime.setTime(time);
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, ctime.get(Calendar.HOUR_OF_DAY));
		c.set(Calendar.MINUTE, ctime.get(Calendar.MINUTE));
		c.set(Calendar.SECOND, ctime.get(Calendar.SECOND));
		c.set(Calendar.MILLISECOND, ctime.get(Calendar.MILLISECOND));
		
		return c.getTime();
	}
}
