/*
 * Draws the localizer's highlighted lines in white over an image view and turns mouse events into
 * hover, click and drag actions on the Localizer it was built with. A caller checks
 * canHandleMouseEvent first, and handleMouseEvent then sends moves, presses, drags and releases to
 * the private handlers. Moves record in mouseOnLine which highlighted line is under the cursor;
 * paint draws that line thicker, and a drag only starts while such a line is hovered. Press and
 * release each report a usage action the first time a click or drag happens, through static flags
 * shared by every instance.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.ViewEventHandler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Set;

public class LocalizerHighlight extends Overlay implements ViewEventHandler {

	private Localizer localizerOverlay = null;
	private LocalizerLineOverlay mouseOnLine = null;
	private boolean isDragged = false;

	private static final String LOCALIZER_CLICK_ACTION_ID = "LOCALIZER_CLICK";
	private static final String LOCALIZER_DRAG_ACTION_ID = "LOCALIZER_DRAG";
	/**
	 * Static, so each of the two notifications is sent at most once for the whole class, whichever
	 * instance triggers it.
	 */
	private static boolean localizerClickRecorded = false;
	private static boolean localizerDragRecorded = false;

	public LocalizerHighlight(Localizer topo) {
		this.localizerOverlay = topo;
	}

	@Override
	public boolean handleTEvent(TEvent e, Object o, int state, View owner) {
		return false;
	}

	public int getActiveSequenceID() {
		return localizerOverlay.getActiveSequenceID();
	}

	@Override
	public void paint(BufferedImageHolder bi) {
		if (owner == null) {
			return;
		}

		// Painting needs a locked background, a visible localizer and the magnifier off; the cast
		// below assumes the view is an ImgView2.
		if (getView().isLockBackground() == false) {
			return;
		}

		if (localizerOverlay.isVisible() == false) {
			return;
		}

		if (((ImgView2) getView()).isMagnifierOn()) {
			return;
		}

		Set<LocalizerLineOverlay> highlightedLines = localizerOverlay.getHighlightedLines();
		if (highlightedLines.size() > 0) {
			Iterator<LocalizerLineOverlay> i = highlightedLines.iterator();
			Color saveColor = bi.graphics.getColor();
			Color highlightLineColor = new Color(255, 255, 255);
			bi.graphics.setColor(highlightLineColor);
			while (i.hasNext()) {
				LocalizerLineOverlay lo = i.next();
				int[] curCoord = lo.getScreenCoordinates();
				if (highlightedLines.contains(lo)) {
					Stroke originalStroke = null;
					// The hovered line, or every line while dragging, gets a 2 pixel stroke, and
					// the previous stroke is put back so later painting keeps its own width.
					if (mouseOnLine == lo || isDragged) {
						originalStroke = bi.graphics.getStroke();
						bi.graphics.setStroke(new BasicStroke(2f));
					}
					bi.graphics.drawLine(curCoord[0], curCoord[1], curCoord[2], curCoord[3]);
					if (mouseOnLine == lo || isDragged) {
						bi.graphics.setStroke(originalStroke);
					}
				}
			}
			bi.graphics.setColor(saveColor);
		}
	}

	/**
	 * Returns true when the cursor lies on a highlighted line, and repaints only when the hovered
	 * line changes. A move arrives with no button held, so isDragged is reset here.
	 */
	private boolean mouseMoved(int x, int y) {
		isDragged = false;
		Set<LocalizerLineOverlay> highlightedLines = localizerOverlay.getHighlightedLines();
		if (highlightedLines.size() > 0) {
			for (LocalizerLineOverlay lo : highlightedLines) {
				if (lo.isOnLocalizerLine(x, y)) {
					if (mouseOnLine != lo) {
						mouseOnLine = lo;
						getView().repaint();
					}
					return true;
				}
			}
		}
		if (mouseOnLine != null) {
			mouseOnLine = null;
			getView().repaint();
		}
		return false;
	}

	/**
	 * The press goes to the localizer first. Hover detection then runs at the press point, because
	 * mouseDragged only acts when mouseOnLine is set. The return value reflects only the
	 * localizer's answer.
	 */
	private boolean mousePressed(int x, int y) {
		boolean localizerConsumed = localizerOverlay.mousePressed(x, y);
		if (localizerConsumed && !localizerClickRecorded) {
			localizerClickRecorded = true;
			AbstractPAction.notifyNonPActionPerformed(LOCALIZER_CLICK_ACTION_ID);
		}
		mouseMoved(x, y);
		return localizerConsumed;
	}

	/**
	 * Setting isDragged lets paint thicken the lines and lets mouseReleased record the drag.
	 */
	private boolean mouseDragged(int x, int y) {
		if (mouseOnLine != null) {
			isDragged = true;
			localizerOverlay.localizerDragged(x, y);
			return true;
		}
		return false;
	}

	private boolean mouseReleased() {
		// The drag must be recorded before isDragged is cleared below. Returning false leaves the
		// release unconsumed.
		if (isDragged && !localizerDragRecorded) {
			localizerDragRecorded = true;
			AbstractPAction.notifyNonPActionPerformed(LOCALIZER_DRAG_ACTION_ID);
		}
		isDragged = false;
		localizerOverlay.mouseReleased();
		return false;
	}

	public boolean canHandleMouseEvent(MouseEvent e) {
		Set<LocalizerLineOverlay> highlightedLines = localizerOverlay.getHighlightedLines();

		int x = e.getX();
		int y = e.getY();
		if (highlightedLines.size() > 0) {
			for (LocalizerLineOverlay lo : highlightedLines) {
				if (lo.isOnLocalizerLine(x, y)) {
					return true;
				}
			}
		}

		// The event is also claimed inside the localizer area, unless only the active localizer is
		// shown.
		return localizerOverlay.isWithinLocalizer(x, y) && !Localizer.isShowOnlyActiveLocalizer();
	}

	public boolean handleMouseEvent(MouseEvent e) {
		// Moves are answered before the switch; any other event ID falls through to false.
		if (e.getID() == MouseEvent.MOUSE_MOVED) {
			return mouseMoved(e.getX(), e.getY());
		}

		switch (e.getID()) {
		case MouseEvent.MOUSE_PRESSED:
			return mousePressed(e.getX(), e.getY());
		case MouseEvent.MOUSE_RELEASED:
			return mouseReleased();
		case MouseEvent.MOUSE_DRAGGED:
			return mouseDragged(e.getX(), e.getY());
		}

		return false;
	}
}
