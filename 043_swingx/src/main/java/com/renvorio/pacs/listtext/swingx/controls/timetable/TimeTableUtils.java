/*
 * Static helpers derive values from an item's start date-time through DateUtilities; minutes and
 * millis both build on startTime.
 */
package com.renvorio.pacs.listtext.swingx.controls.timetable;

import com.renvorio.pacs.tools.DateUtilities;

import java.util.Date;

public class TimeTableUtils {

	
	public static Date startDate(ITimeTableItem app) {
	    return DateUtilities.resetTime(app.getStartDateTime());
	}
	
	public static Date startTime(ITimeTableItem app) {
	    return DateUtilities.resetDate(app.getStartDateTime());
	}
	
	public static long minutes(ITimeTableItem app) {
        // Integer division truncates, so 90,000 ms gives 1 minute.
        return startTime(app).getTime() / 60000L;
    }
	
	public static long millis(ITimeTableItem app) {
	    return startTime(app).getTime();
	}
}
