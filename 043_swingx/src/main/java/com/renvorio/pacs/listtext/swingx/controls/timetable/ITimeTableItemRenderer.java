/*
 * Supplies a Swing component that draws one item on a TimeTable.
 */
package com.renvorio.pacs.listtext.swingx.controls.timetable;

import javax.swing.JComponent;

public interface ITimeTableItemRenderer {
	JComponent getRendererComponent(TimeTable timeTable, ITimeTableItem item);
}
