/*
 * Wraps another list cell renderer and, while the mouse is over a row, replaces the returned
 * label's background and foreground with the list style's mouse-over text colors. On the first
 * rendering call it installs a MouseHandler on that list and reads both rollover colors from the
 * Synth style once. Each later call asks the handler whether the row being painted is the hovered
 * one. The handler repaints the whole list whenever the mouse moves or leaves, so the highlight
 * follows the pointer and disappears when it exits.
 */
package com.renvorio.pacs.listtext.swingx.plaf.synth;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.synth.ColorType;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthConstants;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthLookAndFeel;
import javax.swing.plaf.synth.SynthStyle;

/**
 * A delegating and Nice-enhanced cell renderer that takes care of providing a proper roll-over effect (if the roll-over background is defined).
 *
 */
public class NiceListCellRenderer implements ListCellRenderer<Object> {

	private static class MouseHandler extends MouseAdapter {

		private JList<?> list;
		/**
		 * -1 means no row is under the pointer; it is the value after mouseExited and when the
		 * pointer lies outside every cell.
		 */
		private int hoveredRow = -1;

		private MouseHandler(JList<?> list) {
			this.list = list;
		}

		public static MouseHandler install(JList<?> list) {
			MouseHandler handler = new MouseHandler(list);
			list.addMouseListener(handler);
			list.addMouseMotionListener(handler);

			return handler;
		}

		/**
		 * Rejecting negative rows keeps an index such as -1 from matching the -1 stored when
		 * nothing is hovered.
		 */
		public boolean isMouseOverRow(int row) {
			return row >= 0 && hoveredRow == row;
		}

		@Override
		public void mouseExited(MouseEvent e) {
			hoveredRow = -1;
			list.repaint();
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			final Point mousePos = e.getPoint();
			hoveredRow = convertLocationToIndex(mousePos);
			list.repaint();
		}

		/**
		 * locationToIndex returns the nearest row even below the last cell, so the point is
		 * checked against that row's bounds; e.g. a pointer in the empty space under a three-row
		 * list maps to row 2, fails the bounds test and becomes -1. For an empty list the bounds
		 * are null and the row stays -1.
		 */
		private int convertLocationToIndex(Point mousePos) {
			int row = list.locationToIndex(mousePos);
			Rectangle bounds = list.getCellBounds(row, row);
			if (bounds != null && !bounds.contains(mousePos))
				row = -1;

			return row;
		}

	}

	private ListCellRenderer<Object> delegate;
	private boolean initialized;
	private Color rolloverBackground;
	private Color rolloverForeground;
	private MouseHandler mouseHandler;

	public NiceListCellRenderer(ListCellRenderer<Object> delegate) {
		this.delegate = delegate;
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends Object> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Component c = delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (c instanceof JLabel) {
			JLabel label = (JLabel) c;
			initializeIfNeeded(list);

			if (rolloverBackground != null || rolloverForeground != null) {
				// check for roll-over
				if (mouseHandler != null && mouseHandler.isMouseOverRow(index)) {
					if (rolloverBackground != null) {
						label.setBackground(rolloverBackground);
					}
					if (rolloverForeground != null) {
						label.setForeground(rolloverForeground);
					}
				}
			}
		}

		return c;
	}

	private void initializeIfNeeded(JList<?> list) {
		// register the mouse handler that tracks the roll-over row
		if (!this.initialized) {
			// initialized is set in finally, so if installing the handler or reading the style
			// throws, later calls do not retry and the rollover colors stay null, which turns the
			// effect off.
			try {
				this.mouseHandler = MouseHandler.install(list);

				SynthStyle listStyle = SynthLookAndFeel.getStyle(list, Region.LIST);
				SynthContext context = new SynthContext(list, Region.LIST, listStyle, SynthConstants.MOUSE_OVER);
				// use the rollover colors
				this.rolloverBackground = listStyle.getColor(context, ColorType.TEXT_BACKGROUND);
				this.rolloverForeground = listStyle.getColor(context, ColorType.TEXT_FOREGROUND);
			} finally {
				this.initialized = true; // don't try again
			}
		}
	}
}
