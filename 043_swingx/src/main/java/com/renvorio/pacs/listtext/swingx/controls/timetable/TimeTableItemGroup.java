/*
 * Group tag that can carry a user object of type T; getDefault lazily creates one shared group
 * under the class lock.
 */
package com.renvorio.pacs.listtext.swingx.controls.timetable;

public class TimeTableItemGroup<T> implements ITimeTableItemGroup {
	private static TimeTableItemGroup<?> defaultGroup;
	private T userObject;

	public synchronized static ITimeTableItemGroup getDefault() {
		if(defaultGroup==null) {
			defaultGroup = new TimeTableItemGroup<Object>();
		}
		return defaultGroup;
	}

	public T getUserObject() {
		return userObject;
	}
	
	public void setUserObject(T object) {
		userObject = object;
	}
}
