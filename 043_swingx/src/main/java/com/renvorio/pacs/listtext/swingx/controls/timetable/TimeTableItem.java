/*
 * Plain holder for a time table entry, with an optional user object of type T. The three-argument
 * constructor puts the item in the shared default group.
 */
package com.renvorio.pacs.listtext.swingx.controls.timetable;

import java.util.Date;

public class TimeTableItem<T> implements ITimeTableItem {
	private String id;
	private String caption;
	private Date startDateTime;
	private ITimeTableItemGroup group;
	private T userObject;
	private boolean selected;
	
	public TimeTableItem(String id, String caption, Date startdDateTime, ITimeTableItemGroup group) {
		this.id = id;
		this.caption = caption;
		this.startDateTime = startdDateTime;
		this.group = group;
	}

	public TimeTableItem(String id, String caption, Date startDateTime) {
		this(id, caption, startDateTime, TimeTableItemGroup.getDefault());
	}
	
	@Override
	public String getID() {
		return id;
	}

	@Override
	public String getCaption() {
		return caption;
	}
	
	@Override
	public Date getStartDateTime() {
		return startDateTime;
	}
	
	@Override
	public ITimeTableItemGroup getGroup() {
		return group;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}
	
	@Override
	public void setSelected(boolean selected) {
		// Selection is stored only in this field; nothing in this class notifies anyone when it
		// changes.
		this.selected = selected;
	}

	public T getUserObject() {
		return userObject;
	}

	public void setUserObject(T object) {
		userObject = object;
	}
}
