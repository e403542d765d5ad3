/*
 * Wraps a table cell renderer to add theme-driven borders and rollover colors. On its first call
 * it renders one unselected cell to capture the delegate's default colors. For a Synth table UI it
 * also builds a border from the grid margin, cell border color and cell insets, and reads the
 * mouse-over text colors. Later calls get a component from the delegate and recolor it: hovered
 * rows take the rollover colors, other unselected rows get the captured defaults back, and
 * selected rows keep the delegate's colors.
 */
package com.renvorio.pacs.listtext.swingx.plaf.synth;

import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.plaf.TableUI;
import javax.swing.plaf.synth.ColorType;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthConstants;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthStyle;
import javax.swing.plaf.synth.SynthTableUI;
import javax.swing.table.TableCellRenderer;

public class NiceTableCellRenderer implements TableCellRenderer {

	private TableCellRenderer delegate;
	private boolean initialized;
	private Border border;
	private Border insetsBorder;
	private Border gridBorder;
	private Border lineBorder;
	private Color gridColor;
	private Color unselectedBackground;
	private Color unselectedForeground;
	private Color rolloverBackground;
	private Color rolloverForeground;

	private NiceTableCellRenderer(TableCellRenderer delegate) {
		this.delegate = delegate;
	}

	/**
	 * Returns null for null, so a column without its own renderer still falls back to the table
	 * default; an existing wrapper is returned as is, which prevents nesting.
	 */
	public static NiceTableCellRenderer wrap(TableCellRenderer delegate) {
		if (delegate == null)
			return null;

		if (delegate instanceof NiceTableCellRenderer)
			return (NiceTableCellRenderer) delegate;
		return new NiceTableCellRenderer(delegate);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JComponent renderer = initRenderer(table, value, isSelected, hasFocus, row, column);

		Point mousePos = table.getMousePosition();
		// determine the rollover row here to support custom rollover colors
		boolean isRollover = mousePos != null && row >= 0 && row == table.rowAtPoint(mousePos);
		if (isRollover) {
			if (rolloverBackground != null) {
				renderer.setBackground(rolloverBackground);
			}
			if (rolloverForeground != null) {
				renderer.setForeground(rolloverForeground);
			}
		} else if (!isSelected) {
			// restore the default colors for rows that are not selected
			renderer.setBackground(unselectedBackground);
			renderer.setForeground(unselectedForeground);
		}

		if (renderer instanceof JCheckBox) {
			// check boxes are only opaque when selected or showing a rollover background
			renderer.setOpaque(isSelected || (isRollover && rolloverBackground != null));
		}
		if (this.border != null) {
			renderer.setBorder(this.border);
		}

		return renderer;
	}

	/**
	 * Combines two optional borders and drops whichever is null; e.g. a grid border with no insets
	 * border comes back as just the grid border, and two nulls give null.
	 */
	private static Border createCompoundBorder(Border outsideBorder, Border insideBorder) {
		if (outsideBorder != null && insideBorder != null) {
			return BorderFactory.createCompoundBorder(outsideBorder, insideBorder);
		} else if (outsideBorder != null) {
			return outsideBorder;
		} else if (insideBorder != null) {
			return insideBorder;
		} else {
			return null;
		}
	}

	/**
	 * On the first call the component rendered during initialization is reused only when the cell
	 * is neither selected nor focused, because it was rendered with both flags false; otherwise
	 * the delegate renders again with the real flags.
	 */
	private JComponent initRenderer(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JComponent renderer = initializeIfNeeded(table, value, row, column);
		if (renderer == null || isSelected || hasFocus) {
			renderer = (JComponent) delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
		return renderer;
	}

	private JComponent initializeIfNeeded(JTable table, Object value, int row, int column) {
		// no risk of multi-threaded execution
		if (!this.initialized) {
			// Set first, so a failure below causes no retry: fields already read keep their values
			// and the rest stay null.
			this.initialized = true;

			// we try to retrieve information that might have been set by the theme
			final JComponent unselectedRenderer = (JComponent) delegate.getTableCellRendererComponent(table, value, false, false, row, column);
			unselectedBackground = unselectedRenderer.getBackground();
			unselectedForeground = unselectedRenderer.getForeground();

			final TableUI tableUI = table.getUI();
			if (tableUI instanceof SynthTableUI) {
				// only create all this if we have a "synth ui"!
				final SynthContext context = ((SynthTableUI) tableUI).getContext(table);
				int gridSize = context.getStyle().getInt(context, "Table.cellGridMargin", -1);
				// A margin of -1, the default when the key is absent, means no grid border.
				// Otherwise lines of that width are drawn on the top and right only, in the
				// table's grid color; e.g. margin 1 gives each cell a 1-pixel top and right line,
				// and margin 0 gives a border that paints nothing.
				if (gridSize >= 0 && (gridBorder == null || (gridColor == null || !gridColor.equals(table.getGridColor())))) {
					gridColor = table.getGridColor();
					gridBorder = new NiceLineBorder(new NiceLineBorder.NiceBorderColor(gridColor), new NiceLineBorder.NiceBorderThickness(gridSize, 0, 0, gridSize));
				}

				final Object cellInsets = context.getStyle().get(context, "Table.cellInsets");
				if (cellInsets instanceof Insets) {
					if (insetsBorder == null) {
						Insets insets = (Insets) cellInsets;
						insetsBorder = BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
					}
				}

				final Object borderColor = context.getStyle().get(context, "Table.cellBorderColor");
				if (borderColor instanceof Color) {
					if (lineBorder == null) {
						lineBorder = BorderFactory.createLineBorder((Color) borderColor, 1);
					}
				}

				// Nesting puts the grid border outermost, then the colored line, with the empty
				// insets border innermost next to the content.
				this.border = createCompoundBorder(createCompoundBorder(gridBorder, lineBorder), insetsBorder);

				final SynthStyle tableStyle = context.getStyle();
				// A separate context in the MOUSE_OVER state makes the style return its hover
				// colors instead of the normal ones.
				SynthContext rolloverContext = new SynthContext(table, Region.TABLE, tableStyle, SynthConstants.MOUSE_OVER);

				// use the rollover colors
				rolloverBackground = ColorUtils.ensureAWTColor(tableStyle.getColor(rolloverContext, ColorType.TEXT_BACKGROUND));
				rolloverForeground = ColorUtils.ensureAWTColor(tableStyle.getColor(rolloverContext, ColorType.TEXT_FOREGROUND));
			}

			return unselectedRenderer;
		}

		return null;
	}

	/**
	 * Null before the first rendering call, when the table UI is not Synth, or when the style
	 * defines no mouse-over color.
	 */
	public Color getRolloverBackground() {
		return this.rolloverBackground;
	}

	public Color getRolloverForeground() {
		return this.rolloverForeground;
	}

}
