package com.renvorio.pacs.listtext.swingx.controls.timetable;

import java.awt.event.MouseEvent;

/**
 * Callback interface for item's popup requests
 */
public interface ITimeTablePopupListener {
	/**
	 * Handle the popup request of the item on the timeTable
	 * @param mE the mouse event causing the request
	 * @param item the item on timeTable for which the popup request is
	 */
	void handlePopupRequest(MouseEvent mE, ITimeTableItem item);
}
