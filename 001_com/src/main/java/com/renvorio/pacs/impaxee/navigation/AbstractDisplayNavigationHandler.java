/*
 * Turns a vis navigation event into a position change on a display, then repaints, moves the
 * last-modified marker and hands off series changes or stop checks. handleNavigationEvent picks
 * the call by event kind. Subclasses do the position math in setCurrentNavigationPosition and
 * moveCurrentNavigationPosition, and the NavigationHandling they return decides painting and
 * follow-up. The run position is read before and after the move so the marker can follow by the
 * same delta.
 */
package com.renvorio.pacs.impaxee.navigation;

import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.event.VisNavigationEvent;

public abstract class AbstractDisplayNavigationHandler implements IDisplayNavigationHandler {

	// ###############################################################################
	// Getter
	// ###############################################################################
	/**
	 * @return The display to will be navigated through.
	 */
	protected abstract VisDisplay2 getDisplay();

	/**
	 * @return True if the last modified vis should be updated when navigating through the display, false if not.
	 */
	protected abstract boolean isLastModifiedUpdateEnabled();

	// ###############################################################################
	// Navigation Handling
	// ###############################################################################
	protected abstract NavigationHandling setCurrentNavigationPosition(int position);

	protected abstract NavigationHandling moveCurrentNavigationPosition(int offset);

	private NavigationHandling moveToFirstPosition() {
		return setCurrentNavigationPosition(0);
	}

	private NavigationHandling moveToLastPosition() {
		return setCurrentNavigationPosition(getRunLength() - 1);
	}

	@Override
	public boolean handleNavigationEvent(VisNavigationEvent visNavigationEvent) {
		boolean movesLeft = false;
		int previousNavigPos = getCurrentPositionInRun();
		boolean forceMoveBehind = false;
		int value = visNavigationEvent.getValue();

		NavigationHandling navigationHandling = NavigationHandling.DO_NOTHING;

		switch (visNavigationEvent.getMoveEvent()) {
		case ABSOLUTE:
			// Direction for an absolute jump is judged against the position before the move; it
			// later decides which way the series changes.
			movesLeft = value < previousNavigPos;
			navigationHandling = setCurrentNavigationPosition(value);
			break;
		case RELATIVE_SCREENWISE:
			// Screenwise steps are scaled by the visible view count and then fall through to
			// RELATIVE; e.g. 2 screens with 4 views become a move of 8.
			value *= getDisplay().getVisViewCount();
		case RELATIVE:
			forceMoveBehind = true;
			movesLeft = value < 0;
			navigationHandling = moveCurrentNavigationPosition(value);
			break;
		case FIRST_IMAGE:
			navigationHandling = moveToFirstPosition();
			break;
		case LAST_IMAGE:
			navigationHandling = moveToLastPosition();
			break;
		}

		VisDisplay2 vd = getDisplay();
		int lastModPos = vd.getLastModifiedIndex();

		boolean needPaint = !NavigationHandling.DO_NOTHING.equals(navigationHandling);

		if (isLastModifiedUpdateEnabled() && lastModPos != -1) {
			// The last-modified index shifts by the same delta as the run position, clamped to the
			// vis range; e.g. index 1 with the position going from 10 to 12 gives 3, which becomes
			// 2 when only 3 vis exist.
			int newLastModPos = lastModPos + getCurrentPositionInRun() - previousNavigPos;
			if (newLastModPos < 0) {
				newLastModPos = 0;
			}
			if (newLastModPos >= vd.getVisCount()) {
				newLastModPos = vd.getVisCount() - 1;
			}
			VisData visData = vd.getVis(newLastModPos);
			VisData last = VisData.getLastModified();
			visData.makeTheLastModified();
			// The old holder's border is repainted only when it belongs to a different visual.
			if (last != null && last.getVisual() != visData.getVisual()) {
				// repaint old lastmodified
				if (last.getVisual() != null) {
					(last.getVisual()).repaintBorder();
				}
			}
			needPaint = true;
		}
		if (needPaint) {
			vd.paintNow();
		}

		if (NavigationHandling.CHANGE_SERIES.equals(navigationHandling)) {
			vd.changeSeries(!movesLeft, forceMoveBehind);
		} else if (NavigationHandling.STOP.equals(navigationHandling)) {
			vd.checkStopSign();
		}

		// True whenever the subclass reported any handling other than DO_NOTHING.
		return !NavigationHandling.DO_NOTHING.equals(navigationHandling);
	}

	// ###############################################################################
	// Helper Enum
	// ###############################################################################
	public enum NavigationHandling {
		CHANGE_SERIES,
		DO_NOTHING,
		STOP,
		UPDATE;

		public static NavigationHandling fromBoolean(boolean isUpdated) {
			if (isUpdated) {
				return UPDATE;
			} else {
				return DO_NOTHING;
			}
		}

	}
}
