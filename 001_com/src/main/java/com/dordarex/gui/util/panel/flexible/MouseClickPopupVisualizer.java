/*
 * Popup visualizer opened by a mouse press or release on the sensor. Each such event first records
 * the mouse point, then shows the popup if the event counts as a trigger. The popup's bounds place
 * the panel's preferred size at that point, converted to screen coordinates through the parent
 * window's location.
 */
package com.dordarex.gui.util.panel.flexible;

import com.dordarex.gui.util.event.RecursivelyInstallableMouseListenerMixin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

class MouseClickPopupVisualizer extends AbstractPopupVisualizer {

	/**
	 * When no condition is set, the platform's isPopupTrigger decides. Both press and release are
	 * checked because platforms differ in which of the two reports the popup trigger.
	 */
	interface EventCondition {
		boolean isPopupTrigger(MouseEvent ev);
	}

	private EventCondition eventCondition;

	protected MouseClickPopupVisualizer(Container flexiblePanel, Container parentContainer, Component mouseSensor,
			EventCondition eventCondition) {
		super(flexiblePanel, parentContainer, mouseSensor);
		this.eventCondition = eventCondition;
	}

	@Override
	protected RecursivelyInstallableMouseListenerMixin newMouseListener(Component sensor) {
		return new RecursivelyInstallableMouseListenerMixin() {
			@Override
			public void mousePressed(MouseEvent e) {
				trigger(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				trigger(e);
			}

			private void trigger(MouseEvent e) {
				setCurrentMousePoint(e);

				if (((MouseClickPopupVisualizer.this.eventCondition == null) && e.isPopupTrigger())
						|| ((MouseClickPopupVisualizer.this.eventCondition != null) && MouseClickPopupVisualizer.this.eventCondition
								.isPopupTrigger(e))) {
					setHidden(false);
				}
			}
		};
	}

	/**
	 * Shifts the popup up and left by the inset while keeping its size, so the pointer lands
	 * inside it. Example: anchor (500, 300) with inset 6 gives a top-left corner at (494, 294).
	 */
	@Override
	protected Rectangle calculateAbsolutePopupBounds() {
		Rectangle r = calculateActualAbsolutePopupBounds();
		if (r == null)
			return null;

		int inset = getMouseInsideRectangleInset();
		Rectangle bounds = new Rectangle(r.x - inset, r.y - inset, r.width, r.height);

		return bounds;
	}

	/**
	 * Returns null until a preferred size and a mouse point exist. Example: parent window at (100,
	 * 50), relative point (30, 40) and size 200x150 give (130, 90, 200, 150). FlexiblePanel also
	 * calls this to save dialog bounds when leaving a popup mode.
	 */
	@Override
	Rectangle calculateActualAbsolutePopupBounds() {
		Dimension panelSize = getPreferredPanelSize();
		if (panelSize == null)
			return null;

		Point parentRelative = getCurrentMousePointRelativeToParentWindow();
		if (parentRelative == null)
			return null;

		int parentRelativeX = parentRelative.x;
		int parentRelativeY = parentRelative.y;

		Point parentPoint = getAbsoluteParentWindowLocation();

		Rectangle bounds = new Rectangle(parentPoint.x + parentRelativeX, parentPoint.y + parentRelativeY, panelSize.width,
				panelSize.height);

		return bounds;
	}

	protected int getMouseInsideRectangleInset() {
		return 6;
	}

}
