package com.dordarex.jvision.vis.event;

import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

public abstract class AbstractVisNavigationEventHandler
	implements IVisNavigationEventHandler {
	
	/* (non-Javadoc)
	 * @see com.dordarex.jvision.vis.event.IVisNavigationEventHandler#handleNavigationEvent(com.dordarex.jvision.vis.event.VisNavigationEvent)
	 */
	public boolean handleNavigationEvent(VisNavigationEvent event) {
		
		boolean paintNewVisual = false;
		
		int iPosition = getCurrentNavigationPosition();

		switch (event.getMoveEvent()) {
			case ABSOLUTE :
				if (setCurrentNavigationPosition(event.getValue()))
					paintNewVisual = true;
				break;
			case RELATIVE :
				if (moveCurrentNavigationPosition(event.getValue(), false)) {
					paintNewVisual = true;
				}
				break;
			case RELATIVE_SCREENWISE :
				if (moveCurrentNavigationPosition(event.getValue(), true)) {
					paintNewVisual = true;
				}
				break;
		}

		// Distance the position actually moved, which can differ from the requested value when the
		// move is clamped or refused; it shifts the last-modified index below.
		int iDiff = getCurrentNavigationPosition() - iPosition;
		
		// Repaint last modified visual
		VisDisplay2 disp = getDisplay();
		int iLastIndex = disp.getLastModifiedIndex();
		if (iLastIndex != -1) {
			// Keeps the last-modified marker on the same data item after scrolling, clamped to
			// 0..getVisCount()-1. For example, index 3 with a move of -5 becomes 0.
			iLastIndex = iLastIndex + iDiff;
			if (iLastIndex < 0)
				iLastIndex = 0;
			if (iLastIndex >= disp.getVisCount())
				iLastIndex = disp.getVisCount() - 1;
			VisData newVisData = disp.getVis(iLastIndex);
			VisData oldVisData = VisData.getLastModified();
			newVisData.makeTheLastModified();
			// Check if the old visual needs to be repainted to clear
			// the previous border
			if (oldVisData != null) {
				if (oldVisData.getVisual() != newVisData.getVisual())
					if (oldVisData.getVisual() != null)
						oldVisData.getVisual().repaintBorder();
			}
			// Always repaint when a last-modified visual exists, because its border has moved.
			paintNewVisual = true;
		}

		if (paintNewVisual)
			disp.paintNow();
		
		// No movement means an end was reached, so the stop sign is shown at the end the display
		// stands at.
		if (iDiff == 0) {
			disp.checkStopSign();
		}
		
		return iDiff != 0;
	}
	
	protected abstract VisDisplay2 getDisplay();
	
	protected abstract int getCurrentNavigationPosition();
	
	protected abstract boolean setCurrentNavigationPosition(int pos);
	
	/**
	 * With circular set, the move may wrap around instead of stopping at the ends; returns true if
	 * the position changed.
	 */
	protected abstract boolean moveCurrentNavigationPosition(int pos, boolean circular);

}
