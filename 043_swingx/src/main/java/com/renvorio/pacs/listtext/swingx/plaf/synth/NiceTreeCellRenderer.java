/*
 * Wraps another tree cell renderer and, when it returns a JLabel, recolours that label from the
 * Synth style of the tree cell region. Non-selected rows get a fixed background, selected rows get
 * the style's selected colours, and the row under the pointer gets the style's mouse-over colours.
 * The colours are read, and a mouse listener installed, once, on the first render that yields a
 * JLabel, and are kept in fields for later calls. The listener records the hovered row and
 * repaints the tree, and the render method asks it whether the current row is that row.
 */
package com.renvorio.pacs.listtext.swingx.plaf.synth;

import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.plaf.synth.ColorType;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthConstants;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthLookAndFeel;
import javax.swing.plaf.synth.SynthStyle;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class NiceTreeCellRenderer implements TreeCellRenderer {

	private TreeCellRenderer delegate;
	private MouseHandler mouseHandler;
	
	/**
	 * Set after the first initialization attempt, even one that throws, so the style lookup and
	 * listener install run at most once per renderer, for the first tree passed in.
	 */
	private boolean initialized;
	private Color background;
	private Color selectionBackground;
	private Color selectionForeground;
	private Color rolloverBackground;
	private Color rolloverForeground;
	
	public NiceTreeCellRenderer(TreeCellRenderer delegate) {
		this.delegate = delegate;
	}
	
	public TreeCellRenderer getDelegate() {
		return delegate;
	}
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		Component renderer = delegate.getTreeCellRendererComponent(tree, value,
				selected, expanded, leaf, row, hasFocus);

		if (renderer instanceof JLabel) {
			JLabel label = (JLabel) renderer;
			initializeIfNeeded(tree, delegate, label);

			// Opacity and background are reset on every call because the delegate may hand back
			// the same label for every row, and colours set for a selected or hovered row would
			// otherwise stay on the next row painted.
			label.setOpaque(false);
			label.setBackground(background);

			if (selected) {
				if (selectionBackground != null) {
					label.setOpaque(true);
					label.setBackground(selectionBackground);
				}
				if (selectionForeground != null) {
					label.setForeground(selectionForeground);
				}
			}

			// Rollover is applied after selection, so a selected row under the pointer shows the
			// rollover colours where the style defines them; a null style colour leaves the
			// earlier value in place.
			if ((rolloverBackground != null || rolloverForeground != null) && mouseHandler != null && mouseHandler.isMouseOverRow(row)) {
				if (rolloverBackground != null) {
					label.setOpaque(true);
					label.setBackground(rolloverBackground);
				}
				if (rolloverForeground != null) {
					label.setForeground(rolloverForeground);
				}
			}
		}

		return renderer;
	}
	
	private void initializeIfNeeded(final JTree tree, final TreeCellRenderer renderer, final JLabel rendererLabel) {
		if (!initialized) {
			try {
				mouseHandler = MouseHandler.install(tree);
				
				// A DefaultTreeCellRenderer's own non-selection colour is preferred; other
				// delegates contribute whatever background their label has at that moment.
				if (renderer instanceof DefaultTreeCellRenderer) {
					background = ((DefaultTreeCellRenderer) renderer).getBackgroundNonSelectionColor();
				} else {
					background = rendererLabel.getBackground();					
				}
				// Falls back to fully transparent black (alpha 0) so setBackground never receives
				// null here.
				if (background == null) {
					background = new Color(0, 0, 0, 0);
				}
				
				SynthStyle cellStyle = SynthLookAndFeel.getStyle(tree,
						Region.TREE_CELL);
				// Both contexts share one style and differ only in component state, SELECTED
				// versus MOUSE_OVER, which selects the per-state text colours.
				SynthContext selectionContext = new SynthContext(tree,
						Region.TREE_CELL, cellStyle, SynthConstants.SELECTED);
				SynthContext rolloverContext = new SynthContext(tree,
						Region.TREE_CELL, cellStyle, SynthConstants.MOUSE_OVER);
				
				selectionBackground = ColorUtils.ensureAWTColor(cellStyle.getColor(selectionContext, ColorType.TEXT_BACKGROUND));
				selectionForeground = ColorUtils.ensureAWTColor(cellStyle.getColor(selectionContext, ColorType.TEXT_FOREGROUND));
				
				rolloverBackground = ColorUtils.ensureAWTColor(cellStyle.getColor(rolloverContext, ColorType.TEXT_BACKGROUND));
				rolloverForeground = ColorUtils.ensureAWTColor(cellStyle.getColor(rolloverContext, ColorType.TEXT_FOREGROUND));
			} finally {
				initialized = true;
			}
		}
	}
	
	private static class MouseHandler extends MouseAdapter {
		
		private MouseHandler(JTree tree) {
			this.tree = tree;
		}
		
		public static MouseHandler install(JTree tree) {
			MouseHandler handler = new MouseHandler(tree);
			tree.addMouseListener(handler);
			tree.addMouseMotionListener(handler);
			return handler;
		}
		
		private JTree tree;
		/**
		 * -1 means no row is hovered; getRowForLocation also returns -1 when the pointer is over
		 * no displayed row.
		 */
		private int hoveredRow = -1;
		
		public boolean isMouseOverRow(int row) {
			// The row >= 0 test keeps a row of -1 from matching the no-hover value.
			return row >= 0 && hoveredRow == row;
		}
		
		@Override
		public void mouseExited(MouseEvent e) {
			hoveredRow = -1;
			tree.repaint();
		}
		
		@Override
		public void mouseMoved(MouseEvent e) {
			Point mousePos = e.getPoint();
			// The whole tree is repainted on each move so both the previously and the newly
			// hovered rows are redrawn.
			hoveredRow = tree.getRowForLocation(mousePos.x, mousePos.y);
			tree.repaint();
		}
	}
}
