/*
 * Describes one scheduled entry: its identity, caption, start time, group and a mutable selection
 * flag.
 */
package com.renvorio.pacs.listtext.swingx.controls.timetable;

import java.util.Date;

public interface ITimeTableItem {
	String getID();
	String getCaption();
	Date getStartDateTime();
	ITimeTableItemGroup getGroup();
	boolean isSelected();
	void setSelected(boolean selected);
}
