/*
 * Click-popup visualizer for dropdown-style panels. Its outside listener closes an open popup on
 * any click or drag that is not on the component that triggered it. It returns null for the base
 * class's mouse-exited listener and hide-timer factories. With an inset of zero, the popup sits
 * exactly at its anchor point instead of being shifted up and left.
 */
package com.dordarex.gui.util.panel.flexible;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.gui.util.event.DefaultMouseMoveListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

class MouseClickDropdownVisualizer extends MouseClickPopupVisualizer {
	private static final ALogger log = ALogger.getLogger(MouseClickDropdownVisualizer.class);

	private class HideOnClickOutsideMouseListener extends DefaultMouseMoveListener {
		@Override
		public void mouseDragged(MouseEvent e) {
			mouseClicked(e);
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// A drag is routed here too, so dragging outside closes the popup just as a click
			// does. The close happens before the event is passed on to mouseMoved.
			if (!isHidden() && shouldClosePopup(e)) {
				log.debug("popup close by mouseClicked in " + e.getComponent().getClass());
				setHidden(true);
			}

			super.mouseMoved(e);
		}

		/**
		 * Returns false for a click on the trigger component, so the click that opened the
		 * dropdown, or a repeat click on that component, does not close it at once.
		 */
		private boolean shouldClosePopup(MouseEvent e) {
			FlexiblePanel flexpanel = (FlexiblePanel) flexiblePanel;
			if (flexpanel.isCurrentTriggerComponent(e.getComponent())) {
				return false;
			}

			return true;
		}

	}

	MouseClickDropdownVisualizer(FlexiblePanel flexiblePanel, Container parentContainer,
	                             Component mouseSensor, EventCondition eventCondition) {
		super(flexiblePanel, parentContainer, mouseSensor, eventCondition);
	}

	@Override
	protected DefaultMouseMoveListener newHidePopupOnMouseOutsideListener() {
		return new HideOnClickOutsideMouseListener();
	}

	@Override
	protected DefaultMouseMoveListener newHidePopupOnMouseExitedPanelListener() {
		return null;
	}

	@Override
	protected Timer newHideTimeout(DefaultMouseMoveListener mouseExitedPanelDetector,
			DefaultMouseMoveListener outsideMoveListener) {
		// because we use mouseClick detector for popup opening, there may be no mouseOver behaviour.
		return null;
	}

	/**
	 * Zero makes calculateAbsolutePopupBounds equal to calculateActualAbsolutePopupBounds.
	 */
	@Override
	protected int getMouseInsideRectangleInset() {
		return 0;
	}
}
