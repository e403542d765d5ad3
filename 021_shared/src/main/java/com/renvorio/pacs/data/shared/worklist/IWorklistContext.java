package com.renvorio.pacs.data.shared.worklist;

import java.util.Date;
import java.util.List;

/**
 * A worklist that data can be added to, e.g. a user or a scheduled worklist, as offered by the
 * store provider.
 */
public interface IWorklistContext {

	public int getId();

	/**
	 * @return the worklist type, e.g. "USER" or "SCHEDULED"
	 */
	public String getType();

	public String getTitle();

	/**
	 * @return true if the worklist is chosen for display
	 */
	public boolean isSelected();

	public boolean isScheduled();

	/**
	 * @return the date the data is scheduled for, or null
	 */
	public Date getScheduledDate();

	/**
	 * Sets the date that getScheduledDate returns.
	 */
	public void setScheduledDate(Date date);

	/**
	 * @return the time of day the worklist is scheduled at
	 */
	public Date getScheduledTime();

	/**
	 * @return the first day the worklist can be scheduled on, or null
	 */
	public Date getFirstScheduledDate();

	/**
	 * @return the last day the worklist can be scheduled on, or null if open ended
	 */
	public Date getLastScheduledDate();

	/**
	 * Whether the given date can be chosen as scheduled date for this worklist.
	 */
	public boolean isSchedulableOn(Date date);

	/**
	 * @return the scheduled dates on the given day, or null if there are none
	 */
	public List<Date> getScheduledOnDay(Date day);
}
