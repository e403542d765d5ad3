/*
 * Supplies a Swing component that draws a given date on a TimeTable.
 */
package com.renvorio.pacs.listtext.swingx.controls.timetable;

import java.util.Date;

import javax.swing.JComponent;

public interface ITimeTableDateRenderer {
	JComponent getRendererComponent(TimeTable timeTable, Date date);
}
