/*
 * Extends the vis navigation handler with run, session and drag position queries and a
 * step-to-mouse-wheel conversion.
 */
package com.renvorio.pacs.impaxee.navigation;

import com.dordarex.jvision.vis.event.IVisNavigationEventHandler;

public interface IDisplayNavigationHandler extends IVisNavigationEventHandler {

	int getCurrentPositionInRun();

	int getRunLength();

	int getCurrentSessionPosition();

	int getCurrentDragPosition();

	int getDragPositionCount();

	int convertToMouseWheelMovement(int steps);
}
